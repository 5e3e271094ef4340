/*
 * Robolectric tests drive the task screens against the ServerRule fixture: the current-task tab
 * with paging and refresh, expired tasks by month, task detail with evaluation and reminders, the
 * piece and phrase pages, the piece library and search, and creating a task end to end. Each test
 * logs in first and sets the play_notwifi preference. Tests open screens, poll with Ui.waitFor,
 * and use the rule's slow, offline and requests calls to check that overlapping or failing loads
 * leave the latest or previous data shown. Helpers chain activities started for result and return
 * their results step by step.
 */
package com.elmetec.teacher.activity;

import static com.elmetec.teacher.activity.AssessScreensTest.click;
import static com.elmetec.teacher.activity.AssessScreensTest.next;
import static com.elmetec.teacher.activity.MusicLibraryTest.editor;
import static com.elmetec.teacher.activity.MusicLibraryTest.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.ServerRule;
import com.elmetec.teacher.Ui;
import com.elmetec.teacher.activity.assess.EvaluateActivity;
import com.elmetec.teacher.activity.create.LibraryMActivity;
import com.elmetec.teacher.activity.create.LibrarySActivity;
import com.elmetec.teacher.activity.create.PreviewActivity;
import com.elmetec.teacher.activity.create.SearchActivity;
import com.elmetec.teacher.activity.mine.UploadMusicActivity;
import com.elmetec.teacher.activity.music.PhraseActivity;
import com.elmetec.teacher.activity.task.DetailActivity;
import com.elmetec.teacher.activity.task.MaturityActivity;
import com.elmetec.teacher.activity.task.NotMaturityFragment;
import com.elmetec.teacher.adapter.task.TaskAdapter;
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.bean.Music0;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.Phrase;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.bean.StudentWithTask;
import com.elmetec.teacher.bean.Task;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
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
 * Runs under Robolectric so fragments, popups, dialogs and toasts can be driven and inspected in
 * the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Every test starts logged in with play_notwifi set true; commit writes it synchronously, so
     * screens opened next read the value.
     */
    @Before
    public void logIn() throws Exception {
        rule.login("13800001111");
        rule.prefs().edit().putBoolean("play_notwifi", true).commit();
    }

    /**
     * Reads a TextView's text under the given parent; the cast fails if the id names another kind
     * of view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The 任务 tab as a screen shows it. */
    private static NotMaturityFragment tasksTab(FragmentActivity host) {
        // commitNow attaches the fragment synchronously to the activity's content view, so its
        // views can be found through the host at once.
        NotMaturityFragment tab = new NotMaturityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /** Piece 1 as a task's list holds it. */
    private static MusicWithBook piece() {
        // Builds a minimal piece with id 1, an empty phrase list and a blank book, enough for
        // createTask and for a search result intent.
        Music0 music = new Music0();
        music.setId(1);
        music.setName("小星星");
        music.setPhrases(new ArrayList<Phrase>());
        MusicWithBook piece = new MusicWithBook();
        piece.setMusic(music);
        piece.setBook(new Book());
        return piece;
    }

    /** Gives each of the first two students one more task of piece 1 due next week. */
    private static void assign(int tasks) throws Exception {
        ArrayList<MusicWithBook> pieces = new ArrayList<>();
        pieces.add(piece());
        ArrayList<Student> students = new ArrayList<>();
        // Only ids 1 and 2 are set on the students passed to createTask.
        for (int id = 1; id <= 2; id++) {
            Student student = new Student();
            student.setId(id);
            students.add(student);
        }
        // The due date is seven days from today, formatted as yyyy-MM-dd with Locale.US so the
        // digits stay ASCII under any default locale.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 7);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(due.getTime());
        // Each pass creates one task for both students, and a nonzero status code fails the test
        // with the returned message; assign(5) thus adds five tasks per student.
        for (int i = 0; i < tasks; i++) {
            com.elmetec.teacher.bean.Status st = TaskBusinessImpl.getInstance(RuntimeEnvironment.getApplication())
                    .createTask(date, pieces, students);
            assertEquals(st.getMsg(), 0, st.getCode());
        }
    }

    @Test
    public void currentTasksArePagedPerStudentAndRefreshKeepsThemOffline() throws Exception {
        assign(5);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        NotMaturityFragment tab = tasksTab(host);
        ListView list = host.findViewById(R.id.lvTask);
        Ui.waitFor(() -> list.getVisibility() == View.VISIBLE && items(list) == 10);
        assertEquals("12", text(host.findViewById(R.id.rlSize), R.id.tvSize));

        // A refresh while the next page loads replaces that load.
        rule.slow(300);
        int asked = rule.requests();
        list.findViewById(R.id.llMore).performClick();
        Ui.waitFor(() -> rule.requests() == asked + 2);
        tab.onRefresh();
        SwipeRefreshLayout refresh = host.findViewById(R.id.srRefresh);
        // The refresh's two requests must finish and the list show only the first 10 rows, so the
        // overlapped page load added nothing.
        Ui.waitFor(() -> rule.requests() == asked + 4 && !refresh.isRefreshing());
        assertEquals(10, items(list));
        rule.online();

        list.findViewById(R.id.llMore).performClick();
        // The second page adds the remaining two rows, 10 + 2 = 12.
        Ui.waitFor(() -> items(list) == 12);
        assertEquals(1, list.getFooterViewsCount());

        tab.onRefresh();
        // A refresh resets the list to the first page of 10 rows.
        Ui.waitFor(() -> items(list) == 10);
        // A failed refresh keeps the rows shown.
        rule.offline();
        tab.onRefresh();
        Ui.waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, items(list));
        rule.online();
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // The toast is checked right after onRefresh with no wait, so the missing-network check
        // must happen synchronously, and the list, rows and total must be unchanged.
        tab.onRefresh();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(10, items(list));
        assertEquals("12", text(host.findViewById(R.id.rlSize), R.id.tvSize));
    }

    @Test
    public void expiredTasksAreShownForTheChosenMonth() throws Exception {
        Calendar expired = Calendar.getInstance();
        expired.add(Calendar.DAY_OF_MONTH, -3);
        // The test takes item 0 as the current month and item 1 as the previous one: on the 2nd of
        // a month, three days back falls in the previous month, so item 1 is used.
        int back = Calendar.getInstance().get(Calendar.MONTH) == expired.get(Calendar.MONTH) ? 0 : 1;
        MaturityActivity screen = Robolectric.setupActivity(MaturityActivity.class);
        ListView list = screen.findViewById(R.id.lvTask);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.srRefresh);
        // Waits for the first load so the month clicks are not overlapped by it.
        Ui.waitFor(() -> !refresh.isRefreshing());
        screen.findViewById(R.id.rlMonth).performClick();
        ListView months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvMonth);
        click(months, 3);
        Ui.waitFor(() -> screen.findViewById(R.id.llNone).getVisibility() == View.VISIBLE);
        assertEquals("这个月没有到期的作业", text(screen.findViewById(R.id.llNone), R.id.tvNone));

        // The month picked while another one loads is the one shown.
        rule.slow(300);
        int asked = rule.requests();
        click(months, 2);
        // Makes sure the request for month item 2 is in flight before the second choice is made.
        Ui.waitFor(() -> rule.requests() > asked);
        click(months, back);
        Ui.waitFor(() -> list.getVisibility() == View.VISIBLE && items(list) == 2);
        // Creates the list's child views so the first row can be read through getChildAt.
        shadowOf(list).populateItems();
        assertEquals("小明", text(list.getChildAt(0), R.id.tvName));
        // Calendar months are zero-based, so March is 2, plus 1 gives 3, formatted as 03.
        assertEquals(String.format(Locale.US, "%02d", expired.get(Calendar.MONTH) + 1), text(screen.findViewById(R.id.rlMonth), R.id.tvMonth));

        // A failed refresh keeps the rows shown.
        rule.offline();
        // An offline refresh must toast the failure and keep the two rows.
        screen.onRefresh();
        Ui.waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, items(list));
    }

    @Test
    public void aRecycledTaskRowKeepsNoOtherDeadline() {
        ArrayList<StudentWithTask> rows = new ArrayList<>();
        for (String deadline : new String[]{"2026-12-31", null}) {
            Task task = new Task();
            task.setExpire(deadline);
            StudentWithTask row = new StudentWithTask();
            row.setStudent(new Student());
            row.setTask(task);
            rows.add(row);
        }
        TaskAdapter adapter = new TaskAdapter(RuntimeEnvironment.getApplication(), rows);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        assertEquals("", text(row, R.id.tvExpire));
    }

    @Test
    public void aPieceRetriesAFailedLoadAndEachPartShowsOnlyItsOwnRemark() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        rule.offline();
        com.elmetec.teacher.activity.music.DetailActivity piece = Robolectric.buildActivity(com.elmetec.teacher.activity.music.DetailActivity.class,
                new Intent(app, com.elmetec.teacher.activity.music.DetailActivity.class).putExtra("musicId", 1)).setup().get();
        Ui.waitFor(() -> piece.findViewById(R.id.llNone).getVisibility() == View.VISIBLE);
        rule.online();
        piece.findViewById(R.id.btnNone).performClick();
        Ui.waitFor(() -> piece.findViewById(R.id.tvAdd).getVisibility() == View.VISIBLE);

        // Fetches the detail directly so the parts' remarks can be set before the phrase page
        // receives it under the key mu.
        MusicDetail.DataBean music = TaskBusinessImpl.getInstance(app).getMusicDetail2(1);
        music.getPhrases().get(0).getParts().get(0).setRemark("高声部连贯");
        music.getPhrases().get(0).getParts().get(1).setRemark(null);
        PhraseActivity phrase = Robolectric.buildActivity(PhraseActivity.class, new Intent(app, PhraseActivity.class).putExtra("mu", music)).setup().get();
        assertEquals("高声部连贯", text(phrase.getWindow().getDecorView(), R.id.tvRemark));
        phrase.findViewById(R.id.llNext).performClick();
        assertEquals("", text(phrase.getWindow().getDecorView(), R.id.tvRemark));
    }

    @Test
    public void theTaskLibraryKeepsPagesAndBooksThroughCancelledLoadsAndFailedReloads() throws Exception {
        // A search result arriving before any book has loaded is still counted.
        rule.offline();
        LibraryMActivity early = Robolectric.setupActivity(LibraryMActivity.class);
        early.findViewById(R.id.ivRight).performClick();
        ArrayList<MusicWithBook> inventory = new ArrayList<>();
        inventory.add(piece());
        // Returns the list under the key inventorys as the search screen's result; the total must
        // become 1 even offline.
        shadowOf(early).receiveResult(shadowOf(early).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("inventorys", inventory));
        assertEquals("1", text(early.getWindow().getDecorView(), R.id.tvTotal));
        rule.online();

        LibraryMActivity library = Robolectric.setupActivity(LibraryMActivity.class);
        MusicLibraryTest.loadMoreAfterSwitchingBooks(library);
        ListView pieces = library.findViewById(R.id.lvMusic);

        // A failed reload keeps the books and pieces usable.
        rule.offline();
        // Starting the upload screen and returning RESULT_OK with no data is expected to trigger a
        // reload, which fails offline with the request-failure toast.
        UploadMusicActivity.start(library, "/lesson.mp4");
        shadowOf(library).receiveResult(shadowOf(library).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Ui.waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Clicking the second piece must still start the music detail activity for result, so the
        // pieces kept after the failure stay usable.
        click(pieces, 1);
        assertEquals(com.elmetec.teacher.activity.music.DetailActivity.class.getName(),
                shadowOf(library).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The task detail of the first current row: 李小明 on the task due next week. */
    private static DetailActivity openFirstTask() {
        // Relies on the two existing current tasks, with no assign call, so the list holds two
        // rows and row 0 is the one opened.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        tasksTab(host);
        ListView list = host.findViewById(R.id.lvTask);
        Ui.waitFor(() -> items(list) == 2);
        click(list, 0);
        DetailActivity detail = next(host, DetailActivity.class);
        Ui.waitFor(() -> detail.findViewById(R.id.llDetail).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void aStudentsProgressOpensTheSubmittedPieceForEvaluation() {
        DetailActivity detail = openFirstTask();
        assertEquals("小明", text(detail.getWindow().getDecorView(), R.id.tvName));
        ListView pieces = detail.findViewById(R.id.lvMusic);
        assertEquals(2, pieces.getAdapter().getCount());
        View submitted = pieces.getAdapter().getView(0, null, pieces);
        assertEquals("去点评", text(submitted, R.id.tvAction));
        assertEquals("尚未提交", text(pieces.getAdapter().getView(1, null, pieces), R.id.tvSubmitStatus));

        click(pieces, 1);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        click(pieces, 0);
        Intent evaluate = shadowOf(detail).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("1", ((com.elmetec.teacher.bean.Exercise) evaluate.getParcelableExtra("exercise")).getWorkId());
    }

    @Test
    public void aReminderIsSentOnce() throws Exception {
        DetailActivity detail = openFirstTask();
        TextView remind = detail.findViewById(R.id.tvRemind);
        remind.performClick();
        Ui.waitFor(() -> "已提醒学生完成作业".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提醒完成", remind.getText().toString());
        assertFalse(remind.isClickable());
        assertEquals(1, rule.server.tasks().get(0).getJSONObject("reminded").getInt("1"));
    }

    @Test
    public void withoutStudentsTheTabInvitesThemBySharing() throws Exception {
        rule.login("13700000009");
        rule.prefs().edit().putString("user_name", "新老师").commit();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        tasksTab(host);
        TextView invite = host.findViewById(R.id.btnNone);
        Ui.waitFor(() -> invite.getText().toString().contains("邀请"));
        invite.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the piece in the given list row, gives it a remark and adds it to the task. */
    private static void addWithRemark(Activity from, ListView list, int row, String remark) {
        // The click starts the piece detail for result; peeking leaves the intent queued for
        // next() and keeps it for returning the result.
        click(list, row);
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        com.elmetec.teacher.activity.music.DetailActivity piece = next(from, com.elmetec.teacher.activity.music.DetailActivity.class);
        // The piece has loaded once its add button is visible.
        Ui.waitFor(() -> piece.findViewById(R.id.tvAdd).getVisibility() == View.VISIBLE);
        piece.findViewById(R.id.tvRemark).performClick();
        DialogFragment editor = editor(piece);
        ((EditText) editor.getView().findViewById(R.id.etContent)).setText(remark);
        editor.getView().findViewById(R.id.tvDefinite).performClick();

        // Only from the library does the first phrase also get a part remark, so a created task
        // carries three remarks: two piece remarks and one part remark.
        if (from instanceof LibraryMActivity) {
            ListView phrases = piece.findViewById(R.id.lvPhrase);
            click(phrases, 0);
            Intent phraseRequest = shadowOf(piece).peekNextStartedActivityForResult().intent;
            PhraseActivity phrase = next(piece, PhraseActivity.class);
            phrase.findViewById(R.id.tvRemark).performClick();
            DialogFragment partEditor = editor(phrase);
            ((EditText) partEditor.getView().findViewById(R.id.etContent)).setText("高声部连贯");
            partEditor.getView().findViewById(R.id.tvDefinite).performClick();
            // A back key press ends the phrase screen so its result, with the part remark, can be
            // returned to the piece.
            phrase.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Ui.returnResult(piece, phraseRequest, phrase);
        }
        piece.findViewById(R.id.tvAdd).performClick();
        Ui.returnResult(from, request, piece);
    }

    @Test
    public void aTaskIsCreatedFromChosenStudentsAndRemarkedPiecesAndListed() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        tasksTab(host);
        ListView tasks = host.findViewById(R.id.lvTask);
        Ui.waitFor(() -> items(tasks) == 2);
        host.findViewById(R.id.ivCreate).performClick();
        Intent studentsRequest = shadowOf(host).peekNextStartedActivityForResult().intent;
        LibrarySActivity students = next(host, LibrarySActivity.class);
        ListView studentList = students.findViewById(R.id.lvStudent);
        Ui.waitFor(() -> studentList.getVisibility() == View.VISIBLE);
        click(studentList, 0);
        Student chosen = (Student) studentList.getAdapter().getItem(0);
        students.findViewById(R.id.llNext).performClick();

        Intent piecesRequest = shadowOf(students).peekNextStartedActivityForResult().intent;
        LibraryMActivity library = next(students, LibraryMActivity.class);
        ListView books = library.findViewById(R.id.lvBook);
        ListView pieces = library.findViewById(R.id.lvMusic);
        // The library shows three books, and book 1 holds three pieces.
        Ui.waitFor(() -> books.getAdapter().getCount() == 3);
        click(books, 1);
        Ui.waitFor(() -> pieces.getVisibility() == View.VISIBLE && items(pieces) == 3);
        addWithRemark(library, pieces, 1, "注意指法");
        assertEquals("1", text(library.getWindow().getDecorView(), R.id.tvTotal));

        library.findViewById(R.id.ivRight).performClick();
        Intent searchRequest = shadowOf(library).peekNextStartedActivityForResult().intent;
        SearchActivity search = next(library, SearchActivity.class);
        EditText keyword = search.findViewById(R.id.etContent);
        // A search made while another one runs is the one answered.
        rule.slow(300);
        int asked = rule.requests();
        keyword.setText("小");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor(() -> rule.requests() > asked);
        keyword.setText("欢乐");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.lvMusic);
        Ui.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1 && rule.requests() == asked + 2);
        rule.online();
        addWithRemark(search, found, 0, "注意节奏");
        search.findViewById(R.id.tvCancel).performClick();
        Ui.returnResult(library, searchRequest, search);
        assertEquals("2", text(library.getWindow().getDecorView(), R.id.tvTotal));

        library.findViewById(R.id.llPreview).performClick();
        Intent previewRequest = shadowOf(library).peekNextStartedActivityForResult().intent;
        PreviewActivity preview = next(library, PreviewActivity.class);
        preview.findViewById(R.id.rlSelectDate).performClick();
        // The wheels are set to index 1 on the first and 0 on the second, which the assert below
        // expects to give the first day of next month.
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheel.findViewById(R.id.wv1)).setDefault(1);
        ((WheelView) wheel.findViewById(R.id.wv2)).setDefault(0);
        wheel.findViewById(R.id.tvDefine).performClick();
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        // The expected text uses next month with the day fixed at 01.
        assertEquals(new SimpleDateFormat("yyyy年MM月01日", Locale.US).format(month.getTime()),
                text(preview.getWindow().getDecorView(), R.id.tvDate));
        preview.findViewById(R.id.llSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        Ui.waitFor(preview::isFinishing);
        assertEquals("布置成功", ShadowToast.getTextOfLatestToast());

        // Results go back in reverse order of opening: preview to library, library to students,
        // students to the tab.
        Ui.returnResult(library, previewRequest, preview);
        Ui.returnResult(students, piecesRequest, library);
        Ui.returnResult(host, studentsRequest, students);
        Ui.waitFor(() -> items(tasks) == 3);

        JSONObject created = rule.server.tasks().get(rule.server.tasks().size() - 1);
        // The students array must hold only the chosen student's id, for example [1] for student
        // 1.
        assertEquals("[" + chosen.getId() + "]", created.getJSONArray("students").toString());
        // The pieces JSON is URL-decoded before the three remark texts are searched for.
        String pieceJson = java.net.URLDecoder.decode(created.getJSONArray("pieces").toString(), "UTF-8");
        assertTrue(pieceJson, pieceJson.contains("注意指法") && pieceJson.contains("高声部连贯") && pieceJson.contains("注意节奏"));
    }
}
