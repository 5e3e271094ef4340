/*
 * Launches the home screen the way the launcher does, then checks tab switching, push badges, the
 * version check and crash upload against a local server. ServerRule supplies the server and the
 * preferences for each test, while the empty-reply test swaps in its own MockWebServer by setting
 * ClientUtil.SERVER. Tabs are read through the fragment manager and the text colour of the tab
 * labels.
 */
package com.elmetec.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.ServerRule;
import com.elmetec.teacher.Ui;
import com.elmetec.teacher.activity.assess.UndoneFragment;
import com.elmetec.teacher.activity.home.HomeActivity;
import com.elmetec.teacher.activity.mine.MineFragment;
import com.elmetec.teacher.activity.task.NotMaturityFragment;
import com.elmetec.teacher.util.ClientUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Resolves the manifest's launch intent for the package, checks that it targets HomeActivity,
     * and builds the screen from that same intent.
     */
    private static HomeActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    /** The tab fragment that is shown in the tab area. */
    private static Fragment shown(HomeActivity home) {
        // Returns the first fragment placed in ll_center that is not hidden, or null if there is
        // none; if several were visible, the first one found would win.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.ll_center && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private static int color(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void theLauncherOpensTheTaskTabAndTheTabsSwitch() {
        HomeActivity home = launch();
        // A selected tab's label uses colour _86af49 and an unselected one uses _7086af49; the
        // task tab starts selected.
        int on = home.getResources().getColor(R.color._86af49);
        assertTrue(shown(home) instanceof NotMaturityFragment);
        assertEquals(on, color(home, R.id.tvTask));

        home.findViewById(R.id.llMine).performClick();
        Ui.waitFor(() -> shown(home) instanceof MineFragment);
        assertEquals(on, color(home, R.id.tvMine));
        assertEquals(home.getResources().getColor(R.color._7086af49), color(home, R.id.tvTask));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlVisitor).getVisibility());

        home.findViewById(R.id.llAssess).performClick();
        Ui.waitFor(() -> shown(home) instanceof UndoneFragment);
        // After the mine tab is left, its fragment is still held exactly once in the manager, so
        // switching hides fragments rather than removing them or adding new ones.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).count());
    }

    @Test
    public void aPushShowsItsBadgeAndOpeningOneBringsHomeBack() {
        HomeActivity home = launch();
        Context app = RuntimeEnvironment.getApplication();
        // The JPush receive broadcast, scoped to this package by its category, carries a JSON
        // extra whose title picks the badge: "submitVideo" marks the assess tab and "myStudent"
        // the mine tab. Opening the assess tab clears its mark.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"title\":\"submitVideo\"}"));
        Ui.waitFor(() -> home.findViewById(R.id.ivWarnAssess).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.llAssess).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.ivWarnAssess).getVisibility());

        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"title\":\"myStudent\"}"));
        Ui.waitFor(() -> home.findViewById(R.id.ivWarnMine).getVisibility() == View.VISIBLE);

        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName()));
        Ui.waitFor(() -> true);
        // An opened notification starts HomeActivity from the application context, so it is read
        // from the application's started-activity queue rather than the screen's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() throws Exception {
        // With the server reporting version 9.9, launch raises an update dialog naming it, and its
        // positive button starts an ACTION_VIEW intent.
        rule.server.setLatestVersion("9.9");
        HomeActivity home = launch();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("最新版本:9.9", ((TextView) update.findViewById(R.id.tvVersion)).getText().toString());
        update.findViewById(R.id.tvPositive).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void anEmptyVersionReplyOffersNothing() throws Exception {
        MockWebServer empty = new MockWebServer();
        List<String> asked = new CopyOnWriteArrayList<>();
        // Records every requested path and answers each request with a default MockResponse, which
        // is a 200 with an empty body.
        empty.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                return new MockResponse();
            }
        });
        empty.start();
        System.setProperty(ClientUtil.SERVER, empty.url("/").toString());
        launch();
        Ui.waitFor(() -> asked.contains("/v1.1/phone/common/checkVersion.json"));
        // The sleep and the main-looper idle give the version reply time to arrive, and any dialog
        // it would post time to show, before the test checks that none did.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        empty.shutdown();
    }

    @Test
    public void aStoredCrashIsUploadedAndTwoBacksLeave() throws Exception {
        // Calls the installed default handler directly, as a crash would, and expects it to store
        // the exception text under "crash" in the rule's preferences.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(rule.prefs().getString("crash", "").contains("boom"));
        HomeActivity home = launch();
        // The default "x" keeps a missing key from passing, so the wait ends only once "crash"
        // holds an empty string after launch has uploaded the stored text to the server's error
        // log.
        Ui.waitFor(() -> rule.prefs().getString("crash", "x").isEmpty());
        assertTrue(rule.server.errorLogs().get(0).contains("boom"));

        // The first back only warns with a toast; a second back right after it finishes the
        // screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次回到桌面", ShadowToast.getTextOfLatestToast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
