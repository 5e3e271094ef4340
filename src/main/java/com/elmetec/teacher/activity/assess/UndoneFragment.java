/*
 * Fragment that lists exercises still waiting for review. It fetches them page by page for the
 * stored teacher id with category arguments 1, 2, and shows a count taken from the first returned
 * item. onActivityCreated binds the views and registers a local receiver for
 * "refresh_assess_flag". initialInstance registers a second receiver on the activity, and
 * onDestroy unregisters both. initialData is the single loading path, reached from onResume,
 * onRefresh, onLoadMore and the two receivers; runThread allows only one fetch at a time. An item
 * opens EvaluateActivity for a result, and RESULT_OK removes that row locally without reloading. A
 * footer with links to CompletedActivity and OverdueTaskActivity is attached once no more pages
 * are expected.
 */
package com.elmetec.teacher.activity.assess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseFragment;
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

@SuppressLint("ValidFragment")
public class UndoneFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnScrollListener {
	// ----------------------------------------widget
	// start--------------------------------------//
	private SwipeRefreshLayout srRefresh;
	/**
	 * Banner row shown only when the stored "isshowassesstitle" flag is false; hidden when the
	 * flag is absent or true.
	 */
	private RelativeLayout assessTitleRl;
	private LoadMoreListView lvExercises;
	private LinearLayout llNone;
	/**
	 * Link row inside the layout, shown when the list is empty, in place of the list footer.
	 */
	private LinearLayout llMaturity3;
	private ImageView ivNone;
	private TextView tvNone;
	private TextView btnNone;
	/**
	 * Footer inflated in initialWidget, holding the llMaturity and llMaturity4 links. It is
	 * attached to the list after the last page, or with the empty first page.
	 */
	private View footView;
	private RelativeLayout rlSize;
	private RelativeLayout shadow;
	/**
	 * Shows the count from the first fetched item, or the local row count after a review result.
	 */
	private TextView tvSize;
	private TextView tvTitle;
	// ----------------------------------------widget
	// end----------------------------------------//

	// ----------------------------------------classes
	// start---------------------------------------//
	private LayoutInflater inflater;
	private LVExercisAdapter exercisAdapter;
	private AssessBusiness assessBusiness;
	private NoneView none;
	private NetworkUtil networkUtil;
	private View view;
	private MyReceiver myReceiver;
	// ----------------------------------------classes
	// end-----------------------------------------//

	// ----------------------------------------collection
	// start--------------------------------------//
	private ArrayList<Exercise> exercises_page = new ArrayList<Exercise>();
	private ArrayList<Exercise> exercises = new ArrayList<Exercise>();
	// ----------------------------------------collection
	// end----------------------------------------//

	private int page = 1;// 页码
	private boolean runThread;// 爬去数据的线程开关
	private RefreshAssessReceiver refreshAssessReceiver;
	/**
	 * Together with isVisible, this gates the reload in onResume. It is cleared before opening
	 * EvaluateActivity or CompletedActivity and set before opening OverdueTaskActivity, so only
	 * returning from the last of these reloads.
	 */
	private boolean isrefresh=true;
	/**
	 * Row passed to EvaluateActivity; onActivityResult removes this position.
	 */
	private int index;

	/**
	 * Badge from the host screen, hidden on each refresh. It stays null when the no-argument
	 * constructor is used.
	 */
	private ImageView ivWarnAssess;
	
	public UndoneFragment() {

	}

	public UndoneFragment(ImageView ivWarnAssess) {
		this.ivWarnAssess = ivWarnAssess;
	}

	// *******************************lifecycle*******************************//
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is set here because onActivityCreated and initialWidget use it for the inflater
		// and the receivers.
		context = getActivity();
		view = inflater.inflate(R.layout.assess_exercis, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialWidget();
		initialInstance();
		refreshAssessReceiver = new RefreshAssessReceiver();
		// Any local broadcast with this action resets to page 1 and reloads, through
		// RefreshAssessReceiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				refreshAssessReceiver, new IntentFilter("refresh_assess_flag"));
	}

