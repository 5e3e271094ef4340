/*
 * Robolectric tests drive the sign-in screens from start to finish: logging in with a phone number
 * and an SMS code, a new teacher filling in name, region and avatar, and the user agreement page
 * with its loading overlay. Each test runs against the server held by ServerRule. The test reads
 * codes, stored profiles and uploaded media back from that server to check what the screens sent.
 * The static helpers pickSecondProvince and write are package-visible, so MineScreensTest can
 * drive the same region wheels and camera or crop outputs.
 */
package com.elmetec.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.ServerRule;
import com.elmetec.teacher.Ui;
import com.elmetec.teacher.activity.login.LoginActivity;
import com.elmetec.teacher.activity.login.NewUserActivity;
import com.elmetec.teacher.activity.login.ProtocolActivity;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own ServerRule
     * and its own server state.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void logInWithPhoneAndCode() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        TextView getCode = login.findViewById(R.id.tvGetCode);
        ((EditText) login.findViewById(R.id.etPhone)).setText("1380000111");
        // Ten digits leave the code button unclickable and eleven make it clickable, so the check
        // follows each change of the phone text.
        assertFalse(getCode.isClickable());
        ((EditText) login.findViewById(R.id.etPhone)).setText("13800001111");
        assertTrue(getCode.isClickable());
        getCode.performClick();
        Ui.waitFor(() -> getCode.getText().toString().endsWith("S"));
        // The code comes by SMS only: the screen shows nothing of it.
        assertEquals(0, ShadowToast.shownToastCount());
        // The code is read back from the rule's server for the same number, since the screen
        // itself never shows it.
        String code = rule.server.code("13800001111");

        EditText etCode = login.findViewById(R.id.etCode);
        // Types a code that is certain to be wrong: "1111" when the issued code is "0000",
        // otherwise "0000". For example, an issued "4821" leads to "0000".
        etCode.setText("0000".equals(code) ? "1111" : "0000");
        login.findViewById(R.id.tvLogin).performClick();
        // A wrong code raises the code-check error toast and leaves the login screen open.
        Ui.waitFor(() -> "验证码校验错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        etCode.setText(code);
        login.findViewById(R.id.tvLogin).performClick();
        // With the right code the screen finishes with RESULT_OK and stores the server's display
        // name and a non-empty token in the rule's preferences.
        Ui.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("王老师", rule.prefs().getString("user_name", null));
        assertTrue(rule.prefs().getString("token", "").length() > 0);
    }

    @Test
    public void aNewTeacherCompletesNameRegionAndAvatar() throws Exception {
        // Uses a different number from the first test; its User goes to the screen as the "user"
        // extra.
        User user = rule.login("13700007777");
        // Camera and storage are granted first so that the avatar flow goes straight to the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewUserActivity.class).putExtra("user", user);
        NewUserActivity screen = Robolectric.buildActivity(NewUserActivity.class, start).setup().get();
        EditText name = screen.findViewById(R.id.etName);
        name.setText("李 老师");
        // The typed name is four characters counting its space, and the cursor ends after all
        // four; the saved name is checked below without the space.
        assertEquals(4, name.getSelectionEnd());

        pickSecondProvince(screen);
        assertEquals("广东省广州市荔湾区", ((TextView) screen.findViewById(R.id.tvAddress)).getText().toString());

        // The avatar row opens a popup list whose item 0 starts image capture for result.
        screen.findViewById(R.id.rlAvatar).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvItems);
        shadowOf(items).performItemClick(0);
        ShadowActivity shadow = shadowOf(screen);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Nothing runs the capture, so the test writes the photo bytes itself at the EXTRA_OUTPUT
        // uri before delivering RESULT_OK.
        write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "photo");
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // The capture result makes the screen start a crop for result; its output file gets
        // "cropped", which is what must end up on the server.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "cropped");
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        screen.findViewById(R.id.tvSave).performClick();
        Ui.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        User saved = (User) UserBusinessImpl.getInstance(screen).getInformation().get("user");
        assertEquals("李老师", saved.getName());
        assertEquals("广州市", saved.getCity().getName());
        String avatar = saved.getAvatar();
        // The avatar URL's tail after ".example/" (nine characters, hence +9) is the media key.
        // Stored bytes reading "cropped" show that the crop output was uploaded, not the raw
        // photo.
        assertEquals("cropped", new String(rule.server.media(avatar.substring(avatar.indexOf(".example/") + 9)), "UTF-8"));
    }

    /** Opens the region wheels, drags the province wheel one row on (to 广东省) and confirms. */
    static void pickSecondProvince(Activity screen) {
        screen.findViewById(R.id.rlAddress).performClick();
        // Both the popup and its wv0 wheel must exist before the lookups below, which would
        // otherwise dereference null.
        Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wv0) != null);
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View province = wheels.findViewById(R.id.wv0);
        // step is 40 dp in pixels. The touch goes down at 3 steps and up at 1 step 10 ms later, an
        // upward drag of two steps; at density 2 that is from y 240 to y 80.
        int step = (int) (40 * screen.getResources().getDisplayMetrics().density);
        province.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 3 * step, 0));
        province.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, step, 0));
        // tvDefine confirms the wheels' current selection into the screen's address.
        wheels.findViewById(R.id.tvDefine).performClick();
    }

    /** Writes what the camera or the crop would, at the file behind the app's FileProvider uri. */
    static void write(Uri uri, String content) throws Exception {
        // FileProvider paths starting with /external_cache/ or /cache/ have that prefix swapped
        // for the matching real cache directory, so "/cache/a.jpg" becomes "<cacheDir>/a.jpg". A
        // path with neither prefix is used unchanged.
        String path = uri.getPath().replaceFirst("^/external_cache/", RuntimeEnvironment.getApplication().getExternalCacheDir() + "/");
        OutputStream out = new FileOutputStream(path.replaceFirst("^/cache/", RuntimeEnvironment.getApplication().getCacheDir() + "/"));
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void theAgreementLoadsAndItsOverlayHidesWhenLoaded() {
        ProtocolActivity screen = Robolectric.setupActivity(ProtocolActivity.class);
        assertEquals("用户协议", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        WebView web = screen.findViewById(R.id.wvProtocol);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/ruls/agreement.html"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llLoading).getVisibility());
        // Robolectric's WebView loads nothing, so progress 100 is fed straight to the screen's
        // chrome client, which must then hide the loading overlay.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, screen.findViewById(R.id.llLoading).getVisibility());
    }
}
