package com.elmetec.teacher;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.server.TeacherServer;
import com.elmetec.teacher.util.ClientUtil;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the server stand-in for one test and points the app at it; drops the business singletons
 * that would keep an earlier test's Context.
 */
public class ServerRule extends ExternalResource {

    public TeacherServer server;
    private MockWebServer slow;
    private final AtomicInteger requests = new AtomicInteger();

    @Override
    protected void before() throws Throwable {
        // Runs before the server starts, so no singleton still holds the previous test's Context
        // or URL.
        Singletons.reset();
        server = new TeacherServer();
        server.start();
        // The app takes its server address from this system property.
        System.setProperty(ClientUtil.SERVER, server.url());
    }

    @Override
    protected void after() {
        // Cleared first so the next test never reaches a stopped server.
        System.clearProperty(ClientUtil.SERVER);
        try {
            if (slow != null) {
                slow.shutdown();
            }
            server.stop();
        } catch (Exception e) {
            // Wrapped because after() cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** Points the app at a port of this machine where nothing answers, so every request fails. */
    public void offline() {
        System.setProperty(ClientUtil.SERVER, "http://127.0.0.1:1");
    }

    /** Every reply from now on comes after the given delay; requests() counts what arrives. */
    public void slow(final long millis) throws Exception {
        slow = new MockWebServer();
        slow.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Counted before the delay, so a request still counts when the client gives up
                // waiting.
                requests.incrementAndGet();
                Thread.sleep(millis);
                return server.dispatch(request);
            }
        });
        slow.start();
        System.setProperty(ClientUtil.SERVER, slow.url("/").toString());
    }

    public int requests() {
        return requests.get();
    }

    public void online() {
        // Also undoes slow(). The slowed server keeps running until after().
        System.setProperty(ClientUtil.SERVER, server.url());
    }

    public SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Elmetec", Context.MODE_PRIVATE);
    }

    /** Logs in through the business layer and keeps the token where the log-in screen puts it. */
    public User login(String phone) throws Exception {
        UserBusiness business = UserBusinessImpl.getInstance(RuntimeEnvironment.getApplication());
        String code = (String) business.getVerCode(phone).get("verCode");
        User user = (User) business.login(phone, code).get("user");
        // Same preferences file and keys the screens read. commit() writes at once, so a screen
        // started next sees the token.
        prefs().edit().putString("token", user.getToken()).putInt("teacher_id", user.getTeacher_id())
                .putString("user_name", user.getName()).putString("share", user.getShare()).commit();
        return user;
    }
}
