/*
 * Shows one piece's detail screen: it reads a music id from the launching intent, checks
 * connectivity, then loads the detail on a background task and fills a video player and a phrase
 * list from it. DataTask chooses between two lookups depending on whether a stored token exists,
 * and writes the shared musicDetail field that the click handlers, RemarkTask and back() all read
 * afterwards. Confirming an edited remark in the popup sets action to 2 and starts RemarkTask to
 * save it, and returning from the phrase screen can replace musicDetail. Leaving in portrait hands
 * musicDetail back as the result whenever action is non-zero, while the lifecycle callbacks pause,
 * resume and release the player and cancel running tasks.
 */
package com.elmetec.teacher.activity.mine.music;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.MusicDetPhrAdapter;
import com.elmetec.teacher.bean.CommonRemark;
import com.elmetec.teacher.bean.Music;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.listener.OnTransitionListener;
import com.elmetec.teacher.listener.SampleListener;
import com.elmetec.teacher.util.DensityUtils;
import com.elmetec.teacher.util.MediaPlayerUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.OrientationUtils;
import com.elmetec.teacher.util.ValueUtil;
import com.elmetec.teacher.widget.LandLayoutVideo;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoScrollListView;
import com.elmetec.teacher.widget.NoneView;
import com.elmetec.teacher.widget.PopupWindowET;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐曲详情页面
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindowET.OnPopupWindowETListener {

    public final static String IMG_TRANSITION = "IMG_TRANSITION";
    public final static String TRANSITION = "TRANSITION";

    /**
     * Replaced with a fresh instance on each load in initialData, because an AsyncTask instance
     * can be executed only once; onDestroy cancels it while it is still running.
     */
    private DataTask dataTask;

    private TaskBusiness taskBusiness;
    private MyToast toast;

    /**
     * Defaults to 0 when the intent carries no "musicId" extra, and is passed unchanged to both
     * detail lookups.
     */
    private int musicId;

    // < 乐曲数据相关
    private MusicDetail.DataBean musicDetail;
    private MusicDetPhrAdapter phraseAdapter;
    /**
     * Handed to the adapter at construction; setPhrase later gives the adapter the loaded phrase
     * list through setPhrases instead of filling this one.
     */
    private List<MusicDetail.DataBean.PhrasesBean> phrases = new ArrayList<>();


    // < 布局相关
    private RelativeLayout rlSecondary;
    private LinearLayout llData, llLoading;
    private TextView tvPhraseNone;
    private NoScrollListView lvPhrase;
    private LinearLayout llRemark;
    private TextView tvRemark;
    private PopupWindowET popupWindowET;
    private ImageView ivCover;
    private NoneView noneView;

    private LandLayoutVideo videoPlayer;
    private OrientationUtils orientationUtils;
    private Music music;

    /**
     * 0 - 无操作
     * 1 - 乐曲视频信息刷新
     * 2 - 评论刷新
     */
    private int action;
    private String videoPath;
    private MediaPlayerUtil mediaPlayerUtil;
    private RemarkTask remarkTask;
    private Transition transition;

    private AudioManager audioManager;
    /**
     * Chooses which URL the change button loads next; it is set to 0 only when both a slow and a
     * common video exist.
     */
    private int playtype; // 0:慢速,1:常速
    private int current;
    /**
     * Position saved just before the phrase screen opens; onResume uses it once and then resets it
     * to 0.
     */
    private int currentPlayPos;

    private NetworkUtil networkUtil;

    private boolean isTransition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made full screen before the layout is set, so the content is laid out
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.mine_music_detail);

        // Intent data comes first because DataTask reads musicId; widgets come before initialData
        // because it uses noneView, toast and rlSecondary.
        getIntentData();
        initialInstance();
        initialWidget();
        initialData();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        musicId = getIntent().getIntExtra("musicId", 0);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        phraseAdapter = new MusicDetPhrAdapter(this, phrases);
        taskBusiness = TaskBusinessImpl.getInstance(this);
        dataTask = new DataTask();
        networkUtil = new NetworkUtil(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        rlSecondary=(RelativeLayout) findViewById(R.id.rlSecondary);
        llData = (LinearLayout) findViewById(R.id.llData);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);

        tvPhraseNone = (TextView) findViewById(R.id.tvPhraseNone);
        lvPhrase = (NoScrollListView) findViewById(R.id.lvPhrase);
        lvPhrase.setAdapter(phraseAdapter);
        lvPhrase.setOnItemClickListener(this);

        llRemark = (LinearLayout) findViewById(R.id.llRemark);
        tvRemark = (TextView) findViewById(R.id.tvRemark);

        String token = sharedPreferences.getString("token", "");
        // With an empty token the remark row is hidden, and DataTask uses getMusicDetailCommon
        // instead of getMusicDetail2.
        if (token.length() == 0) {
            llRemark.setVisibility(View.GONE);
        }

        popupWindowET = new PopupWindowET(this);
        popupWindowET.setIcon(R.mipmap.text_g);
        popupWindowET.setTitle(getResources().getString(R.string.remark));
        popupWindowET.setHint(getResources().getString(R.string.hint_remark));
        // Caps remark input at 148 characters.
        popupWindowET.setMaxLength(148);
        popupWindowET.setOnPopupWindowETListener(this);

        ivCover = (ImageView) findViewById(R.id.ivCover);
        noneView=new NoneView(this);
        noneView.setOnClickListener(this);
        toast = new MyToast(this);

        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
        // This direct finish is only the first handler; initPlayerCover replaces it with back(),
        // which restores portrait first and sets the result.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoPlayer);
        //设置旋转
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setLand reads getIsLand before resolveByClick is called, so it sizes the player
                // from the state the rotation starts from.
                setLand();
                orientationUtils.resolveByClick();
            }
        });

        //允许触摸滑动
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                // After leaving full screen the player is returned to portrait and its back button
                // is shown again.
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                    videoPlayer.getBackButton().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 横竖屏切换
     */
    private void setLand(){
        // Example: getIsLand() returning 0 gives the player wrap-content height; any other value
        // sets it to 230 dp converted to pixels. The cast requires the player's parent to be a
        // LinearLayout.
        if (orientationUtils.getIsLand() == 0) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            videoPlayer.setLayoutParams(linearParams);
        } else {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            linearParams.height = DensityUtils.dp2px(context, 230);
            videoPlayer.setLayoutParams(linearParams);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initialData() {
        super.initialData();
        // Type 0 is treated as no connection: the retry view and a toast are shown and the content
        // area is hidden, and the retry button calls initialData again.
        if (networkUtil.getType() == 0) {
            noneView.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi),
                    getResources().getString(R.string.tryAgain));
            toast.showToast(getResources().getString(R.string.network_0));
            rlSecondary.setVisibility(View.GONE);
        } else {
            rlSecondary.setVisibility(View.VISIBLE);
            noneView.setWidget(0, null, null);
            // Any started load sets action to 1, so back() returns the detail even when nothing
            // was edited.
            action = 1;
            // A new task is needed here because calling execute twice on one AsyncTask throws
            // IllegalStateException.
            dataTask = new DataTask();
            dataTask.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //统计时长

        // A non-zero saved position means the phrase screen was just closed: for example, a saved
        // 42000 is passed to setSeekOnStart before playback restarts, while 0 simply resumes the
        // paused video.
        if (currentPlayPos == 0){
            videoPlayer.onVideoResume();
        }else{
            videoPlayer.setSeekOnStart(currentPlayPos);
            videoPlayer.startPlayLogic2();
        }
        // Reset so that a later plain resume does not seek back to the old position.
        currentPlayPos = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); //统计时长
        // Pauses playback whenever the screen leaves the foreground; onResume either resumes it or
        // restarts at the saved position.
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only tasks in the RUNNING state are cancelled; after cancel, onPostExecute is not
        // called, so the task does not touch the views of a destroyed screen.
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
            dataTask = null;
        }

        if (remarkTask != null && remarkTask.getStatus() == AsyncTask.Status.RUNNING) {
            remarkTask.cancel(true);
            remarkTask = null;
        }
        // The callback, which refers to orientationUtils and videoPlayer, is detached before all
        // videos are released.
        videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button repeats the connectivity check and, if there is a connection, the
            // load.
            case R.id.btnNone:
                initialData();
                break;
            case R.id.tvRemark:
                // Requires musicDetail to be loaded. The popup is pre-filled with the stored
                // remark and the video is paused; onDismiss resumes it.
                popupWindowET.setContent(musicDetail.getRemark());
                popupWindowET.show(this, v, ivCover);
                videoPlayer.onVideoPause();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvPhrase:
                // The position is saved so onResume can continue from it; request code 1 is the
                // one onActivityResult handles.
                currentPlayPos = videoPlayer.getCurrentPositionWhenPlaying();
                Intent intent = new Intent(this, PhraseActivity.class);
                intent.putExtra("music", musicDetail);
                intent.putExtra("phraseIndex", position);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onDefinite(String content) {
        // Nothing happens when the decoded stored remark is null or equals the new text. Otherwise
        // the text is shown and stored, action becomes 2, and a save starts only if no RemarkTask
        // is unfinished, so an edit during a running save is stored but not sent.
        String remark = new ValueUtil().decode(musicDetail.getRemark());
        if (remark != null && !content.equals(remark)) {
            tvRemark.setText(content);
            action = 2;
            musicDetail.setRemark(content);
            if (remarkTask == null || remarkTask.getStatus() == AsyncTask.Status.FINISHED) {
                remarkTask = new RemarkTask();
                remarkTask.execute();
            }
        }
    }

    @Override
    public void onDismiss() {
        // Resumes the video that was paused when the remark popup opened.
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 1 with a non-null "music" parcelable replaces
        // musicDetail; action 2 makes back() pass the updated detail upward.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        MusicDetail.DataBean mus = data.getParcelableExtra("music");
                        if (mus != null) {
                            action = 2;
                            musicDetail = mus;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs the detail lookup off the main thread and stores the result in the shared musicDetail
     * field; the UI updates happen in onPostExecute on the main thread.
     */
    private class DataTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While loading, the loading view replaces the data area; both outcomes of
            // onPostExecute hide it again.
            llLoading.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The token is read again here, so the lookup matches the stored token at the
                // moment of loading.
                String token = sharedPreferences.getString("token", "");
                if (token.length() == 0) {
                    musicDetail = taskBusiness.getMusicDetailCommon(musicId);
                } else {
                    musicDetail = taskBusiness.getMusicDetail2(musicId);
                }
            } catch (Exception e) {
                // A failed lookup is only logged and musicDetail keeps its previous value, which
                // is null on a first load and leads onPostExecute into the retry view.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed load offers to try again rather than an empty page.
            if (musicDetail == null) {
                llLoading.setVisibility(View.GONE);
                noneView.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.fail),
                        getResources().getString(R.string.tryAgain));
                rlSecondary.setVisibility(View.GONE);
                return;
            }
            // Video and phrases are filled first, then the remark text is shown in decoded form.
            setData();
            if (musicDetail != null) {
                tvRemark.setText(new ValueUtil().decode(musicDetail.getRemark()));
            }
        }

        /**
         * 设置页面数据
         */
        public void setData() {
            // Swaps loading for data, then sets up the player before the phrase list.
            llLoading.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            setVideo();
            setPhrase();
        }

        //设置视频
        public void setVideo() {
            if (musicDetail != null) {
                //将空值和"null"统一为空字符串
                if (musicDetail.getVideoSlow() == null || "null".equals(musicDetail.getVideoSlow())) {
                    musicDetail.setVideoSlow("");
                }
                if (musicDetail.getVideoCommon() == null || "null".equals(musicDetail.getVideoCommon())) {
                    musicDetail.setVideoCommon("");
                }
                //存在两个视频，加入切换按钮
                if (musicDetail.getVideoSlow().length() > 0 && musicDetail.getVideoCommon().length() > 0) {
                    videoPlayer.setUp(musicDetail.getVideoSlow(), true, null, musicDetail.getMusicName());
                    videoPlayer.getmChangeView().setText("常速");
                    videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
                    // Example: with both URLs non-empty, the slow video is set up, the button
                    // reads "常速" and playtype is 0; a click loads the common video, relabels the
                    // button "慢速" and sets playtype to 1.
                    playtype = 0; //默认先播放慢速

                } else if (musicDetail.getVideoSlow().length() > 0 && musicDetail.getVideoCommon().length() == 0) {
                    videoPlayer.setUp(musicDetail.getVideoSlow(), true, null, musicDetail.getMusicName());
                    videoPlayer.getmChangeView().setVisibility(View.GONE);

                } else if (musicDetail.getVideoSlow().length() == 0 && musicDetail.getVideoCommon().length() > 0) {
                    videoPlayer.setUp(musicDetail.getVideoCommon(), true, null, musicDetail.getMusicName());
                    videoPlayer.getmChangeView().setVisibility(View.GONE);
                } else {
                    videoPlayer.getmChangeView().setVisibility(View.GONE);
                }
                //切换事件
                videoPlayer.getmChangeView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current stream is released before the other URL is set up, so the
                        // two sources never play together.
                        videoPlayer.release();
                        switch (playtype) {
                            case 0: //从慢速切换到常速
                                videoPlayer.setUp(musicDetail.getVideoCommon(), true, null, musicDetail.getMusicName());
                                videoPlayer.getmChangeView().setText("慢速");
                                videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
                                playtype = 1;
                                break;

                            case 1: //从常速切换到慢速
                                videoPlayer.setUp(musicDetail.getVideoSlow(), true, null, musicDetail.getMusicName());
                                videoPlayer.getmChangeView().setText("常速");
                                videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
                                playtype = 0;
                                break;
                        }
                        // Cover, title and back handler are applied again for the new source
                        // before playback starts.
                        initPlayerCover();
                        videoPlayer.startPlayLogic2();
                    }
                });
                //增加封面
                initPlayerCover();
                // Playback starts as soon as the data is shown, after the cover is set.
                videoPlayer.startPlayLogic2(); //立即播放
            }
        }

        /**
         * 设置乐句
         */
        public void setPhrase() {
            // A null or empty phrase list shows the tvPhraseNone message instead of the list.
            if (musicDetail != null && musicDetail.getPhrases() != null && musicDetail.getPhrases().size() > 0) {
                lvPhrase.setVisibility(View.VISIBLE);
                phraseAdapter.setPhrases(musicDetail.getPhrases());
                phraseAdapter.notifyDataSetChanged();
            } else {
                tvPhraseNone.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and volume keys are consumed here and return true; other keys fall through to the
        // default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP: // 音量增加
                // Volume keys adjust STREAM_MUSIC directly, showing the system volume UI and
                // playing a feedback sound.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: // 音量减少
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void back() {
        // In landscape, back only returns to portrait and restores the 230 dp player height
        // instead of leaving.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            linearParams.height = DensityUtils.dp2px(context, 230);
            videoPlayer.setLayoutParams(linearParams);

        } else {
            if (action == 2) {
            }
            // action is 1 after a load and 2 after a remark edit or a phrase-screen update; it
            // stays 0 only when no load was started, and then no result is set.
            if (action != 0) {
                Intent intent = new Intent();
                intent.putExtra("music", musicDetail);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
        // backToProtVideo runs after both branches, whether the screen rotated or finished.
        if (orientationUtils != null)
            orientationUtils.backToProtVideo();
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {

        }
    }

    //设置播放器封面、标题和返回按钮
    private void initPlayerCover() {
        // A new cover image is built on each call; musicDetail must be non-null because its name
        // becomes the title.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.video);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(musicDetail.getMusicName());
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        // When a shared element enter transition exists, playback starts at its end and the
        // listener removes itself so it runs once; the return value tells whether a listener was
        // attached.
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
     * Sends the edited remark in the background and reports the outcome with a toast.
     */
    private class RemarkTask extends AsyncTask<String, String, CommonRemark> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected CommonRemark doInBackground(String... params) {
            CommonRemark status = null;
            try {
                // musicDetail is read on the background thread; the music id, an empty string, the
                // converted remark and 0 are passed to createCommonRemar.
                status = taskBusiness.createCommonRemar(musicDetail.getMusicId(), "", new ValueUtil().convert(musicDetail.getRemark()), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(CommonRemark status) {
            super.onPostExecute(status);
            // A null result, from an exception or an empty reply, shows the generic failure text;
            // any status other than "0" shows the returned message, and "0" counts as saved.
            if (status == null) {
                toast.showToast(getString(R.string.fail));
            } else if (!"0".equals(status.getStatus())) {
                toast.showToast(status.getMsg());
            } else {
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
