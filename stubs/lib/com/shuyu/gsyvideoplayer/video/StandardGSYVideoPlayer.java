/*
 * Stand-in for GSYVideoPlayer (not served here): the standard video view. It inflates the app's
 * own player layout (ids start, title, back, fullscreen, thumb, as the library's layouts have)
 * and runs the library's play/pause/full-screen states on GSYVideoManager's clock. There is no
 * video surface on this machine, so nothing is drawn; off WiFi it first asks, as the library does.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    private static final String FULLSCREEN = "gsy_fullscreen";

    private String url;
    private String title;
    private long seekOnStart;
    private ViewGroup thumb;
    private TextView titleView;
    private ImageView backButton;
    private ImageView fullscreenButton;
    private StandardVideoAllCallBack callBack;

    public StandardGSYVideoPlayer(Context context) {
        this(context, (AttributeSet) null);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, null);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private View find(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    protected void init(Context context) {
        mContext = context;
        inflate(context, getLayoutId(), this);
        mStartButton = find("start");
        titleView = (TextView) find("title");
        backButton = (ImageView) find("back");
        fullscreenButton = (ImageView) find("fullscreen");
        thumb = (ViewGroup) find("thumb");
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    onVideoPause();
                } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                    onVideoResume();
                } else if (mNeedShowWifiTip && !com.shuyu.gsyvideoplayer.utils.CommonUtil.isWifiConnected(mContext)) {
                    showWifiDialog();
                } else {
                    startPlayLogic();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * cacheWithPlay and cachePath are ignored here, whereas the library can cache the video while
     * it plays. This stub always returns true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        this.url = url;
        this.title = title;
        titleView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        GSYVideoManager.instance().prepare(this, seekOnStart);
        thumb.setVisibility(GONE);
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (callBack != null) {
            callBack.onPrepared(url, title, this);
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            GSYVideoManager.instance().getMediaPlayer().pause();
            mCurrentPosition = GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
            mPauseTime = System.currentTimeMillis();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE && GSYVideoManager.instance().owner() == this) {
            GSYVideoManager.instance().getMediaPlayer().seekTo(mCurrentPosition);
            GSYVideoManager.instance().getMediaPlayer().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public int getCurrentPositionWhenPlaying() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            return (int) GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
        }
        return 0;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void release() {
        if (GSYVideoManager.instance().owner() == this) {
            GSYVideoManager.instance().releaseMediaPlayer();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    protected void showWifiDialog() {
        new AlertDialog.Builder(getActivityContext())
                .setMessage("您当前正在使用移动网络，继续播放将消耗流量")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPlayLogic();
                    }
                })
                .setNegativeButton("停止播放", null)
                .show();
    }

    public Context getActivityContext() {
        return mContext;
    }

    public void setThumbImageView(View view) {
        thumb.removeAllViews();
        thumb.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * These six setters have empty bodies in this stub. In the library they set looping, touch
     * gestures, landscape locking, full-screen animation, lock in full screen and automatic
     * rotation.
     */
    public void setLooping(boolean looping) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setNeedLockFull(boolean needLockFull) {
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    /** Shows a full-screen copy of this view over the activity, playing on from here. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // actionBar and statusBar are ignored here, whereas the library hides those bars in full
        // screen. The copy is simply added over the activity's content view, with no rotation or
        // animation.
        try {
            StandardGSYVideoPlayer full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
            full.setTag(FULLSCREEN);
            full.setUp(url, true, null, title);
            full.callBack = callBack;
            full.mCurrentState = mCurrentState;
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return full;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves full screen if it is shown; true when it was. */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        View full = content.findViewWithTag(FULLSCREEN);
        if (full == null) {
            return false;
        }
        content.removeView(full);
        StandardGSYVideoPlayer player = (StandardGSYVideoPlayer) full;
        if (player.callBack != null) {
            player.callBack.onQuitFullscreen(player.url, player.title, player);
        }
        return true;
    }
}
