/*
 * Shows and plays the video of one exercise part inside one phrase of a music item received
 * through the intent, with labels for the part type, the phrase range and the part's claim and
 * remark. The fields phraseIndex and partIndex select the current part; setData, setVideo,
 * setPart, select, onDefinite and RemarkTask all re-read musicDetail through them. Previous and
 * next buttons move between parts and phrases, releasing the player before each change. An edited
 * remark is written into musicDetail, uploaded on a background task, and the whole detail is
 * returned as the activity result when back() finishes.
 */
package com.elmetec.teacher.activity.mine.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.CommonRemark;
import com.elmetec.teacher.bean.Music;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.listener.OnTransitionListener;
import com.elmetec.teacher.listener.SampleListener;
import com.elmetec.teacher.util.MediaPlayerUtil;
import com.elmetec.teacher.util.OrientationUtils;
import com.elmetec.teacher.util.ValueUtil;
import com.elmetec.teacher.widget.LandLayoutVideo;
import com.elmetec.teacher.widget.MyDialog2;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.PopupWindowET;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own prev/next/remark clicks and receives the edited remark text from the popup
 * editor through onDefinite.
 */
public class PhraseActivity extends BaseActivity implements View.OnClickListener, PopupWindowET.OnPopupWindowETListener {
    /**
     * Used as the shared-element transition name that initTransition puts on the video player.
     */
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    public static final String TRANSITION = "TRANSITION";

    private TextView tvExercise, tvPhrase, tvClaim, tvMolecular, tvDenominator, tvRemark;
    private ImageView ivCover;
    private RelativeLayout rlSecondary;
    private LinearLayout llPrevious, llNext, llRemark;

    private Music music;
    private String videoPath;
    /**
     * phraseIndex indexes musicDetail.getPhrases() and partIndex indexes that phrase's parts;
     * partIndex starts at 0, so the screen always opens on the first part of the requested phrase.
     */
    private int playtype, phraseIndex, partIndex;
    private MyToast toast;
    private boolean isTransition;
    private Transition transition;
    private MediaPlayerUtil mediaPlayerUtil;
    private List<MusicDetail.DataBean.PhrasesBean> phrases = new ArrayList<>();
    private List<MusicDetail.DataBean.PhrasesBean.PartsBean> parts = new ArrayList<>();
    private TaskBusiness taskBusiness;
    /**
     * Kept so that at most one upload runs at a time and so onDestroy can cancel it.
     */
    private RemarkTask remarkTask;
    /**
     * Read from the "music" intent extra, changed in place by onDefinite and sent back under the
     * same key in back().
     */
    private MusicDetail.DataBean musicDetail;
    private PopupWindowET popupWindowET;
    private boolean change;
    private int current;

