/*
 * Robolectric tests cover the "mine" tab and the pages it leads to: the visitor or teacher header,
 * profile editing, the wallet, binding a payment account and withdrawing, feedback with pictures,
 * and settings. Each test runs against ServerRule's server and logs in through the rule where a
 * teacher is needed. Results are checked on screen and in what the server or UserBusinessImpl then
 * holds. Camera and storage are granted before every test. Region picking and camera or crop files
 * reuse the LoginScreensTest helpers. List clicks and started screens go through
 * AssessScreensTest's click and next.
 */
package com.elmetec.teacher.activity;

import static com.elmetec.teacher.activity.AssessScreensTest.click;
import static com.elmetec.teacher.activity.AssessScreensTest.next;
import static com.elmetec.teacher.activity.LoginScreensTest.pickSecondProvince;
import static com.elmetec.teacher.activity.LoginScreensTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.ServerRule;
import com.elmetec.teacher.Ui;
import com.elmetec.teacher.activity.login.LoginActivity;
import com.elmetec.teacher.activity.mine.MineFragment;
import com.elmetec.teacher.activity.mine.OpinionActivity;
import com.elmetec.teacher.activity.mine.SiteActivity;
import com.elmetec.teacher.activity.mine.WebActivity;
import com.elmetec.teacher.activity.mine.information.InformationActivity;
import com.elmetec.teacher.activity.mine.information.ModifyNameActivity;
import com.elmetec.teacher.activity.mine.money.MoneyAccountsActivity;
import com.elmetec.teacher.activity.mine.money.MoneyBindAccountActivity;
import com.elmetec.teacher.activity.mine.money.MoneyDetailActivity;
import com.elmetec.teacher.activity.mine.money.MoneyHomeActivity;
import com.elmetec.teacher.activity.mine.money.MoneyOrderSubmitActivity;
import com.elmetec.teacher.activity.mine.money.MoneyResultActivity;
import com.elmetec.teacher.activity.picture.AlideActivity;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.web.WebDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void permissions() {
        // Runs before each test, so no test stops at a permission request when it opens the camera
        // or album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reads a TextView's text as a String. A view of another type throws ClassCastException, and
     * an id not in the layout gives a NullPointerException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each call builds a new host, so the header reflects the login state at that moment; the
     * sign-out test relies on this.
     */
    private static FragmentActivity mineTab() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment before returning, so its views can be looked up at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        return host;
    }

    private static User profile() throws Exception {
        // The profile is read from UserBusinessImpl's information map under "user", which is where
        // the edits below are checked after saving.
        return (User) UserBusinessImpl.getInstance(RuntimeEnvironment.getApplication()).getInformation().get("user");
    }

    @Test
    public void theHeaderShowsAVisitorOrTheTeacherAndTheRowsOpenTheirPages() throws Exception {
        FragmentActivity visitor = mineTab();
        // With no login the visitor row shows, and its login button starts LoginActivity.
        assertEquals(View.VISIBLE, visitor.findViewById(R.id.rlVisitor).getVisibility());
        visitor.findViewById(R.id.tvLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());

        rule.login("13800001111");
        FragmentActivity host = mineTab();
        // After rule.login, a fresh tab fills name, city and phone from that account and hides the
        // visitor row.
        Ui.waitFor(() -> "王老师".equals(text(host, R.id.tvName)));
        assertEquals("北京市", text(host, R.id.tvLocal));
        assertEquals("13800001111", text(host, R.id.tvPhone));
        assertEquals(View.GONE, host.findViewById(R.id.rlVisitor).getVisibility());

        ViewGroup banner = host.findViewById(R.id.banner);
        // The banner must be visible, with at least one page in its first child, before that page
        // can be clicked.
        Ui.waitFor(() -> banner.getVisibility() == View.VISIBLE && ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first banner page starts WebDetailActivity with the page's title under
        // key_title.
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("暑期教学活动", page.getStringExtra("key_title"));

        host.findViewById(R.id.rlIntroduce).performClick();
        Intent intro = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intro.getComponent().getClassName());
        // The introduction page is started with "share" set true; the operation guide's WebView
        // loads operation.html.
        assertTrue(intro.getBooleanExtra("share", false));
        host.findViewById(R.id.rlOperation).performClick();
        WebActivity guide = next(host, WebActivity.class);
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/operation.html"));
    }

    @Test
    public void theProfileEditorChangesNameGenderRegionAndAvatar() throws Exception {
        rule.login("13800002222");
        // The stored profile goes in as the "user" extra; its region is still unset, shown as the
        // placeholder text.
        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("user", profile())).setup().get();
        assertEquals("请选择", text(screen, R.id.tvAddress));
        ShadowActivity shadow = shadowOf(screen);

        screen.findViewById(R.id.rlName).performClick();
        // peek leaves the request queued for next to consume, while its intent is kept for
        // returning the result below.
        Intent nameRequest = shadow.peekNextStartedActivityForResult().intent;
        ModifyNameActivity name = next(screen, ModifyNameActivity.class);
        EditText typed = name.findViewById(R.id.etName);
        typed.setText("李 四");
        // The typed name is three characters counting its space, and the cursor ends after it; the
        // profile then shows the name without the space.
        assertEquals(3, typed.getSelectionEnd());
        name.findViewById(R.id.tvRight).performClick();
        Ui.waitFor(name::isFinishing);
        Ui.returnResult(screen, nameRequest, name);
        assertEquals("李四", text(screen, R.id.tvName));

        screen.findViewById(R.id.rlGender).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvItems);
        // The gender popup has two entries; item 1 shows as the second choice and is saved as
        // gender 1, which is checked at the end.
        assertEquals(2, items.getAdapter().getCount());
        shadowOf(items).performItemClick(1);
        assertEquals("女", text(screen, R.id.tvGender));
        // Each edit is let finish, shown by the loading view hiding again, before the next edit
        // starts.
        Ui.waitFor(() -> screen.findViewById(R.id.rlLoading).getVisibility() == View.GONE);

        pickSecondProvince(screen);
        assertEquals("广东省广州市荔湾区", text(screen, R.id.tvAddress));
        Ui.waitFor(() -> screen.findViewById(R.id.rlLoading).getVisibility() == View.GONE);

        screen.findViewById(R.id.rlAvatar).performClick();
        items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvItems);
        // Item 1 of the avatar popup picks from the album rather than the camera.
        shadowOf(items).performItemClick(1);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        // A row inserted under DCIM/Camera at the album intent's uri gives a real media-store uri
        // to return as the pick.
        Uri picked = screen.getContentResolver().insert(album.getData(), row);
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop is fed the picked image, so its path follows the inserted row, for example
        // /external/DCIM/Camera/photo….
        assertTrue(crop.getData().getPath().startsWith("/external/DCIM/Camera/photo"));
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "cropped");
        // Only the crop output, written as "cropped", is uploaded as the avatar.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        Ui.waitFor(() -> screen.findViewById(R.id.rlLoading).getVisibility() == View.GONE);

        // The saved profile now holds every edit: the name without its space, gender 1, the chosen
        // city and the cropped avatar.
        User saved = profile();
        assertEquals("李四", saved.getName());
        assertEquals(1, saved.getGender());
        assertEquals("广州市", saved.getCity().getName());
        String avatar = saved.getAvatar();
        assertEquals("cropped", new String(rule.server.media(avatar.substring(avatar.indexOf(".example/") + 9)), "UTF-8"));
    }

    @Test
    public void theWalletShowsBalanceWithdrawableAmountAndBill() throws Exception {
        rule.login("13800001111");
        MoneyHomeActivity wallet = Robolectric.setupActivity(MoneyHomeActivity.class);
        // Balance and withdrawable amount are shown separately: 120.50 against 100.00.
        Ui.waitFor(() -> "120.50".equals(text(wallet, R.id.tvMyBalance)));
        assertEquals("可提现金额：¥100.00", text(wallet, R.id.tvMoneyNumber));
        // The title bar's right button opens the bill page, which loads money/detail.html.
        wallet.findViewById(R.id.tvRight).performClick();
        MoneyDetailActivity bill = next(wallet, MoneyDetailActivity.class);
        assertTrue(shadowOf((WebView) bill.findViewById(R.id.webView)).getLastLoadedUrl().contains("/money/detail.html"));
    }

    /** Binds 张三's Alipay account from the wallet and returns the withdrawal form it leads to. */
    private static MoneyOrderSubmitActivity bindAlipay() {
        MoneyHomeActivity wallet = Robolectric.setupActivity(MoneyHomeActivity.class);
        Ui.waitFor(() -> "120.50".equals(text(wallet, R.id.tvMyBalance)));
        wallet.findViewById(R.id.tvMoneyChose).performClick();
        MoneyAccountsActivity accounts = next(wallet, MoneyAccountsActivity.class);
        ListView list = accounts.findViewById(R.id.lvMoneyAccounts);
        // The account list has two rows. Row 0 only raises a toast here and starts nothing, so row
        // 1 is the one that leads on.
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        click(list, 0);
        assertEquals("未安装微信或当前微信版本不支持！", ShadowToast.getTextOfLatestToast());

        click(list, 1);
        // The request is peeked rather than taken, so next can still open the bind screen while
        // the intent stays at hand for returning its result.
        Intent request = shadowOf(accounts).peekNextStartedActivityForResult().intent;
        MoneyBindAccountActivity bind = next(accounts, MoneyBindAccountActivity.class);
        ((EditText) bind.findViewById(R.id.etAccount)).setText("zhangsan@example.com");
        ((EditText) bind.findViewById(R.id.etRealName)).setText("张三");
        // Next stores the binding and finishes. Its result makes the accounts screen start the
        // withdrawal form, which shows the bound account and its type.
        bind.findViewById(R.id.tvMoneyBindAccountNext).performClick();
        Ui.waitFor(bind::isFinishing);
        Ui.returnResult(accounts, request, bind);
        MoneyOrderSubmitActivity form = next(accounts, MoneyOrderSubmitActivity.class);
        Ui.waitFor(() -> "zhangsan@example.com".equals(text(form, R.id.tvAccount)));
        assertEquals("支付宝账号", text(form, R.id.tvAccountType));
        return form;
    }

    /**
     * Types the amount, submits, then answers the real-name confirmation dialog with the same name
     * used when binding, and confirms.
     */
    private static void withdraw(MoneyOrderSubmitActivity form, String amount) {
        ((EditText) form.findViewById(R.id.etMoney)).setText(amount);
        form.findViewById(R.id.tvMoneyOrderSubmit).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etRealName)).setText("张三");
        name.findViewById(R.id.tvPositive).performClick();
    }

    @Test
    public void anAlipayAccountIsBoundAndOneWithdrawalADayGoesThrough() throws Exception {
        rule.login("13800001111");
        MoneyOrderSubmitActivity form = bindAlipay();
        EditText amount = form.findViewById(R.id.etMoney);
        // The form recomputes the arriving amount as the text changes. "1" shows 0.99, a lone "."
        // shows 0 instead of failing, and "0.5" stays as typed and shows 0.49.
        amount.setText("1");
        assertEquals("实际到账金额:¥0.99", text(form, R.id.tvRealMoney));
        amount.setText(".");
        assertEquals("实际到账金额:¥0", text(form, R.id.tvRealMoney));
        amount.setText("0.5");
        assertEquals("0.5", amount.getText().toString());
        assertEquals("实际到账金额:¥0.49", text(form, R.id.tvRealMoney));
        // Withdrawing 10 ends on the success view and leaves the account's money at 90.00, that
        // is, the 100.00 withdrawable minus 10.
        withdraw(form, "10");
        Ui.waitFor(form::isFinishing);
        MoneyResultActivity result = next(form, MoneyResultActivity.class);
        assertEquals(View.VISIBLE, result.findViewById(R.id.llMoneyResultSuccess).getVisibility());
        assertEquals("90.00", UserBusinessImpl.getInstance(form).getMyAccount().getMoney());

        // A new form for the same bound account is refused a second withdrawal on the same day,
        // with the once-a-day toast.
        MoneyOrderSubmitActivity again = Robolectric.setupActivity(MoneyOrderSubmitActivity.class);
        Ui.waitFor(() -> "zhangsan@example.com".equals(text(again, R.id.tvAccount)));
        withdraw(again, "5");
        Ui.waitFor(() -> "每天只能提现一次".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackIsSentWithItsTextTypeAndRemainingPicture() throws Exception {
        // No login is done here, yet the feedback is sent and acknowledged.
        OpinionActivity screen = Robolectric.setupActivity(OpinionActivity.class);
        ShadowActivity shadow = shadowOf(screen);
        ((EditText) screen.findViewById(R.id.etContent)).setText("录音有杂音");
        screen.findViewById(R.id.llQuestion).performClick();
        // An album pick the media store has no file for is not added.
        android.widget.GridView grid = screen.findViewById(R.id.gvPicture);
        // The grid's last cell opens the picture popup, and item 1 is the album. It is answered
        // with a documents uri that has no media-store file, so the grid keeps just that one cell.
        click(grid, grid.getAdapter().getCount() - 1);
        shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lvItems)).performItemClick(1);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.docs/document/1")));
        assertEquals(1, grid.getAdapter().getCount());
        // Two camera shots write "picture0" then "picture1" at each capture's output uri, which
        // fills the limit of two shown as (2/2).
        for (int i = 0; i < 2; i++) {
            android.widget.GridView pictures = screen.findViewById(R.id.gvPicture);
            click(pictures, pictures.getAdapter().getCount() - 1);
            ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvItems);
            shadowOf(items).performItemClick(0);
            Intent camera = shadow.getNextStartedActivityForResult().intent;
            write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "picture" + i);
            shadow.receiveResult(camera, Activity.RESULT_OK, null);
        }
        assertEquals("(2/2)", text(screen, R.id.tvLimit));

        android.widget.GridView pictures = screen.findViewById(R.id.gvPicture);
        // Cell 0 opens AlideActivity. Deleting there and going back returns a result that leaves
        // one picture plus the add cell, hence (1/2) and two adapter items.
        click(pictures, 0);
        Intent viewRequest = shadow.peekNextStartedActivityForResult().intent;
        AlideActivity viewer = next(screen, AlideActivity.class);
        viewer.findViewById(R.id.tvDelete).performClick();
        viewer.findViewById(R.id.ivBack).performClick();
        Ui.returnResult(screen, viewRequest, viewer);
        assertEquals("(1/2)", text(screen, R.id.tvLimit));
        assertEquals(2, pictures.getAdapter().getCount());

        screen.findViewById(R.id.llSubmit).performClick();
        Ui.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The rule's server keeps each sent feedback as JSON. Its detail arrives URL-encoded and
        // is decoded before comparing.
        JSONObject sent = rule.server.feedback().get(0);
        assertEquals("1", sent.getString("type"));
        assertEquals("录音有杂音", java.net.URLDecoder.decode(sent.getString("detail"), "UTF-8"));
        String picture = sent.getJSONArray("pictures").getString(0);
        assertEquals(1, sent.getJSONArray("pictures").length());
        // Only one picture is sent, and its stored bytes are the ones written on the first shot.
        assertEquals("picture0", new String(rule.server.media(picture.substring(picture.indexOf(".example/") + 9)), "UTF-8"));
    }

    @Test
    public void settingsSwitchVideoOnMobileDataClearTheCacheAndSignOut() throws Exception {
        rule.login("13800001111");
        SiteActivity site = Robolectric.setupActivity(SiteActivity.class);
        // Each click on the switch flips play_notwifi in preferences: first to true, then back to
        // false.
        site.findViewById(R.id.rlSwitch).performClick();
        assertTrue(rule.prefs().getBoolean("play_notwifi", false));
        site.findViewById(R.id.rlSwitch).performClick();
        assertFalse(rule.prefs().getBoolean("play_notwifi", true));

        site.findViewById(R.id.tvClean).performClick();
        // Cleaning the cache shows (0KB) and raises a toast.
        assertEquals("(0KB)", text(site, R.id.tvCache));
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());

        // Signing out asks for confirmation. Confirming finishes the page and empties the stored
        // token, and a new mine tab then shows the visitor row again.
        site.findViewById(R.id.tvSignOut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(site.isFinishing());
        assertEquals("", rule.prefs().getString("token", ""));
        FragmentActivity host = mineTab();
        assertEquals(View.VISIBLE, host.findViewById(R.id.rlVisitor).getVisibility());
    }
}
