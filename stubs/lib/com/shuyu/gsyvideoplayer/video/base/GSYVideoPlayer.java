/*
 * Stand-in for GSYVideoPlayer (not served here): the base of the video views, with their states.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public abstract class GSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected View mStartButton;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected long mCurrentPosition;
    protected long mPauseTime;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mNeedShowWifiTip;

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        // Only passes the arguments to FrameLayout; the library's constructor also sets mContext
        // and inflates getLayoutId(), while this stub leaves mContext null and adds no child
        // views.
        super(context, attrs);
    }

    public static void releaseAllVideos() {
        Object owner = GSYVideoManager.instance().owner();
        if (owner instanceof GSYVideoPlayer) {
            ((GSYVideoPlayer) owner).setStateAndUi(CURRENT_STATE_NORMAL);
        }
        GSYVideoManager.instance().releaseMediaPlayer();
    }

    public abstract int getLayoutId();

    public int getCurrentState() {
        return mCurrentState;
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        updateStartImage();
    }

    protected void updateStartImage() {
        if (mStartButton != null) {
            mStartButton.setSelected(mCurrentState == CURRENT_STATE_PLAYING);
        }
    }
}
