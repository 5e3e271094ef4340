/*
 * Robolectric tests that drive the assessment screens against the in-process server run by
 * ServerRule; each test logs in first. Screens are chained by hand. next() starts the activity the
 * previous screen asked for, using a parcelled copy of its intent, and Ui.returnResult hands a
 * finished screen's result back. Ui.waitFor runs the main looper until background loads finish.
 * Failure paths switch the rule offline, check the error toast or empty state, then go back online
 * and reload. After the UI steps, the tests read through the business layer what the server
 * stored.
 */
package com.elmetec.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.ServerRule;
import com.elmetec.teacher.Ui;
import com.elmetec.teacher.activity.assess.AssociateActivity;
import com.elmetec.teacher.activity.assess.CompletedActivity;
import com.elmetec.teacher.activity.assess.DetailActivity;
import com.elmetec.teacher.activity.assess.EvaluateActivity;
import com.elmetec.teacher.activity.assess.Message2Activity;
import com.elmetec.teacher.activity.assess.MessageActivity;
import com.elmetec.teacher.activity.assess.OverdueTaskActivity;
import com.elmetec.teacher.activity.assess.UndoneFragment;
import com.elmetec.teacher.adapter.appraisal.LVAppraisalAdapter;
import com.elmetec.teacher.adapter.assess.LVExercisAdapter;
import com.elmetec.teacher.bean.Appraisal2;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.MessageList;
import com.elmetec.teacher.bean.TaskDetail;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.util.ValueUtil;
import com.elmetec.teacher.business.businessImpl.AssessBusinessImpl;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssessScreensTest {

    /**
     * Each test gets a fresh server and cleared business singletons through this rule's before and
     * after.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private int teacherId;

    @Before
    public void logIn() throws Exception {
        // login also writes the token and teacher id into the "Elmetec" preferences, where the
        // screens read them.
        teacherId = rule.login("13800001111").getTeacher_id();
        rule.prefs().edit().putBoolean("play_notwifi", true).commit();
        // Granted up front, so recording and file writing run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void click(AdapterView<?> list, int position) {
        // The row view is built here and passed in, so the item listener fires even though the
        // list has laid out no children; the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Starts the screen that the given one asked for, with the intent it asked with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call uses up
        // one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The parcelled copy keeps the new screen from sharing objects with the caller, as between
        // real screens.
        return Robolectric.buildActivity(type, Ui.copy(intent)).setup().get();
    }

    /**
     * Presses at y 200, advances the main looper by the given seconds of simulated time, then
     * releases at releaseY, so a hold-to-record view sees a press that long.
     */
    static void hold(View view, int seconds, float releaseY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, releaseY, 0));
    }

    private ListView remarks(EvaluateActivity screen) {
        ListView list = screen.findViewById(R.id.lvAssesses);
        // populateItems creates the row views, so getChildAt works without a real layout pass.
        shadowOf(list).populateItems();
        return list;
    }

    /** Links the remark in the given row to the second phrase and the second wrong type. */
    private void associate(EvaluateActivity screen, int row, int add) {
        remarks(screen).getChildAt(row).findViewById(add).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The request is peeked before next() uses up the start, because returnResult needs the
        // original request code.
        Intent request = shadow.peekNextStartedActivityForResult().intent;
        AssociateActivity associate = next(screen, AssociateActivity.class);
        AdapterView<?> wrongs = associate.findViewById(R.id.gvWrong);
        AdapterView<?> phrases = associate.findViewById(R.id.gvPhrase);
        // Clicks only after the server has returned five wrong types and two phrases, so both
        // positions exist.
        Ui.waitFor(() -> wrongs.getAdapter().getCount() == 5 && phrases.getAdapter().getCount() == 2);
        click(wrongs, 1);
        click(phrases, 1);
        associate.findViewById(R.id.tvDefinite).performClick();
        // Delivers AssociateActivity's result to the evaluation screen's onActivityResult.
        Ui.returnResult(screen, request, associate);
    }

    @Test
    public void thePendingTabListsWorksAndAnEvaluatedOneLeavesIt() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the video player's rotation listener has a sensor to
        // register on; the test later counts those listeners.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Offline first: the pending tab's first load must fail with the network-error toast and
        // stop the refresh spinner.
        rule.offline();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UndoneFragment pending = new UndoneFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pending).commitNow();
        Ui.waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) pending.getView().findViewById(R.id.srRefresh)).isRefreshing());
        rule.online();
        // A manual refresh after going online reloads the tab; the counter shows the two pending
        // works.
        pending.onRefresh();
        ListView works = pending.getView().findViewById(R.id.lvExercises);
        Ui.waitFor(() -> works.getAdapter() != null && works.getAdapter().getCount() >= 2);
        TextView size = pending.getView().findViewById(R.id.tvSize);
        assertEquals("2", size.getText().toString());

        shadowOf(works).performItemClick(0);
        // The evaluation screen is started for a result from the host activity, so its request,
        // carrying the exercise, is kept to hand the result back later.
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        EvaluateActivity screen = next(host, EvaluateActivity.class);
        Exercise work = request.getParcelableExtra("exercise");

        // Four seconds of simulated time pass before the voice remark, which is why the stored
        // remark's time frame is checked as 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        hold(screen.findViewById(R.id.tvAudio), 3, 200);
        screen.findViewById(R.id.ivText).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.etContent)).setText("手腕放松");
        // A three-second voice remark and this text remark give the two rows checked next.
        popup.findViewById(R.id.tvDefinite).performClick();
        assertEquals(2, remarks(screen).getAdapter().getCount());
        // The voice row is linked through its ivAddA button and the text row, next, through
        // ivAddT.
        associate(screen, 0, R.id.ivAddA);
        // Switching the phrase leaves one rotation listener, not one per video.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        associate(screen, 1, R.id.ivAddT);

        // The message screen is opened for a result, a text reply is written and submitted, and
        // its result is returned to the evaluation screen.
        screen.findViewById(R.id.llMessage).performClick();
        Intent messageRequest = shadowOf(screen).peekNextStartedActivityForResult().intent;
        MessageActivity messages = next(screen, MessageActivity.class);
        // Waits for the first load to finish, whether or not it returns items.
        Ui.waitFor(() -> !((SwipeRefreshLayout) messages.findViewById(R.id.srRefresh)).isRefreshing());
        messages.findViewById(R.id.ivText).performClick();
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) input.findViewById(R.id.etContent)).setText("下次注意节奏");
        input.findViewById(R.id.tvDefinite).performClick();
        messages.findViewById(R.id.llSubmit).performClick();
        Ui.returnResult(screen, messageRequest, messages);

        screen.findViewById(R.id.llSubmit).performClick();
        // Submitting uploads in the background, and the screen finishes with RESULT_OK when that
        // is done.
        Ui.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Handing the result to the host drops the evaluated work, so the counter goes from 2 to
        // 1.
        Ui.returnResult(host, request, screen);
        assertEquals("1", size.getText().toString());

        // Server-side checks: two remarks are stored, the voice one first at 4000 ms with its
        // audio uploaded, and the text one second.
        ArrayList<Appraisal2> stored = AssessBusinessImpl.getInstance(host).getDetail(teacherId,
                work.getStudent().getId(), work.getMusic().getId(), work.getWorkId());
        assertEquals(2, stored.size());
        assertEquals(4000, stored.get(0).getTimeFrame().intValue());
        String audio = stored.get(0).getAudioPath();
        // The stored audio path starts with the media host prefix; the rest is the key under which
        // the server holds the upload.
        assertTrue(rule.server.media(audio.substring("https://media-bucket.example/".length())) != null);
        assertEquals("手腕放松", stored.get(1).getContent());
        assertEquals(1, AssessBusinessImpl.getInstance(host).getExercises(teacherId, 1, 2, 1, 10).size());
        // Both remarks were linked to the second wrong type, so that type comes first in the task
        // detail with a count of 2.
        TaskDetail detail = (TaskDetail) TaskBusinessImpl.getInstance(host).getTaskDetail("1", work.getStudent().getId()).get("taskDetail");
        assertEquals("节奏", detail.getWrongs().get(0).getName());
        assertEquals(2, detail.getWrongs().get(0).getSize());
        List<MessageList.DataBean.ListBean> thread = AssessBusinessImpl.getInstance(host)
                .getMessageList(Long.parseLong(work.getWorkId()), 1, 20).getData().getList();
        // Message content is stored URL-encoded, so it is decoded with ValueUtil before being
        // compared with the typed text.
        assertEquals("下次注意节奏", new ValueUtil().decode(thread.get(thread.size() - 1).getContent()));
    }

    @Test
    public void aRecycledRowShowsItsOwnAvatarAndReviewLabel() throws Exception {
        // The first exercise has an avatar URL and status 2; the second has an empty avatar and
        // status 1. Each adapter's row built for the first exercise is reused for the second.
        Exercise seen = new Exercise(new JSONObject("{\"studentId\":1,\"name\":\"a\",\"avatar\":\"https://media-bucket.example/avatar/s1.jpg\"}"));
        seen.setStatus(2);
        Exercise fresh = new Exercise(new JSONObject("{\"studentId\":5,\"name\":\"b\",\"avatar\":\"\"}"));
        fresh.setStatus(1);
        ArrayList<Exercise> list = new ArrayList<>(Arrays.asList(seen, fresh));
        Context app = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(app);
        for (BaseAdapter adapter : new BaseAdapter[]{new LVExercisAdapter(app, list), new LVAppraisalAdapter(app, list)}) {
            View row = adapter.getView(0, null, parent);
            ImageView avatar = row.findViewById(R.id.ivAvatar);
            // A red drawable is set in between, so a reused row that kept its old image would fail
            // the placeholder check.
            avatar.setImageDrawable(new ColorDrawable(Color.RED));
            adapter.getView(1, row, parent);
            assertEquals(R.mipmap.info_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
            // The review label must be visible after binding the second exercise, whatever the
            // first exercise set.
            assertEquals(View.VISIBLE, row.findViewById(R.id.tvEvaluate).getVisibility());
        }
    }

    @Test
    public void evaluatedAndOverdueWorksAreListed() {
        // A failed first load says so rather than showing an empty list.
        rule.offline();
        // Each list's first load, done offline, must show the network-error toast.
        Robolectric.setupActivity(CompletedActivity.class);
        Ui.waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // Toasts are cleared, so the next wait cannot be satisfied by the first screen's toast.
        ShadowToast.reset();
        Robolectric.setupActivity(OverdueTaskActivity.class);
        Ui.waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        rule.online();

        // Once back online, the completed list shows its first student's name and the overdue list
        // its first piece's title.
        CompletedActivity completed = Robolectric.setupActivity(CompletedActivity.class);
        ListView done = completed.findViewById(R.id.lvExercises);
        Ui.waitFor(() -> done.getAdapter().getCount() >= 1);
        shadowOf(done).populateItems();
        assertEquals("张小红", ((TextView) done.getChildAt(0).findViewById(R.id.tvStudent)).getText().toString());

        OverdueTaskActivity overdue = Robolectric.setupActivity(OverdueTaskActivity.class);
        ListView late = overdue.findViewById(R.id.lvExercises);
        Ui.waitFor(() -> late.getAdapter().getCount() >= 1);
        shadowOf(late).populateItems();
        assertEquals("欢乐颂", ((TextView) late.getChildAt(0).findViewById(R.id.tvMusic)).getText().toString());
    }

    @Test
    public void aFinishedEvaluationReplaysItsRemarksAndOpensItsThread() throws Exception {
        // The work is fetched while still online, then passed to DetailActivity, which loads its
        // remarks itself.
        Exercise work = AssessBusinessImpl.getInstance(RuntimeEnvironment.getApplication()).getExercises(teacherId, 2, 2, 1, 10).get(0);
        rule.offline();
        DetailActivity replay = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("exercise", work)).setup().get();
        View retry = replay.findViewById(R.id.btnNone);
        // Offline, the detail screen shows its retry button and failure text; retrying online
        // loads the two remarks into a visible list.
        Ui.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("请求失败，请稍后重试", ((TextView) replay.findViewById(R.id.tvNone)).getText().toString());
        rule.online();
        retry.performClick();
        ListView rows = replay.findViewById(R.id.lvAppraisals);
        Ui.waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() == 2);
        shadowOf(rows).populateItems();
        View row = rows.getChildAt(1);
        assertEquals("00:03", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("节奏再稳一点", ((TextView) row.findViewById(R.id.tvText)).getText().toString());
        // Tapping the "00:03" time seeks the shared video player to 3000 ms.
        row.findViewById(R.id.tvTime).performClick();
        assertEquals(3000, GSYVideoManager.instance().getMediaPlayer().getCurrentPosition());

        // Tapping the student's name opens the message thread for this work, titled with the
        // piece.
        replay.findViewById(R.id.tvStuName).performClick();
        Message2Activity thread = next(replay, Message2Activity.class);
        assertEquals("欢乐颂", ((TextView) thread.findViewById(R.id.tvTitle2)).getText().toString());
        ListView messages = thread.findViewById(R.id.lvAppraisals);
        Ui.waitFor(() -> messages.getAdapter().getCount() == 2);
        shadowOf(messages).populateItems();
        assertEquals("很好，继续加油", ((TextView) messages.getChildAt(1).findViewById(R.id.tvText)).getText().toString());
    }

    private static SharedPreferences drafts(JSONObject... messages) {
        // Stores the given objects as a JSON array under "mess" in the "messages" preferences,
        // where the message screens keep local drafts.
        SharedPreferences drafts = RuntimeEnvironment.getApplication().getSharedPreferences("messages", 0);
        drafts.edit().putString("mess", new JSONArray(Arrays.asList(messages)).toString()).commit();
        return drafts;
    }

    private static void write(String text) {
        // Types into the most recent popup's input and confirms it.
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) input.findViewById(R.id.etContent)).setText(text);
        input.findViewById(R.id.tvDefinite).performClick();
    }

    private static View row(ListView list, int position) {
        // Creates the row views before returning the child at that position.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void messageDraftsAreReadOnceAndOnlyTheChosenOneIsDeleted() throws Exception {
        // Two drafts: a text one, and a voice one with a file path and a length of 2.
        SharedPreferences drafts = drafts(new JSONObject().put("type", 0).put("assessType", 1).put("content", "先慢练"),
                new JSONObject().put("type", 0).put("assessType", 0).put("audio", "/cache/d.amr").put("audioTime", 2));
        // Two offline loads must each add exactly one toast, and the spinner must stop after the
        // first.
        rule.offline();
        ActivityController<MessageActivity> shown = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("workId", "2")).setup();
        MessageActivity screen = shown.get();
        Ui.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.srRefresh)).isRefreshing());
        screen.onRefresh();
        Ui.waitFor(() -> ShadowToast.shownToastCount() == 2);
        rule.online();
        screen.onRefresh();
        ListView list = screen.findViewById(R.id.lvAppraisals);
        // After the online reload the list holds three rows.
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);

        // The last row plays; deleting a text row above it must not lose track of it.
        screen.onClick(2, new ImageView(screen));
        // With the last row playing, a long press on row 1 opens a bubble; clicking it deletes
        // that row, leaving two.
        row(list, 1).findViewById(R.id.rlContent).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        assertEquals(2, list.getAdapter().getCount());
        shown.pause().resume();

        // A bubble closed without deleting leaves its message alone.
        row(list, 1).findViewById(R.id.rlContent).performLongClick();
        // A second bubble is dismissed without deleting, then a typed text adds a row, making
        // three.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        screen.findViewById(R.id.ivText).performClick();
        write("再弹一遍");
        assertEquals(3, list.getAdapter().getCount());
        screen.findViewById(R.id.llSubmit).performClick();
        // After submitting, two entries remain in the draft store.
        assertEquals(2, new JSONArray(drafts.getString("mess", "")).length());
    }

    @Test
    public void theThreadKeepsItsLocalMessagesOnceAndStoresThemOnLeaving() throws Exception {
        // One text draft is present while the thread loads offline, and a reply is then typed
        // through the edit dialog.
        SharedPreferences drafts = drafts(new JSONObject().put("type", 0).put("assessType", 1).put("content", "先慢练"));
        rule.offline();
        Message2Activity thread = Robolectric.buildActivity(Message2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Message2Activity.class).putExtra("workId", "4")).setup().get();
        Ui.waitFor(() -> ShadowToast.shownToastCount() == 1);
        thread.findViewById(R.id.ivText).performClick();
        DialogFragment editor = MusicLibraryTest.editor(thread);
        ((EditText) editor.getView().findViewById(R.id.etContent)).setText("好的");
        editor.getView().findViewById(R.id.tvDefinite).performClick();
        rule.online();
        thread.onRefresh();
        ListView list = thread.findViewById(R.id.lvAppraisals);
        // After the online reload the list holds four rows, with the draft and the typed reply
        // each shown once.
        Ui.waitFor(() -> list.getAdapter().getCount() == 4);

        // The BACK key is what makes the thread store its local messages.
        thread.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JSONArray kept = new JSONArray(drafts.getString("mess", "[]"));
        assertEquals(2, kept.length());
        // The stored entries are the draft and the typed reply, and the reply is saved with
        // assessType 1, like the text draft.
        assertEquals(1, kept.getJSONObject(1).getInt("assessType"));
    }
}
