/*
 * Customises a GSY video player: setUp fixes its options before delegating, getLayoutId and
 * updateStartImage switch on mIfCurrentIsFullscreen, and the Wi-Fi prompt follows a stored
 * preference that startPlayLogic2 consults before starting. onVideoPause pauses the shared
 * GSYVideoManager player directly when it is playing. If the state is still short of paused,
 * pauseVideo retries every 500 ms until playback starts, onVideoResume clears isPause, or
 * repeatPauseCount runs out.
 */
package com.elmetec.teacher.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.elmetec.teacher.R;
import com.elmetec.teacher.util.DensityUtils;
import com.elmetec.teacher.util.OrientationUtils;

import java.io.File;

public class LandLayoutVideo extends StandardGSYVideoPlayer {

    private TextView mChangeView;
    /**
     * Set by onVideoPause and cleared by onVideoResume; the retry loop in pauseVideo stops as soon
     * as it is false.
     */
    private boolean isPause;
    /**
     * Budget of the retry loop: 20 tries at 500 ms is about 10 seconds, and it is reset to 20
     * whenever the loop ends.
     */
    private int repeatPauseCount = 20; // 暂停重试剩余次数
    public LandLayoutVideo(Context context, Boolean fullFlag) {
        super(context,fullFlag);
    }

    public LandLayoutVideo(Context context) {
        super(context);
    }

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        // The override below ignores this true and reads the preference instead.
        setNeedShowWifiTip(true);
        setLockLand(false);
        setShowFullAnimation(false);
        setNeedLockFull(false);
        setRotateViewAuto(false);
        // The options are set before super.setUp, so they hold for every source given through this
        // method.
        return super.setUp(url, cacheWithPlay, cachePath, title);
    }

    /**
     * 非WiFi且需要提示时弹出提示框，否则直接播放
     */
    public void startPlayLogic2() {
        // mNeedShowWifiTip reflects the preference read by setNeedShowWifiTip, so off Wi-Fi with
        // the prompt enabled, the dialog is shown instead of starting playback.
        if (!CommonUtil.isWifiConnected(getActivityContext()) && mNeedShowWifiTip) {
            showWifiDialog();
        } else {
            super.startPlayLogic();
        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        //选择视图按钮
        mChangeView = (TextView) findViewById(R.id.change_view);
    }

    @Override
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        // The prompt shows unless "play_notwifi" in the "Elmetec" preferences is true; missing key
        // means show.
        super.setNeedShowWifiTip(!mContext.getSharedPreferences("Elmetec", Context.MODE_PRIVATE).getBoolean("play_notwifi", false));
    }

    /**
     * 设置横竖屏
     */
    public void setLand(OrientationUtils orientationUtils) {
        // 竖屏
        if (orientationUtils.getIsLand() == 0) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this.getLayoutParams();
            linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(linearParams);
        } else {// 横屏
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this.getLayoutParams();
            linearParams.height = DensityUtils.dp2px(mContext, 230.0F);
            this.setLayoutParams(linearParams);
        }
    }

    public TextView getmChangeView() {
        return mChangeView;
    }

    /**
     * 根据全屏的flag，决定竖屏或者全屏的布局layout
     */
    @Override
    public int getLayoutId() {
        return mIfCurrentIsFullscreen ? R.layout.sample_video_land : R.layout.sample_video_normal;
    }

    /**
     * 全屏逻辑
     */
    @Override
    protected void updateStartImage() {
        if (mIfCurrentIsFullscreen) {
            if (mStartButton instanceof ImageView) {
                ImageView imageView = (ImageView) mStartButton;
                // Only the playing state shows the pause icon; error and every other state show
                // the play icon.
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    imageView.setImageResource(R.drawable.video_click_pause_selector);
                } else if (mCurrentState == CURRENT_STATE_ERROR) {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                } else {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                }
            }
        } else {
            super.updateStartImage();
        }
    }

    /**
     * Overwrites the same field in which onVideoPause records the pause position.
     */
    public void setCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    @Override
    public void onVideoResume() {
        super.onVideoResume();
        isPause = false;
    }

    @Override
    public void onVideoPause() {
        // Set first so that a retry started below sees the pause request.
        isPause = true;
        if (GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
            setStateAndUi(CURRENT_STATE_PAUSE);
            //记住当前时间
            mPauseTime = System.currentTimeMillis();
            //本地进度
            mCurrentPosition = GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
            if (GSYVideoManager.instance().getMediaPlayer() != null) {
                GSYVideoManager.instance().getMediaPlayer().pause();
            }
        }

        // Still not paused means the player was not yet playing, for example while preparing, so
        // the pause is retried later.
        if (getCurrentState() != CURRENT_STATE_PAUSE) {
            // 如果视频资源没有加载完毕，延迟处理点击事件
            pauseVideo();
        }

    }

    /**
     * 未进入播放状态时，每500毫秒重试一次暂停
     */
    private void pauseVideo() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the UI thread; each retry posts through a new Handler.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Example: if the state never reaches playing, 20 runs count down to 0, and the
                // next run resets the budget and stops, about 10.5 seconds in all.
                if (isPause && repeatPauseCount > 0) {
                    if (getCurrentState() == CURRENT_STATE_PLAYING) {
                        repeatPauseCount = 20;
                        // Once playing, the count is reset and onVideoPause runs again, this time
                        // taking the direct pause path.
                        onVideoPause();
                    } else {
                        repeatPauseCount--;
                        pauseVideo();
                    }
                } else {
                    repeatPauseCount = 20;
                }
            }
        };
        handler.postDelayed(runnable, 500);
    }

}
