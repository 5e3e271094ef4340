/*
 * Checks server-side rules that the app relies on by calling the real business classes against the
 * server that ServerRule provides, with no fixed replies. Each test drives one flow and asserts on
 * status codes and the data returned. Tests that need a teacher call rule.login first. The visitor
 * test never calls it and so runs with no login.
 */
package com.elmetec.teacher.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elmetec.teacher.ServerRule;
import com.elmetec.teacher.bean.Assess;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.Status;
import com.elmetec.teacher.bean.Wrong;
import com.elmetec.teacher.business.AssessBusiness;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.AssessBusinessImpl;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server stand-in's rules, through the app's business layer, DAOs and client. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    /**
     * JUnit 4 builds a new test instance for every test method, so each test gets its own
     * ServerRule.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneLogsIn() throws Exception {
        UserBusiness business = UserBusinessImpl.getInstance(context);
        String code = (String) business.getVerCode("13800001111").get("verCode");
        // The wrong code is built from the issued one: "1111" if that is "0000", otherwise "0000",
        // so it can never match.
        Map refused = business.login("13800001111", code.equals("0000") ? "1111" : "0000");
        assertEquals("验证码校验错误", ((Status) refused.get("status")).getMsg());
        // The login here goes through rule.login, and getInformation must then report the same
        // phone.
        assertEquals("王老师", rule.login("13800001111").getName());
        assertEquals("13800001111", ((com.elmetec.teacher.bean.User) business.getInformation().get("user")).getPhone());
    }

    @Test
    public void withdrawalsNeedABoundAccountTheBoundNameAndAreOncePerDay() throws Exception {
        rule.login("13800001111");
        UserBusiness business = UserBusinessImpl.getInstance(context);
        // Order matters. Before an account is bound the answer is 600103. After binding, a name
        // other than the bound one gives 600106. The matching name succeeds, and a second
        // withdrawal the same day gives 500203.
        assertEquals(600103, business.withDrawCach("10", "2", "王芳", "9.94").getStatus());
        business.bindingPay(2, null, null, null, "wang@example.com", "王芳");
        assertEquals(600106, business.withDrawCach("10", "2", "王", "9.94").getStatus());
        assertEquals(0, business.withDrawCach("10", "2", "王芳", "9.94").getStatus());
        // After one successful withdrawal of 10, the balance reads "90.00".
        assertEquals("90.00", business.getMyAccount().getMoney());
        assertEquals(500203, business.withDrawCach("10", "2", "王芳", "9.94").getStatus());
    }

    @Test
    public void anEvaluatedWorkLeavesThePendingListAndShowsItsRemarks() throws Exception {
        int teacherId = rule.login("13800001111").getTeacher_id();
        AssessBusiness business = AssessBusinessImpl.getInstance(context);
        // commFlag 1 lists unevaluated works, and the logged-in teacher starts with two of them.
        ArrayList<Exercise> pending = business.getExercises(teacherId, 1, 2, 1, 10);
        assertEquals(2, pending.size());
        Exercise work = pending.get(0);
        Assess remark = new Assess();
        remark.setTimeFrame(12500);
        remark.setFileType(1);
        remark.setContent("手腕放松");
        Wrong wrong = new Wrong();
        wrong.setId(2);
        wrong.setName("节奏");
        remark.getWrongs().add(wrong);
        ArrayList<Assess> remarks = new ArrayList<>();
        remarks.add(remark);
        Status status = business.subAssess(teacherId, work, remarks, "[]");
        assertEquals(0, status.getCode());

        ArrayList<Exercise> left = business.getExercises(teacherId, 1, 2, 1, 10);
        assertEquals(1, left.size());
        assertFalse(left.get(0).getWorkId().equals(work.getWorkId()));
        assertTrue(business.getExercises(teacherId, 2, 2, 1, 10).get(0).getWorkId().equals(work.getWorkId()));
        // The remark was sent with timeFrame 12500 but reads back as 12000.
        assertEquals(12000, business.getDetail(teacherId, work.getStudent().getId(), work.getMusic().getId(),
                work.getWorkId()).get(0).getTimeFrame().intValue());
        // Evaluating the same work a second time is refused with 500308.
        assertEquals(500308, business.subAssess(teacherId, work, remarks, "[]").getCode());
    }

    @Test
    public void aVisitorGetsNoProfile() throws Exception {
        // Without rule.login the request carries no login, and the server answers 400100.
        Status status = (Status) UserBusinessImpl.getInstance(context).getInformation().get("status");
        assertEquals(400100, status.getCode());
        assertNull(UserBusinessImpl.getInstance(context).getMyAccount());
    }
}
