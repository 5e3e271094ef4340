/*
 * Shows a teacher's task list with one row per student per task, loads it page by page and
 * switches between the list and placeholder views. onActivityCreated runs initialWidget,
 * initialInstance and initialData in that order, because the data step uses the views and helpers
 * that the first two create. identity() checks the stored token and user name, then getData()
 * checks the network and starts a DataTask. That task first asks whether students are bound and
 * only then fetches tasks; its onPostExecute sets the visible views and fills the shared lists.
 * The page counter, tasks, stList and hasStudent are shared by swipe refresh, load-more,
 * broadcasts and activity results, all of which run on the UI thread.
 */
package com.elmetec.teacher.activity.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseFragment;
import com.elmetec.teacher.activity.create.LibrarySActivity;
import com.elmetec.teacher.activity.login.LoginActivity;
import com.elmetec.teacher.adapter.task.TaskAdapter;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.bean.StudentWithTask;
import com.elmetec.teacher.bean.Task;
import com.elmetec.teacher.business.StudentBusiness;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.StudentBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ShareUtil;
import com.elmetec.teacher.widget.LoadMoreListView;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Map;

public class NotMaturityFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnScrollListener {

	/**
	 * Toast text used by the create button when the last result reported no bound student.
	 */
	private static final String NOSTUDENT = "还未绑定学生";
	private View view;
	private View headView;
	/**
	 * Footer that links to the matured list; it is attached to lvTask only once every row has been
	 * loaded.
	 */
	private View footView;
	private LayoutInflater inflater;
	private NoneView none;
	private SwipeRefreshLayout srRefresh;
	private LoadMoreListView lvTask;

	private RelativeLayout rlSize;
	private TextView tvSize;
	private ImageView ivCreate;
	private ImageView plus;
	private RelativeLayout shadow;

	private LinearLayout llMaturity2;

	private LinearLayout llMaturity;

	private StudentBusiness studentBusiness;// 绑定学生
	private TaskBusiness taskBusiness;// 任务

	private DataTask dataTask;// 获取任务
	/**
	 * Tasks received across all loaded pages; the first one's getTotalTask() drives the counter
	 * and the load-more decision.
	 */
	private ArrayList<Task> tasks = new ArrayList<Task>();
	/**
	 * Flattened rows, shared by reference with the adapter, so additions show after
	 * notifyDataSetChanged; cleared only when a first-page result arrives.
	 */
	private ArrayList<StudentWithTask> stList = new ArrayList<StudentWithTask>();
	/**
	 * 1-based page; onLoadMore raises it before fetching, and failures lower it again so the next
	 * scroll retries the same page.
	 */
	private int page = 1;

	private TaskAdapter adapter;

	MyReceiver myReceiver;
	private NetworkUtil networkUtil;
	private MyToast toast;

	private ShareUtil shareUtil;
	private ClientUtil clientUtil;
	/**
	 * -1 until a result arrives, then 0 for no bound student or 1 for bound; ivCreate opens the
	 * library only on 1, shows a toast on 0 and does nothing on -1.
	 */
	private int hasStudent = -1;// 是否绑定学生

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is set here because initialWidget and initialInstance, called later from
		// onActivityCreated, both read it.
		this.context = getActivity();
		this.view = inflater.inflate(R.layout.task_notmaturity, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initialWidget();
		this.initialInstance();
		this.initialData();

		// Registered on the activity and unregistered in onDestroy through context, which holds
		// that same activity.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elmetec.teacher.reciver.warn_appraisal");
		filter.addAction("com.elmetec.teacher.reciver.newstuds");
		getActivity().registerReceiver(myReceiver, filter);
	}

