/*
 * Exercises the business layer end to end against a local MockWebServer. Each test queues JSON
 * replies, calls a business method through the real DAOs and client, and checks the beans that
 * come back and sometimes the recorded request. setUp runs before every test. It calls
 * Singletons.reset, starts the server and points ClientUtil.SERVER at it, then stores a token in
 * the app's preferences before any business object is obtained. tearDown clears the property and
 * stops the server.
 */
package com.elmetec.teacher.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elmetec.teacher.Singletons;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Province;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Task;
import com.elmetec.teacher.bean.Wrong;
import com.elmetec.teacher.business.businessImpl.AssessBusinessImpl;
import com.elmetec.teacher.business.businessImpl.StudentBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the business layer rests on, through the real DAOs and client against a local server
 * that answers with fixed replies.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessLayerTest {

    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        server = new MockWebServer();
        // The server picks a free port on start(), so url() gives a usable address only after this
        // call.
        server.start();
        System.setProperty(ClientUtil.SERVER, server.url("/").toString());
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the token "t-1" is stored before the first request.
        // The envelope test expects that exact value in the token header.
        context.getSharedPreferences("Elmetec", 0).edit().putString("token", "t-1").commit();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the property keeps this server's address from reaching later test classes that
        // run in the same JVM.
        System.clearProperty(ClientUtil.SERVER);
        server.shutdown();
    }

    /**
     * Each queued reply answers exactly one request, in order. Every business call must therefore
     * line up with the reply queued just before it.
     */
    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    @Test
    public void envelopeGivesResultOnZeroStatusOnErrorAndNullOnEmpty() throws Exception {
        UserBusiness business = UserBusinessImpl.getInstance(context);
        // Both msg and data contain 4321, so this assertion alone does not show which field the
        // code is read from.
        reply("{\"status\":0,\"msg\":\"4321\",\"data\":\"验证码为 4321\"}");
        assertEquals("4321", business.getVerCode("13800001111").get("verCode"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/v1.1/phone/teacher/verificationCode.json", request.getPath());
        assertEquals("t-1", request.getHeader("token"));
        // The call is sent as a form body rather than a query string, and the stored token goes in
        // a header.
        assertEquals("phoneNumber=13800001111", request.getBody().readUtf8());

        // A non-zero status does not throw. It comes back as a Status under "status" in the map,
        // and ClientUtil.getError turns it into the server's msg.
        reply("{\"status\":-1,\"msg\":\"验证码校验错误\",\"data\":null}");
        Map map = business.login("13800001111", "0000");
        Status status = (Status) map.get("status");
        assertEquals(-1, status.getCode());
        assertEquals("验证码校验错误", new ClientUtil(context).getError(status).getMsg());

        // An empty body makes getInformation return null instead of a map.
        reply("");
        assertNull(business.getInformation());
    }

    @Test
    public void pagedListsCarryTheirTotalAndSkipNothingButEmptyGroups() throws Exception {
        // The page-level size of 11 ends up on the exercise even though the list holds one item.
        // The URL-encoded name is expected to come back decoded.
        reply("{\"status\":0,\"msg\":\"\",\"data\":{\"size\":11,\"list\":[{\"workId\":\"7\",\"musicId\":3,"
                + "\"musicTitle\":\"小星星\",\"studentId\":5,\"name\":\"%E5%B0%8F%E6%98%8E\",\"commitVideo\":\"v.mp4\"}]}}");
        ArrayList<Exercise> exercises = AssessBusinessImpl.getInstance(context).getExercises(1, 1, 2, 2, 10);
        // The five arguments (1, 1, 2, 2, 10) map in order to teacherId, commFlag, type, offset
        // and pageSize.
        assertEquals("teacherId=1&commFlag=1&type=2&offset=2&pageSize=10", server.takeRequest().getBody().readUtf8());
        Exercise exercise = exercises.get(0);
        assertEquals(11, exercise.getSize());
        // The item has no status field, so status 1 here is the commFlag passed in.
        assertEquals(1, exercise.getStatus());
        assertEquals("7", exercise.getWorkId());
        assertEquals("小星星", exercise.getMusic().getTitle());
        assertEquals("小明", exercise.getStudent().getName());

        // A failing status such as 500 yields an empty list, not null.
        reply("{\"status\":500,\"msg\":\"x\",\"data\":null}");
        assertTrue(AssessBusinessImpl.getInstance(context).getExercises(1, 1, 2, 1, 10).isEmpty());

        // The page size 3 becomes each task's totalTask, and the single student object becomes a
        // one-element student list.
        reply("{\"status\":0,\"msg\":\"\",\"data\":{\"size\":3,\"list\":[{\"taskId\":\"9\",\"taskDeadline\":\"2026-12-31\","
                + "\"musicsMax\":2,\"student\":{\"studentId\":5,\"name\":\"a\",\"completed\":1}}]}}");
        Task task = ((ArrayList<Task>) TaskBusinessImpl.getInstance(context).getTasks(1, 10, 1, null).get("tasks")).get(0);
        assertEquals(3, task.getTotalTask());
        assertEquals(5, task.getStudents().get(0).getId());
        assertEquals(1, task.getStudents().get(0).getCompleted());

        // The group with id 0 and no students is dropped, leaving one group. The literal string
        // "null" in provinceName is expected to give a null name.
        reply("{\"status\":0,\"msg\":\"\",\"data\":[{\"id\":0,\"name\":\"待分组\",\"students\":[]},"
                + "{\"id\":2,\"name\":\"b\",\"students\":[{\"studentId\":5,\"cityNo\":3,\"cityName\":\"c\",\"provinceName\":\"null\"}]}]}");
        ArrayList<Group> groups = (ArrayList<Group>) StudentBusinessImpl.getInstance(context).getStudents(0).get("groups");
        assertEquals(1, groups.size());
        assertEquals("c", groups.get(0).getStudents().get(0).getCity().getName());
        assertNull(groups.get(0).getStudents().get(0).getProvince().getName());

        // TaskBusiness parses the same group shape and keeps studentId as the student's id.
        reply("{\"status\":0,\"msg\":\"\",\"data\":[{\"id\":2,\"name\":\"b\",\"students\":[{\"studentId\":5}]}]}");
        groups = (ArrayList<Group>) TaskBusinessImpl.getInstance(context).getStudents(1).get("groups");
        assertEquals(5, groups.get(0).getStudents().get(0).getId());
    }

    @Test
    public void wrongTypesFromTheServerReplaceTheLocalTable() throws Exception {
        TeacherBusiness business = TeacherBusinessImpl.getInstance(context);
        // Two fetches in a row: the second list replaces the first in the local table rather than
        // being appended, so only one wrong type remains.
        reply("{\"status\":0,\"msg\":\"\",\"data\":[{\"wrongId\":1,\"wrongTitle\":\"音准\",\"color\":\"#fc9a9a\"}]}");
        business.getWrongs();
        reply("{\"status\":0,\"msg\":\"\",\"data\":[{\"wrongId\":2,\"wrongTitle\":\"节奏\",\"color\":\"#ffb366\"}]}");
        business.getWrongs();
        ArrayList<Wrong> wrongs = business.queryWrongs();
        assertEquals(1, wrongs.size());
        assertEquals("节奏", wrongs.get(0).getName());
    }

    @Test
    public void regionTreeNestsCitiesAndAreasUnderA() throws Exception {
        // Every level nests under the key "a": provinces hold cities and cities hold areas. The
        // JSON is read from a stream, so no server reply is queued.
        String json = "[{\"no\":1,\"name\":\"P\",\"a\":[{\"no\":11,\"name\":\"C\",\"a\":[{\"no\":111,\"name\":\"A\"}]}]}]";
        ArrayList<Province> provinces = UserBusinessImpl.getInstance(context)
                .getAddress(new ByteArrayInputStream(json.getBytes("UTF-8")));
        assertEquals(111, provinces.get(0).getCities().get(0).getAreas().get(0).getNo());
        assertEquals("C", provinces.get(0).getCities().get(0).getName());
    }
}
