/*
 * Shows one music item's detail screen: a video player with slow and normal-speed sources, a list
 * of phrases and an editable remark, and hands the item back to the screen that opened it for
 * adding to a homework list. Launch extras give the music id and mode flags, and the detail is
 * fetched on a worker thread. Before the video and phrase list are filled, remarks stored in a
 * per-music SharedPreferences file replace the decoded server remarks. Tapping a phrase opens
 * PhraseActivity with the whole detail and remembers the playback position; that activity's result
 * replaces the held detail. The back key, the player's back button and the add button all leave
 * through back(), which first leaves landscape and otherwise sets the result and finishes.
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
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.create.LibraryMActivity;
import com.elmetec.teacher.activity.create.PreviewActivity;
import com.elmetec.teacher.adapter.MusicDetPhrAdapter;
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
import com.elmetec.teacher.widget.PopupWindowET;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindowET.OnPopupWindowETListener {
    private NetworkUtil networkUtil;
    private TaskBusiness taskBusiness;
    private MyToast toast;
    /**
     * Read from the "musicId" extra (0 when absent); it also names the preferences file used for
     * locally edited remarks.
     */
    private int musicId;
    private boolean inInventory;//是否已添加到作业清单
    private int musicCount;//作业清单歌曲数量
    private int isFromList;//是否从作业清单列表进入
    private boolean ispreview;
    private RelativeLayout rlSecondary;
    private LinearLayout llLoading;
    private LinearLayout llNone;
    private TextView tvNone;
    private ImageView ivNone;
    private TextView btnNone;
    private RelativeLayout rlPhrase;
    private TextView tvPhraseNone;
    private NoScrollListView lvPhrase;
    private MusicDetPhrAdapter phrAdapter;
    private TextView tvRemark;
    private PopupWindowET popupWindowET;
    private ImageView ivCover;
    private TextView tvAdd;
    private LandLayoutVideo videoPlayer;
    private OrientationUtils orientationUtils;
    private Transition transition;
    private boolean isTransition;

    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    public static final String TRANSITION = "TRANSITION";
    /**
     * Initially empty list given to the adapter; the loaded phrases are passed in later through
     * setPhrases in refreshPhrase.
     */
    private List<MusicDetail.DataBean.PhrasesBean> phrases = new ArrayList<>();
    /**
     * Null until the background load succeeds; it is also replaced by the copy returned from
     * PhraseActivity and is what back() returns to the caller.
     */
    private MusicDetail.DataBean musicDetail;
    private Music music;
    private MediaPlayerUtil mediaPlayerUtil;

    private int playtype;//0:慢速 1:常速
    private String videoPath;

    /**
     * Playback position saved when a phrase is opened; a non-zero value makes onResume seek there
     * instead of plain resuming.
     */
    private int currentPlayPos;

    private AudioManager audioManager;

    private int current;
    /**
     * Per-music store of edited remarks: key "mRemark" holds the music remark, and a key built
     * from a phrase id and a part type holds each part remark.
     */
    private SharedPreferences RemarkSP;
    /**
     * Decoded server remark, kept so an edited remark is written to RemarkSP only when it differs
     * from it.
     */
    private String oldRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.music_detail);
        // Order matters: intent data must be read first because initialWidget picks the button
        // text from inInventory and ispreview; initialInstance creates phrAdapter before
        // initialWidget attaches it; initialData needs all widgets.
        getIntentData();
        initialInstance();
        initialWidget();
        initialData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // currentPlayPos is non-zero only after returning from PhraseActivity, e.g. 5000 makes the
        // player seek to 5000 and start again, while 0 just resumes the paused video.
        if (currentPlayPos == 0) {
            videoPlayer.onVideoResume();
        } else {
            videoPlayer.setSeekOnStart(currentPlayPos);
            videoPlayer.startPlayLogic2();
        }
        // Cleared so a later resume, such as after the screen turns off, resumes normally instead
        // of seeking back.
        currentPlayPos = 0;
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
        // The callback is detached before the release so onQuitFullscreen no longer runs;
        // releaseAllVideos is static on GSYVideoPlayer and is not tied to this player instance.
        videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }
    @Override
    protected void getIntentData() {
        super.getIntentData();
        musicId = getIntent().getIntExtra("musicId", 0);
        inInventory = getIntent().getBooleanExtra("inInventory", false);
        ispreview = getIntent().getBooleanExtra("ispreview", false);
        musicCount = getIntent().getIntExtra("musicCount", 0);
        isFromList = getIntent().getIntExtra("isFromList", 0);
        // The file name is the id as decimal text, e.g. musicId 37 uses file "37"; back() can
        // clear the whole file.
        RemarkSP=getSharedPreferences(musicId+"",MODE_PRIVATE);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        taskBusiness = TaskBusinessImpl.getInstance(context);
        networkUtil = new NetworkUtil(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        phrAdapter = new MusicDetPhrAdapter(context, phrases);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        rlSecondary = (RelativeLayout) findViewById(R.id.rlSecondary);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        btnNone = (TextView) findViewById(R.id.btnNone);
        btnNone.setOnClickListener(this);
        rlPhrase = (RelativeLayout) findViewById(R.id.rlPhrase);
        tvPhraseNone = (TextView) findViewById(R.id.tvPhraseNone);
        lvPhrase = (NoScrollListView) findViewById(R.id.lvPhrase);
        lvPhrase.setAdapter(phrAdapter);
        lvPhrase.setOnItemClickListener(this);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        popupWindowET = new PopupWindowET(this);
        popupWindowET.setIcon(R.mipmap.text_g);
        popupWindowET.setTitle(getResources().getString(R.string.remark));
        popupWindowET.setHint(getResources().getString(R.string.hint_remark));
        // Remarks typed in the popup are limited to 148 characters.
        popupWindowET.setMaxLength(148);
        popupWindowET.setOnPopupWindowETListener(this);
        ivCover = (ImageView) findViewById(R.id.ivCover);
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        // In the list already: the button only returns, to the preview when ispreview is set and
        // to the track list otherwise; not in the list: it offers to add the item.
        if (inInventory) {
            if (ispreview)
                tvAdd.setText("返回作业预览");
            else
                tvAdd.setText("返回曲目列表");
        } else {
            tvAdd.setText("添加到作业清单");
        }
        toast = new MyToast(this);



        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoPlayer);

        // setLand sets the player height first, then resolveByClick performs the rotation into or
        // out of fullscreen.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLand();
                orientationUtils.resolveByClick();
            }
        });

        videoPlayer.setIsTouchWiget(true);
        // Leaving fullscreen rotates back to portrait and shows the player's back button again.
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
     * When getIsLand() returns 0 the player height becomes WRAP_CONTENT before the rotation; any
     * other value restores the fixed 230dp height that back() also uses for portrait.
     */
    private void setLand(){
        if(orientationUtils.getIsLand()==0) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            videoPlayer.setLayoutParams(linearParams);
        }else {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            linearParams.height = DensityUtils.dp2px(context,230);
            videoPlayer.setLayoutParams(linearParams);
        }
    }
    @Override
    protected void initialData() {
        super.initialData();
        // A type of 0 is handled as no connection: the retry view is shown at once and no request
        // is made.
        if (networkUtil.getType() == 0) {
            llLoading.setVisibility(View.GONE);
            llNone.setVisibility(View.VISIBLE);
            ivNone.setImageResource(R.mipmap.def_no_network);
            tvNone.setText(getResources().getString(R.string.none_wifi));
            btnNone.setText(getResources().getString(R.string.tryAgain));
            btnNone.setVisibility(View.VISIBLE);
            rlPhrase.setVisibility(View.GONE);
            tvAdd.setVisibility(View.GONE);
        } else {
            // The phrase area and add button stay hidden until a load succeeds, so oldRemark is
            // always set whenever tvAdd can be tapped.
            llLoading.setVisibility(View.VISIBLE);
            llNone.setVisibility(View.GONE);
            rlPhrase.setVisibility(View.GONE);
            tvAdd.setVisibility(View.GONE);
            // The detail is fetched off the UI thread; the result is written to the musicDetail
            // field and read only inside the runOnUiThread block.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        musicDetail = taskBusiness.getMusicDetail2(musicId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Running in finally means the loading view is always cleared, even when
                        // the request throws; musicDetail then keeps its earlier value, null on a
                        // first failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoading.setVisibility(View.GONE);
                                // a failed load offers to try again
                                if (musicDetail == null) {
                                    llNone.setVisibility(View.VISIBLE);
                                    ivNone.setImageResource(R.mipmap.def_no_network);
                                    tvNone.setText(getResources().getString(R.string.fail));
                                    btnNone.setText(getResources().getString(R.string.tryAgain));
                                    btnNone.setVisibility(View.VISIBLE);
                                    return;
                                }
                                rlPhrase.setVisibility(View.VISIBLE);
                                tvAdd.setVisibility(View.VISIBLE);
                                // For every part of every phrase, a non-empty stored remark wins
                                // over the decoded server remark, so local edits survive reloads.
                                for(int i=0;i<musicDetail.getPhrases().size();i++){
                                    for(int j=0;j<musicDetail.getPhrases().get(i).getParts().size();j++){
                                        String remark=new ValueUtil().decode(musicDetail.getPhrases().get(i).getParts().get(j).getRemark());
                                        // The lookup key joins the phrase id with the part type;
                                        // an absent key returns "" and falls back to the server
                                        // text.
                                        if (RemarkSP!=null&&RemarkSP.getString(musicDetail.getPhrases().get(i).getPhraseId()+musicDetail.getPhrases().get(i).getParts().get(j).getType(),"").length()!=0) {
                                            musicDetail.getPhrases().get(i).getParts().get(j).setRemark(RemarkSP.getString(musicDetail.getPhrases().get(i).getPhraseId()+musicDetail.getPhrases().get(i).getParts().get(j).getType(),""));
                                        }else {
                                            musicDetail.getPhrases().get(i).getParts().get(j).setRemark(remark);
                                        }
                                    }

                                }
                                // The music remark follows the same rule: a non-empty "mRemark"
                                // wins, otherwise the decoded server remark is shown and stored in
                                // the detail.
                                oldRemark=new ValueUtil().decode(musicDetail.getRemark());
                                if (RemarkSP!=null&&RemarkSP.getString("mRemark","").length()!=0) {
                                    tvRemark.setText(RemarkSP.getString("mRemark",""));
                                    musicDetail.setRemark(RemarkSP.getString("mRemark",""));
                                }else {
                                    tvRemark.setText(oldRemark);
                                    musicDetail.setRemark(oldRemark);
                                }

                                // Called only after the merge so the player title and the phrase
                                // adapter see the final remarks.
                                refreshVideo();
                                refreshPhrase();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNone:
                // Retry simply reruns the whole load, including the network check.
                initialData();
                break;
            case R.id.tvRemark:
                // The popup opens with the stored remark when one exists, otherwise with the
                // remark currently held in the detail.
                if (RemarkSP!=null&&RemarkSP.getString("mRemark","").length()!=0) {
                    popupWindowET.setContent(RemarkSP.getString("mRemark",""));
                }else {
                    popupWindowET.setContent(musicDetail.getRemark());
                }
                popupWindowET.show(this, v, ivCover);
                // Playback pauses while the remark is being edited.
                videoPlayer.onVideoPause();
                break;
            case R.id.tvAdd:
                if (inInventory) {
                    // The shown remark is persisted only when it differs from the server remark,
                    // then the item is returned with back(true).
                    if (!oldRemark.equals(tvRemark.getText().toString().trim())) {
                        RemarkSP.edit().putString("mRemark",tvRemark.getText().toString().trim()).commit();
                    }
                    back(true);
                } else {
                    // At most 10 songs may be in the list: with musicCount 10 only a toast appears
                    // and the screen stays; with 9 the item is returned.
                    if (musicCount >= 10) {
                        toast.showToast(getString(R.string.max_10));
                    } else {
                        if (!oldRemark.equals(tvRemark.getText().toString().trim())) {
                            RemarkSP.edit().putString("mRemark",tvRemark.getText().toString().trim()).commit();
                        }
                        back(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onDefinite(String content) {
        // Confirmed popup text updates both the label and the detail returned to the caller.
        tvRemark.setText(content);
        musicDetail.setRemark(content);
        // In preview mode the remark is always stored; otherwise it is stored only when it differs
        // from the server remark.
        if (ispreview) {
            RemarkSP.edit().putString("mRemark",tvRemark.getText().toString().trim()).commit();
        }
        if (!oldRemark.equals(tvRemark.getText().toString().trim())) {
            RemarkSP.edit().putString("mRemark",tvRemark.getText().toString().trim()).commit();
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvPhrase:
                // Saved so onResume can continue the video from the same point after
                // PhraseActivity closes.
                currentPlayPos=videoPlayer.getCurrentPositionWhenPlaying();
                Intent intent = new Intent(this, PhraseActivity.class);
                // The full detail goes to PhraseActivity; request code 1 is matched in
                // onActivityResult.
                intent.putExtra("mu", musicDetail);
                intent.putExtra("phraseIndex", position);
                intent.putExtra("inInventory", inInventory);
                intent.putExtra("isFromList", isFromList);
                intent.putExtra("ispreview", ispreview);
                startActivityForResult(intent, 1);
                break;
        }
    }
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and volume keys are consumed here; only other keys reach the default handling.
    boolean keyDown = true;

    switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back without the button means "leave without adding"; back() decides what result is
            // set.
            back(false);
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            // Volume keys always act on the music stream and show the system volume UI with a
            // feedback sound.
            audioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            audioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            break;

        default:
            keyDown = super.onKeyDown(keyCode, event);
            break;
    }
    return keyDown;
}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // The returned detail replaces the held one, so remark edits made on the
                        // phrase screen are carried back.
                        musicDetail = data.getParcelableExtra("music");
                        ispreview = data.getBooleanExtra("ispreview", false);
                        // addInv asks to add the item from the phrase screen; it follows the same
                        // 10-song cap as the add button.
                        boolean addInv = data.getBooleanExtra("addInv", false);
                        if (addInv) {//添加到作业清单
                            if (inInventory) {
                                back(true);
                            } else {
                                if (musicCount >= 10) {
                                    toast.showToast(getString(R.string.max_10));
                                } else {
                                    back(true);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void refreshVideo() {
        // Both URLs are normalised: null or the text "null" becomes "", so the length checks below
        // never see null.
        if (musicDetail.getVideoSlow() == null|| "null".equals(musicDetail.getVideoSlow())) {
            musicDetail.setVideoSlow("");
        }
        if (musicDetail.getVideoCommon() == null|| "null".equals(musicDetail.getVideoCommon())) {
            musicDetail.setVideoCommon("");
        }
        // Both speeds present: slow plays first and the switch shows the other speed's label; only
        // one present: that one plays and the switch is hidden.
        if (musicDetail.getVideoSlow().length() > 0 && musicDetail.getVideoCommon().length() > 0) {
            videoPlayer.setUp(musicDetail.getVideoSlow(), true, null, musicDetail.getMusicName());
            videoPlayer.getmChangeView().setText("常速");
            videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
            playtype=0;
        } else if (musicDetail.getVideoSlow().length() > 0 && musicDetail.getVideoCommon().length() == 0) {
            videoPlayer.setUp(musicDetail.getVideoSlow(), true, null, musicDetail.getMusicName());
            videoPlayer.getmChangeView().setVisibility(View.GONE);
        }else if (musicDetail.getVideoSlow().length() == 0 && musicDetail.getVideoCommon().length() > 0) {
            videoPlayer.setUp(musicDetail.getVideoCommon(), true, null, musicDetail.getMusicName());
            videoPlayer.getmChangeView().setVisibility(View.GONE);
        }else {
            videoPlayer.getmChangeView().setVisibility(View.GONE);
        }

        // Each tap toggles playtype between 0 and 1 and loads the other URL, e.g. from 0 it plays
        // the normal-speed video and labels the switch with the slow speed.
        videoPlayer.getmChangeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current source is released before setUp loads the other URL.
                videoPlayer.release();
                if(playtype==0){
                    videoPlayer.setUp(musicDetail.getVideoCommon(), true, null, musicDetail.getMusicName());
                    videoPlayer.getmChangeView().setText("慢速");
                    videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
                    playtype=1;
                }else {
                    videoPlayer.setUp(musicDetail.getVideoSlow(), true, null, musicDetail.getMusicName());
                    videoPlayer.getmChangeView().setText("常速");
                    videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
                    playtype=0;
                }
                initPlayerCover();
                videoPlayer.startPlayLogic2();
            }
        });
        // The cover and back button are rebuilt after each setUp, then playback starts.
        initPlayerCover();
        videoPlayer.startPlayLogic2();
        videoPlayer.startPlayLogic2();
    }
    private void initPlayerCover(){
        // A new cover ImageView is made on every call and shows a fixed drawable, not a per-music
        // image.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.video);

        videoPlayer.setThumbImageView(imageView);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(musicDetail.getMusicName());
        //设置返回按键功能
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // The player's back button leaves the screen like the back key, without adding.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(false);
            }
        });
    }

    private void refreshPhrase() {
        // An empty phrase list shows the "no phrases" text instead of the list.
        if (musicDetail.getPhrases().size() > 0) {
            lvPhrase.setVisibility(View.VISIBLE);
            phrAdapter.setPhrases(musicDetail.getPhrases());
            phrAdapter.notifyDataSetChanged();
        } else {
            tvPhraseNone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * btn is true when leaving to add or return the item, and false for back-key style exits.
     */
    private void back(boolean btn) {
        // In landscape, back only returns to portrait at the 230dp height; the activity stays
        // open.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            linearParams.height = DensityUtils.dp2px(context,230);
            videoPlayer.setLayoutParams(linearParams);
        } else {
            // setResult sends these extras to whichever activity started this one; the class in
            // the intent does not route the result.
            if (btn) {
                Intent intent = new Intent(this, LibraryMActivity.class);
                intent.putExtra("music", musicDetail);
                setResult(RESULT_OK, intent);
            }
            if(!btn&&inInventory){
                Intent intent = new Intent(this, LibraryMActivity.class);
                intent.putExtra("music", musicDetail);
                setResult(RESULT_OK, intent);
            }
            // Leaving without adding an item not yet in the list deletes every remark stored for
            // this music.
            if(!btn&&!inInventory){
                RemarkSP.edit().clear().commit();
            }
            // In preview mode this result replaces any result set above.
            if (ispreview) {
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("music", musicDetail);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        if (orientationUtils != null)
            orientationUtils.backToProtVideo();
        // Lets the player library close full-window playback when it is showing.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
    }

    private void initTransition() {
    }

    /**
     * 监听
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        // Returns true when a shared-element enter transition exists; playback then starts once it
        // ends and the listener removes itself so it runs only once.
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