	@Override
	protected void delayLoad() {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// When the fragment becomes visible, only a logged-out state is acted on, with the same
		// login placeholder as identity(); a logged-in user's list is not reloaded here.
		if (!hidden) {
			// 是否获取了身份
			String token = sharedPreferences.getString("token", "");
			String name = sharedPreferences.getString("user_name", "");
			if (token.length() == 0 || name.length() == 0) {
				srRefresh.setRefreshing(false);
				rlSize.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);
				lvTask.setVisibility(View.GONE);
				ivCreate.setVisibility(View.GONE);
				none.setWidget(R.mipmap.def_welcome,
						getResources().getString(R.string.none_login),
						getResources().getString(R.string.login));
				llMaturity2.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initialWidget() {
		super.initialWidget();
		inflater = LayoutInflater.from(context);

		rlSize = (RelativeLayout) view.findViewById(R.id.rlSize);
		tvSize = (TextView) view.findViewById(R.id.tvSize);
		shadow = (RelativeLayout) view.findViewById(R.id.shadow);

		// Inflated with no parent, so the footer stays detached until addFooterView.
		footView = inflater.inflate(R.layout.task_notmaturity_foot, null,
				false);
		llMaturity=(LinearLayout)footView.findViewById(R.id.llMaturity);
		llMaturity.setOnClickListener(this);
		
		llMaturity2 = (LinearLayout) view.findViewById(R.id.llMaturity2);
		llMaturity2.setOnClickListener(this);

		srRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srRefresh);

		srRefresh.setColorSchemeColors(ContextCompat.getColor(context,
				R.color._86af49));

		srRefresh.setOnRefreshListener(this);

		lvTask = (LoadMoreListView) view.findViewById(R.id.lvTask);
		lvTask.setOnScrollListener(this);
		lvTask.setOnItemClickListener(this);

		// Placeholder widget; its button is handled by the btnNone case in onClick, which reads
		// the button label.
		none = new NoneView(context);
		none.setOnClickListener(this);

		ivCreate = (ImageView) view.findViewById(R.id.ivCreate);
		ivCreate.setOnClickListener(this);

		plus = (ImageView) view.findViewById(R.id.plus);

		toast = new MyToast(context);
	}

	@Override
	protected void initialInstance() {
		// The adapter gets the stList reference itself, so later adds and clears on that list are
		// what it displays.
		adapter = new TaskAdapter(context, stList);
		super.initialInstance();
		lvTask.setAdapter(adapter);

		studentBusiness = StudentBusinessImpl.getInstance(context);
		taskBusiness = TaskBusinessImpl.getInstance(context);
		networkUtil = new NetworkUtil(context);
		shareUtil = new ShareUtil(context);
		clientUtil = new ClientUtil(context);
	}

	@Override
	protected void initialData() {
		super.initialData();

		// 是否获取了身份
		identity();
	}

	/**
	 * With a token and user name present, this hides the list and create button until the result
	 * decides what to show, then reloads from page 1.
	 */
	private void identity() {
		// 是否获取了身份
		String token = sharedPreferences.getString("token", "");
		String name = sharedPreferences.getString("user_name", "");
		if (token.length() != 0 && name.length() != 0) {
			rlSize.setVisibility(View.VISIBLE);
			shadow.setVisibility(View.VISIBLE);
			lvTask.setVisibility(View.GONE);
			ivCreate.setVisibility(View.GONE);
			// A zero icon and null texts clear the placeholder.
			none.setWidget(0, null, null);

			page = 1;
			getData();
		} else {
			srRefresh.setRefreshing(false);
			rlSize.setVisibility(View.GONE);
			shadow.setVisibility(View.GONE);
			lvTask.setVisibility(View.GONE);
			ivCreate.setVisibility(View.GONE);
			none.setWidget(R.mipmap.def_welcome,
					getResources().getString(R.string.none_login),
					getResources().getString(R.string.login));
			llMaturity2.setVisibility(View.GONE);
		}
	}

	private void getData() {
		// A type of 0 is treated as no connection.
		if (networkUtil.getType() == 0) {
			toast.showToast(getResources().getString(R.string.network_0));

			// On the first page with no network, the "no network" placeholder replaces the list
			// only when nothing is cached; cached rows stay on screen.
			if (page == 1) {
				srRefresh.setRefreshing(false);

				if (stList.size() == 0) {
					none.setWidget(R.mipmap.def_no_network,
							getResources().getString(R.string.none_wifi),
							getResources().getString(R.string.tryAgain));
					tvSize.setText("0");
				}
				lvTask.setVisibility(stList.size() == 0 ? View.GONE : View.VISIBLE);
			} else {
				// Undoes onLoadMore's increment: page 3 requested offline drops back to 2, so the
				// next scroll asks for 3 again.
				page--;
				lvTask.setMoreView(true);
				none.setWidget(0, null, null);
			}
		} else {
			// 启动异步
			// A swipe or broadcast arriving mid-load cancels the running DataTask, so the rows
			// always come from the page last asked for; load-more waits while one is loading.
			if (dataTask != null
					&& dataTask.getStatus() != AsyncTask.Status.FINISHED) {
				dataTask.cancel(true);
			}
			// The loading flag set here is cleared in onPostExecute; a cancelled task skips
			// onPostExecute, so the replacement task clears it instead.
			lvTask.setLoading(true);
			dataTask = new DataTask();
			dataTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		context.unregisterReceiver(myReceiver);

		// Only a RUNNING task is cancelled; a task still PENDING is left as is.
		if (dataTask != null)
			if (dataTask.getStatus() == AsyncTask.Status.RUNNING) {
				dataTask.cancel(true);
				dataTask = null;
			}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llMaturity:
		case R.id.llMaturity2:
			startActivity(new Intent(context, MaturityActivity.class));
			
			break;
		case R.id.btnNone:
			// The action is chosen by substring match on the label that setWidget last gave the
			// button: 登录 opens login with request 1, 邀请 shares the invite, and any other label
			// refreshes.
			String str = none.getBtnNone().getText().toString();
			if (str.contains("登录")) {
				startActivityForResult(new Intent(context, LoginActivity.class),
						1);
			} else if (str.contains("邀请")) {
				share();
			} else {
				onRefresh();
			}

			break;
		case R.id.ivCreate:
			// 是否有网络连接
			if (networkUtil.getType() == 0) {
				toast.showToast(getResources().getString(R.string.network_0));
			} else {
				// The plus icon spins only when students are bound.
				if (hasStudent == 1) {
					AnimationSet animationSet = new AnimationSet(false);
					RotateAnimation rotateAnimation = new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animationSet.addAnimation(rotateAnimation);
					animationSet.setDuration(400);
					// A full 0 to 360 turn with fill-after leaves the icon at its start angle.
					animationSet.setFillAfter(true);
					plus.startAnimation(animationSet);

					// Request code 2 makes onActivityResult reload from page 1 when the library
					// returns OK.
					startActivityForResult(new Intent(context,
							LibrarySActivity.class), 2);
				} else if(hasStudent != -1){//还未绑定学生
					toast.showToast(NOSTUDENT);
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on: request 1 (login) re-runs the identity check, and request 2
		// (library) reloads the first page.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
				identity();
				break;
			case 2:
				page = 1;
				getData();
				break;
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lvTask:
			Intent intent = new Intent(context, DetailActivity.class);
			// No header views are added, so the list position indexes stList directly.
			intent.putExtra("task", stList.get(position));

			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Going through initialData re-runs the login check, so a logged-out pull shows the login
		// placeholder instead of fetching.
		initialData();
	}

	@Override
	public void onScroll(int status) {

	}

	@Override
	public void onLoadMore() {
		// Raised before fetching; getData and onPostExecute lower it again on any failure.
		page++;
		getData();
	}
	
	private void share(){
		shareUtil.setTitle(getResources().getString(R.string.app_title));
		shareUtil.setDescription(getResources().getString(R.string.app_slogan));
		// The share link comes from the stored "share" preference and is empty if it was never
		// saved.
		shareUtil.setWeb(sharedPreferences.getString("share", ""));
		shareUtil.setThumb(new UMImage(context,R.mipmap.share_s));
		shareUtil.share();
	}

	/**
	 * Returns null on exception, the student-check map when tasks are not fetched, or the map from
	 * getTasks holding "tasks".
	 */
	private class DataTask extends AsyncTask<String, String, Map> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The swipe spinner is shown only for the first page; later pages use the list's own
			// loading state.
			if (page == 1) {
				srRefresh.setRefreshing(true);
			}
		}

		@Override
		protected Map doInBackground(String... params) {
			Map map = null;
			try {
				map = studentBusiness.hasStudent();

				// Tasks are fetched only when the check has no status and has equals 1; otherwise
				// the check's own map is returned, carrying either an error status or has 0.
				if (map != null && map.get("status") == null
						&& map.get("has") != null && (int) map.get("has") == 1) {
					map = taskBusiness.getTasks(page, 10, 1, null);
				}
			} catch (Exception e) {
				// Any exception is shown as a generic failure toast, even after the student
				// check succeeded.
				e.printStackTrace();
				map = null;
			}

			return map;
		}

		@Override
		protected void onPostExecute(Map map) {
			super.onPostExecute(map);

			lvTask.setLoading(false);

			if (page == 1) {
				srRefresh.setRefreshing(false);
				// A first-page result replaces the list when it arrives, while later pages append
				// to it. This is why every refresh path resets page to 1 before calling getData.
			} else {
				lvTask.setMoreView(true);
			}

			// 是否有返得数据
			if (map == null) {
				toast.showToast(getResources().getString(R.string.fail));

				if (page > 1) {
					page--;
				}
			} else {
				// A non-null status is a server-side failure; clientUtil.getError turns it into
				// the message shown.
				com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
				if (status != null) {// 失败
					status = clientUtil.getError(status);
					toast.showToast(status.getMsg());

					if (page > 1) {
						page--;
					}
				} else {
					// Any map without has equal to 0 is treated as bound, including a task map
					// that carries no has key.
					if (map.get("has") != null && (int) map.get("has") == 0) {// 未绑定学生
						hasStudent = 0;
						
						lvTask.setVisibility(View.GONE);
						none.setWidget(R.mipmap.def_no_bond,
								getResources().getString(R.string.none_invite),
								getResources().getString(R.string.invite));
						llMaturity2.setVisibility(View.VISIBLE);
						ivCreate.setVisibility(View.GONE);
						plus.setVisibility(View.GONE);
						rlSize.setVisibility(View.GONE);
						shadow.setVisibility(View.GONE);
					} else {// 绑定
						hasStudent = 1;
						
						lvTask.setVisibility(View.VISIBLE);
						none.setWidget(0, null, null);
						ivCreate.setVisibility(View.VISIBLE);
						plus.setVisibility(View.VISIBLE);
						rlSize.setVisibility(View.VISIBLE);
						shadow.setVisibility(View.VISIBLE);
						
						ArrayList<Task> list = (ArrayList<Task>) map
								.get("tasks");

						// An empty first page shows the no-task placeholder and sets the counter
						// to 0; the page number is not changed.
						if (page == 1 && (list == null || list.size() == 0)) {// 没有数据
							none.setWidget(R.mipmap.def_no_task,
									getResources().getString(R.string.none_task), null);
							llMaturity2.setVisibility(View.VISIBLE);

							if (page == 1) {
								lvTask.setVisibility(View.GONE);
								tvSize.setText("0");
							}
						} else {
							// Clearing only on page 1 lets later pages append after the rows
							// already loaded.
							if (page == 1) {
								tasks.clear();
								stList.clear();
							}
							tasks.addAll(list);

							// 每个学生与其任务组成一条列表项
							StudentWithTask sWithT;
							// A task with three students adds three rows, and a task with no
							// students adds none.
							for (Task task : list) {
								for (Student student : task.getStudents()) {
									sWithT = new StudentWithTask();
									sWithT.setStudent(student);
									sWithT.setTask(task);
									stList.add(sWithT);
								}
							}

							adapter.setStList(stList);
							// The counter shows the total reported by the first task, not the
							// number of rows.
							tvSize.setText(String.valueOf(tasks.get(0)
									.getTotalTask()));

							// Removing first means the footer is never attached twice across
							// successive pages.
							lvTask.removeFooterView(footView);

							// The total is compared with the row count: a total of 25 with 20 rows
							// keeps load-more on, and with 25 rows it turns load-more off and
							// attaches the footer.
							if (tasks.get(0).getTotalTask() > stList.size()) {
								lvTask.setMoreView(true);
							} else {
								lvTask.setMoreView(false);
								lvTask.addFooterView(footView);
							}
							adapter.notifyDataSetChanged();
							llMaturity2.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either broadcast reloads from page 1 through initialData, so the login check runs
			// again first.
			if ("com.elmetec.teacher.reciver.warn_appraisal".equals(intent
					.getAction())
					|| "com.elmetec.teacher.reciver.newstuds".equals(intent.getAction())) {

				page = 1;
				initialData();
			}
		}
	}
}
