/*
 * Plays a practice video and lets the user pick error entries and a phrase of the piece, then
 * returns both to the caller. Intent extras supply the exercise, already selected errors and a
 * phrase. A background thread fetches the error list and music detail, and the UI thread then
 * fills both grids, picks the starting phrase and calls refreshVideo. refreshVideo loads the
 * chosen phrase's part into the player and rebuilds the rotation helper, and each tap on another
 * phrase releases the player and calls it again. The player's back button and the back key first
 * leave landscape fullscreen and finish the activity only from portrait.
 */
package com.elmetec.teacher.activity.assess;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.EvaluatePhraseAdapter;
import com.elmetec.teacher.adapter.EvaluateWrongAdapter;
import com.elmetec.teacher.bean.Assess;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.bean.Music;
import com.elmetec.teacher.bean.Part;
import com.elmetec.teacher.bean.Phrase;
import com.elmetec.teacher.bean.Wrong;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.TeacherBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.listener.OnTransitionListener;
import com.elmetec.teacher.listener.SampleListener;
import com.elmetec.teacher.util.AudioPlayerUtil;
import com.elmetec.teacher.util.OrientationUtils;
import com.elmetec.teacher.widget.LandLayoutVideo;
import com.elmetec.teacher.widget.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/** 关联错误 */
public class AssociateActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, AudioPlayerUtil.OnAudioPlayerListener {
	/**
	 * Transition name given to the player by initTransition for the shared-element entry.
	 */
	public static final String IMG_TRANSITION = "IMG_TRANSITION";
	public static final String TRANSITION = "TRANSITION";
	private RelativeLayout rlSecondary, rlSong;
	private NoScrollGridView gvWrong, gvPhrase;
	private EvaluateWrongAdapter evaluateWrongAdapter;
	private EvaluatePhraseAdapter phraseAdapter;

	private LandLayoutVideo videoPlayer;
	private OrientationUtils orientationUtils;
	private TextView tvSpeed;

	/**
	 * Replaced wholesale by the background load in initialData; the adapter gets the new list
	 * through setWrongs, since it was built around this first empty list.
	 */
	private ArrayList<Wrong> wrongs = new ArrayList<>();// 错误列表
	/**
	 * Seeded from the "wrongs" extra, toggled by taps on gvWrong and sent back as the activity
	 * result.
	 */
	private ArrayList<Wrong> wrongs_sel = new ArrayList<>();// 选择的错误
	/**
	 * Reassigned to the music's phrase list on the UI thread, so the adapter receives the new list
	 * through setPhrases rather than through the constructor's reference.
	 */
	private ArrayList<Phrase> phrases = new ArrayList<>();
	private Exercise exercise;
	private Phrase phrase;
	private TeacherBusiness teacherBusiness;
	private TaskBusiness taskBusiness;
	private int current;
	private AudioManager audioManager;

	private Transition transition;// 转场动画
	private String videoPath;
	private AudioPlayerUtil audioPlayerUtil;
	private boolean isTransition;
	/**
	 * Position in phrases of the phrase being played; stays 0 unless the passed-in phrase is
	 * matched by id or another phrase is tapped.
	 */
	private int phrIndex;// 段落的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.evaluate_wrong);
		getIntentData();
		initialInstance();
		initialWidget();
		// refreshVideo reads phrases, so without a known video path the lists are loaded first and
		// refreshVideo runs at the end of that load.
		if (videoPath == null || videoPath.length() == 0) {
			initialData();
		} else {
			refreshVideo();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟session统计
		// Player resume and pause follow the activity's own resume and pause.
		videoPlayer.onVideoResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟session统计
		videoPlayer.onVideoPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the callback drops the anonymous listener that refers to this activity, and the
		// rotation helper stops listening.
		videoPlayer.setStandardVideoAllCallBack(null);
		if (orientationUtils != null)
			orientationUtils.releaseListener();
	}

	/** 获取Intent数据 */
	@Override
	protected void getIntentData() {
		super.getIntentData();
		Bundle bundle = getIntent().getExtras();
		// The extras hold app Parcelable classes, so the bundle needs the app's class loader
		// before they can be unmarshalled.
		bundle.setClassLoader(Assess.class.getClassLoader());
		exercise = bundle.getParcelable("exercise");

		// A missing or empty list leaves wrongs_sel empty, so no error starts out selected.
		ArrayList<Wrong> temps = getIntent().getParcelableArrayListExtra("wrongs");
		if (temps != null && temps.size() > 0) {
			wrongs_sel.addAll(temps);
		}
		phrase = getIntent().getParcelableExtra("phrase");
	}

