/*
 * Shows the message thread for one work. Server messages arrive in pages of 20 on a worker thread
 * and are posted to a main-looper handler, which merges them into the assesses list behind the
 * adapter. The user can add local messages by holding a button to record audio or by typing in a
 * popup, and save appends each one to both assesses and messages. On back, messages is written as
 * JSON to private preferences; the next initialData reads that JSON, clears it and merges it in on
 * the first server reply. Tapping an item plays its audio, while indexold and ivAnimation track
 * which icon is animating so stopAudio can reset it.
 */
package com.elmetec.teacher.activity.assess;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.permission.PermissionActivity;
import com.elmetec.teacher.adapter.AppDetAssAdapter3;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.MessageList;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.AssessBusiness;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.AssessBusinessImpl;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.util.AudioPlayerUtil;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.DateUtil;
import com.elmetec.teacher.util.FileUtil;
import com.elmetec.teacher.util.MediaPlayerUtil;
import com.elmetec.teacher.util.MediaRecorderUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.PermissionUtil;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.PopupWindowET;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recorder, player, popup, adapter, refresh and touch listeners are registered in
 * initialInstance and initialWidget, so those callbacks all arrive on this class.
 */
public class Message2Activity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, MediaRecorderUtil.OnMediaRecorderListener, PopupWindowET.OnPopupWindowETListener, AudioPlayerUtil.OnAudioPlayerListener, AppDetAssAdapter3.OnAdapterListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Frames for the speaking icon. Index 2 is the idle frame restored whenever an item stops
     * animating: pics is used for items of type 1 and pics2 for every other type.
     */
    private static final int[] pics = {R.mipmap.speak_g_1, R.mipmap.speak_g_2, R.mipmap.speak_g_3};
    private static final int[] pics2 = {R.mipmap.speak_w_1, R.mipmap.speak_w_2, R.mipmap.speak_w_3};
    private static final String AUDIO_FORMAT = ".amr"; //音频格式
    private RelativeLayout rlMain, rlVolume;
    private RelativeLayout rlSecondary;

    private ImageView ivBack, ivText, ivAnimation;
    private ImageView ivCover;
    private ImageView ivVolume;
    private ImageView ivNone;
    private TextView tvTitle, tvTitle2, tvSize;
    private ListView lvAssesses, lvAppraisals;
    private SwipeRefreshLayout srRefresh;
    private LinearLayout llAppNone;
    private LinearLayout llLoading, llNone;
    private TextView tvAudio, tvNone;
    private TextView btnNone;
    private Timer timer;
    private MediaRecorderUtil mediaRecorderUtil;
    private MediaPlayerUtil mediaPlayerUtil;
    private PermissionUtil permissionUtil;
    private PopupWindow pouBubble; //气泡弹框
    private PopupWindowET popupWindowET;
    private DateUtil dateUtil;
    private FileUtil fileUtil;
    private ClientUtil clientUtil;
    private User user = new User();
    private Exercise exercise;
    private ResetDialog resetDialog;
    private boolean audioReset;
    /**
     * assessIndex is the position of the last saved local message, which refresh scrolls to.
     */
    private int index, assessIndex;
    /**
     * Position in assesses of the item whose icon last animated. It starts at 0, and stopAudio and
     * onClick read it to restore that item's idle frame.
     */
    int indexold;
    private int audios;
    private String audioPath, content, videoPath, musicTitle;
    private float downY;
    private int current;
    /**
     * Cleared by the handler once the local messages have been merged into assesses.
     */
    private boolean isFirstLoad = true;
    private UserBusiness userBusiness;
    private AssessBusiness assessBusiness;
    /**
     * The list the adapter shows. Server pages are inserted at its front and local messages
     * appended at its end, and it is passed again with setAssesses before each
     * notifyDataSetChanged.
     */
    private List<MessageList.DataBean.ListBean> assesses = new ArrayList<>();
    /**
     * Written by the worker thread and read by the handler after code 1.
     */
    private List<MessageList.DataBean.ListBean> assesses_page = new ArrayList<>();//每页评价
    /**
     * Local messages only: those restored from preferences plus those saved in this session.
     * back() persists exactly this list.
     */
    private List<MessageList.DataBean.ListBean> messages = new ArrayList<>();
    private List<MessageList.DataBean.ListBean> messages2 = new ArrayList<>();
    private ArrayList<String> permission = new ArrayList<>();
    private SharedPreferences messageSp;
    private int messageFrom = -1;
    /**
     * Scratch bean for save. It is null outside save, so each save creates a new entry.
     */
    private MessageList.DataBean.ListBean msgBean;
    private String avatar, useravatar, workId;
    private MyToast toast;
    /**
     * Next page to request. The worker thread increments it after a non-empty page and nothing
     * resets it, so a pull-to-refresh fetches the page after the last one loaded.
     */
    private int page = 1;
    private NetworkUtil networkUtil;
    private AudioManager audioManager;
    private AudioPlayerUtil audioPlayerUtil;
    private AppDetAssAdapter3 appAdapter;

    /**
     * The call order matters: the adapter built in initialInstance needs the avatars read from the
     * intent, initialWidget attaches that adapter and creates the toast, and initialData uses the
     * refresh layout and toast set up before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message2);
        getIntentData();
        initialInstance();
        initialWidget();
        initialData();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Private preferences file that holds the locally saved messages as one JSON string under
        // the key "mess".
        messageSp = context.getSharedPreferences("messages", MODE_PRIVATE);//从Context获取存储空间
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // workId has to be numeric. The loader parses it with Long.parseLong, and a missing or
        // malformed value throws there, which the loader's catch turns into handler code 2.
        workId = bundle.getString("workId");
        avatar = bundle.getString("avatar");
        useravatar = bundle.getString("useravatar");
        musicTitle = bundle.getString("musicTitle");
    }

    /**
     * Stopping in onPause releases the player and resets the animated icon whenever the screen
     * goes to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAudio();//停止音频
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
        assessBusiness = AssessBusinessImpl.getInstance(this);
        mediaRecorderUtil = new MediaRecorderUtil(this);//录音
        mediaRecorderUtil.setOnMediaRecorderListener(this);
        dateUtil = new DateUtil();
        fileUtil = new FileUtil();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioPlayerUtil = new AudioPlayerUtil(this);
        audioPlayerUtil.setOnAudioPlayerListener(this);
        networkUtil = new NetworkUtil(this);
        permissionUtil = new PermissionUtil(this);
        clientUtil = new ClientUtil(context);
        // The adapter gets this same assesses list instance and the shared player, and its item
        // taps come back through onClick(int, ImageView).
        appAdapter = new AppDetAssAdapter3(context, assesses, avatar, useravatar, audioPlayerUtil);
        appAdapter.setOnAdapterListener(this);
    }

    /**
     * ivBack is looked up by the ivLeft id, which is the id onClick treats as back.
     */
    @Override
    protected void initialWidget() {
        super.initialWidget();
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        rlSecondary = (RelativeLayout) findViewById(R.id.rlSecondary);
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("我的留言");
        tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
        tvTitle2.setVisibility(View.VISIBLE);
        tvTitle2.setText(musicTitle);
        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setColorSchemeColors(getResources().getColor(R.color._86af49));
        srRefresh.setOnRefreshListener(this);
        // The spinner shows at once because initialData starts loading right after this. Every
        // handler code and the no-network branch turn it off.
        srRefresh.setRefreshing(true);
        llAppNone = (LinearLayout) findViewById(R.id.llAppNone);
        ivText = (ImageView) findViewById(R.id.ivText);
        tvAudio = (TextView) findViewById(R.id.tvAudio);
        tvAudio.setOnTouchListener(this);
        lvAppraisals = (ListView) findViewById(R.id.lvAppraisals);
        lvAppraisals.setAdapter(appAdapter);

        toast = new MyToast(this);
        rlVolume = (RelativeLayout) findViewById(R.id.rlVolume);
        ivVolume = (ImageView) findViewById(R.id.ivVolume);
        ivCover = (ImageView) findViewById(R.id.ivCover);
        tvSize = (TextView) findViewById(R.id.tvSize);

        popupWindowET = new PopupWindowET(this);
        popupWindowET.setIcon(R.mipmap.text_g);
        popupWindowET.setTitle(getResources().getString(R.string.appraisal_text));
        popupWindowET.setHint(getResources().getString(R.string.hint_appraisal_text));
        // Typed text is capped at 148 characters, and the confirmed text reaches onDefinite.
        popupWindowET.setMaxLength(148);
        popupWindowET.setOnPopupWindowETListener(this);

        resetDialog = new ResetDialog(this, R.style.MyDialog);
    }

    @Override
    protected void initialData() {
        super.initialData();
        // An empty string means nothing was stored. Otherwise each JSON object becomes a message
        // bean, and the opt getters give 0 or an empty string for any missing key.
        String result = messageSp.getString("mess", "");
        if (!"".equals(result)) {
            try {
                // If parsing fails partway, the objects read before the failure stay in messages.
                // The preferences are cleared afterwards in both cases.
                JSONArray ja = new JSONArray(result);
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        MessageList.DataBean.ListBean msg = new MessageList.DataBean.ListBean();
                        JSONObject jo = ja.getJSONObject(i);
                        msg.setAssessType(jo.optInt("assessType"));
                        // A text message stored with a null audio has no "audio" key, so it comes
                        // back with an empty string rather than null.
                        msg.setAudio(jo.optString("audio"));
                        msg.setObjectKey(jo.optString("objectKey"));
                        msg.setCreateDate(jo.optString("createDate"));
                        msg.setAudioTime(jo.optInt("audioTime"));
                        msg.setContent(jo.optString("content"));
                        msg.setType(jo.optInt("type"));
                        messages.add(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Read once: back() stores messages again.
            messageSp.edit().clear().commit();
        }
        // Network type 0 is treated as no connection: no request is made and the list stays as it
        // is.
        if (networkUtil.getType() == 0) {
            srRefresh.setRefreshing(false);
            toast.showToast("请检查网络");
        } else {
            // The list is hidden while loading, and every handler code makes it visible again.
            lvAppraisals.setVisibility(View.GONE);
            // Runs the request off the main thread. page and assesses_page are written here and
            // read by the handler when the matching code arrives.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Loads one page of 20 messages for this work on a worker thread; the
                        // result reaches the UI only through handler codes: 1 for a non-empty
                        // page, 0 when a later page comes back empty, -1 when the first page is
                        // empty or its list is null or empty, 2 when the request fails.
                        MessageList messageList = assessBusiness.getMessageList(Long.parseLong(workId), page, 20);
                        // A null getData() throws here and is reported as code 2 by the catch
                        // below.
                        int size = messageList.getData().getSize();
                        if (size == 0) {
                            if (page == 1) {
                                handler.sendEmptyMessage(-1);
                            } else if (page > 1) {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            assesses_page = messageList.getData().getList();
                            if (assesses_page != null && assesses_page.size() > 0) {
                                // page advances only after a non-empty list, so a failed or empty
                                // request asks for the same page next time. For example, after
                                // pages 1 and 2 have loaded, page is 3.
                                page++;
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }

                }
            }).start();

        }
    }

    /**
     * Returning true for the back and volume keys skips the default handling. Back goes through
     * back(), and the volume keys adjust the music stream, showing the system volume bar and
     * playing a feedback sound.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * rlSecondary is visible only in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rlSecondary.setVisibility(View.VISIBLE);
        } else {
            rlSecondary.setVisibility(View.GONE);
        }
    }

    /**
     * Click dispatch for this screen's views and for the reset dialog's close button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                back();
                break;
            case R.id.ivText:
                stopAudio();
                permission.clear();
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The list returned by checkPermission decides the outcome: an empty list opens
                // the text popup with its content cleared, and otherwise the list is passed to
                // PermissionActivity.
                permission = permissionUtil.checkPermission(permission);
                if (permission.size() == 0) {
                    popupWindowET.setContent("");
                    popupWindowET.show(this, rlMain, ivCover);
                } else {
                    Intent intent = new Intent(context, PermissionActivity.class);
                    intent.putStringArrayListExtra("permissions", permission);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // This path uses request code 1, while the recording path opens
                    // PermissionActivity with startActivity and no result.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btnNone:
                initialData();
                break;
            case R.id.ivClose:
                resetDialog.dismiss();
                // Closing the reset dialog also releases the player.
                audioPlayerUtil.release();
                break;
        }
    }

    /**
     * When a clip ends, stopAudio puts its icon back to the idle frame.
     */
    @Override
    public void onAudioCompletion() {
        stopAudio();
    }

    /**
     * Adapter tap on an item's audio icon, which works as a toggle. Tapping the icon that is
     * playing stops it; tapping another icon resets the old one and starts the new clip. An item
     * without audio only causes the old icon to be reset.
     */
    @Override
    public void onClick(int index, ImageView imageView) {
        MessageList.DataBean.ListBean assess = assesses.get(index);
        messageFrom = assess.getType();
        // indexold still points at the previously tapped item here, so that item's type picks
        // which idle frame to restore.
        MessageList.DataBean.ListBean assessold = assesses.get(indexold);
        // A different icon was tapped, so the one from the previous tap returns to its idle frame
        // first.
        if (ivAnimation != null && !ivAnimation.equals(imageView)) {
            if (assessold.getType() == 1) {
                ivAnimation.setImageResource(pics[2]);
            } else {
                ivAnimation.setImageResource(pics2[2]);
            }
        }
        // Null and empty audio both mean a text-only message, since restored entries carry an
        // empty string.
        if (assess.getAudio() != null && assess.getAudio().length() != 0) {
            if (audioPlayerUtil.isPlaying()) {
                stopAudio();
                // The same icon was tapped while playing, so playback stops and stays stopped.
                if (ivAnimation != null && ivAnimation.equals(imageView)) {
                    return;
                }
            }
            ivAnimation = imageView;
            indexold = index;
            animationStart(messageFrom);
            try {
                // The audio path is resolved through FileUtil.getLPath, and a failure to start
                // playback is only logged.
                audioPlayerUtil.start(FileUtil.getLPath(context, assess.getAudio()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBubble(int index, View view) {

    }

    /**
     * In landscape, back first switches the screen to portrait instead of leaving; in portrait it
     * stops any recording and playback, stores the local messages, then finishes.
     */
    private void back() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (mediaRecorderUtil.isRecoding()) {
                mediaRecorderUtil.stopRecoder();
            }
            stopAudio();
            if (messages.size() > 0) {
                try {
                    messageSp.edit().putString("mess", getMessages(messages)).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }

    /**
     * Resets the current icon first, then sets animation_g_speak for type 1 or animation_w_speak
     * otherwise and starts it. The cast requires both drawables to be AnimationDrawable.
     */
    private void animationStart(int type) {
        animationStop(type);
        if (type == 1) {
            ivAnimation.setImageResource(R.drawable.animation_g_speak);
        } else {
            ivAnimation.setImageResource(R.drawable.animation_w_speak);
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) ivAnimation.getDrawable();
        animationDrawable.start();
    }

    /**
     * Types other than 0 and 1 leave the icon unchanged.
     */
    private void animationStop(int type) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (ivAnimation != null) {
            if (type == 1) {
                ivAnimation.setImageResource(pics[2]);
            } else if (type == 0) {
                ivAnimation.setImageResource(pics2[2]);
            }
        }
    }

    /**
     * Releases the player and restores the idle frame of the item at indexold. The size check
     * avoids a get on the empty list before any message is shown.
     */
    private void stopAudio() {
        audioPlayerUtil.release();
        if (assesses.size() > 0) {
            MessageList.DataBean.ListBean assessold = assesses.get(indexold);
            animationStop(assessold.getType());
        }
    }

    /**
     * Called with the confirmed popup text, which is stored as a text message (file type 1), after
     * which the list scrolls to it.
     */
    @Override
    public void onDefinite(String content) {
        this.content = content;
        save(1);
        refresh();
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Hold-to-record on tvAudio: pressing starts a recording into a new file, and releasing either
     * discards it after an upward slide or saves it. Returning true for every event keeps this
     * view receiving the rest of the gesture, including ACTION_UP.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAudio();
                permission.clear();
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permission.add(Manifest.permission.RECORD_AUDIO);
                // If a permission is missing, PermissionActivity opens and no recording starts.
                // The following ACTION_UP then finds isRecoding false and does nothing.
                permission = permissionUtil.checkPermission(permission);
                if (permission.size() > 0) {
                    Intent intent = new Intent(context, PermissionActivity.class);
                    intent.putStringArrayListExtra("permissions", permission);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    setStart();
                    downY = motionEvent.getY();
                    // Each recording gets a random UUID name in the "audio" cache directory, so no
                    // two clips share a file.
                    String fileName = UUID.randomUUID().toString() + AUDIO_FORMAT;
                    audioPath = fileUtil.getDiskCacheDir(this, "audio").getAbsolutePath() +
                            File.separator + fileName;
                    mediaRecorderUtil.startRecoder(audioPath);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mediaRecorderUtil.isRecoding()) {
                    mediaRecorderUtil.stopRecoder();
                    setStop();
                    float moveY = motionEvent.getY();
                    // Sliding more than 100 pixels up from the press cancels the recording. For a
                    // press at y = 500 and a release at y = 380, 500 - 380 = 120 > 100, so the
                    // file is deleted and nothing is saved.
                    if (downY - moveY > 100) {
                        fileUtil.deleteFileSafely(new File(audioPath));
                    } else {
                        int duration = mediaRecorderUtil.getDuration();
                        // A clip whose duration is below 1 is rejected with a toast and not added
                        // to the list.
                        if (duration < 1) {
                            toast.showToast("录音时间太短");
                            break;
                        }
                        save(0);
                        refresh();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Updates the reset dialog's volume indicator when audioReset is set, otherwise the main one.
     * Up to 1000 shows speak_over_1, up to 3000 shows speak_over_2, and anything above shows
     * speak_over_3; for example, a volume of 2500 shows speak_over_2.
     */
    @Override
    public void onVolume(int volume, int duration) {
        ImageView imageView = audioReset ? resetDialog.ivVolume : ivVolume;
        if (volume <= 100) {
            imageView.setImageResource(R.mipmap.speak_over_1);
        } else if (volume <= 1000) {
            imageView.setImageResource(R.mipmap.speak_over_1);
        } else if (volume <= 3000) {
            imageView.setImageResource(R.mipmap.speak_over_2);
        } else {
            imageView.setImageResource(R.mipmap.speak_over_3);
        }
        // Recording is stopped and saved automatically when the reported duration equals MAX
        // exactly. Both this path and ACTION_UP check isRecoding, so the clip is saved only once.
        if (duration == MediaRecorderUtil.MAX && mediaRecorderUtil.isRecoding()) {
            mediaRecorderUtil.stopRecoder();
            setStop();
            save(0);
            refresh();
        }
    }

    @Override
    public void onRefresh() {
        initialData();
    }

    /**
     * Dimmed dialog for re-recording a clip; back cancels it, but touches outside do not. Its
     * views are public so setStart, setStop and onVolume can change them directly.
     */
    private final class ResetDialog extends Dialog {

        public ImageView ivClose, ivPlaying, ivVolume;
        public TextView tvContent, tvTime, tvReset;

        public ResetDialog(Context context, int theme) {
            super(context, theme);
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            initialize();
        }

        private void initialize() {
            Window window = getWindow();
            window.setDimAmount(0.5f);
            window.setContentView(R.layout.dialog_audio);
            tvContent = (TextView) window.findViewById(R.id.tvContent);
            ivClose = (ImageView) window.findViewById(R.id.ivClose);
            ivPlaying = (ImageView) window.findViewById(R.id.ivPlaying);
            tvTime = (TextView) window.findViewById(R.id.tvTime);
            ivVolume = (ImageView) window.findViewById(R.id.ivVolume);
            tvReset = (TextView) window.findViewById(R.id.tvReset);
        }

        /**
         * A null listener is ignored, which leaves any earlier listener in place; setOnTouch below
         * does the same.
         */
        public void setOnClose(View.OnClickListener onClickListener) {
            if (onClickListener != null) {
                ivClose.setOnClickListener(onClickListener);
            }
        }

        public void setOnTouch(View.OnTouchListener onTouchListener) {
            if (onTouchListener != null) {
                tvReset.setOnTouchListener(onTouchListener);
            }
        }
    }

    /**
     * Turns the current recording (fileType 0) or typed content (fileType 1) into a new message of
     * type 0. It appends the message to assesses for display and to messages for persistence, then
     * clears audioPath, content and the recorder duration for the next one.
     */
    private void save(int fileType) {
        // msgBean is null on entry because save resets it at the end, so a new bean is appended
        // and assessIndex points at it.
        if (msgBean == null) {
            msgBean = new MessageList.DataBean.ListBean();
            msgBean.setType(0);
            msgBean.setAssessType(fileType);
            assesses.add(msgBean);
            assessIndex = assesses.size() - 1;
        }
        // Reads back the bean just appended.
        msgBean = assesses.get(assessIndex);
        String dateTime = dateUtil.getDate("yyyy-MM-dd HH:mm:ss");
        msgBean.setCreateDate(dateTime);
        if (fileType == 0 && audioPath != null) {
            msgBean.setAudio(audioPath);
            // The audio time is set only for a positive duration; otherwise it keeps whatever the
            // bean holds.
            if (mediaRecorderUtil.getDuration() > 0) {
                msgBean.setAudioTime(mediaRecorderUtil.getDuration());
            }
            // The object key is "phone/audio/", then the eight date digits left after removing the
            // dashes from the first ten characters, then dateUtil.timestamp of the creation time,
            // then ".amr".
            String objectKey = "phone/audio/" + dateTime.substring(0, 10).replace("-", "")
                    + "/" + dateUtil.timestamp(dateTime) + AUDIO_FORMAT;
            msgBean.setObjectKey(objectKey);
        } else if (fileType == 1 && content != null) {
            msgBean.setContent(content);
        }
        // Added to messages as well as assesses so back() can persist it. The handler's
        // removeAll/addAll on the first load keeps it from appearing twice.
        messages.add(msgBean);
        msgBean = null;
        audioPath = "";
        content = "";
        mediaRecorderUtil.setDuration(0);
    }

    /**
     * Shows the list, rebinds the adapter to assesses and scrolls to the saved message at
     * assessIndex.
     */
    private void refresh() {
        lvAppraisals.setVisibility(View.VISIBLE);
        appAdapter.setAssesses(assesses);
        appAdapter.notifyDataSetChanged();
        lvAppraisals.setSelection(assessIndex);
    }

    /**
     * Switches to the recording look: in the reset dialog when audioReset is set, otherwise on
     * tvAudio with the volume overlay shown.
     */
    private void setStart() {
        if (audioReset) {
            resetDialog.tvContent.setText("重录中，上滑取消");
            resetDialog.ivPlaying.setVisibility(View.GONE);
            resetDialog.tvTime.setVisibility(View.GONE);
            resetDialog.ivVolume.setVisibility(View.VISIBLE);
            resetDialog.tvReset.setText("松开结束");
            resetDialog.tvReset.setBackgroundResource(R.drawable._bfd158_filling_24r);
        } else {
            tvAudio.setText("松开结束");
            tvAudio.setBackgroundResource(R.drawable._cad1be_30r_sf);
            rlVolume.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses setStart, dismisses the reset dialog in that branch, and clears audioReset so the
     * next recording uses the main controls.
     */
    private void setStop() {
        if (audioReset) {
            resetDialog.tvContent.setText("播放中，不满意可重录");
            resetDialog.ivPlaying.setVisibility(View.VISIBLE);
            resetDialog.tvTime.setVisibility(View.VISIBLE);
            resetDialog.ivVolume.setVisibility(View.GONE);
            resetDialog.tvReset.setText("按住重录");
            resetDialog.tvReset.setBackgroundResource(R.drawable._86af49_filling_24r);
            resetDialog.dismiss();
        } else {
            tvAudio.setText("按住说话");
            tvAudio.setBackgroundResource(R.drawable._cad1be_stroke_30r);
            rlVolume.setVisibility(View.GONE);
        }
        audioReset = false;
    }

    /**
     * Bound to the main looper so the worker thread's results update views on the UI thread. The
     * codes are the ones sent from initialData.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 means a later page came back empty: existing items stay and a toast says
                // there are no more.
                case 0:
                    srRefresh.setRefreshing(false);
                    lvAppraisals.setVisibility(View.VISIBLE);
                    appAdapter.setAssesses(assesses);
                    appAdapter.notifyDataSetChanged();
                    toast.showToast("没有更多留言了");
                    break;
                // For code -1, the empty placeholder appears only while page is still 1, meaning
                // nothing has loaded from the server yet.
                case -1:
                    srRefresh.setRefreshing(false);
                    lvAppraisals.setVisibility(View.VISIBLE);
                    if (page == 1) {
                        llAppNone.setVisibility(View.VISIBLE);
                    }
                    // The locally cached messages are merged in once, on the first server reply;
                    // initialData cleared the "messages" preferences when it read them. A later
                    // reload does not add them again, since isFirstLoad is false by then.
                    if (isFirstLoad) {
                        // Messages saved here are shown already; they go after the cached ones.
                        assesses.removeAll(messages);
                        assesses.addAll(messages);
                        isFirstLoad = false;
                    }
                    appAdapter.setAssesses(assesses);
                    appAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    srRefresh.setRefreshing(false);
                    lvAppraisals.setVisibility(View.VISIBLE);
                    if (isFirstLoad) {
                        // Messages saved here are shown already; they go after the cached ones.
                        assesses.removeAll(messages);
                        assesses.addAll(messages);
                        isFirstLoad = false;
                    }
                    // Each new page goes to the front, so a later page sits above the earlier ones
                    // and the local messages stay at the end.
                    assesses.addAll(0, assesses_page);
                    appAdapter.setAssesses(assesses);
                    appAdapter.notifyDataSetChanged();
                    // Scrolls to the last item after every page.
                    lvAppraisals.setSelection(appAdapter.getCount() - 1);

                    break;
                // Code 2 means the request failed: the list keeps what it had and a failure toast
                // is shown.
                case 2:
                    srRefresh.setRefreshing(false);
                    lvAppraisals.setVisibility(View.VISIBLE);
                    toast.showToast(getString(R.string.fail));
                    break;
            }
        }
    };

    /**
     * Serializes entries with the same keys initialData reads back.
     */
    private String getMessages(List<MessageList.DataBean.ListBean> assesses) throws JSONException {
        JSONArray msgs = new JSONArray();
        for (int j = 0; j < assesses.size(); j++) {
            JSONObject msg = new JSONObject();
            msg.put("content", assesses.get(j).getContent());
            msg.put("audio", assesses.get(j).getAudio());
            msg.put("audioTime", assesses.get(j).getAudioTime());
            msg.put("type", assesses.get(j).getType());
            msg.put("createDate", assesses.get(j).getCreateDate());
            msg.put("objectKey", assesses.get(j).getObjectKey());
            msg.put("assessType", assesses.get(j).getAssessType());
            msgs.put(msg);
        }
        return msgs.toString();
    }


}