	@Override
	protected void initialWidget() {
		super.initialWidget();
		inflater = LayoutInflater.from(context);
		rlSize = (RelativeLayout) view.findViewById(R.id.rlSize);
		shadow=(RelativeLayout) view.findViewById(R.id.shadow);
		tvSize = (TextView) view.findViewById(R.id.tvSize);
		tvTitle=(TextView) view.findViewById(R.id.titleSize);
		tvTitle.setText("待点评作业");
		// Inflated without a parent. Its two links get this fragment as click listener, like the
		// llMaturity1/2 rows in the main layout.
		footView = inflater.inflate(R.layout.task_undone_foot, null, false);
		footView.findViewById(R.id.llMaturity).setOnClickListener(this);
		footView.findViewById(R.id.llMaturity4).setOnClickListener(this);
		llMaturity3= (LinearLayout) view.findViewById(R.id.llMaturity3);
		view.findViewById(R.id.llMaturity1).setOnClickListener(this);
		view.findViewById(R.id.llMaturity2).setOnClickListener(this);
		assessTitleRl = (RelativeLayout) view
				.findViewById(R.id.assessTitleRl);
		srRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srRefresh);
		srRefresh.setColorSchemeColors(getResources().getColor(R.color._86af49));
		srRefresh.setOnRefreshListener(this);
		srRefresh.setRefreshing(true);
		llNone = (LinearLayout) view.findViewById(R.id.llNone);
		ivNone = (ImageView) view.findViewById(R.id.ivNone);
		tvNone = (TextView) view.findViewById(R.id.tvNone);
		btnNone = (TextView) view.findViewById(R.id.btnNone);