    private LandLayoutVideo videoPlayer;
    private OrientationUtils orientationUtils;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is inflated into a window without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mine_music_phrase);
        // getIntentData must run before initialData, because setData dereferences musicDetail and
        // phraseIndex, and initialWidget must run before it too, because setData writes into the
        // views and the toast.
        getIntentData();
        initialInstance();
        initialWidget();
        initialData();

    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        musicDetail = getIntent().getParcelableExtra("music");
        // Falls back to phrase 0 when the extra is absent.
        phraseIndex = getIntent().getIntExtra("phraseIndex", 0);

    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        taskBusiness = TaskBusinessImpl.getInstance(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();

        rlSecondary = (RelativeLayout) findViewById(R.id.rlSecondary);

        tvExercise = (TextView) findViewById(R.id.tvExercise);
        tvPhrase = (TextView) findViewById(R.id.tvPhrase);
        llRemark = (LinearLayout) findViewById(R.id.llRemark);
        tvRemark = (TextView) findViewById(R.id.tvRemark);

        // An empty or absent token hides the whole remark area.
        String token = sharedPreferences.getString("token", "");
        if (token.length() == 0) {
            llRemark.setVisibility(View.GONE);
        }

        popupWindowET = new PopupWindowET(this);
        popupWindowET.setIcon(R.mipmap.text_g);
        popupWindowET.setTitle(getResources().getString(R.string.remark));
        popupWindowET.setHint(getResources().getString(R.string.hint_remark));
        // Limits the remark editor to 148 characters.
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

        toast = new MyToast(this);

        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
        // The same OrientationUtils instance is shared by the fullscreen button, the
        // quit-fullscreen callback and back(), and its listener is released in onDestroy.
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setLand is given the orientation helper before resolveByClick switches
                // orientation.
                videoPlayer.setLand(orientationUtils);
                orientationUtils.resolveByClick();
            }
        });

        videoPlayer.setIsTouchWiget(true);
        // When the player leaves fullscreen, the orientation helper goes back to portrait video
        // and the back button is shown again.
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
    protected void initialData() {
        super.initialData();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Forwards the lifecycle to the player so playback resumes and pauses with the activity.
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
        // cancel(true) interrupts a still-running upload, and a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so no toast is shown for a destroyed activity.
        if (remarkTask != null && remarkTask.getStatus() == AsyncTask.Status.RUNNING) {
            remarkTask.cancel(true);
            remarkTask = null;
        }
        videoPlayer.setStandardVideoAllCallBack(null);
        videoPlayer.release();

        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llPrevious:
                select(false);
                break;
            case R.id.llNext:
                select(true);
                break;
            case R.id.tvRemark://点评
                // Pauses playback while the editor is open and preloads it with the current part's
                // stored remark before anchoring it to the clicked view.
                videoPlayer.onVideoPause();
                popupWindowET.setContent(musicDetail.getPhrases().get(phraseIndex).getParts().get(partIndex).getRemark());
                popupWindowET.show(this, view, ivCover);
                break;
        }
    }

    /**
     * Loads the video and labels only when the current phrase has at least one part; a null or
     * empty parts list shows the no-video toast and leaves the views as they were.
     */
    private void setData() {
        List<MusicDetail.DataBean.PhrasesBean.PartsBean> parts = musicDetail.getPhrases().get(phraseIndex).getParts();
        if (parts != null && parts.size() > 0) {
            // setPart runs even when setVideo finds an empty path, so the labels still change to
            // the new part.
            setVideo();
            setPart();
        } else {
            toast.showToast(getResources().getString(R.string.videoPath_none));
        }
    }

    private void setVideo() {
        // An empty video path skips player setup and only shows the no-video toast.
        videoPath = musicDetail.getPhrases().get(phraseIndex).getParts().get(partIndex).getVideo();
        if (videoPath.length() > 0) {
            // Prepares the player with the path and the music name as title, a centre-cropped
            // static thumbnail and a visible title, then startPlayLogic2 starts playback at once.
            videoPlayer.setUp(videoPath, true, null, musicDetail.getMusicName());
            ImageView ivVideo = new ImageView(this);
            ivVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivVideo.setImageResource(R.mipmap.video);
            videoPlayer.setThumbImageView(ivVideo);
            videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
            videoPlayer.getTitleTextView().setText(musicDetail.getMusicName());
            videoPlayer.setNeedShowWifiTip(true);
            videoPlayer.getBackButton().setVisibility(View.VISIBLE);
            // The player's own back button goes through back(), so it behaves like the hardware
            // back key.
            videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    back();
                }
            });
            videoPlayer.startPlayLogic2();
        } else {
            toast.showToast(getResources().getString(R.string.videoPath_none));
        }
    }

    private void setPart() {
        MusicDetail.DataBean.PhrasesBean.PartsBean part = musicDetail.getPhrases().get(phraseIndex).getParts().get(partIndex);
        String exercise;
        // Type 1 and type 2 each get their own voice-part label, and every other type value gets
        // the two-hands label.
        int type = part.getType();
        if (type == 1)
            exercise = "高声部练习";
        else if (type == 2)
            exercise = "低声部练习";
        else
            exercise = "双手练习";

        tvExercise.setText(exercise);

        MusicDetail.DataBean.PhrasesBean phrase = musicDetail.getPhrases().get(phraseIndex);
        // For example phraseIndex 0 with start 1 and end 4 gives "第1乐句  (1-4节)"; the phrase number
        // shown is one-based.
        String text = "第" + (phraseIndex + 1) + "乐句  (" + phrase.getStart() + "-" + phrase.getEnd() + "节)";
        tvPhrase.setText(text);
        // tvDenominator gets the same phrase text as tvPhrase, while tvMolecular below gets the
        // exercise label.
        tvDenominator.setText(text);

        String claim = part.getClaim();
        // A null or empty claim leaves whatever text tvClaim already holds.
        if (claim != null && claim.length() > 0)
            tvClaim.setText(claim);
        // The label shows the decoded remark, while the model keeps the stored form.
        tvRemark.setText(new ValueUtil().decode(part.getRemark()));

        // Previous is hidden only on the very first part of the first phrase; next stays visible,
        // and at the very end it opens the finished dialog instead.
        if (phraseIndex == 0 && partIndex == 0)
            llPrevious.setVisibility(View.GONE);
        else
            llPrevious.setVisibility(View.VISIBLE);
        tvMolecular.setText(exercise);
    }


    /**
     * Steps one exercise forward (isNext true) or back, crossing into the neighbouring phrase at
     * either end; the current video is released before the indices change so setData starts the
     * new part on a fresh player.
     */
    private void select(boolean isNext) {
        // Example with phrases holding 3 and 2 parts: next at (0,2) moves to (1,0), previous at
        // (1,0) moves to (0,2) using the earlier phrase's size minus one, next at (1,1) opens the
        // finished dialog, and previous at (0,0) does nothing.
        List<MusicDetail.DataBean.PhrasesBean> phrases = musicDetail.getPhrases();
        List<MusicDetail.DataBean.PhrasesBean.PartsBean> parts = phrases.get(phraseIndex).getParts();
        if (isNext) {
            if (partIndex < parts.size() - 1) {

                videoPlayer.release();
                partIndex = partIndex + 1;
                setData();
            } else {
                if (phraseIndex < (phrases.size() - 1)) {
                    videoPlayer.release();
                    partIndex = 0;
                    phraseIndex = phraseIndex + 1;
                    setData();
                } else {
                    // Reached only on the last part of the last phrase; the dialog offers cancel
                    // or going back.
                    String content = String.format("你已经看完了:\n%s", musicDetail.getMusicName());
                    dialog(content, false);
                }
            }
        } else {
            if (partIndex > 0) {
                videoPlayer.release();
                partIndex = partIndex - 1;
                setData();

            } else {
                if (phraseIndex > 0) {
                    videoPlayer.release();
                    phraseIndex = phraseIndex - 1;
                    partIndex = phrases.get(phraseIndex).getParts().size() - 1;
                    setData();
                }
            }
        }
    }

    //看完后的返回对话框
    private void dialog(String info, boolean isShow) {
        // Cancel only closes the dialog, while the positive button closes it and then leaves the
        // screen through back().
        final MyDialog2 dialog = new MyDialog2(this, R.style.MyDialog, isShow);
        dialog.setContent(info);
        dialog.setNegative(getResources().getString(R.string.cancel_), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositive(getResources().getString(R.string.back_), R.drawable.c_100r_bfd158,
                getResources().getColor(R.color._ffffff), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        back();
                    }
                });
        dialog.show();
    }


    @Override
    public void onDefinite(String text) {
        // Compares the entered text with the decoded stored remark, so an unchanged edit causes no
        // upload and no model change.
        String content = new ValueUtil().decode(musicDetail.getPhrases().get(phraseIndex).getParts().get(partIndex).getRemark());
        if (content != null && !text.equals(content)) {
            tvRemark.setText(text);
            change = true;
            // The plain text replaces the stored remark, and RemarkTask converts it with ValueUtil
            // before sending.
            musicDetail.getPhrases().get(phraseIndex).getParts().get(partIndex).setRemark(text);
            // A new upload starts only when none exists or the last one has finished; while one is
            // pending or running, no second task is created.
            if (remarkTask == null || remarkTask.getStatus() == AsyncTask.Status.FINISHED) {
                remarkTask = new RemarkTask();
                remarkTask.execute();
            }
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is routed through back(), and the volume keys change the music stream with
        // on-screen UI and a feedback sound and consume the event; any other key goes to the base
        // class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                //增大音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //减小音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        //先返回正常状态
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setLand(orientationUtils);
        } else {
            Intent intent = new Intent();
            // Uses the same "music" key that getIntentData reads, so the caller receives
            // musicDetail with any edited remarks.
            intent.putExtra("music", musicDetail);
            setResult(RESULT_OK, intent);
            finish();
        }
        if (orientationUtils != null) {
            // Runs in both orientations after the branch above, returning the orientation helper
            // to portrait video.
            orientationUtils.backToProtVideo();
        }

        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initTransition() {
        // On API 21 and above with isTransition set, the enter transition is postponed, the player
        // is tagged with IMG_TRANSITION, and playback waits for the transition listener; otherwise
        // playback starts immediately.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, IMG_TRANSITION);
            addTransitionListener();
            startPostponedEnterTransition();
        } else {
            videoPlayer.startPlayLogic2();
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        // Returns whether the window has a shared-element enter transition; the listener starts
        // playback when it ends and removes itself, so playback starts once per transition.
        transition = this.getWindow().getSharedElementEnterTransition();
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
     * The upload reads the current music id, phrase id, converted remark and part type from
     * musicDetail through the activity's indices when doInBackground runs; its String parameters
     * are not used.
     */
    private class RemarkTask extends AsyncTask<String, String, CommonRemark> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected CommonRemark doInBackground(String... strings) {
            CommonRemark status = null;
            try {
                status = taskBusiness.createCommonRemar(musicDetail.getMusicId(),
                        musicDetail.getPhrases().get(phraseIndex).getPhraseId(),
                        new ValueUtil().convert(musicDetail.getPhrases().get(phraseIndex).getParts().get(partIndex).getRemark()),
                        musicDetail.getPhrases().get(phraseIndex).getParts().get(partIndex).getType());
            } catch (Exception e) {
                // Any exception is printed and yields a null result, which onPostExecute reports
                // with the generic failure toast.
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(CommonRemark status) {
            super.onPostExecute(status);
            // Only a status of "0" is treated as saved; any other status shows the message
            // returned with it.
            if (status == null)
                toast.showToast(getString(R.string.fail));
            else if (!"0".equals(status.getStatus()))
                toast.showToast(status.getMsg());
            else
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        }
    }

}
