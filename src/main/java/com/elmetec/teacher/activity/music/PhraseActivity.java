/*
 * Shows one part of one phrase of a music piece at a time: it plays that part's video and shows
 * its label, claim and remark, and the user can step forward and back through parts across phrase
 * boundaries. getIntentData loads the piece, then onCreate builds the widgets and calls refresh,
 * which redraws the current part and restarts the video. setPart moves the phraseIndex/partIndex
 * pair and calls refresh again. Remarks confirmed in the popup are saved to a preference file
 * named after the music id, and saved values override a part's own remark. back() returns the
 * piece with the addInv and ispreview flags as the result.
 */
package com.elmetec.teacher.activity.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.Music;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.listener.OnTransitionListener;
import com.elmetec.teacher.listener.SampleListener;
import com.elmetec.teacher.util.MediaPlayerUtil;
import com.elmetec.teacher.util.OrientationUtils;
import com.elmetec.teacher.util.ValueUtil;
import com.elmetec.teacher.widget.LandLayoutVideo;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.PopupWindowET;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐句部分
 */
public class PhraseActivity extends BaseActivity implements View.OnClickListener, PopupWindowET.OnPopupWindowETListener {
    /**
     * Read from the intent with a default of 0. On the last part, when inInventory is true, the
     * value 1 selects the return-to-list label for tvAdd and any other value selects the
     * return-to-preview label.
     */
    private int isFromList;
    private boolean inInventory;
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    public static final String TRANSITION = "TRANSITION";
    private Transition transition;
    private RelativeLayout rlSecondary;
    private RelativeLayout bottom;
    private TextView tvExercise;
    private TextView tvPhrase;
    private TextView tvRemark;
    private PopupWindowET popupWindowET;
    private ImageView ivCover;
    private TextView tvClaim;
    private TextView tvMolecular;
    private TextView tvDenominator;
    private LinearLayout llPrevious;
    private LinearLayout llNext;
    private TextView tvAdd;
    private LandLayoutVideo videoPlayer;
    private OrientationUtils orientationUtils;
    private boolean isTransition;
    private String videoPath;
    /**
     * Both lists start empty, so refresh's size check is safe when the intent carries no phrases.
     * refreshPart later points parts at the current phrase's own list.
     */
    private List<MusicDetail.DataBean.PhrasesBean> phrases = new ArrayList<>();
    private List<MusicDetail.DataBean.PhrasesBean.PartsBean> parts = new ArrayList<>();
    private int phraseIndex;
    private int partIndex;
    private Music music;
    private MusicDetail.DataBean musicDetail;
    private boolean addInv;
    private boolean ispreview;
    private AudioManager audioManager;
    private int current;
    private int playtype;
    private MediaPlayerUtil mediaPlayerUtil;
    /**
     * The current part's remark as loaded by refreshPart, before any saved remark overrides it.
     * onDefinite compares against it to decide whether to write.
     */
    private String oldRemark = "";
    private MyToast toast;
    /**
     * Stays null when no music detail was passed. Then only the parts' own remarks are used.
     */
    private SharedPreferences RemarkSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout is inflated into a window that already has
        // no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.music_phrase_part);
        getIntentData();
        initialInstance();
        initialWidget();
        // Runs last because it needs both the intent data and the widgets found above.
        refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Video playback follows the activity's visibility. It resumes here and pauses in onPause.
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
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
        // Detaches the callback, which refers to orientationUtils and videoPlayer, before the
        // player is released.
        videoPlayer.setStandardVideoAllCallBack(null);
        videoPlayer.release();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    /**
     * 获取上一页面传递过来的Intent数据
     */
    @Override
    protected void getIntentData() {
        super.getIntentData();
        //是否来自全部列表
        isFromList = getIntent().getIntExtra("isFromList", 0);
        //是否处于作业预览状态
        ispreview = getIntent().getBooleanExtra("ispreview", false);
        musicDetail = getIntent().getParcelableExtra("mu");
        if (musicDetail != null) {
            // The file name is the music id turned into a string, so music id 42 uses the file
            // "42".
            RemarkSP = getSharedPreferences(musicDetail.getMusicId() + "", Context.MODE_PRIVATE);
        }
        //默认乐句
        phraseIndex = getIntent().getIntExtra("phraseIndex", 0);
        //是否已在作业清单中
        inInventory = getIntent().getBooleanExtra("inInventory", false);
        // An empty DataBean keeps later calls such as getMusicName working on an object when no
        // detail was passed.
        if (musicDetail == null) {
            musicDetail = new MusicDetail.DataBean();
        } else {
            if (musicDetail.getPhrases() != null && musicDetail.getPhrases().size() > 0) {
                phrases = musicDetail.getPhrases();
                // phraseIndex is taken from the intent as is. parts is replaced only when that
                // phrase has at least one part.
                if (phrases.get(phraseIndex).getParts() != null && phrases.get(phraseIndex).getParts().size() > 0) {
                    parts = phrases.get(phraseIndex).getParts();
                }
            }
        }
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initialWidget() {
        super.initialWidget();
        rlSecondary = (RelativeLayout) findViewById(R.id.rlSecondary);
        tvExercise = (TextView) findViewById(R.id.tvExercise);
        tvPhrase = (TextView) findViewById(R.id.tvPhrase);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        popupWindowET = new PopupWindowET(this);
        popupWindowET.setIcon(R.mipmap.text_g);
        popupWindowET.setTitle(getResources().getString(R.string.remark));
        popupWindowET.setHint(getResources().getString(R.string.hint_remark));
        // Remarks typed in the popup are capped at 148 characters.
        popupWindowET.setMaxLength(148);
        popupWindowET.setOnPopupWindowETListener(this);
        ivCover = (ImageView) findViewById(R.id.ivCover);
        tvClaim = (TextView) findViewById(R.id.tvClaim);
        llPrevious = (LinearLayout) findViewById(R.id.llPrevious);
        llPrevious.setOnClickListener(this);
        tvMolecular = (TextView) findViewById(R.id.tvMolecular);
        tvDenominator = (TextView) findViewById(R.id.tvDenominator);
        llNext = (LinearLayout) findViewById(R.id.llNext);
        llNext.setOnClickListener(this);
        bottom = (RelativeLayout) findViewById(R.id.bottom);
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        toast = new MyToast(this);
        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        //设置旋转
        videoPlayer.getFullscreenButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player is first given the orientation helper, then the helper
                        // switches orientation in response to the click.
                        videoPlayer.setLand(orientationUtils);
                        orientationUtils.resolveByClick();
                    }
                });
        //是否可以滑动调节
        videoPlayer.setIsTouchWiget(true);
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

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llPrevious:
                //上一部分
                setPart(false);
                break;
            case R.id.llNext:
                //下一部分
                setPart(true);
                break;
            case R.id.tvRemark:
                //显示备注
                if (RemarkSP != null) {
                    // A saved remark, looked up by the phrase id plus the part type, wins only
                    // when it is non-empty. Otherwise the popup is filled with the part's own
                    // remark.
                    if (RemarkSP.getString(phrases.get(phraseIndex).getPhraseId() + parts.get(partIndex).getType(), "").length() != 0) {
                        popupWindowET.setContent(RemarkSP.getString(phrases.get(phraseIndex).getPhraseId() + parts.get(partIndex).getType(), ""));
                    } else {
                        popupWindowET.setContent(parts.get(partIndex).getRemark());
                    }
                } else {
                    popupWindowET.setContent(parts.get(partIndex).getRemark());
                }
                popupWindowET.show(this, view, ivCover);
                // The video is paused while the remark popup is open.
                videoPlayer.onVideoPause();
                break;
            case R.id.tvAdd:
                //添加到作业清单
                addInv = true;
                back();
                break;
        }
    }

    /**
     * 点击确定按钮后的回调
     */
    @Override
    public void onDefinite(String content) {
        // Updates both the view and the part model. The preference file is written only when the
        // trimmed text differs from oldRemark, so confirming the unchanged original remark writes
        // nothing.
        tvRemark.setText(content);
        phrases.get(phraseIndex).getParts().get(partIndex).setRemark(content);
        if (!oldRemark.equals(tvRemark.getText().toString().trim())) {
            RemarkSP.edit().putString(phrases.get(phraseIndex).getPhraseId() + phrases.get(phraseIndex).getParts().get(partIndex).getType(),
                    tvRemark.getText().toString().trim()).commit();
        }
    }

    @Override
    public void onDismiss() {

    }

    /**
     * 按键响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and the two volume keys are consumed and return true. Every other key goes to the
        // superclass.
        switch (keyCode) {
            //后退
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            //调大音量
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Adjusts the music stream, shows the system volume UI and plays a feedback sound.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            //调小音量
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 更新界面UI
     */
    private void refresh() {
        // With no parts, nothing is drawn and no video is set up.
        if (parts.size() > 0) {
            refreshPart();
            refreshVideo();
        }
    }

    /**
     * 播放视频
     */
    private void refreshVideo() {
        // The current part's video. An empty path shows a toast instead of playing.
        videoPath = parts.get(partIndex).getVideo();
        if (videoPath.length() > 0) {
            //设置播放URL
            videoPlayer.setUp(videoPath, true, null, musicDetail.getMusicName());
            //增加封面
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.mipmap.video);
            videoPlayer.setThumbImageView(imageView);
            videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
            videoPlayer.getTitleTextView().setText(musicDetail.getMusicName());
            videoPlayer.setNeedShowWifiTip(true);
            //显示返回键
            videoPlayer.getBackButton().setVisibility(View.VISIBLE);
            //设置返回键
            videoPlayer.getBackButton().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            back();
                        }
                    });
            //开始播放
            videoPlayer.startPlayLogic2();
        } else {
            toast.showToast(getResources().getString(R.string.videoPath_none));
        }
    }

    /**
     * 更新界面UI
     */
    private void refreshPart() {
        // Reassigned so that after setPart changes phraseIndex, parts and partIndex refer to the
        // new phrase.
        parts = phrases.get(phraseIndex).getParts();
        String exercise = "";
        // Type 1 and type 2 each get their own label, and any other type gets the third. The same
        // label is also put in tvMolecular at the end.
        if (parts.get(partIndex).getType() == 1) {
            exercise = "高声部练习";
        } else if (parts.get(partIndex).getType() == 2) {
            exercise = "低声部练习";
        } else {
            exercise = "双手练习";
        }
        tvExercise.setText(exercise);
        if (phrases != null && phrases.size() > 0) {
            MusicDetail.DataBean.PhrasesBean phrase = phrases.get(phraseIndex);
            // The phrase number is 1-based. For example, phraseIndex 2 with start 9 and end 12
            // gives "第3乐句  (9-12节)".
            String phraseTxt = "第" + (phraseIndex + 1) + "乐句  (" + phrase.getStart() + "-" + phrase.getEnd() + "节)";
            tvPhrase.setText(phraseTxt);
            tvDenominator.setText(phraseTxt);
        }
        String claim = parts.get(partIndex).getClaim();
        // A missing or empty claim leaves the view's current text unchanged.
        if (claim != null && claim.length() > 0) {
            tvClaim.setText(claim);
        }
        // oldRemark is this part's own remark, empty when it has none. onDefinite compares
        // against it to decide whether to save.
        if (parts.get(partIndex).getRemark() != null) {
            oldRemark = new ValueUtil().decode(parts.get(partIndex).getRemark());
        } else {
            oldRemark = "";
        }
        //判断乐句是否有备注
        if (RemarkSP != null && RemarkSP.getString(phrases.get(phraseIndex).getPhraseId() + parts.get(partIndex).getType(), "").length() != 0) {
            tvRemark.setText(RemarkSP.getString(phrases.get(phraseIndex).getPhraseId() + parts.get(partIndex).getType(), ""));
            parts.get(partIndex).setRemark(RemarkSP.getString(phrases.get(phraseIndex).getPhraseId() + parts.get(partIndex).getType(), ""));
        } else {
            tvRemark.setText(oldRemark);
            parts.get(partIndex).setRemark(oldRemark);
        }

        //判断是不是第一部分
        if (phraseIndex == 0 && partIndex == 0) {
            llPrevious.setVisibility(View.GONE);
        } else {
            llPrevious.setVisibility(View.VISIBLE);
        }
        //判断是不是最后一部分
        if (phraseIndex == phrases.size() - 1 && partIndex == parts.size() - 1) {
            tvAdd.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
            if (!inInventory) {
                tvAdd.setText("添加到作业清单");
            } else {
                if (isFromList == 1) {
                    tvAdd.setText("返回曲目列表");
                } else {
                    tvAdd.setText("返回作业预览");
                }
            }
        } else {
            tvAdd.setVisibility(View.GONE);
        }
        tvMolecular.setText(exercise);
    }

    /**
     * 设置当前部分的状态
     *
     * @param isUp true:下一部分 false:上一部分
     */
    private void setPart(boolean isUp) {
        // Forward goes to the next part in the phrase, or else to part 0 of the next phrase, or
        // else leaves through back(). The player is released before the indices change, and
        // refresh then sets up the new video.
        if (isUp) {
            if (partIndex < parts.size() - 1) {
                videoPlayer.release();
                partIndex++;
                refresh();
            } else if (phraseIndex < phrases.size() - 1) {
                videoPlayer.release();
                partIndex = 0;
                phraseIndex++;
                refresh();
            } else {
                back();
            }
        } else {
            // Backward from the very first part does nothing.
            if (partIndex > 0) {
                videoPlayer.release();
                partIndex--;
                refresh();
            } else if (phraseIndex > 0) {
                videoPlayer.release();
                phraseIndex--;
                // Crossing back into the previous phrase lands on its last part. For example, a
                // previous phrase with 3 parts gives partIndex 2.
                partIndex = phrases.get(phraseIndex).getParts().size() - 1;
                refresh();
            }
        }
    }

    /**
     * 后退返回
     */
    private void back() {
        //先返回正常状态
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setLand(orientationUtils);
        } else {
            Intent intent = new Intent();
            // The result carries the piece, including any remarks changed in the part models, plus
            // the add and preview flags.
            intent.putExtra("music", musicDetail);
            intent.putExtra("addInv", addInv);
            intent.putExtra("ispreview", ispreview);
            setResult(RESULT_OK, intent);
            finish();
        }
        // Both branches reach here, so the orientation helper is returned to portrait after either
        // path.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
        }
    }

    /**
     * 初始化转场动画
     */
    private void initTransition() {
        // When a transition is expected on API 21 and later, the enter transition is postponed and
        // playback is started by the transition listener. Otherwise playback starts at once.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, IMG_TRANSITION);
            addTransitionListener();
            startPostponedEnterTransition();
        } else {
            videoPlayer.startPlayLogic2();
        }
    }

    /**
     * 添加转场动画监听
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        // The listener starts playback when the shared-element enter transition ends and then
        // removes itself, so it fires once. The method returns whether such a transition existed.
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
}
