/*
 * Collects time-stamped feedback on one student video and submits it as a single review. A text
 * popup or a press-and-hold recorder creates each note at the video position captured when it
 * starts. Notes go into the shared assesses list, which add() keeps in time order and the list
 * adapter draws. Row callbacks (seek, long press, associate) and the child activities write back
 * into that list through assessIndex and onActivityResult. SubmitTask uploads every voice file
 * with an HTTP PUT before it sends the review, so a failed upload stops the whole submission.
 */
package com.elmetec.teacher.activity.assess;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.permission.PermissionActivity;
import com.elmetec.teacher.adapter.assess.LVAssessUAdapter;
import com.elmetec.teacher.bean.Assess;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.Phrase;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.bean.Wrong;
import com.elmetec.teacher.business.AssessBusiness;
import com.elmetec.teacher.business.businessImpl.AssessBusinessImpl;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.listener.SampleListener;
import com.elmetec.teacher.util.AudioPlayerUtil;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.DateUtil;
import com.elmetec.teacher.util.FileUtil;
import com.elmetec.teacher.util.MediaRecorderUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.OrientationUtils;
import com.elmetec.teacher.util.PermissionUtil;
import com.elmetec.teacher.widget.CircleImageView;
import com.elmetec.teacher.widget.LandLayoutVideo;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.PopupWindowET2;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * 点评一份作业：播放学生提交的视频，在视频的时间点上加语音或文字批注，每条批注可关联乐句和错误类型，
 * 可给学生留言；提交后返回 RESULT_OK
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        MediaRecorderUtil.OnMediaRecorderListener, PopupWindowET2.OnPopupWindowETListener,
        AudioPlayerUtil.OnAudioPlayerListener, LVAssessUAdapter.OnAdapterListener {

    /**
     * Base of the upload address; each file is PUT at this prefix plus its object key.
     */
    private static final String MEDIA = "https://media-bucket.example/";

    private Exercise exercise;
    private LandLayoutVideo videoPlayer;
    private OrientationUtils orientationUtils;
    private RelativeLayout rlSecondary, rlVolume;
    private ImageView ivVolume, ivCover;
    private TextView tvAudio, tvVolume, tvNone;
    private LinearLayout llLoading;
    private ListView lvAssesses;
    private PopupWindowET2 popupWindowET;
    private PopupWindow pouBubble;
    private MyToast toast;

    private AssessBusiness assessBusiness;
    private MediaRecorderUtil mediaRecorderUtil;
    private AudioPlayerUtil audioPlayerUtil;
    private PermissionUtil permissionUtil;
    private NetworkUtil networkUtil;
    private ClientUtil clientUtil;
    private DateUtil dateUtil;

    /**
     * The same list instance is handed to the adapter, so changes here show up after refresh();
     * add() keeps it sorted by timeFrame in ascending order.
     */
    private ArrayList<Assess> assesses = new ArrayList<>();
    private LVAssessUAdapter assessAdapter;
    /**
     * 正在关联或长按的批注
     */
    private int assessIndex;
    /**
     * Path of the recording in progress, set on ACTION_DOWN and read by recorded() once the press
     * ends.
     */
    private String audioPath;
    /**
     * Video position captured when a text or voice note starts, in the unit later passed to
     * seekTo; the note is anchored there, not at the moment it is confirmed.
     */
    private int timeFrame;
    /**
     * Touch Y at press; an upward slide of more than 100 pixels from here cancels the recording.
     */
    private float downY;
    private String useravatar;
    /**
     * 留言页返回的新留言（JSON）
     */
    private String msgs;
    /**
     * Held so that only one submission runs at a time, and so onDestroy can cancel it.
     */
    private SubmitTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate);
        // Order matters: initialWidget reads exercise, and it binds assessAdapter and calls
        // refresh(), so both the intent data and the instances must exist first.
        getIntentData();
        initialInstance();
        initialWidget();
        initialData();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        exercise = getIntent().getParcelableExtra("exercise");
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        assessBusiness = AssessBusinessImpl.getInstance(this);
        mediaRecorderUtil = new MediaRecorderUtil(this);
        mediaRecorderUtil.setOnMediaRecorderListener(this);
        audioPlayerUtil = new AudioPlayerUtil(this);
        audioPlayerUtil.setOnAudioPlayerListener(this);
        permissionUtil = new PermissionUtil(this);
        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);
        dateUtil = new DateUtil();
        assessAdapter = new LVAssessUAdapter(context, assesses, sharedPreferences, audioPlayerUtil);
        assessAdapter.setOnAdapterListener(this);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        rlSecondary = (RelativeLayout) findViewById(R.id.rlSecondary);
        CircleImageView ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        // The avatar is loaded only when it is non-empty; otherwise the layout's default image
        // stays.
        if (exercise.getStudent().getAvatar().length() > 0) {
            Glide.with(this).load(exercise.getStudent().getAvatar())
                    .apply(new RequestOptions().dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar))
                    .into(ivAvatar);
        }
        String name = exercise.getStudent().getRemarkName();
        ((TextView) findViewById(R.id.tvStuName)).setText(name == null || name.length() == 0 ? exercise.getStudent().getName() : name);
        ((TextView) findViewById(R.id.tvMusTitle)).setText(exercise.getMusic().getTitle());
        // A hasMsg value of 1 shows the marker that messages exist; any other value hides it.
        findViewById(R.id.hasMsg).setVisibility(exercise.getHasMsg() == 1 ? View.VISIBLE : View.GONE);

        lvAssesses = (ListView) findViewById(R.id.lvAssesses);
        lvAssesses.setAdapter(assessAdapter);
        tvNone = (TextView) findViewById(R.id.tvNone);
        tvAudio = (TextView) findViewById(R.id.tvAudio);
        tvAudio.setOnTouchListener(this);
        rlVolume = (RelativeLayout) findViewById(R.id.rlVolume);
        ivVolume = (ImageView) findViewById(R.id.ivVolume);
        tvVolume = (TextView) findViewById(R.id.tvVolume);
        ivCover = (ImageView) findViewById(R.id.ivCover);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        toast = new MyToast(this);

        popupWindowET = new PopupWindowET2(this);
        popupWindowET.setHint(getResources().getString(R.string.hint_appraisal_text));
        // Text notes are capped at 148 characters by the popup.
        popupWindowET.setMaxLength(148);
        popupWindowET.setOnPopupWindowETListener(this);

        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
        videoPlayer.setUp(exercise.getUrl(), true, null, exercise.getMusic().getTitle());
        ImageView thumb = new ImageView(this);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setImageResource(R.mipmap.video);
        videoPlayer.setThumbImageView(thumb);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(exercise.getMusic().getTitle());
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Fullscreen rotates through orientationUtils instead of the player's default handling;
        // setLand is called before the rotation.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.setLand(orientationUtils);
                orientationUtils.resolveByClick();
            }
        });
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // The player's own back button takes the same path as the hardware back key.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Leaving fullscreen also restores the portrait orientation that the fullscreen button
        // changed.
        videoPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                orientationUtils.backToProtVideo();
            }
        });
        videoPlayer.startPlayLogic2();
        // Shows the empty-list hint, since the list starts with no notes.
        refresh();
    }

    /**
     * 取老师头像，留言页显示用
     */
    @Override
    protected void initialData() {
        super.initialData();
        // Runs off the main thread. If the lookup fails or has not finished, useravatar is still
        // null when the message page is opened.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map map = UserBusinessImpl.getInstance(context).getInformation();
                    if (map != null && map.get("user") != null) {
                        useravatar = ((User) map.get("user")).getAvatar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Pausing the activity pauses the video and stops any note playback, so neither keeps
        // playing in the background.
        videoPlayer.onVideoPause();
        stopAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A press still held when the activity dies would leave the recorder running, so it is
        // stopped here.
        if (mediaRecorderUtil.isRecoding()) {
            mediaRecorderUtil.stopRecoder();
        }
        if (submitTask != null) {
            // Stops a pending submission from touching views after the activity is gone.
            submitTask.cancel(true);
        }
        GSYVideoPlayer.releaseAllVideos();
        // Clears the callback and the orientation listener so the player no longer holds
        // references to this activity.
        videoPlayer.setStandardVideoAllCallBack(null);
        orientationUtils.releaseListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the panel with the notes and controls is hidden so the video fills the
        // screen.
        rlSecondary.setVisibility(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through back(), so landscape first returns to
        // portrait instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 横屏时先回到竖屏，竖屏时关闭页面，未提交的批注不保留
     */
    private void back() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationUtils.backToProtVideo();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                back();
                break;
            case R.id.ivText:
                stopAudio();
                // The position is taken when the popup opens, so the note points to the frame the
                // teacher was looking at.
                timeFrame = videoPlayer.getCurrentPositionWhenPlaying();
                popupWindowET.setContent("");
                popupWindowET.show(rlSecondary, ivCover);
                break;
            case R.id.llMessage:
                Intent intent = new Intent(context, MessageActivity.class);
                intent.putExtra("workId", exercise.getWorkId());
                intent.putExtra("avatar", exercise.getStudent().getAvatar());
                intent.putExtra("useravatar", useravatar);
                intent.putExtra("musicTitle", exercise.getMusic().getTitle());
                // Request code 3; the result is stored in msgs and sent along with the review.
                startActivityForResult(intent, 3);
                break;
            case R.id.llSubmit:
                // The checks run in order: at least one note, then a network type other than 0,
                // then no submission already running. A tap during a running submission does
                // nothing.
                if (assesses.size() == 0) {
                    toast.showToast(getString(R.string.none_appraisal));
                } else if (networkUtil.getType() == 0) {
                    toast.showToast(getString(R.string.network_0));
                } else if (submitTask == null || submitTask.getStatus() == AsyncTask.Status.FINISHED) {
                    stopAudio();
                    submitTask = new SubmitTask();
                    submitTask.execute();
                }
                break;
            case R.id.tvDelete:
                // assessIndex was set by onBubble when this popup was shown, so the deleted note
                // is the one that was long-pressed.
                pouBubble.dismiss();
                stopAudio();
                assesses.remove(assessIndex);
                refresh();
                break;
        }
    }

    /**
     * Every change to assesses goes through here so the empty hint and the rows stay in sync.
     */
    private void refresh() {
        tvNone.setVisibility(assesses.size() == 0 ? View.VISIBLE : View.GONE);
        assessAdapter.setAssesses(assesses);
        assessAdapter.notifyDataSetChanged();
    }

    /**
     * 新批注放在所属时间点的位置，列表按时间点排列
     */
    private void add(Assess assess) {
        int i = 0;
        // The scan stops at the first note that is strictly later, so a new note goes after any
        // notes with the same time. For example, with times [1000, 3000, 3000, 5000] and a new
        // note at 3000, i stops at 3 and the note goes before 5000.
        while (i < assesses.size() && assesses.get(i).getTimeFrame() <= assess.getTimeFrame()) {
            i++;
        }
        assesses.add(i, assess);
        refresh();
        // Scrolls the list to the new note.
        lvAssesses.setSelection(i);
    }

    // 文字批注
    @Override
    public void onDefinite(String content) {
        // Blank or whitespace-only text is dropped without creating a note.
        if (content == null || content.trim().length() == 0) {
            return;
        }
        Assess assess = new Assess();
        // fileType 1 marks a text note; 0 marks a voice note, and only voice notes are uploaded
        // and played.
        assess.setFileType(1);
        assess.setContent(content);
        assess.setTimeFrame(timeFrame);
        add(assess);
    }

    /**
     * Closing the popup without confirming needs no action.
     */
    @Override
    public void onDismiss() {
    }

    // 按住说话：上滑取消，不足 1 秒不保存
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops note playback before recording begins.
                stopAudio();
                ArrayList<String> missing = new ArrayList<>();
                missing.add(WRITE_EXTERNAL_STORAGE);
                missing.add(RECORD_AUDIO);
                missing = permissionUtil.checkPermission(missing);
                // If any permission is missing, the permission page opens and no recording starts;
                // the teacher has to press again after granting.
                if (missing.size() > 0) {
                    Intent intent = new Intent(context, PermissionActivity.class);
                    intent.putStringArrayListExtra("permissions", missing);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    timeFrame = videoPlayer.getCurrentPositionWhenPlaying();
                    // The video stays paused while recording; recorded() resumes it.
                    videoPlayer.onVideoPause();
                    downY = event.getY();
                    // A random UUID gives every recording its own file in the "audio" cache
                    // directory, and the same name is reused in the object key.
                    audioPath = FileUtil.getDiskCacheDir(this, "audio").getAbsolutePath() + File.separator
                            + UUID.randomUUID().toString() + ".amr";
                    tvAudio.setText(getString(R.string.release_end));
                    tvVolume.setText(getString(R.string.slide_cancel));
                    rlVolume.setVisibility(View.VISIBLE);
                    mediaRecorderUtil.startRecoder(audioPath);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The hint only changes here; the cancel decision is made on release. For example,
                // pressing at y=800 and moving to y=650 gives 150, which is over 100, so it shows
                // release-to-cancel.
                tvVolume.setText(getString(downY - event.getY() > 100 ? R.string.release_cancel : R.string.slide_cancel));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The check is needed because onVolume may already have stopped the recorder at
                // the time limit, and recorded() must not run twice.
                if (mediaRecorderUtil.isRecoding()) {
                    mediaRecorderUtil.stopRecoder();
                    recorded(downY - event.getY() > 100);
                }
                break;
        }
        // Returning true consumes the press so that MOVE and UP events keep arriving at this
        // listener.
        return true;
    }

    @Override
    public void onVolume(int volume, int duration) {
        // Amplitude up to 1000 shows the lowest level icon, up to 3000 the middle one, and
        // anything above that the highest.
        if (volume <= 1000) {
            ivVolume.setImageResource(R.mipmap.speak_over_1);
        } else if (volume <= 3000) {
            ivVolume.setImageResource(R.mipmap.speak_over_2);
        } else {
            ivVolume.setImageResource(R.mipmap.speak_over_3);
        }
        // A recording whose reported duration equals 60000 is stopped and saved as if released
        // normally, without cancel.
        if (duration == 60000 && mediaRecorderUtil.isRecoding()) {
            mediaRecorderUtil.stopRecoder();
            recorded(false);
        }
    }

    private void recorded(boolean cancel) {
        tvAudio.setText(getString(R.string.hold_talk));
        rlVolume.setVisibility(View.GONE);
        videoPlayer.onVideoResume();
        // A cancelled recording, or one whose duration is below 1, has its file deleted. Only the
        // too-short case tells the teacher why.
        if (cancel || mediaRecorderUtil.getDuration() < 1) {
            new FileUtil().deleteFileSafely(new File(audioPath));
            if (!cancel) {
                toast.showToast(getString(R.string.audio_short));
            }
            return;
        }
        Assess assess = new Assess();
        assess.setFileType(0);
        assess.setAudioPath(audioPath);
        assess.setDuration(mediaRecorderUtil.getDuration());
        // The object key is built now, so the date in it is the recording date, not the upload
        // date.
        assess.setObjectKey(objectKey(audioPath));
        assess.setTimeFrame(timeFrame);
        // Resets the stored duration so the next recording starts from 0.
        mediaRecorderUtil.setDuration(0);
        add(assess);
    }

    private String objectKey(String path) {
        // Produces keys of the form phone/audio/<yyyyMMdd>/<uuid>.amr, so files are grouped by day
        // and stay unique by file name.
        return "phone/audio/" + dateUtil.getDate("yyyyMMdd") + "/" + new File(path).getName();
    }

    // 点击批注：视频跳到该时间点，语音批注同时播放
    @Override
    public void onSeek(int position, ImageView view) {
        Assess assess = assesses.get(position);
        stopAudio();
        // Moves both the media player and the player widget's stored position, so the playback and
        // the progress bar agree.
        GSYVideoManager.instance().getMediaPlayer().seekTo(assess.getTimeFrame());
        videoPlayer.setCurrentPosition(assess.getTimeFrame());
        if (assess.getFileType() == 0) {
            // For a voice note the video stays paused while the note plays, and onAudioCompletion
            // resumes it. Rows are redrawn so the adapter can show the playing state.
            videoPlayer.onVideoPause();
            try {
                audioPlayerUtil.start(assess.getAudioPath());
            } catch (IOException e) {
                e.printStackTrace();
                toast.showToast(getString(R.string.fail));
            }
            assessAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAudioCompletion() {
        // Called when a voice note finishes: rows are redrawn and the video continues.
        assessAdapter.notifyDataSetChanged();
        videoPlayer.onVideoResume();
    }

    private void stopAudio() {
        // Does nothing when no note is playing, so callers can use it freely.
        if (audioPlayerUtil.isPlaying()) {
            audioPlayerUtil.release();
            assessAdapter.notifyDataSetChanged();
        }
    }

    // 长按批注：删除
    @Override
    public void onBubble(int position, View view) {
        // Saved for the delete button in the popup, which is handled in onClick via tvDelete.
        assessIndex = position;
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_bubble2, null);
        pouBubble = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pouBubble.setOutsideTouchable(true);
        // A background drawable lets outside touches dismiss the popup; the color has a zero
        // alpha, so it is fully transparent.
        pouBubble.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // The negative offset of one row height places the bubble over the pressed row instead of
        // below it.
        pouBubble.showAsDropDown(view, 0, -view.getHeight());
    }

    // 关联乐句和错误类型
    @Override
    public void onAssociate(int position) {
        assessIndex = position;
        Assess assess = assesses.get(position);
        Intent intent = new Intent(context, AssociateActivity.class);
        intent.putExtra("exercise", exercise);
        // The note's current wrongs and phrase are sent so the association page opens with the
        // existing choices; the result comes back under request code 1.
        intent.putParcelableArrayListExtra("wrongs", assess.getWrongs());
        intent.putExtra("phrase", assess.getPhrase());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onReset(int position) {
        // Resetting reopens the same association page for this note.
        onAssociate(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pages or results without data leave everything unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1) {
            Assess assess = assesses.get(assessIndex);
            ArrayList<Wrong> wrongs = data.getParcelableArrayListExtra("wrongs");
            // A null wrongs list becomes an empty list, which clears the old wrongs. A null phrase
            // keeps the previous phrase.
            assess.setWrongs(wrongs == null ? new ArrayList<Wrong>() : wrongs);
            Phrase phrase = data.getParcelableExtra("phrase");
            if (phrase != null) {
                assess.setPhrase(phrase);
            }
            refresh();
        } else if (requestCode == 3) {
            // Replaces any earlier result; only the latest messages from the message page are
            // submitted.
            msgs = data.getStringExtra("msgs");
        }
    }

    /**
     * 先上传语音（批注和留言），再提交点评
     */
    private class SubmitTask extends AsyncTask<String, String, com.elmetec.teacher.bean.Status> {

        @Override
        protected void onPreExecute() {
            llLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected com.elmetec.teacher.bean.Status doInBackground(String... params) {
            try {
                // Each voice note is uploaded in list order. The first failure throws, so nothing
                // is submitted.
                for (Assess assess : assesses) {
                    if (assess.getFileType() == 0) {
                        upload(assess.getAudioPath(), assess.getObjectKey());
                    }
                }
                // With no result from the message page, an empty JSON array is sent and no message
                // uploads happen.
                String messages = msgs == null ? "[]" : msgs;
                JSONArray array = new JSONArray(messages);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject message = array.getJSONObject(i);
                    // Only messages whose assessType is 0 (a missing field also counts as 0) carry
                    // an audio file to upload.
                    if (message.optInt("assessType") == 0) {
                        upload(message.getString("audio"), message.getString("objectKey"));
                    }
                }
                // A missing teacher_id is sent as 0.
                return assessBusiness.subAssess(sharedPreferences.getInt("teacher_id", 0), exercise, assesses, messages);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether network, JSON or business, turns into null, which
                // onPostExecute shows as a generic failure.
                return null;
            }
        }

        private void upload(String path, String objectKey) throws IOException {
            OkHttpClient client = clientUtil.getClient();
            Request request = new Request.Builder().url(MEDIA + objectKey)
                    .put(RequestBody.create(MediaType.parse("audio/amr"), new File(path))).build();
            // execute blocks, which is allowed here because this runs on the background thread.
            Response response = client.newCall(request).execute();
            response.close();
            // Any status outside 2xx throws, with the object key and the code in the message.
            if (!response.isSuccessful()) {
                throw new IOException("upload " + objectKey + ": " + response.code());
            }
        }

        @Override
        protected void onPostExecute(com.elmetec.teacher.bean.Status status) {
            llLoading.setVisibility(View.GONE);
            // A null status means an exception occurred; a non-zero code is a server-side error
            // whose message is looked up through clientUtil.
            if (status == null) {
                toast.showToast(getString(R.string.fail));
            } else if (status.getCode() != 0) {
                toast.showToast(clientUtil.getError(status).getMsg());
            } else {
                // 留言已随点评提交，清除留言页的草稿
                getSharedPreferences("messages", MODE_PRIVATE).edit().clear().commit();
                // Only a successful submission returns RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
