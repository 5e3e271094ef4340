/*
 * Shows a paged list of exercises for the stored teacher id, fetching each page of 10 on a
 * background thread and merging the pages into one list that the adapter displays. onCreate binds
 * the views, then builds the adapter and the NoneView helper. onResume calls onRefresh, which
 * resets page to 1. onLoadMore advances page. Both then call initialData, which checks the stored
 * token and the network type before starting a fetch; runThread ensures only one fetch runs at a
 * time. The UI-thread callback replaces, appends or rolls back the page counter depending on the
 * result. The empty, logged-out and offline states are drawn through NoneView, whose button either
 * opens LoginActivity or refreshes.
 */
package com.elmetec.teacher.activity.assess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.login.LoginActivity;
import com.elmetec.teacher.adapter.assess.LVExercisAdapter;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.business.AssessBusiness;
import com.elmetec.teacher.business.businessImpl.AssessBusinessImpl;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.widget.LoadMoreListView;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OverdueTaskActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnScrollListener {
	// ----------------------------------------Widget
	// start--------------------------------------//
	private SwipeRefreshLayout srRefresh;
	/**
	 * These views are handed to NoneView in initialInstance, which fills them for the logged-out,
	 * offline and empty states.
	 */
	private LinearLayout llNone;
	private ImageView ivLeft, ivNone;
	private TextView tvTitle, tvNone, btnNone;
	private LoadMoreListView lvExercises;
	private View footView;
	// ----------------------------------------Widget
	// end--------------------------------------//

	// ----------------------------------------Classes
	// start--------------------------------------//
	private NetworkUtil networkUtil;
	private LayoutInflater inflater;
	private LVExercisAdapter exercisAdapter;
	private AssessBusiness assessBusiness;
	private NoneView none;
	// ----------------------------------------Classes
	// end--------------------------------------//

	// ----------------------------------------parameter
	// start--------------------------------------//
	private int page = 1;// 页码
	/**
	 * Set on the UI thread before the worker starts and cleared only at the end of the UI-thread
	 * callback, so a refresh or load-more that arrives mid-fetch starts no second request.
	 */
	private boolean runThread;// 爬去数据的线程开关
	// ----------------------------------------parameter
	// end--------------------------------------//

	// ----------------------------------------collection
	// start--------------------------------------//
	private ArrayList<Exercise> exercises_page = new ArrayList<Exercise>();
	/**
	 * Rows accumulated across pages. The adapter is built on this same list object, so it is
	 * cleared and appended in place rather than replaced.
	 */
	private ArrayList<Exercise> exercises = new ArrayList<Exercise>();
	// ----------------------------------------collection
	// end--------------------------------------//

	// #########################################Life Cycle#########################################//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overdue_task);
		initialWidget();
		initialInstance();
	}

	@Override
	protected void initialWidget() {
		super.initialWidget();
		inflater = LayoutInflater.from(context);
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setImageResource(R.mipmap.back);
		ivLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("逾期未点评");
		srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
		srRefresh.setColorSchemeColors(getResources().getColor(R.color._86af49));
		srRefresh.setOnRefreshListener(this);
		// The spinner shows at once; the first fetch, started from onResume, turns it off when it
		// finishes.
		srRefresh.setRefreshing(true);
		llNone = (LinearLayout) findViewById(R.id.llNone);
		ivNone = (ImageView) findViewById(R.id.ivNone);
		tvNone = (TextView) findViewById(R.id.tvNone);
		btnNone = (TextView) findViewById(R.id.btnNone);

		lvExercises = (LoadMoreListView) findViewById(R.id.lvExercises);
		lvExercises.setOnScrollListener(this);
		lvExercises.setOnItemClickListener(this);
	}

	@Override
	protected void initialInstance() {
		super.initialInstance();
		// The adapter gets the live exercises list, so later addAll calls only need
		// notifyDataSetChanged to show.
		exercisAdapter = new LVExercisAdapter(context, exercises);
		assessBusiness = AssessBusinessImpl.getInstance(context);

		lvExercises.setAdapter(exercisAdapter);

		networkUtil = new NetworkUtil(context);
		none = new NoneView(context);
		none.setLlNone(llNone);
		none.setIvNone(ivNone);
		none.setTvNone(tvNone);
		none.setBtnNone(btnNone);
		none.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// Reloads from the first page on every resume, so returning from EvaluateActivity refreshes
		// the list.
		onRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	// #########################################Life Cycle#########################################//

	// ***********************************Data***********************************//
	@Override
	protected void initialData() {
		super.initialData();
		// A missing or empty token counts as logged out. No fetch is made, and NoneView shows the
		// login prompt with the login button label.
		String token = sharedPreferences.getString("token", "");
		if (null == token || token.length() == 0) {
			srRefresh.setRefreshing(false);
			none.setWidget(R.mipmap.def_welcome, getResources().getString(R.string.none_login), getResources()
					.getString(R.string.login));
		} else {
			if (page == 1)
				srRefresh.setRefreshing(true);
			// A network type of 0 takes the offline branch. Page is stepped back so the next
			// load-more asks for the same page again. For example, a load-more that raised page to
			// 3 drops it back to 2, and the next load-more requests 3 again.
			if (networkUtil.getType() == 0) {
				if (page > 1)
					page--;
				srRefresh.setRefreshing(false);
				none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources()
						.getString(R.string.tryAgain));
				lvExercises.setVisibility(View.GONE);
			} else {
				if (exercises.size() > 0)
					lvExercises.setVisibility(View.VISIBLE);
				else
					lvExercises.setVisibility(View.GONE);
				// If a fetch is already running, this call only adjusts visibility and returns
				// without queuing another request.
				if (!runThread) {
					lvExercises.setLoading(true);
					runThread = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Runs off the UI thread. The arguments 1, 1 select this screen's
								// category, page is the current counter, and 10 is the page size.
								// On an exception, exercises_page is null.
								exercises_page = assessBusiness.getExercises(
										sharedPreferences.getInt("teacher_id", 0), 1, 1, page, 10);
							} catch (Exception e) {
								e.printStackTrace();
								exercises_page = null;
							} finally {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// This runs on the UI thread whether the fetch succeeded
										// or threw, so the loading footer and spinner are always
										// cleared here.
										lvExercises.setLoading(false);
										srRefresh.setRefreshing(false);
										if (exercises_page == null) {
											// The fetch failed: say so and ask for this page again.
											if (page > 1)
												page--;
											Toast.makeText(context, R.string.network_0, Toast.LENGTH_SHORT).show();
										} else if (exercises_page.size() == 0) {
											//判断是否第一页
											if (page == 1) {
												none.setWidget(R.mipmap.def_no_review, getResources().getString(R.string.none_assess),
														null);
												lvExercises.setVisibility(View.GONE);
											} else {
												// A later page came back empty: undo the increment
												// from onLoadMore and hide the load-more footer,
												// since the end of the data was reached.
												page--;
												lvExercises.setMoreView(false);
											}
										} else {
											// Zero and nulls clear any empty or offline state left
											// from an earlier call.
											none.setWidget(0, null, null);
											lvExercises.setVisibility(View.VISIBLE);
											//判断第一页
											if (page == 1)
												exercises.clear();
											exercises.addAll(exercises_page);
											// A total that is a multiple of the page size 10 is
											// taken to mean more may follow. For example, 20 rows
											// keeps the load-more footer and 23 rows hides it. An
											// exact total of 20 costs one extra fetch that returns
											// empty.
											exercisAdapter.setExercises(exercises);
											exercisAdapter.notifyDataSetChanged();
											//判断数据是否读完
											if (exercises.size() % 10 == 0)
												lvExercises.setMoreView(true);
											else
												lvExercises.setMoreView(false);
										}
										// Cleared last, after the list is updated, so a new fetch
										// cannot start while this page is being merged.
										runThread = false;
									}
								});
							}
						}
					}).start();
				}
			}
		}
	}
	// ***********************************Data***********************************//

	// ===========================================Listening===========================================//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			finish();
			break;
		case R.id.btnNone:
			// The button's current text picks the action: the login label opens LoginActivity, and
			// any other label (the retry text) refreshes.
			if ("登录".equals(none.getBtnNone().getText().toString()))
				startActivity(new Intent(context, LoginActivity.class));
			else
				onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes the success path clear the list before adding, instead of
		// appending.
		page = 1;
		initialData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		switch (parent.getId()) {
		case R.id.lvExercises:
			// Positions past the data, such as a footer row, have no exercise and are ignored.
			if (position < exercises.size()) {
				intent = new Intent(context, EvaluateActivity.class);
				intent.putExtra("exercise", exercises.get(position));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(int status) {
	}

	@Override
	public void onLoadMore() {
		// The page is raised before fetching. The offline, failure and empty-page paths lower it
		// again, so a failed load-more leaves page unchanged.
		page++;
		initialData();
	}
	// ===========================================Listening===========================================//
}
