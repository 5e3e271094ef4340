/*
 * Shows one student's exercise: its video plays at the top, and the teacher's appraisals of it
 * load into a list below. onCreate runs getIntentData, initialInstance, initialWidget and
 * initialData in that order because each step reads fields set by the one before it (exercise,
 * then the adapter and utilities, then the views). Appraisals load on a plain thread that reports
 * a result code to the main-looper handler, while DataTask fetches the teacher's own profile so
 * its avatar can be passed to the message screen. Tapping an appraisal seeks the video to that
 * appraisal's time frame. A voice appraisal (file type 0) also pauses the video, plays its audio
 * and animates the row's speaker icon, and onAudioCompletion resumes the video.
 */
package com.elmetec.teacher.activity.assess;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.AppDetAssAdapter;
import com.elmetec.teacher.bean.Appraisal2;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.User;
import com.elmetec.teacher.business.AssessBusiness;
import com.elmetec.teacher.business.UserBusiness;
import com.elmetec.teacher.business.businessImpl.AssessBusinessImpl;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.listener.OnTransitionListener;
import com.elmetec.teacher.listener.SampleListener;
import com.elmetec.teacher.util.AudioPlayerUtil;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.FileUtil;
import com.elmetec.teacher.util.MediaPlayerUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.OrientationUtils;
import com.elmetec.teacher.widget.CircleImageView;
import com.elmetec.teacher.widget.LandLayoutVideo;
import com.elmetec.teacher.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DetailActivity extends BaseActivity implements View.OnClickListener,
        AudioPlayerUtil.OnAudioPlayerListener, AppDetAssAdapter.OnAdapterListener {
    /**
     * Read from the "exercise" intent extra; getIntentData dereferences it at once, and every
     * later step reads its music, student and work id.
     */
    private Exercise exercise;
    private String videoPath;
    private LinearLayout llLoading, llNone;
    private ListView lvAppraisals;
    private ImageView ivNone, ivAnimation;
    private TextView tvNone, btnNone, tvMusTitle, tvCatTitle, tvStuName;
    private CircleImageView ivAvatar;
    private ImageView ivHasMsg;
    private RelativeLayout rlSecondary;
    /**
     * Position in pics of the next animation frame; it is never reset on stop, so a new animation
     * continues from where the last one left off.
     */
    private int index;
    /**
     * Non-null only while a speaker animation runs; animationStart and animationStop keep at most
     * one timer alive.
     */
    private Timer timer;
    /**
     * Index of the appraisal tapped last, or -1 before any tap; the video branch of onClick uses
     * it to tell a repeat tap on the same row from a tap on a new row.
     */
    private int indexold = -1;
    private static final int[] pics = {R.mipmap.speak_w_1, R.mipmap.speak_w_2, R.mipmap.speak_w_3};
    /**
     * Written by the loading thread and read on the UI thread by the handler and by onClick, which
     * indexes it with the adapter's row index.
     */
    private ArrayList<Appraisal2> assesses = new ArrayList<>();
    private AudioManager audioManager;
    private AudioPlayerUtil audioPlayerUtil;
    private MediaPlayerUtil mediaPlayerUtil;
    private AppDetAssAdapter appAdapter;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main looper because the loading thread posts here; every message hides
            // the spinner first, and only what 1, 0 and -1 change the list or empty view.
            llLoading.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    llNone.setVisibility(View.GONE);
                    lvAppraisals.setVisibility(View.VISIBLE);
                    appAdapter.setAssesses(assesses);
                    appAdapter.notifyDataSetChanged();
                    break;
                case -1:
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_good);
                    tvNone.setText("你对该同学表现很满意");
                    btnNone.setVisibility(View.GONE);
                    lvAppraisals.setVisibility(View.GONE);
                    break;
                case 0:
                    // The request failed: offer to try again.
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_no_network);
                    tvNone.setText(getResources().getString(R.string.fail));
                    btnNone.setVisibility(View.VISIBLE);
                    lvAppraisals.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    private AssessBusiness assessBusiness;
    private ClientUtil clientUtil;
    private User user;
    /**
     * Null until DataTask succeeds; a tap on the avatar before then sends a null "useravatar"
     * extra.
     */
    private String useravatar;
    private UserBusiness userBusiness;
    private DataTask userTask;
    private OrientationUtils orientationUtils;
    private LandLayoutVideo videoPlayer;
    private boolean isPlay;
    private boolean isTransition;
    private Transition transition;
    private View view;
    private MyToast toast;
    private NetworkUtil networkUtil;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the first layout pass already has
        // no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appraisal_detail);
        getIntentData();
        initialInstance();
        initialWidget();
        initialData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Also runs right after onCreate, so the player set up in initialWidget is resumed on
        // first start as well as on return.
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        videoPlayer.onVideoPause();
        // Releasing the audio here stops a voice appraisal from playing on while the activity is
        // hidden; stopAudio also resets the speaker icon.
        stopAudio();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the audio player again in case playback started between onPause and onStop.
        audioPlayerUtil.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running profile task is cancelled; a pending or finished task is left alone.
        if (userTask != null && userTask.getStatus() == AsyncTask.Status.RUNNING) {
            userTask.cancel(true);
            userTask = null;
        }
        // Releasing all videos and clearing the callback keeps the player's listener from calling
        // into this activity after it is destroyed.
        GSYVideoPlayer.releaseAllVideos();
        videoPlayer.setStandardVideoAllCallBack(null);
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        this.exercise = getIntent().getParcelableExtra("exercise");
        this.videoPath = exercise.getUrl();
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        clientUtil = new ClientUtil(context);
        assessBusiness = AssessBusinessImpl.getInstance(this);
        userBusiness = UserBusinessImpl.getInstance(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioPlayerUtil = new AudioPlayerUtil(context);
        audioPlayerUtil.setOnAudioPlayerListener(this);
        // The same AudioPlayerUtil instance goes to the adapter, so the rows and this activity
        // work on one player, and only one appraisal sounds at a time.
        appAdapter = new AppDetAssAdapter(context, assesses, audioPlayerUtil);
        appAdapter.setOnAdapterListener(this);
        networkUtil = new NetworkUtil(this);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        view = LayoutInflater.from(context).inflate(R.layout.appraisal_detail_head, null);
        rlSecondary = (RelativeLayout) findViewById(R.id.rlSecondary);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        btnNone = (TextView) findViewById(R.id.btnNone);
        btnNone.setOnClickListener(this);
        lvAppraisals = (ListView) findViewById(R.id.lvAppraisals);
        // On older Android versions a header must be added before setAdapter, so this order is
        // kept.
        lvAppraisals.addHeaderView(view);
        lvAppraisals.setAdapter(appAdapter);
        toast = new MyToast(this);
        tvMusTitle = (TextView) findViewById(R.id.tvMusTitle);
        tvMusTitle.setText(exercise.getMusic().getTitle());
        tvCatTitle = (TextView) findViewById(R.id.tvCatTitle);
        tvCatTitle.setText(exercise.getMusic().getBookName());
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        String avatar = exercise.getStudent().getAvatar();
        // A zero-length avatar URL skips Glide, and the view keeps whatever image the layout gives
        // it.
        if (avatar.length() > 0) {
            RequestOptions options = new RequestOptions();
            options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
            Glide.with(this).load(avatar).apply(options).into(ivAvatar);
        }
        ivAvatar.setOnClickListener(this);
        tvStuName = (TextView) findViewById(R.id.tvStuName);
        String remarkName = exercise.getStudent().getRemarkName();
        String name = exercise.getStudent().getName();
        // A non-empty remark name wins over the real name. Either one longer than four characters
        // is cut to its first three plus "...", so a five-letter name "Abcde" shows as "Abc...",
        // while a four-letter name shows whole.
        if (remarkName == null || remarkName.length() <= 0) {
            if (name.length() > 4) {
                tvStuName.setText(name.substring(0, 3) + "...");
            } else {
                tvStuName.setText(name);
            }
        } else {
            if (remarkName.length() > 4) {
                tvStuName.setText(remarkName.substring(0, 3) + "...");
            } else {
                tvStuName.setText(remarkName);
            }
        }
        ivHasMsg = (ImageView) findViewById(R.id.hasMsg);
        // Only the value 1 shows the unread-message marker; any other value hides it.
        if (exercise.getHasMsg() == 1) {
            ivHasMsg.setVisibility(View.VISIBLE);
        } else {
            ivHasMsg.setVisibility(View.GONE);
        }
        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
        // The video is cached (true) with no explicit cache directory and uses the music title as
        // its title.
        videoPlayer.setUp(videoPath, true, null, exercise.getMusic().getTitle());
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.video);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(exercise.getMusic().getTitle());
        videoPlayer.setNeedShowWifiTip(true);
        videoPlayer.setLooping(true);
        videoPlayer.setLockLand(false);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(false);
        // OrientationUtils needs the player already set up; the fullscreen button first tells the
        // player to go landscape through it, then lets it rotate the screen.
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.setLand(orientationUtils);
                orientationUtils.resolveByClick();
            }
        });
        videoPlayer.setIsTouchWiget(true);
        orientationUtils.setEnable(true);
        isPlay = true;
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Playback starts here, either at once or after the shared-element enter transition ends.
        initTransition();
        // When fullscreen is left, the orientation helper returns to portrait and the back button,
        // which fullscreen can hide, is shown again.
        videoPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                    videoPlayer.getBackButton().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initialData() {
        super.initialData();
        // A network type of 0 is treated as offline: neither request starts, and the retry button
        // calls initialData again, which checks the network afresh.
        if (networkUtil.getType() == 0) {
            llLoading.setVisibility(View.GONE);
            llNone.setVisibility(View.VISIBLE);
            ivNone.setImageResource(R.mipmap.def_no_network);
            tvNone.setText(getResources().getString(R.string.none_wifi));
            btnNone.setVisibility(View.VISIBLE);
            lvAppraisals.setVisibility(View.GONE);
        } else {
            // The spinner stays up until the handler receives the thread's result code; the
            // profile task below runs in parallel and does not touch it.
            llLoading.setVisibility(View.VISIBLE);
            llNone.setVisibility(View.GONE);
            lvAppraisals.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker thread reassigns the assesses field itself; the handler then
                        // hands that new list to the adapter, so the adapter's original list
                        // reference goes stale until message 1 arrives. A failed request leaves
                        // assesses null.
                        assesses = assessBusiness.getDetail(sharedPreferences.getInt("teacher_id", 0),
                                exercise.getStudent().getId(), exercise.getMusic().getId(), exercise.getWorkId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        assesses = null;
                    }
                    // A failure shows the retry view (0); a student with no appraisals shows the
                    // "satisfied with this student" state (-1).
                    if (assesses == null) {
                        handler.sendEmptyMessage(0);
                    } else if (assesses.size() > 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }).start();
            // A retry while the profile task is still pending or running reuses that task instead
            // of starting a second one.
            if (userTask == null || userTask.getStatus() == AsyncTask.Status.FINISHED) {
                userTask = new DataTask();
                userTask.execute();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the message screen for this work with request code 3, passing the student's
            // avatar and the teacher's avatar loaded by DataTask.
            case R.id.ivAvatar:
            case R.id.tvStuName:
                Intent intent = new Intent(context, Message2Activity.class);
                intent.putExtra("workId", exercise.getWorkId());
                intent.putExtra("avatar", exercise.getStudent().getAvatar());
                intent.putExtra("useravatar", useravatar);
                intent.putExtra("musicTitle", exercise.getMusic().getTitle());
                startActivityForResult(intent, 3);
                break;
            case R.id.btnNone:
                // Retry simply repeats the whole initial load, including the network check.
                initialData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Volume keys adjust the music stream with the system volume UI and a feedback sound;
            // returning true keeps the default handling from also running.
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            // Back goes through back() so that a landscape video returns to portrait instead of
            // closing the screen.
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The area below the video is hidden in landscape so the player can fill the screen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rlSecondary.setVisibility(View.VISIBLE);
        } else {
            rlSecondary.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAudioCompletion() {
        animationStop();
        videoPlayer.onVideoResume();
    }

    private void back() {
        // In landscape the screen is forced to portrait and the activity stays open; only in
        // portrait does back finish it. The orientation helper is reset in both cases, and the
        // backFromWindowFull result is not used.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setLand(orientationUtils);
        } else {
            finish();
        }
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
        }
    }

    private void animationStart() {
        // Stopping first cancels any earlier timer, so two timers never advance the same frame
        // index.
        animationStop();
        timer = new Timer();
        // Frames change every 200 ms starting at once; the timer thread posts each change to the
        // UI thread, which alone may touch the view. Index 0, 1, 2 and back to 0 gives one full
        // cycle every 600 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivAnimation.setImageResource(pics[index]);
                        if (index == pics.length - 1) {
                            index = 0;
                        } else {
                            index++;
                        }
                    }
                });
            }
        }, 0, 200);
    }

    /**
     * Cancels the frame timer and leaves the current icon on speak_w_3, the idle speaker image.
     */
    private void animationStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (ivAnimation != null) {
            ivAnimation.setImageResource(R.mipmap.speak_w_3);
        }
    }

    @Override
    public void onClick(int index, ImageView imageView) {
        Appraisal2 assess = assesses.get(index);
        if (ivAnimation != null) {
            if (!ivAnimation.equals(imageView)) {
                ivAnimation.setImageResource(R.mipmap.speak_w_3);
            }
        }
        // Voice appraisal: a second tap on the row that is still playing stops the audio and
        // resumes the video, which makes the icon a play/stop toggle. A tap on any other row
        // switches to that row's audio.
        if (assess.getFileType() == 0) {
            if (audioPlayerUtil.isPlaying()) {
                stopAudio();
                if (ivAnimation != null && ivAnimation.equals(imageView)) {
                    videoPlayer.onVideoResume();
                    return;
                }
            }
            ivAnimation = imageView;
            indexold = index;
            // The media player and the player view are both moved to the appraisal's time frame so
            // the picture and the progress display agree; the frame value is converted with
            // intValue for the media player.
            GSYVideoManager.instance().getMediaPlayer().seekTo(assess.getTimeFrame().intValue());
            videoPlayer.setCurrentPosition(assess.getTimeFrame());
            videoPlayer.onVideoPause();
            animationStart();
            try {
                // The appraisal's audio path is mapped to a local file path before playback; the
                // video stays paused until onAudioCompletion.
                audioPlayerUtil.start(FileUtil.getLPath(context, assess.getAudioPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Any other file type: audio stops and the video seeks to the frame. A tap on a new
            // row pauses on that frame, while a repeat tap toggles between play and pause.
            if (audioPlayerUtil.isPlaying()) {
                stopAudio();
            }
            GSYVideoManager.instance().getMediaPlayer().seekTo(assess.getTimeFrame().intValue());
            videoPlayer.setCurrentPosition(assess.getTimeFrame());
            if (indexold != index) {
                videoPlayer.onVideoPause();
            } else {
                if (GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
                    videoPlayer.onVideoPause();
                } else {
                    videoPlayer.onVideoResume();
                }
            }
            indexold = index;
        }
    }

    private void stopAudio() {
        // The player is released rather than paused, so the next voice appraisal starts from its
        // beginning.
        audioPlayerUtil.release();
        animationStop();
    }

    private void initTransition() {
        // With a shared-element transition on API 21+, playback waits for the transition to end;
        // otherwise it starts at once.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, "IMG_TRANSITION");
            addTransitionListener();
            startPostponedEnterTransition();
        } else {
            videoPlayer.startPlayLogic2();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            transition.addListener(new OnTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    videoPlayer.startPlayLogic2();
                    transition.removeListener(this);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Loads the teacher's profile off the UI thread and reports the result on it.
     */
    private class DataTask extends AsyncTask<String, String, Map> {
        @Override
        protected Map doInBackground(String... strings) {
            Map result = null;
            try {
                // Any exception leaves result null, and onPostExecute treats that as a failed
                // request.
                result = userBusiness.getInformation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // A null map shows the generic failure toast. A map carrying "status" shows the
            // message clientUtil maps that status to. Otherwise the "user" entry supplies the
            // avatar later sent to the message screen.
            if (map == null) {
                toast.showToast(getResources().getString(R.string.fail));
            } else {
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                if (status != null) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                } else {
                    user = (User) map.get("user");
                    useravatar = user.getAvatar();
                }
            }
        }
    }
}
