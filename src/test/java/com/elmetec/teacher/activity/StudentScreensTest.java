/*
 * Robolectric tests drive the student screens against a ServerRule fixture: the grouped student
 * list, adding a student by phone, the student detail page, group administration, and two list
 * adapters used directly. Each test starts logged in. It opens an activity, acts on views, dialogs
 * and popups, and polls with Ui.waitFor until the asynchronous result shows. It then checks the
 * screen and the data the business layer returns through groups() and find(). Some tests switch
 * the rule offline or clear the shadow network to check failure messages, then restore it before
 * going on.
 */
package com.elmetec.teacher.activity;

import static com.elmetec.teacher.activity.AssessScreensTest.click;
import static com.elmetec.teacher.activity.AssessScreensTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.ServerRule;
import com.elmetec.teacher.Ui;
import com.elmetec.teacher.activity.mine.student.AddStudentActivity;
import com.elmetec.teacher.activity.mine.student.AdministrateActivity;
import com.elmetec.teacher.activity.mine.student.CreateGroupActivity;
import com.elmetec.teacher.activity.mine.student.DetailActivity;
import com.elmetec.teacher.activity.mine.student.SelectStudentActivity;
import com.elmetec.teacher.activity.mine.student.StudentActivity;
import com.elmetec.teacher.adapter.MineStuGroAdapter;
import com.elmetec.teacher.adapter.mine.student.Group2Adapter;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.bean.StudentWithGroup;
import com.elmetec.teacher.business.businessImpl.StudentBusinessImpl;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric so activities, dialogs, toasts and popup windows are shadowed and can be
 * inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentScreensTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Runs before each test so every screen opens as a logged-in teacher;
     * aReloadShowsStudentsThatAnEmptyLoadHid logs in again with another account on top of this.
     */
    @Before
    public void logIn() throws Exception {
        rule.login("13800001111");
    }

    /**
     * Reads groups straight from the business layer, so assertions check stored data rather than
     * what a screen shows; the unchecked cast takes the map's groups entry to be an ArrayList of
     * Group.
     */
    private static ArrayList<Group> groups() throws Exception {
        return (ArrayList<Group>) StudentBusinessImpl.getInstance(RuntimeEnvironment.getApplication()).getStudents(0).get("groups");
    }

    /**
     * Walks every group in order and returns the first student whose name equals the argument
     * exactly, or null if none does; tests use null to prove a student was removed.
     */
    private static Student find(String name) throws Exception {
        for (Group group : groups()) {
            for (Student student : group.getStudents()) {
                if (student.getName().equals(name)) {
                    return student;
                }
            }
        }
        return null;
    }

    /** The student list inside the given group row. */
    private static ListView students(ListView groups, int group) {
        // Builds a fresh row for the group with no recycled view, so each call reflects the
        // adapter's data at that moment, then finds the nested student list inside it.
        return groups.getAdapter().getView(group, null, groups).findViewById(R.id.lvStudent);
    }

    /**
     * Inflates a new row view for the position instead of reading a laid-out child, so it works
     * even when the ListView has never been measured.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void longPress(AdapterView<?> list, int position) {
        // Calls the list's long-click listener directly with a freshly built row; the position is
        // passed as both position and id, and the cast means only a ListView may be passed.
        list.getOnItemLongClickListener().onItemLongClick(list, row((ListView) list, position), position, position);
    }

    /**
     * Opens the student list and waits until the adapter holds two groups, the count the default
     * login account has; tests needing that state start here.
     */
    private StudentActivity open() {
        StudentActivity screen = Robolectric.setupActivity(StudentActivity.class);
        ListView groups = screen.findViewById(R.id.lvGroups);
        Ui.waitFor(() -> groups.getAdapter().getCount() == 2);
        return screen;
    }

    @Test
    public void studentsAreListedByGroupAndApplicationsAreAcceptedOrRejected() throws Exception {
        StudentActivity screen = open();
        ListView groups = screen.findViewById(R.id.lvGroups);
        assertEquals("3", ((TextView) row(groups, 0).findViewById(R.id.tvTotal)).getText().toString());
        ListView waiting = students(groups, 0);
        // The accept control must be visible on that row before it is clicked.
        assertEquals(View.VISIBLE, row(waiting, 1).findViewById(R.id.tvAccept).getVisibility());
        row(waiting, 1).findViewById(R.id.tvAccept).performClick();
        // Waits for the success toast before reading the business layer, since the accept request
        // finishes asynchronously; the accepted student's flag must then be 2.
        Ui.waitFor(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, find("陈小刚").getFlag());

        // A delete that fails after that success says so and keeps the student.
        rule.offline();
        longPress(students(groups, 0), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        Ui.waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", ((TextView) row(groups, 0).findViewById(R.id.tvTotal)).getText().toString());
        rule.online();

        // Back online the same row is deleted; the confirmation text must name the student at that
        // row, showing the dialog acts on the pressed student.
        longPress(students(groups, 0), 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.tvContent)).getText().toString().contains("周小乐"));
        confirm.findViewById(R.id.tvPositive).performClick();
        // The group row is rebuilt on each poll so the check sees the adapter's updated data; the
        // wait ends once the first group's total reads 2.
        Ui.waitFor(() -> groups.getAdapter().getView(0, null, groups).findViewById(R.id.lvStudent) != null
                && ((TextView) row(groups, 0).findViewById(R.id.tvTotal)).getText().toString().equals("2"));
        assertEquals(null, find("周小乐"));
    }

    @Test
    public void aReloadShowsStudentsThatAnEmptyLoadHid() throws Exception {
        rule.login("13700007777");
        StudentActivity screen = Robolectric.setupActivity(StudentActivity.class);
        ListView groups = screen.findViewById(R.id.lvGroups);
        // GONE is the list state the screen is expected to reach when the load returned nothing.
        Ui.waitFor(() -> groups.getVisibility() == View.GONE);
        UserBusinessImpl.getInstance(RuntimeEnvironment.getApplication()).applyStudent("4");
        screen.onRefresh();
        Ui.waitFor(() -> groups.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llNone).getVisibility());
    }

    @Test
    public void aSearchedStudentIsTheOneActedOn() throws Exception {
        StudentActivity screen = open();
        ListView groups = screen.findViewById(R.id.lvGroups);
        EditText name = screen.findViewById(R.id.etPhone);
        name.setText("周");
        // Fires the editor's search action directly, as the keyboard's search key would.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor(() -> groups.getAdapter().getCount() == 1);
        row(students(groups, 0), 0).findViewById(R.id.tvAccept).performClick();
        Ui.waitFor(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, find("周小乐").getFlag());

        name.setText("李");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor(() -> groups.getAdapter().getCount() == 1 && students(groups, 0).getAdapter().getCount() == 1);
        click(students(groups, 0), 0);
        // The click starts an activity whose intent carries a StudentWithGroup under the key
        // student; it is read back from the next started intent.
        StudentWithGroup opened = shadowOf(screen).getNextStartedActivity().getParcelableExtra("student");
        assertEquals("李小明", opened.getStudent().getName());
        assertEquals("周六班", opened.getGroup().getName());
    }

    @Test
    public void invitingSharesTheLinkAndAnswersThatWeChatIsMissing() {
        StudentActivity screen = open();
        screen.findViewById(R.id.tvInvite).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
        // Clears recorded toasts so the second assertion cannot pass on the toast left by the
        // first path.
        ShadowToast.reset();
        screen.findViewById(R.id.ivRight).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_wei).performClick();
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types a phone number, fires the search action and waits until the loading view is gone, so
     * callers can read the result or empty view right afterwards.
     */
    private static void search(AddStudentActivity screen, String phone) {
        EditText etPhone = screen.findViewById(R.id.etPhone);
        etPhone.setText(phone);
        etPhone.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor(() -> screen.findViewById(R.id.llLoading).getVisibility() == View.GONE);
    }

    /**
     * Text of the empty-state message, which the add screen uses for both error and status
     * messages.
     */
    private static String none(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvNone)).getText().toString();
    }

    @Test
    public void aStudentIsAddedByPhoneAndOneAlreadyBoundIsRefused() throws Exception {
        AddStudentActivity add = Robolectric.setupActivity(AddStudentActivity.class);
        search(add, "13900000004");
        assertEquals("赵小雨", ((TextView) add.findViewById(R.id.tvName)).getText().toString());
        assertEquals("广州市", ((TextView) add.findViewById(R.id.tvLocal)).getText().toString());
        add.findViewById(R.id.llBind).performClick();
        // The add screen finishes itself after a successful bind, so isFinishing marks that the
        // request completed.
        Ui.waitFor(add::isFinishing);
        assertEquals(4, find("赵小雨").getFlag());

        AddStudentActivity again = Robolectric.setupActivity(AddStudentActivity.class);
        search(again, "13900000004");
        // This second bind must end with a message in the empty view instead of finishing the
        // screen.
        again.findViewById(R.id.llBind).performClick();
        Ui.waitFor(() -> "已申请".equals(none(again)));
        search(again, "13900000005");
        // A number already bound to a teacher shows its message with the empty view visible.
        assertEquals("学生已绑定老师", none(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.llNone).getVisibility());
        // A search that fails after a found student does not show that student again.
        search(again, "13900000004");
        rule.offline();
        search(again, "13900000006");
        assertEquals("搜索失败", none(again));
    }

    @Test
    public void offlineScreensSayWhatIsWrongAndRetry() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the original network info so it can be restored before the retry.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        AddStudentActivity add = Robolectric.setupActivity(AddStudentActivity.class);
        assertEquals(View.VISIBLE, add.findViewById(R.id.llNone).getVisibility());
        Robolectric.setupActivity(SelectStudentActivity.class);
        // SelectStudentActivity reports the missing network by toast rather than an empty view.
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        add.findViewById(R.id.btnNone).performClick();
        assertEquals(View.GONE, add.findViewById(R.id.llNone).getVisibility());
    }

    @Test
    public void aStudentPageSetsARemarkMovesGroupAndUnbinds() throws Exception {
        // Builds the parcel the detail page reads under the key student, from the first student of
        // the first group.
        StudentWithGroup student = new StudentWithGroup();
        Group waiting = groups().get(0);
        student.setGroup(waiting);
        student.setStudent(waiting.getStudents().get(0));
        // Building with the intent delivers the extra before onCreate runs.
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("student", student)).setup().get();

        page.findViewById(R.id.ivRight).performClick();
        // The remark entry is reached through the right icon's popup, taken as the latest popup
        // window Robolectric recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_tag).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.etRemark)).setText("红红");
        remark.findViewById(R.id.tvSave).performClick();
        TextView label = page.findViewById(R.id.tvRemark);
        Ui.waitFor(() -> label.getText().toString().equals("备注：红红"));

        page.findViewById(R.id.tvGroup).performClick();
        // The move dialog is checked for its group list, not just its presence, so the wait ends
        // only once the list exists.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvGroups) != null);
        Dialog move = ShadowDialog.getLatestDialog();
        click((ListView) move.findViewById(R.id.lvGroups), 1);
        move.findViewById(R.id.tvDefine).performClick();
        TextView group = page.findViewById(R.id.tvGroup);
        Ui.waitFor(() -> group.getText().toString().equals("周六班"));
        // The remark set earlier is still stored after the move.
        assertEquals("红红", find("张小红").getRemarkName());

        page.findViewById(R.id.ivRight).performClick();
        // The unbind entry sits in the same popup; confirming it finishes the page and the student
        // must be gone from every group.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_disbond).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        Ui.waitFor(page::isFinishing);
        assertEquals(null, find("张小红"));

        // Saving a remark unedited keeps it.
        StudentWithGroup named = new StudentWithGroup();
        // Uses the first student of the second group, whose stored remark the asserts below expect
        // to be kept.
        named.setGroup(groups().get(1));
        named.setStudent(groups().get(1).getStudents().get(0));
        DetailActivity other = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("student", named)).setup().get();
        other.findViewById(R.id.ivRight).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_tag).performClick();
        Dialog unedited = ShadowDialog.getLatestDialog();
        unedited.findViewById(R.id.tvSave).performClick();
        // The dialog closing marks that the save has finished.
        Ui.waitFor(() -> !unedited.isShowing());
        assertEquals("备注：小明", ((TextView) other.findViewById(R.id.tvRemark)).getText().toString());
        assertEquals("小明", find("李小明").getRemarkName());
    }

    @Test
    public void aRecycledGroupRowShowsAndAFailedDeleteKeepsTheStudent() throws Exception {
        ArrayList<Group> list = groups();
        // Empties the first group's students so its row is the empty case.
        list.get(0).getStudents().clear();
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        Group2Adapter adapter = new Group2Adapter(RuntimeEnvironment.getApplication(), list);
        View groupRow = adapter.getView(0, null, parent);
        assertEquals(View.GONE, groupRow.findViewById(R.id.llGroups).getVisibility());
        // Reuses the same row view for the second group, which has students, so the adapter must
        // undo the GONE set for the empty group.
        adapter.getView(1, groupRow, parent);
        assertEquals(View.VISIBLE, groupRow.findViewById(R.id.llGroups).getVisibility());

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        Group pending = groups().get(0);
        ArrayList<Group> one = new ArrayList<>(Arrays.asList(pending));
        int waiting = pending.getStudents().size();
        MineStuGroAdapter groupsAdapter = new MineStuGroAdapter(host, one, 1);
        groupsAdapter.setLlNone(new LinearLayout(host));
        ListView students = groupsAdapter.getView(0, null, parent).findViewById(R.id.lvStudents);
        // Targets the last student, index size minus one, for example 2 when three are waiting.
        int last = waiting - 1;
        rule.offline();
        longPress(students, last);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        // The failed delete is not signalled by anything checked here, so the test sleeps to let
        // the request return before comparing sizes.
        Thread.sleep(300);
        Ui.waitFor(() -> true);
        // The size read before the delete must still hold, showing the student was not removed
        // from the local list.
        assertEquals(waiting, pending.getStudents().size());
    }

    /**
     * Set by editGroup to the intent the admin screen started for result, so a finished
     * CreateGroupActivity's result can be returned to that request; each call overwrites it.
     */
    private Intent request;

    private CreateGroupActivity editGroup(AdministrateActivity admin, int row) {
        // A negative row creates a new group through the create button; otherwise the group at
        // that row is clicked to edit it.
        if (row < 0) {
            admin.findViewById(R.id.llCreate).performClick();
        } else {
            click((ListView) admin.findViewById(R.id.lvGroups), row);
        }
        // Peeks, leaving the started intent queued for next() to open, and keeps it for returning
        // the result later.
        request = shadowOf(admin).peekNextStartedActivityForResult().intent;
        return next(admin, CreateGroupActivity.class);
    }

    /**
     * Joins the names the admin list shows, each followed by a semicolon, for example two groups
     * give "A;B;", so one comparison checks both order and content.
     */
    private static String groupNames(AdministrateActivity admin) {
        ListView list = admin.findViewById(R.id.lvGroups);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((Group) list.getAdapter().getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void groupsAreCreatedWithStudentsRenamedAndDeleted() throws Exception {
        // The admin screen takes the current groups as a parcelable list extra under the key
        // groups.
        AdministrateActivity admin = Robolectric.buildActivity(AdministrateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdministrateActivity.class)
                        .putParcelableArrayListExtra("groups", groups())).setup().get();
        Ui.waitFor(() -> groupNames(admin).equals("待分组;周六班;"));

        CreateGroupActivity create = editGroup(admin, -1);
        ((EditText) create.findViewById(R.id.etTitle)).setText("周日班");
        create.findViewById(R.id.llAddStu).performClick();
        Intent selectRequest = shadowOf(create).peekNextStartedActivityForResult().intent;
        SelectStudentActivity select = next(create, SelectStudentActivity.class);
        ListView lists = select.findViewById(R.id.lvStudents);
        // The select screen lists two groups; the first student of the first group is tapped to
        // select it.
        Ui.waitFor(() -> lists.getAdapter().getCount() == 2);
        row(students(lists, 0), 0).findViewById(R.id.rlitem).performClick();
        select.findViewById(R.id.tvRight).performClick();
        // Hands the select screen's result back to the create screen with the request that started
        // it.
        Ui.returnResult(create, selectRequest, select);
        create.findViewById(R.id.tvRight).performClick();
        Ui.waitFor(create::isFinishing);
        Ui.returnResult(admin, request, create);
        assertEquals("待分组;周六班;周日班;", groupNames(admin));
        // The new group is third in stored order, index 2, after the two existing groups.
        assertEquals("周日班", groups().get(2).getName());
        assertEquals("张小红", groups().get(2).getStudents().get(0).getName());

        // Row 2 is the group just created.
        CreateGroupActivity rename = editGroup(admin, 2);
        ((EditText) rename.findViewById(R.id.etTitle)).setText("周日精品班");
        rename.findViewById(R.id.tvRight).performClick();
        Ui.waitFor(rename::isFinishing);
        Ui.returnResult(admin, request, rename);
        Ui.waitFor(() -> groupNames(admin).contains("周日精品班"));

        CreateGroupActivity delete = editGroup(admin, 2);
        delete.findViewById(R.id.tvDelGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        Ui.waitFor(delete::isFinishing);
        Ui.returnResult(admin, request, delete);
        Ui.waitFor(() -> !groupNames(admin).contains("周日"));
        // Deleting the group must leave its student stored.
        assertFalse(find("张小红") == null);
    }
}