	@Override
	protected void initialInstance() {
		super.initialInstance();
		// Both adapters start with the empty field lists and are handed the loaded lists later in
		// initialData.
		evaluateWrongAdapter = new EvaluateWrongAdapter(context, wrongs);
		phraseAdapter = new EvaluatePhraseAdapter(context, phrases);
		teacherBusiness = TeacherBusinessImpl.getInstance(context);
		taskBusiness = TaskBusinessImpl.getInstance(context);
		// Used by onKeyDown to change the music stream volume.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioPlayerUtil = new AudioPlayerUtil(this);
		audioPlayerUtil.setOnAudioPlayerListener(this);
	}

	@Override
	protected void initialWidget() {
		super.initialWidget();
		rlSecondary = (RelativeLayout) findViewById(R.id.rlSecondary);
		gvWrong = (NoScrollGridView) findViewById(R.id.gvWrong);
		gvWrong.setAdapter(evaluateWrongAdapter);
		gvWrong.setOnItemClickListener(this);
		gvPhrase = (NoScrollGridView) findViewById(R.id.gvPhrase);
		gvPhrase.setAdapter(phraseAdapter);
		gvPhrase.setOnItemClickListener(this);
		rlSong = (RelativeLayout) findViewById(R.id.rlSong);
		tvSpeed = (TextView) findViewById(R.id.tvSp);
		videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
	}