		lvExercises = (LoadMoreListView) view.findViewById(R.id.lvExercises);
		lvExercises.setOnScrollListener(this);
		lvExercises.setOnItemClickListener(this);
		view.findViewById(R.id.assessCloseIv).setOnClickListener(this);
	}

	@Override
	protected void initialInstance() {
		super.initialInstance();
		assessBusiness = AssessBusinessImpl.getInstance(context);
		exercisAdapter = new LVExercisAdapter(context, exercises);
		lvExercises.setAdapter(exercisAdapter);
		networkUtil = new NetworkUtil(context);

		none = new NoneView(context);
		none.setLlNone(llNone);
		none.setIvNone(ivNone);
		none.setTvNone(tvNone);
		none.setBtnNone(btnNone);
		none.setOnClickListener(this);

		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("assessFragment");
		filter.addAction("com.elmetec.teacher.reciver.warn_appraisal");
		// Registered on the activity. onDestroy unregisters through context, which onCreateView
		// set to that same activity.
		getActivity().registerReceiver(myReceiver, filter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(myReceiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				refreshAssessReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// The reload runs only when isrefresh is true, so returning from EvaluateActivity keeps
		// the locally edited list instead of fetching it again.
		if (!isVisible&&isrefresh) {
			initialData();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			String token = sharedPreferences.getString("token", "");
			if (null == token || token.length() == 0) {
				srRefresh.setRefreshing(false);
				none.setWidget(R.mipmap.def_welcome, getResources()
						.getString(R.string.none_login), getResources()
						.getString(R.string.login));
				lvExercises.setVisibility(View.GONE);
				rlSize.setVisibility(View.GONE);
				assessTitleRl.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);
				llMaturity3.setVisibility(View.GONE);
			} else {
				if (exercises.size() > 0){
					lvExercises.setVisibility(View.VISIBLE);
					llMaturity3.setVisibility(View.GONE);}
				else{
					lvExercises.setVisibility(View.GONE);
					llMaturity3.setVisibility(View.VISIBLE);}
				rlSize.setVisibility(View.VISIBLE);
				// The preference defaults to true, so the banner stays hidden until the flag is
				// stored as false.
				if (!sharedPreferences.getBoolean("isshowassesstitle", true)) {
					assessTitleRl.setVisibility(View.VISIBLE);
				} else {
					assessTitleRl.setVisibility(View.GONE);
				}
				shadow.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);

	}

	// *******************************lifecycle*******************************//

	@Override
	protected void delayLoad() {

	}

	// *******************************data*******************************//
	@Override
	protected void initialData() {
		super.initialData();
		String token = sharedPreferences.getString("token", "");
		// Logged out: hide the list, count, banner, shadow and links, and show the login prompt
		// instead.
		if (null == token || token.length() == 0) {
			srRefresh.setRefreshing(false);
			none.setWidget(R.mipmap.def_welcome, getResources().getString(
					R.string.none_login), getResources().getString(
					R.string.login));
			lvExercises.setVisibility(View.GONE);
			rlSize.setVisibility(View.GONE);
			assessTitleRl.setVisibility(View.GONE);
			shadow.setVisibility(View.GONE);
			llMaturity3.setVisibility(View.GONE);
		} else {
			rlSize.setVisibility(View.VISIBLE);
			if (!sharedPreferences.getBoolean("isshowassesstitle", true))
				assessTitleRl.setVisibility(View.VISIBLE);
			else
				assessTitleRl.setVisibility(View.GONE);
			shadow.setVisibility(View.VISIBLE);
			if (page == 1)
				srRefresh.setRefreshing(true);
			// Offline: step the page back so the next load-more retries it. The offline NoneView
			// state appears only if nothing is loaded yet, but the list is hidden in either case.
			if (networkUtil.getType() == 0) {
				if (page > 1)
					page--;
				srRefresh.setRefreshing(false);
				if (exercises.size() == 0)
					none.setWidget(R.mipmap.def_no_network, getResources()
							.getString(R.string.none_wifi), getResources()
							.getString(R.string.tryAgain));
				lvExercises.setVisibility(View.GONE);
				llMaturity3.setVisibility(View.GONE);
			} else {
				if (exercises.size() > 0){
					lvExercises.setVisibility(View.VISIBLE);
					llMaturity3.setVisibility(View.GONE);
				}else{
					lvExercises.setVisibility(View.GONE);
					llMaturity3.setVisibility(View.VISIBLE);
				}
				if (!runThread) {
					lvExercises.setLoading(true);
					runThread = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The arguments 1, 2 select this screen's category, and 10 is the
								// page size. An exception decrements page, shows a toast and ends
								// the refresh. The finally block always clears the loading flag.
								exercises_page = assessBusiness.getExercises(
										sharedPreferences.getInt("teacher_id",
												0), 1, 2, page, 10);
								// Unlike the failure path, this posts through getActivity() rather
								// than the stored context.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										srRefresh.setRefreshing(false);
										// The footer is added first, so the empty-page case shows
										// the links. The non-empty path removes it and re-adds it
										// only when the list is complete. Removing it first keeps a
										// reload from adding it twice.
										lvExercises.removeFooterView(footView);
										lvExercises.addFooterView(footView);
										if (exercises_page.size() == 0) {
											// 判断第一页
											if (page == 1) {
												// An empty first page shows 0 in the count and the
												// empty state with the link row.
												exercises = exercises_page;
												tvSize.setText("0");
												none.setWidget(
														R.mipmap.def_no_task,
														getResources()
																.getString(
																		R.string.none_task),
														null);
												lvExercises
														.setVisibility(View.GONE);
												llMaturity3.setVisibility(View.VISIBLE);
											} else {
												page--;
												lvExercises.setMoreView(false);
											}
										} else {
											// The count is the getSize value of the first fetched
											// item, not the number of rows loaded, so it can
											// exceed the list length.
											tvSize.setText(exercises_page.get(0).getSize()+"");
											none.setWidget(0, null, null);
											lvExercises
													.setVisibility(View.VISIBLE);
											llMaturity3.setVisibility(View.GONE);
											// 判断第一页
											if (page == 1)
												exercises.clear();
											exercises.addAll(exercises_page);
											exercisAdapter
													.setExercises(exercises);
											// Footer placement after a merge. For example, 20 rows
											// keeps load-more and drops the footer, while 17 rows
											// ends loading and re-adds the footer.
											lvExercises
													.removeFooterView(footView);
											// 判断数据是否读完
											if (exercises.size() % 10 == 0)
												lvExercises.setMoreView(true);
											else {
												lvExercises.setMoreView(false);
												lvExercises
														.addFooterView(footView);
											}
											exercisAdapter
													.notifyDataSetChanged();
										}
										runThread = false;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								// Roll back the page raised by onLoadMore, so a retry asks for the
								// same page.
								page--;
								((Activity)context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										srRefresh.setRefreshing(false);
										runThread = false;
										Toast.makeText(context, R.string.network_0, Toast.LENGTH_SHORT).show();
									}
								}) ;
							} finally {
								((Activity)context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										lvExercises.setLoading(false);
									}
								});
								
							}
						}
					}).start();
				}
			}
		}
	}

	// *******************************data*******************************//

	// *******************************listening*******************************//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNone:
			// The login label opens LoginActivity; any other label, the retry text, reloads from
			// page 1.
			if ("登录".equals(none.getBtnNone().getText().toString())) {
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				onRefresh();
			}
			break;

		case R.id.assessCloseIv:
			sharedPreferences.edit().putBoolean("isshowassesstitle", false);
			assessTitleRl.setVisibility(View.GONE);
			break;
		// Opening completed work clears isrefresh, so coming back does not reload.
		case R.id.llMaturity:
		case R.id.llMaturity2:
			isrefresh=false;
			startActivity(new Intent(context, CompletedActivity.class));
			break;
		case R.id.llMaturity1:
		case R.id.llMaturity4:
			// Opening the overdue list sets isrefresh, so onResume reloads this list on return.
			isrefresh=true;
			startActivity(new Intent(context, OverdueTaskActivity.class));
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// 消除消息推送图标
		if (ivWarnAssess != null)
			ivWarnAssess.setVisibility(View.GONE);

		// Page 1 makes the success path clear the list before adding the fetched rows.
		page = 1;
		initialData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		switch (parent.getId()) {
		case R.id.lvExercises:
			// the footer row has no exercise behind it
			if (position < exercises.size()) {
				isrefresh=false;
				// Saved so onActivityResult can drop the reviewed row without a reload.
				index=position;
				intent = new Intent(context, EvaluateActivity.class);
				intent.putExtra("exercise", exercises.get(position));
				// Request code 1 is the only case onActivityResult handles.
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				// The row is dropped locally and the count is set to the remaining row count. For
				// example, removing the only row leaves 0, which shows the empty state and the
				// link row.
				exercises.remove(index);
				exercisAdapter.notifyDataSetChanged();
				if(exercises.size()<=0)
				{
					none.setWidget(R.mipmap.def_no_task, getResources().getString(R.string.none_task), null);
					lvExercises.setVisibility(View.GONE);
					llMaturity3.setVisibility(View.VISIBLE);
				}
				tvSize.setText(exercises.size()+"");
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void onScroll(int status) {
	}

	@Override
	public void onLoadMore() {
		// Raised before fetching; the failure, offline and empty-page paths lower it again.
		page++;
		initialData();
	}

	// *******************************listening*******************************//
	private class MyReceiver extends BroadcastReceiver {
		/**
		 * Both actions are delivered here, but only the warn_appraisal action reloads from page 1;
		 * "assessFragment" broadcasts do nothing.
		 */
		public void onReceive(Context context, Intent intent) {
			if ("com.elmetec.teacher.reciver.warn_appraisal".equals(intent
					.getAction())) {
				page = 1;
				initialData();
			}
		};
	}

	public class RefreshAssessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every local "refresh_assess_flag" broadcast resets to page 1 and reloads, whatever
			// extras it carries.
			page = 1;
			initialData();

		}
	}
}
