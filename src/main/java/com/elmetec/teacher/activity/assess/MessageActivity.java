/*
 * Lists the voice and text messages for one work and lets the user add or delete them. Server
 * pages are fetched on a worker thread and handed to the main-looper handler, which merges them
 * into the shared assesses list that AppDetAssAdapter3 draws. Voice notes are recorded by holding
 * tvAudio, and text comes from PopupWindowET2; save puts each new bean into both assesses and
 * messages. On leaving, messages is written as JSON to the "messages" preferences and returned as
 * the "msgs" result, and initialData reads it back and clears it on the next visit. Playback goes
 * through AudioPlayerUtil, with indexold and ivAnimation tracking which row's icon is animating.
 */
package com.elmetec.teacher.activity.assess;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.elmetec.teacher.bean.MessageList.DataBean.ListBean;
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
import com.elmetec.teacher.widget.PopupWindowET2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as the listener for its own views, recorder, text popup, player, adapter rows and swipe
 * refresh, so those callbacks all read and change the same fields below.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, MediaRecorderUtil.OnMediaRecorderListener, PopupWindowET2.OnPopupWindowETListener, AudioPlayerUtil.OnAudioPlayerListener, AppDetAssAdapter3.OnAdapterListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Extension used for recorded file names and for the objectKey built in save.
     */
    private static final String AUDIO_FORMAT = ".amr";

    private ResetDialog resetDialog;
    private ImageView ivBack, ivText, ivVolume, ivCover, ivAnimation, ivNone;
    private TextView tvTitle, tvTitle2, tvSize, tvVolume, tvAudio, tvNone;
    private TextView btnNone;
    private RelativeLayout rlMain, rlVolume;
    private RelativeLayout rlSecondary;
    private SwipeRefreshLayout srRefresh;
    private LinearLayout llNone, llLoading, llAppNone;
    private ListView lvAppraisals, lvAssesses;
    private PopupWindowET2 popupWindowET;
    private View footView;

    private LayoutInflater inflater;
    private ClientUtil clientUtil;
    private DateUtil dateUtil;
    private NetworkUtil networkUtil;
    private PermissionUtil permissionUtil;

    private FileUtil fileUtil;
    private UserBusiness userBusiness;
    private AssessBusiness assessBusiness;
    private MyToast toast;

    private MediaRecorderUtil mediaRecorderUtil;
    private MediaPlayerUtil mediaPlayerUtil;
    private AudioPlayerUtil audioPlayerUtil;
    private Timer timer;

    private String workId;
    private String videoPath;
    /**
     * Y position of the ACTION_DOWN that started a recording, compared against later events to
     * detect the upward cancel gesture.
     */
    private float downY;

    /**
     * Chooses whether setStart, setStop and onVolume drive the views of resetDialog or the inline
     * tvAudio and rlVolume; setStop sets it back to false.
     */
    private boolean audioReset;
    private AudioManager audioManager;
    private int audios;

    private SharedPreferences messageSp;
    private SharedPreferences.Editor editor;

    private ArrayList<String> permission = new ArrayList<String>();

    private User user = new User();
    private Exercise exercise;

    /**
     * Every row the list shows: server pages plus local messages. The adapter is given this same
     * list, so changes here appear after notifyDataSetChanged.
     */
    private List<ListBean> assesses = new ArrayList<ListBean>();

    /**
     * Last page fetched by the loader thread; case 1 of the handler inserts it at the top of
     * assesses.
     */
    private List<ListBean> assesses_page = new ArrayList<ListBean>();
    /**
     * Messages added on this page or restored from preferences; this is the list serialized on
     * leaving. A removed row must also leave this list, or it would be saved again.
     */
    private List<ListBean> messages = new ArrayList<ListBean>();
    private List<ListBean> messages2 = new ArrayList<ListBean>();

    /**
     * Type of the row last tapped for playback, used to pick its animation.
     */
    private int messageFrom = -1;

    /**
     * Row chosen by a long press for deletion; null tells save to create a new row. It is cleared
     * after each save and delete.
     */
    private MessageList.DataBean.ListBean msgBean;

    /**
     * Next page number to request, starting at 1. The loader thread increments it only after a
     * non-empty page, so a failed or empty fetch asks for the same page again.
     */
    private int page = 1;
    /**
     * True until the first handler result has merged messages into assesses.
     */
    private boolean isFirstLoad = true;

    private AppDetAssAdapter3 appAdapter;

    /**
     * Values taken from the intent; the two avatars are passed to the adapter and musicTitle
     * becomes the second title.
     */
    private String avatar, useravatar, musicTitle;
    /**
     * Bubble popup for a long-pressed row; its dismiss listener sets it back to null.
     */
    private PopupWindow pouBubble;
    /**
     * Index in assesses of the row acted on by the bubble or just saved; refresh scrolls to it.
     */
    private int assessIndex;
    private int index;
    /**
     * Index of the row whose voice icon was last animated, starting at 0. stopAudio and onClick
     * read that row, so it must stay inside assesses, which is why a delete shifts it.
     */
    int indexold;

    /**
     * Runs on the main looper, so list and view updates posted from the loader thread happen on
     * the UI thread. Code -1 means nothing came back for this request, 0 means a later page was
     * empty (no more messages), 1 means a page arrived and 2 means the request failed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case -1:
                    srRefresh.setRefreshing(false);
                    lvAppraisals.setVisibility(View.VISIBLE);
                    // The empty-state view is shown only for the first page; for a later page the
                    // rows already shown stay.
                    if (page == 1) {
                        llAppNone.setVisibility(View.VISIBLE);
                    }

                    // Cached local messages are merged into the list only once; initialData cleared
                    // the "messages" preferences when it read them, so a later refresh or reopen
                    // does not add them a second time.
                    if (isFirstLoad) {
                        // Messages saved here are shown already; they go after the cached ones.
                        assesses.removeAll(messages);
                        assesses.addAll(messages);
                        isFirstLoad = false;
                    }

                    // Local messages hide the empty view even when the server returned no rows.
                    if (messages.size() > 0) {
                        llAppNone.setVisibility(View.GONE);
                    }
                    appAdapter.setAssesses(assesses);
                    appAdapter.notifyDataSetChanged();

                    break;

                case 0:
                    llAppNone.setVisibility(View.GONE);
                    srRefresh.setRefreshing(false);
                    lvAppraisals.setVisibility(View.VISIBLE);
                    appAdapter.setAssesses(assesses);
                    appAdapter.notifyDataSetChanged();
                    toast.showToast("没有更多留言了");
                    break;

                case 1:
                    llAppNone.setVisibility(View.GONE);
                    srRefresh.setRefreshing(false);
                    lvAppraisals.setVisibility(View.VISIBLE);
                    if (isFirstLoad) {
                        // Messages saved here are shown already; they go after the cached ones.
                        assesses.removeAll(messages);
                        assesses.addAll(messages);
                        isFirstLoad = false;
                    }

                    // Each newly fetched page is placed before the rows already shown, then the
                    // list scrolls to its last row. With 20 rows shown and no local messages, a
                    // second page of 20 makes 40 rows and selection goes to index 39.
                    assesses.addAll(0, assesses_page);
                    appAdapter.setAssesses(assesses);
                    appAdapter.notifyDataSetChanged();
                    lvAppraisals.setSelection(appAdapter.getCount() - 1);
                    break;

                case 2:
                    srRefresh.setRefreshing(false);
                    lvAppraisals.setVisibility(View.VISIBLE);
                    // The rows already shown stay and page is unchanged, so a swipe retries the
                    // same page.
                    toast.showToast(getString(R.string.fail));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData must run first because initialInstance hands the avatars to the adapter.
        // initialWidget then attaches that adapter to the list before initialData starts loading.
        setContentView(R.layout.message);

        getIntentData();
        initialInstance();
        initialWidget();
        initialData();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();

        // Preferences file holding the "mess" key that back and llSubmit write and initialData
        // reads.
        messageSp = context.getSharedPreferences("messages", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Assumes the intent carries extras. workId is parsed as a long later on the loader
        // thread, where a value that is not a number ends in handler code 2.
        workId = bundle.getString("workId");
        avatar = bundle.getString("avatar");
        useravatar = bundle.getString("useravatar");
        musicTitle = bundle.getString("musicTitle");
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();

        userBusiness = UserBusinessImpl.getInstance(this);
        assessBusiness = AssessBusinessImpl.getInstance(this);

        mediaRecorderUtil = new MediaRecorderUtil(this);
        mediaRecorderUtil.setOnMediaRecorderListener(this);

        dateUtil = new DateUtil();
        fileUtil = new FileUtil();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioPlayerUtil = new AudioPlayerUtil(this);
        audioPlayerUtil.setOnAudioPlayerListener(this);

        networkUtil = new NetworkUtil(this);
        permissionUtil = new PermissionUtil(this);
        clientUtil = new ClientUtil(context);

        // The adapter shares assesses and audioPlayerUtil with this activity, so rows play through
        // the same player that stopAudio releases.
        appAdapter = new AppDetAssAdapter3(context, assesses, avatar, useravatar, audioPlayerUtil);
        appAdapter.setOnAdapterListener(this);
    }

    private static final int pics[] = new int[]{R.mipmap.speak_g_1, R.mipmap.speak_g_2, R.mipmap.speak_g_3};
    private static final int pics2[] = new int[]{R.mipmap.speak_w_1, R.mipmap.speak_w_2, R.mipmap.speak_w_3};

    /**
     * 初始化UI
     */
    @Override
    protected void initialWidget() {
        super.initialWidget();

        inflater = LayoutInflater.from(context);

        rlMain = (RelativeLayout) findViewById(R.id.rlMain);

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
        // The spinner starts on and is turned off by the handler or by the no-network branch of
        // initialData.
        srRefresh.setRefreshing(true);

        llAppNone = (LinearLayout) findViewById(R.id.llAppNone);
        ivText = (ImageView) findViewById(R.id.ivText);
        tvAudio = (TextView) findViewById(R.id.tvAudio);
        // Touches on this button drive recording through onTouch.
        tvAudio.setOnTouchListener(this);

        lvAppraisals = (ListView) findViewById(R.id.lvAppraisals);
        lvAppraisals.setAdapter(appAdapter);

        toast = new MyToast(this);


        rlVolume = (RelativeLayout) findViewById(R.id.rlVolume);
        ivVolume = (ImageView) findViewById(R.id.ivVolume);
        ivCover = (ImageView) findViewById(R.id.ivCover);

        tvSize = (TextView) findViewById(R.id.tvSize);

        popupWindowET = new PopupWindowET2(this);
        popupWindowET.setHint(getResources().getString(R.string.hint_appraisal_text));
        // Text messages are capped at 148 characters by the popup.
        popupWindowET.setMaxLength(148);
        popupWindowET.setOnPopupWindowETListener(this);

        resetDialog = new ResetDialog(this, R.style.MyDialog);
        tvVolume = (TextView) findViewById(R.id.tvVolume);
    }

    //暂停应用调用该方法，停止播放语音
    @Override
    protected void onPause() {
        super.onPause();
        stopAudio();
    }

    /**
     * 获取网络数据
     */
    @Override
    protected void initialData() {
        super.initialData();

        llAppNone.setVisibility(View.GONE);

        //获取本地留言数据
        String result = messageSp.getString("mess", "");
        // Messages saved on a previous visit are rebuilt field by field into ListBean objects. A
        // key missing from the JSON comes back as 0 through optInt or as an empty string through
        // optString.
        if (!"".equals(result)) {
            JSONArray ja = null;
            try {
                ja = new JSONArray(result);
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        ListBean msg = new ListBean();
                        JSONObject jo = ja.getJSONObject(i);
                        msg.setAssessType(jo.optInt("assessType"));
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
                // On a parse error, the entries read so far stay in messages, and the preferences
                // are still cleared below.
                e.printStackTrace();
            }
            // Read once: leaving the page stores messages again.
            messageSp.edit().clear().commit();
        }

        // Network type 0 is treated as offline: no request is made and the spinner is stopped.
        if (networkUtil.getType() == 0) {
            srRefresh.setRefreshing(false);
            toast.showToast("请检查网络");
        } else {
            lvAppraisals.setVisibility(View.GONE);
            //获取留言数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Requests 20 rows of the given page for this work. The outcome is turned
                        // into a handler code so that only the main thread touches views.
                        MessageList messageList = assessBusiness.getMessageList(Long.parseLong(workId), page, 20);
                        int size = messageList.getData().getSize();
                        // A size of 0 gives code -1 on the first page and code 0 once a page has
                        // loaded. A nonzero size with a null or empty list also gives -1.
                        if (size == 0) {
                            if (page == 1) {
                                handler.sendEmptyMessage(-1);
                            } else if (page > 1) {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            assesses_page = messageList.getData().getList();
                            if (assesses_page != null && assesses_page.size() > 0) {
                                page++;
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including a workId that is not a number, becomes code 2.
                        handler.sendEmptyMessage(2);
                    }
                }
            }).start();
        }
    }

    //常规事件监听

    /**
     * 触发键盘事件
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and volume keys are consumed here, and others go to the base class. Volume keys
        // change the music stream, showing the system volume panel and playing a feedback sound.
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
     * 旋转屏幕
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 点击事件监听
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                back();
                break;

            case R.id.llSubmit:
                stopAudio();
                // Same save-and-return path as back: messages is stored under "mess" for the next
                // visit and also sent to the caller as "msgs". With no local messages nothing is
                // written, so the preferences cleared by initialData stay empty.
                if (messages.size() > 0) {
                    try {
                        String s = getMessages(messages);

                        editor = messageSp.edit();
                        editor.putString("mess", s);
                        editor.commit();

                        Intent intent = new Intent();
                        intent.putExtra("msgs", s);
                        setResult(RESULT_OK, intent);

                        finish();
                    } catch (JSONException e) {
                        // If serialization throws, finish is skipped and the page stays open.
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
                break;

            case R.id.ivText:
                stopAudio();

                permission.clear();
                permission.add(WRITE_EXTERNAL_STORAGE);
                // The returned list is treated as the permissions still missing; an empty list
                // lets the text popup open.
                permission = permissionUtil.checkPermission(permission);

                if (permission.size() == 0) {
                    // A new message: no long-pressed one is edited.
                    msgBean = null;
                    popupWindowET.setContent("");
                    popupWindowET.show(rlMain, ivCover);
                } else {
                    Intent intent = new Intent(context, PermissionActivity.class);
                    intent.putStringArrayListExtra("permissions", permission);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Missing permissions are requested through PermissionActivity with request
                    // code 1.
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.btnNone:
                initialData();
                break;

            case R.id.ivClose:
                resetDialog.dismiss();
                audioPlayerUtil.release();
                break;

            case R.id.tvDelete:
                pouBubble.dismiss();

                // Type 0 rows are voice rows, so playback is stopped before the row disappears.
                if (msgBean.getAssessType() == 0) {
                    stopAudio();
                }

                // The row is removed by position from assesses but by object from messages, since
                // the two lists hold the same beans at different positions.
                assesses.remove(assessIndex);
                messages.remove(msgBean);
                msgBean = null;
                // The played row moves up with the rows after it.
                if (indexold >= assessIndex && indexold > 0) {
                    // With indexold 4 and row 2 deleted, indexold becomes 3. Deleting the played
                    // row itself also lowers it by one, and index 0 is never lowered.
                    indexold--;
                }

                refresh();
                break;
        }
    }

    //播放结束时回调
    @Override
    public void onAudioCompletion() {
        stopAudio();
    }

    //点击语音图标时回调
    @Override
    public void onClick(int index, ImageView imageView) {
        // Tapping an icon toggles playback. A second tap on the icon that is playing only stops
        // it. A tap on another row stops the old one, resets its icon by that row's type and
        // starts the new file.
        ListBean assess = assesses.get(index);
        messageFrom = assess.getType();

        // indexold starts at 0, so on the first tap row 0 is read as the previous row.
        ListBean assessold = assesses.get(indexold);
        if (ivAnimation != null && !ivAnimation.equals(imageView)) {

            if (assessold.getType() == 1) {

                ivAnimation.setImageResource(R.mipmap.speak_g_3);
            } else {
                ivAnimation.setImageResource(R.mipmap.speak_w_3);
            }
        }

        // A row without an audio path only resets the previous icon and does not play.
        if (assess.getAudio() != null && assess.getAudio().length() != 0) {
            if (audioPlayerUtil.isPlaying()) {
                stopAudio();

                if (ivAnimation != null && ivAnimation.equals(imageView)) {
                    return;
                }
            }

            ivAnimation = imageView;
            indexold = index;
            animationStart(messageFrom);

            try {
                // The stored audio value is turned into a local path by FileUtil.getLPath; a
                // failure to start is only logged.
                audioPlayerUtil.start(FileUtil.getLPath(context, assess.getAudio()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //气泡事件回调
    @Override
    public void onBubble(int index, View view) {
        // The long-pressed row becomes the target of the bubble's delete action.
        assessIndex = index;
        msgBean = assesses.get(assessIndex);
        popupWindow(view);
    }

    //返回事件，退出页面时调用
    private void back() {

        // In landscape, the first back only turns the screen to portrait; a second back leaves the
        // page.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // An active recording is stopped, not saved, when leaving.
            if (mediaRecorderUtil.isRecoding()) {
                mediaRecorderUtil.stopRecoder();
            }

            stopAudio();

            if (messages.size() > 0) {
                try {
                    // getMessages throws before anything is written, so on a JSONException the
                    // preferences stay as they were.
                    String s = getMessages(messages);

                    editor = messageSp.edit();
                    editor.putString("mess", s);
                    editor.commit();

                    Intent intent = new Intent();
                    intent.putExtra("msgs", s);
                    setResult(RESULT_OK, intent);

                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                finish();
            }
        }
    }

    //播放语音动画
    public void animationStart(int type) {
        // Resets to the static frame first, then swaps in the animation for the row type: type 1
        // uses the speak_g set and any other type the speak_w set. The drawable set here must be
        // an AnimationDrawable, or the cast below throws.
        animationStop(type);

        if (type == 1) {
            ivAnimation.setImageResource(R.drawable.animation_g_speak);
        } else {
            ivAnimation.setImageResource(R.drawable.animation_w_speak);
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) ivAnimation.getDrawable();
        animationDrawable.start();
    }

    //停止播放语音动画
    private void animationStop(int type) {
        // Any pending timer is cancelled and dropped.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (ivAnimation != null) {
            // Only types 1 and 0 reset the icon; any other type leaves the current image.
            if (type == 1) {
                ivAnimation.setImageResource(R.mipmap.speak_g_3);
            } else if (type == 0) {
                ivAnimation.setImageResource(R.mipmap.speak_w_3);
            }
        }
    }

    //停止播放语音并停止动画显示
    private void stopAudio() {
        // Releases the shared player, then resets the icon of row indexold. With an empty list
        // there is no row to read, so only the player is released.
        audioPlayerUtil.release();

        if (assesses.size() > 0) {
            ListBean assessold = assesses.get(indexold);
            animationStop(assessold.getType());
        }
    }

    //输入框点击提交后的回调
    @Override
    public void onDefinite(String content) {

        // The text is kept in a field because save reads content rather than taking it as an
        // argument.
        this.content = content;

        // save(1) records a text row, and refresh then scrolls to it.
        save(1);
        refresh();
    }

    //输入框消失时回调
    @Override
    public void onDismiss() {

    }

    /**
     * Path of the current recording in the app's audio cache directory. save stores it on the row
     * and then sets it to an empty string.
     */
    private String audioPath;
    private int current;

    /**
     * 触摸事件监听
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning true for every event keeps ACTION_MOVE and ACTION_UP coming to this listener
        // after ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAudio();

                permission.clear();
                permission.add(WRITE_EXTERNAL_STORAGE);
                permission.add(RECORD_AUDIO);
                permission = permissionUtil.checkPermission(permission);

                if (permission.size() > 0) {
                    Intent intent = new Intent(context, PermissionActivity.class);
                    intent.putStringArrayListExtra("permissions", permission);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Unlike the text button, this asks for permissions without a request code,
                    // and no recording starts on this press.
                    startActivity(intent);
                } else {
                    msgBean = null;
                    setStart();

                    downY = event.getY();

                    //录音存储地址
                    String fileName = UUID.randomUUID().toString() + AUDIO_FORMAT;
                    String fileFolder = FileUtil.getDiskCacheDir(this, "audio").getAbsolutePath();
                    audioPath = fileFolder + File.separator + fileName;

                    mediaRecorderUtil.startRecoder(audioPath);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                // Sliding more than 100 pixels up from the press point switches the hint to
                // release-to-cancel. Pressed at y 500 and moved to 380, the gap is 120 and the
                // hint changes; at 450 the gap is 50 and it stays.
                if (downY - moveY > 100) {
                    tvVolume.setText("松开取消");
                } else {
                    tvVolume.setText("上滑取消");
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only an active recording is ended; a release after a denied permission does
                // nothing.
                if (mediaRecorderUtil.isRecoding()) {
                    mediaRecorderUtil.stopRecoder();
                    setStop();

                    //删除录音
                    moveY = event.getY();
                    // The same 100-pixel rule decides the outcome on release: above it the file is
                    // deleted and no row is added.
                    if (downY - moveY > 100) {
                        fileUtil.deleteFileSafely(new File(audioPath));
                        return true;
                    }

                    int duration = mediaRecorderUtil.getDuration();
                    // A duration under 1, in the recorder's own units, is rejected with a toast
                    // and no row is added.
                    if (duration < 1) {
                        toast.showToast("录音时间太短");
                        return true;
                    }
                    save(0);
                    refresh();
                }
                break;
        }
        return true;
    }

    //检测音量大小，显示不同的音量图标
    @Override
    public void onVolume(int audioVolume, int recordingDuration) {
        // Draws into resetDialog's volume image or the inline one, depending on audioReset.
        ImageView ivVolumes;
        if (audioReset) {
            ivVolumes = resetDialog.ivVolume;
        } else {
            ivVolumes = ivVolume;
        }

        // Louder levels pick higher images: a level of 50 or 500 shows speak_over_1, 2000 shows
        // speak_over_2 and 5000 shows speak_over_3.
        if (audioVolume <= 100) {
            ivVolumes.setImageResource(R.mipmap.speak_over_1);
        } else if (audioVolume <= 1000) {
            ivVolumes.setImageResource(R.mipmap.speak_over_1);
        } else if (audioVolume <= 3000) {
            ivVolumes.setImageResource(R.mipmap.speak_over_2);
        } else {
            ivVolumes.setImageResource(R.mipmap.speak_over_3);
        }

        // When the reported duration reaches the recorder's maximum, recording stops and is saved
        // automatically. This needs the recorder to report that exact value.
        if (recordingDuration == MediaRecorderUtil.MAX && mediaRecorderUtil.isRecoding()) {
            mediaRecorderUtil.stopRecoder();
            setStop();
            save(0);
            refresh();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh re-runs initialData, which asks for the current value of page, so after
        // one loaded page it fetches page 2.
        initialData();
    }

    private String content;

    /**
     * 保存留言数据
     */
    private void save(int fileType) {
        // fileType 0 saves the current recording and 1 saves content. A null msgBean makes a new
        // type 0 row at the end of assesses; otherwise the row at assessIndex is updated.
        llAppNone.setVisibility(View.GONE);

        if (msgBean == null) {
            msgBean = new ListBean();
            msgBean.setType(0);
            msgBean.setAssessType(fileType);
            assesses.add(msgBean);

            assessIndex = assesses.size() - 1;
        }

        msgBean = assesses.get(assessIndex);
        String dateTime = dateUtil.getDate("yyyy-MM-dd HH:mm:ss");
        msgBean.setCreateDate(dateTime);

        if (fileType == 0 && audioPath != null) {
            msgBean.setAudio(audioPath);

            if (mediaRecorderUtil.getDuration() > 0) {
                msgBean.setAudioTime(mediaRecorderUtil.getDuration());
            }

            // The folder is the yyyy-MM-dd part of createDate with dashes removed, giving
            // yyyyMMdd. The file name is dateUtil's timestamp for that time plus .amr, so the key
            // reads phone/audio/yyyyMMdd/<timestamp>.amr.
            String folder = dateTime.substring(0, 10).replace("-", "");
            String objectKey = "phone/audio/" + folder + "/" + dateUtil.timestamp(dateTime) + AUDIO_FORMAT;
            msgBean.setObjectKey(objectKey);

        } else if (fileType == 1 && content != null) {
            msgBean.setContent(content);
        }

        // Adding the bean to messages is what makes it persisted on leaving.
        messages.add(msgBean);

        // Clearing the shared fields makes the next save start a new row. Zeroing the recorder
        // duration keeps a later save from reusing the last duration.
        msgBean = null;
        audioPath = "";
        content = "";
        mediaRecorderUtil.setDuration(0);
    }

    /**
     * 刷新留言界面
     */
    private void refresh() {
        lvAppraisals.setVisibility(View.VISIBLE);
        appAdapter.setAssesses(assesses);
        appAdapter.notifyDataSetChanged();
        lvAppraisals.setSelection(assessIndex);
    }

    //更改文内的录音按钮监听状态
    private void setStart() {
        // Switches the recording button into its pressed state, in resetDialog when audioReset is
        // true and inline otherwise; setStop undoes each of these changes.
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

    //更改文内的录音按钮监听状态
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
        // audioReset is cleared after every stop, so the next recording uses the inline views
        // unless the flag is set again.
        audioReset = false;
    }

    //获取留言数据转化为字符串便于存入本地
    private String getMessages(List<ListBean> assesses) throws JSONException {

        // Writes the seven fields that initialData reads back. org.json drops a key whose value is
        // null, so a row without content or audio comes back with an empty string for it.
        JSONArray msgs = new JSONArray();
        JSONObject msg;

        for (int j = 0; j < assesses.size(); j++) {

            msg = new JSONObject();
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

    /**
     * Re-record dialog: outside touches do not close it but back does, and the window behind is
     * dimmed by half. Its views are public so the activity updates them directly.
     */
    private final class ResetDialog extends Dialog {

        public ImageView ivClose;
        public TextView  tvContent, tvTime, tvReset;
        public ImageView ivPlaying, ivVolume;

        public ResetDialog(Context context, int theme) {
            super(context, theme);
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            initialize();
        }

        private void initialize() {

            Window w = getWindow();
            w.setDimAmount(0.5f);
            w.setContentView(R.layout.dialog_audio);

            tvContent = (TextView) w.findViewById(R.id.tvContent);
            ivClose = (ImageView) w.findViewById(R.id.ivClose);

            ivPlaying = (ImageView) w.findViewById(R.id.ivPlaying);
            tvTime = (TextView) w.findViewById(R.id.tvTime);

            ivVolume = (ImageView) w.findViewById(R.id.ivVolume);
            tvReset = (TextView) w.findViewById(R.id.tvReset);

        }

        /**
         * 设置窗口关闭事件
         */
        public void setOnClose(View.OnClickListener listener) {
            // A null listener leaves the current one in place.
            if (listener != null) {
                ivClose.setOnClickListener(listener);
            }
        }

        /**
         * 设置重录按钮触摸事件
         */
        public void setOnTouch(View.OnTouchListener listener) {
            if (listener != null) {
                tvReset.setOnTouchListener(listener);
            }
        }
    }

    private void popupWindow(View anchor) {

        // A fresh bubble view is inflated on each call but is used only when no popup exists yet.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_bubble2, null);

        if (pouBubble == null) {
            // Focusable and touchable outside, so a tap elsewhere dismisses it, and the dismiss
            // listener clears pouBubble for the next long press.
            pouBubble = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pouBubble.setOutsideTouchable(true);
        }

        //设置背景并消除边缘阴影
        pouBubble.setBackgroundDrawable(new ColorDrawable(0xffffff));
        pouBubble.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                if (pouBubble != null) {
                    pouBubble = null;
                }
            }
        });

        // A y offset of minus the anchor height puts the bubble's top at the anchor's top edge
        // instead of below it; an anchor 120 pixels high gives an offset of -120.
        int yoff = anchor.getHeight();

        pouBubble.showAsDropDown(anchor, 0, -yoff);
    }
}