	@Override
	protected void initialData() {
		super.initialData();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Failures are printed and swallowed; the finally block still updates the UI, and
				// exercise keeps its original music if getMusicDetail returned null or threw.
				try {
					wrongs = teacherBusiness.getWrongs();
					Music music = taskBusiness.getMusicDetail(exercise.getMusic());
					if (music != null) {
						exercise.setMusic(music);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Adapters and views are only touched on the UI thread, so the results are
					// posted there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// A null or empty error list leaves the grid as it was.
							if (wrongs != null && wrongs.size() > 0) {
								evaluateWrongAdapter.setWrongs(wrongs);
								evaluateWrongAdapter.setWrongs_sel(wrongs_sel);
								evaluateWrongAdapter.notifyDataSetChanged();
							}

							phrases = exercise.getMusic().getPhrases();
							if (phrases != null && phrases.size() > 0) {
								gvPhrase.setVisibility(View.VISIBLE);
								if (phrase != null) {
									// Matches by id and the first hit wins. For example, if the
									// passed phrase has the id of the third entry, phrIndex
									// becomes 2; with no match it keeps its current value.
									for (int i = 0; i < phrases.size(); i++) {
										if (phrases.get(i).getId() == phrase.getId()) {
											phrIndex = i;
											break;
										}
									}
								}
								phraseAdapter.setIndex(phrIndex);
								phraseAdapter.setPhrases(phrases);
								phraseAdapter.notifyDataSetChanged();
								refreshVideo();
							} else {
								// 添加段落
								Phrase phrase = new Phrase();
								// With no phrases, one phrase holding one part of type 3 is built,
								// so refreshVideo has an entry at index 0 to play.
								Part part = new Part();
								part.setType(3);
								String url = exercise.getMusic().getUrl_slow();
								// The literal string "null" counts as missing, like a real null;
								// then the common-speed URL is used and the label shows the
								// fast-speed text.
								if (url == null || "null".equals(url)) {
									url = "";
								}
								if (url.length() == 0) {
									url = exercise.getMusic().getUrl_common();
									tvSpeed.setText("(" + getResources().getString(R.string.fast) + ")");
								}
								part.setUrl(url);
								phrase.getParts().add(part);
								// This adds to the music's own list, which phrases refers to.
								exercise.getMusic().getPhrases().add(phrase);
								rlSong.setVisibility(View.VISIBLE);
								refreshVideo();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Reads phrases.get(phrIndex), so phrases must be non-empty and phrIndex in range before this
	 * runs; it also reads the music title from exercise.
	 */
	private void refreshVideo() {
		// 取部件
		ArrayList<Part> parts = phrases.get(phrIndex).getParts();
		// A phrase with three parts plays the third part's URL and any other count plays the
		// first. For example, parts [a, b, c] play c, and parts [a] play a.
		if (parts.size() == 3) {
			videoPath = parts.get(2).getUrl();
		} else {
			videoPath = parts.get(0).getUrl();
		}
		// 设置播放源
		videoPlayer.setUp(videoPath, true, null, exercise.getMusic().getTitle());

		// 设置默认图片
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.mipmap.video);
		videoPlayer.setThumbImageView(imageView);
		videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);// 设置显示Title
		videoPlayer.getTitleTextView().setText(exercise.getMusic().getTitle());
		videoPlayer.setNeedShowWifiTip(true);// 设置是否进行非wifi提示
		videoPlayer.setLockLand(false);// 是否需要锁屏横屏
		videoPlayer.setShowFullAnimation(false);// 全屏动画
		videoPlayer.setNeedLockFull(false);// 是否需要自动锁定屏幕，如果设置了true，点击全屏后，就无法旋转屏幕，只能显示该方向的全屏
		// A new OrientationUtils is created each time the video is refreshed, such as on a phrase
		// switch; the previous one stops listening first.
		if (orientationUtils != null)
			orientationUtils.releaseListener();
		orientationUtils = new OrientationUtils(this, videoPlayer);// 初始化不打开外部的旋转
		// The fullscreen button rotates the screen through the current helper, then opens the
		// player in window fullscreen with the action bar and status bar hidden.
		videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接横屏
				orientationUtils.resolveByClick();
				// 第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
				videoPlayer.startWindowFullscreen(AssociateActivity.this, true, true);
			}
		});
		videoPlayer.setIsTouchWiget(true);// 是否可以滑动调整
		orientationUtils.setEnable(true);// 外部辅助的旋转，帮助全屏
		videoPlayer.getBackButton().setVisibility(View.VISIBLE);
		videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// Leaving fullscreen sends the rotation helper back to portrait and shows the back button
		// again.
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
		videoPlayer.startPlayLogic2();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns the selected errors and, when phrases exist, the phrase at phrIndex, with
		// RESULT_OK.
		case R.id.tvDefinite:
			Intent intent = new Intent();
			intent.putExtra("wrongs", wrongs_sel);
			if (phrases != null && phrases.size() > 0) {
				intent.putExtra("phrase", phrases.get(phrIndex));
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.gvWrong:
			// Toggles the tapped error by id: the positions of selected entries with the same id
			// are collected, and if there are none the error is appended, otherwise the entries at
			// those positions are removed. For example, tapping an unselected error with id 5 adds
			// it, and tapping it again removes it.
			final ArrayList<Integer> indexs = new ArrayList<>();
			boolean isAdd = false;
			Wrong wrong = wrongs.get(position);
			for (int i = 0; i < wrongs_sel.size(); i++) {
				if (wrong.getId() == wrongs_sel.get(i).getId()) {
					isAdd = true;
					indexs.add(i);
				}
			}
			if (!isAdd) {
				wrongs_sel.add(wrong);
			}
			for (int i = 0; i < indexs.size(); i++) {
				int index = indexs.get(i);
				wrongs_sel.remove(index);
			}
			evaluateWrongAdapter.setWrongs_sel(wrongs_sel);
			evaluateWrongAdapter.notifyDataSetChanged();
			break;
		case R.id.gvPhrase:
			// 刷新选项
			if (phrIndex != position) {
				// Tapping the phrase already playing does nothing; otherwise the old player is
				// released before refreshVideo sets up the new source, and the adapter moves its
				// tick.
				phrIndex = position;
				// 刷新视频
				videoPlayer.release();
				refreshVideo();
				// 刷新勾
				phraseAdapter.setIndex(phrIndex);
				phraseAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the music stream with a sound and the volume panel and are consumed;
		// the back key goes through back(); any other key gets the default handling.
		boolean isTrue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI); // 调高音量
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			isTrue = super.onKeyDown(keyCode, event);
			break;
		}
		return isTrue;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAudioCompletion() {
		audioPlayerUtil.release();
	}

	private void back() {
		// 先返回正常状态
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the screen is forced back to portrait and the player leaves window
			// fullscreen; the activity finishes only when already in portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (orientationUtils != null) {
				orientationUtils.backToProtVideo();
			}
			if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
			}
		} else {
			finish();
		}
	}

	private void initTransition() {
		// The transition path needs isTransition and API 21 or higher; otherwise playback starts
		// at once.
		if (isTransition && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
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
		// Returns false when the window has no shared-element enter transition. Otherwise playback
		// waits for the transition to end, and the listener removes itself so playback starts only
		// once.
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
