/*
 * Drives four shared screens in Robolectric through the calls a user or the system would make,
 * then checks what each screen hands back. The permission screen is built from an intent that
 * lists one permission and is answered through onRequestPermissionsResult. The list widget is
 * clicked through the footer row its adapter returns. The picture viewer is fed raw touch events
 * and read back through its result intent. The web screens are checked through their title view,
 * the WebView's last loaded URL, and the dialogs and toasts they raise.
 */
package com.elmetec.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.Ui;
import com.elmetec.teacher.activity.mine.WebActivity;
import com.elmetec.teacher.activity.permission.PermissionActivity;
import com.elmetec.teacher.activity.picture.AlideActivity;
import com.elmetec.teacher.web.WebDetailActivity;
import com.elmetec.teacher.widget.LoadMoreListView1;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    /**
     * Builds and resumes the screen with a one-item "permissions" list, then checks that creating
     * it already asked the system for exactly that permission, so callers can answer the request
     * straight away.
     */
    private PermissionActivity askFor(String permission) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
                .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList(permission)));
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        return screen;
    }

    @Test
    public void thePermissionScreenReturnsOkWhenGrantedAndClosesAfterARefusal() {
        PermissionActivity granted = askFor(Manifest.permission.RECORD_AUDIO);
        // A grant result of 0 is PERMISSION_GRANTED, which should finish the screen at once with
        // RESULT_OK and show no dialog.
        granted.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());

        PermissionActivity refused = askFor(Manifest.permission.CAMERA);
        // A result of -1 is PERMISSION_DENIED; instead of finishing, the screen shows a dialog
        // naming the camera permission, and only its negative button closes the screen with
        // RESULT_CANCELED.
        refused.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvContent)).getText().toString().contains("相机权限"));
        dialog.findViewById(R.id.tvNegative).performClick();
        Ui.waitFor(refused::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

        // A settings app that names its app page otherwise still opens it.
        PermissionActivity toSettings = askFor(Manifest.permission.CAMERA);
        toSettings.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        Context app = RuntimeEnvironment.getApplication();
        // With activity checking on, Robolectric fails any startActivity that nothing resolves, so
        // the app-details intent for this package is registered with a resolver before the
        // positive button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.vendor.settings";
        details.activityInfo.name = "com.vendor.settings.AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + app.getPackageName())), details);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(toSettings).getNextStartedActivity().getAction());
        Ui.waitFor(toSettings::isFinishing);
    }

    @Test
    public void aLoadMoreListLoadsOnceFromItsFooterUntilEnabledAgain() {
        // Counts onLoadMore calls; an array holds the count because the anonymous listener can
        // only capture effectively final locals.
        LoadMoreListView1 list = new LoadMoreListView1(RuntimeEnvironment.getApplication());
        int[] loads = {0};
        list.setOnLoadMoreListener(new LoadMoreListView1.OnLoadMoreListener() {
            @Override
            public void onScroll(int status, int position) {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1));
        // The wrapped ArrayAdapter is empty, so position 0 is the footer row the list adds, and
        // clicking it is what starts a load.
        View footer = list.getAdapter().getView(0, null, list);
        // The second click lands while the first load is still open, so the count stays at 1 and
        // the footer's progress bar stays visible.
        footer.performClick();
        footer.performClick();
        assertEquals(1, loads[0]);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.pbMore).getVisibility());
        // Re-enabling load-more ends the pending load: the progress bar hides, and the next footer
        // click loads again, making the count 2.
        list.setLoadMoreEnable(true);
        assertEquals(View.GONE, footer.findViewById(R.id.pbMore).getVisibility());
        footer.performClick();
        assertEquals(2, loads[0]);
    }

    /**
     * Sends a down at x=from and an up at x=to on the same row 50 ms later, with no moves between.
     * For example, 300 to 100 is a 200-pixel drag to the left, and 100 to 100 is a tap with no
     * travel.
     */
    private static void swipe(Activity screen, float from, float to) {
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        screen.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, to, 100, 0));
    }

    @Test
    public void thePictureViewerPagesAndReturnsWhatIsLeftAfterDeleting() {
        // Four paths starting at the first; the last is an empty string, and the expected result
        // keeps it, so an empty entry is returned like any other.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlideActivity.class)
                .putStringArrayListExtra("pics", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg", "")))
                .putExtra("position", 0);
        AlideActivity viewer = Robolectric.buildActivity(AlideActivity.class, intent).setup().get();
        swipe(viewer, 300, 100);
        swipe(viewer, 300, 100);
        swipe(viewer, 300, 100);
        swipe(viewer, 100, 300);
        View top = viewer.findViewById(R.id.rlTop);
        swipe(viewer, 100, 100);
        assertEquals(View.GONE, top.getVisibility());

        // Two deletes; the expected result shows that "/b.jpg" and "/c.jpg" were removed and the
        // other entries kept in order.
        viewer.findViewById(R.id.tvDelete).performClick();
        viewer.findViewById(R.id.tvDelete).performClick();
        // Back closes the viewer with RESULT_OK and hands the remaining list back under the same
        // "pics" key it was opened with.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(Arrays.asList("/a.jpg", ""), shadowOf(viewer).getResultIntent().getStringArrayListExtra("pics"));
    }

    @Test
    public void aWebPageOpensWithItsTitleAndSharingAnswersThatWeChatIsMissing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class)
                .putExtra(WebDetailActivity.KEY_DETAILURL, "https://m.tutor.example/v1.1/resource/phone/banner/1.html")
                .putExtra(WebDetailActivity.KEY_TITLE, "暑期教学活动")
                .putExtra(WebDetailActivity.KEY_ISSHOWSHARE, true);
        WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        assertEquals("暑期教学活动", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("https://m.tutor.example/v1.1/resource/phone/banner/1.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The right-hand title button opens the share list, whose item 1 is the Moments entry;
        // choosing item 0 in the test environment only raises a toast saying no app is installed.
        page.findViewById(R.id.llRight).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("朋友圈", board.getListView().getAdapter().getItem(1).toString());
        shadowOf(board).clickOnItem(0);
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());

        // Opened with only a title and the share flag, the intro page loads a URL ending in
        // /introduce.html and shows the right-hand button. Without the flag, as for the guide
        // page, the button is not visible; assertFalse accepts either GONE or INVISIBLE.
        WebActivity intro = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "app介绍").putExtra("share", true)).setup().get();
        assertEquals("app介绍", ((TextView) intro.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.llRight).getVisibility());
        assertTrue(shadowOf((WebView) intro.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/introduce.html"));
        WebActivity guide = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "操作说明")).setup().get();
        assertFalse(guide.findViewById(R.id.llRight).getVisibility() == View.VISIBLE);
    }
}
