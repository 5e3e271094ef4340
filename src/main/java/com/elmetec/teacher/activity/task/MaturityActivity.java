/*
 * Shows a teacher's expired tasks for one of the last six months, one list row per student of each
 * task, with pull-to-refresh, load-more paging and a month picker in a popup. onCreate must build
 * the helpers, the month list and the views in that order before the first load in initialData.
 * Refresh, retry, month change and load-more all set page and then call getTask, which starts a
 * DataTask. The DataTask reads page and monthIndex in the background and, in onPostExecute, fills
 * tasks and stList or rolls page back on failure.
 */
package com.elmetec.teacher.activity.task;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.task.TaskAdapter;
import com.elmetec.teacher.adapter.task.detail.MonthAdapter;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.bean.StudentWithTask;
import com.elmetec.teacher.bean.Task;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.DateUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ScreenUtil;
import com.elmetec.teacher.widget.LoadMoreListView;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

/** 已到期作业 */
public class MaturityActivity extends BaseActivity
    implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnScrollListener {

  private static final String TITLE = "已到期作业";

  /**
   * Tasks from every page loaded so far for the selected month; the first page replaces them and
   * later pages add to them.
   */
  private ArrayList<Task> tasks = new ArrayList<>();
  /**
   * Flattened rows, one per student of each task, in list order, so a list position indexes
   * straight into this list.
   */
  private ArrayList<StudentWithTask> stList = new ArrayList<>();

  private ImageView ivBack;
  private TextView  tvTitle;
  private TextView  tvYear;
  private TextView  tvMonth;
  private ImageView ivFocus;

  private PopupWindow     pwMonth; // 月份
  /**
   * Six month labels, newest first; index 0 is the current month.
   */
  private ArrayList<String> months = new ArrayList<>();

  private SwipeRefreshLayout srRefresh;
  private LoadMoreListView   lvTask;

  private LayoutInflater inflater;
  private View           footView;
  private LinearLayout   llNoMore;
  private NoneView       none;
  private MyToast        toast;

  private TaskBusiness  taskBusiness;
  private MonthAdapter  monthAdapter;
  private TaskAdapter   taskAdapter;
  private DateUtil      dateUtil;
  private NetworkUtil   networkUtil;
  private ClientUtil    clientUtil;
  private ScreenUtil    screenUtil;
  private DataTask      dataTask;

  private int year; // 获取当前日期
  private int month;
  /**
   * Index into months of the selected month; it is 0 until a popup row is picked.
   */
  private int monthIndex;
  private int selectedYear; // 获取选择的日期
  private int selectedMonth;

  /**
   * One-based page of the last request. Load-more raises it first and failures lower it again, so
   * it tracks the last page that loaded.
   */
  private int page = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.task_maturity);

    // initialMonth needs the dateUtil made here, initialWidget needs the selected year and month
    // set by initialMonth, and getTask needs the views from initialWidget.
    initialInstance();
    initialMonth();
    initialWidget();
    initialData();
  }

  @Override
  protected void initialInstance() {
    super.initialInstance();
    taskBusiness = TaskBusinessImpl.getInstance(context);
    // monthIndex is still 0 here, so the picker starts on the current month.
    monthAdapter = new MonthAdapter(context, months, monthIndex);
    taskAdapter = new TaskAdapter(context, new ArrayList<StudentWithTask>());
    dateUtil = new DateUtil();
    networkUtil = new NetworkUtil(this);
    clientUtil = new ClientUtil(context);
    screenUtil = new ScreenUtil(this);
  }

  private void initialMonth() {
    Map<String, Integer> map = dateUtil.getCalendar();
    year = map.get("year");
    month = map.get("month");
    selectedYear = year;
    selectedMonth = month;

    // 最近六个月，跨年时回退到上一年
    String date;
    for (int i = 0; i < 6; i++) {
      // Counts back from the current month, and non-positive values wrap into the previous year.
      // For month 2 the values 2, 1, 0, -1, -2, -3 give 2 and 1 of this year, then 12, 11, 10 and
      // 9 of last year.
      int m = month - i;
      if (m > 0) {
        date = dateUtil.dateFormat(year, m, 0, true);
      } else if (m == 0) {
        date = dateUtil.dateFormat(year - 1, 12, 0, true);
      } else {
        date = dateUtil.dateFormat(year - 1, m + 12, 0, true);
      }
      months.add(date);
    }
  }

  @Override
  protected void initialWidget() {
    super.initialWidget();
    inflater = LayoutInflater.from(context);

    ivBack = (ImageView) findViewById(R.id.ivLeft);
    ivBack.setVisibility(View.VISIBLE);
    ivBack.setImageResource(R.mipmap.back);

    tvTitle = (TextView) findViewById(R.id.tvTitle);
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText(TITLE);

    tvYear = (TextView) findViewById(R.id.tvYear);
    tvYear.setText(String.valueOf(selectedYear));
    tvMonth = (TextView) findViewById(R.id.tvMonth);
    // Pads single-digit months, so 3 shows as "03".
    String mon = selectedMonth < 10 ? "0" + selectedMonth : String.valueOf(selectedMonth);
    tvMonth.setText(mon);

    // 月份
    View view = LayoutInflater.from(context).inflate(R.layout.task_maturity_month, null);
    // A focusable popup takes touches, so a touch outside it closes it.
    pwMonth = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    pwMonth.setOutsideTouchable(true);
    // The colour has a zero alpha byte, so this background is fully transparent.
    pwMonth.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
    pwMonth.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // Undoes the 0.7 dimming applied when the popup opens in onClick.
        screenUtil.darkenBackground(1.0f);
      }
    });
    ListView lvMonth = (ListView) view.findViewById(R.id.lvMonth);
    lvMonth.setAdapter(monthAdapter);
    // Both lists share one item listener, and onItemClick tells them apart by the parent view's
    // id.
    lvMonth.setOnItemClickListener(this);

    srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
    srRefresh.setColorSchemeColors(ContextCompat.getColor(context, R.color._86af49));
    srRefresh.setOnRefreshListener(this);

    lvTask = (LoadMoreListView) findViewById(R.id.lvTask);
    lvTask.setAdapter(taskAdapter);
    lvTask.setOnScrollListener(this);
    lvTask.setOnItemClickListener(this);

    none = new NoneView(this);
    none.setOnClickListener(this);
    toast = new MyToast(this);

    ivFocus = (ImageView) findViewById(R.id.ivFocus);
  }

  @Override
  protected void initialData() {
    super.initialData();
    getTask();
  }

  /** 获取任务 */
  private void getTask() {
    // A network type of 0 is handled as being offline.
    if (networkUtil.getType() == 0) {
      if (page == 1) {
        srRefresh.setRefreshing(false);
      } else {
        // Undoes the increment from onLoadMore, so a later load-more asks for the same page again.
        page--;
        lvTask.setMoreView(true);
      }
      lvTask.setVisibility(View.GONE);
      none.setWidget(
          R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
      toast.showToast(getString(R.string.network_0));
    } else {
      // Only one load runs at a time. A refresh or month change made while a task is still
      // pending cancels it, so the rows always come from the page and month last asked for.
      if (dataTask != null && dataTask.getStatus() != AsyncTask.Status.FINISHED) {
        dataTask.cancel(true);
      }
      lvTask.setLoading(true);
      dataTask = new DataTask();
      dataTask.execute();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only a running task is cancelled here; a task that is still pending is left alone.
    if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
      dataTask.cancel(true);
      dataTask = null;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ivLeft:
        finish();
        break;
      case R.id.btnNone:
        onRefresh();
        break;
      case R.id.rlMonth:
        screenUtil.darkenBackground(0.7f);
        pwMonth.showAsDropDown(ivFocus);
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (parent.getId()) {
      case R.id.lvTask:
        // Ignores clicks at positions that have no student row.
        if (position < stList.size()) {
          Intent intent = new Intent(context, DetailActivity.class);
          intent.putExtra("task", stList.get(position));
          startActivity(intent);
        }
        break;
      case R.id.lvMonth:
        pwMonth.dismiss();
        // Picking the month already selected only closes the popup and does not reload.
        if (monthIndex != position) {
          monthIndex = position;
          monthAdapter.setMonthIndex(monthIndex);
          // Assumes the label has a four-digit year at its start and a two-digit month at
          // characters 5 and 6.
          selectedYear = Integer.parseInt(months.get(position).substring(0, 4));
          selectedMonth = Integer.parseInt(months.get(position).substring(5, 7));
          tvYear.setText(String.valueOf(selectedYear));
          String mon =
              selectedMonth >= 10 ? String.valueOf(selectedMonth) : "0" + selectedMonth;
          tvMonth.setText(mon);
          // A new month always starts again from page 1, so its first result replaces the rows
          // shown.
          page = 1;
          getTask();
        }
        break;
    }
  }

  @Override
  public void onRefresh() {
    page = 1;
    getTask();
  }

  @Override
  public void onScroll(int status) {

  }

  @Override
  public void onLoadMore() {
    page++;
    getTask();
  }

  /** 服务器访问线程 */
  private class DataTask extends AsyncTask<String, String, Map> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Only the first page shows the swipe spinner; later pages rely on the list's own loading
      // state set in getTask.
      if (page == 1) {
        srRefresh.setRefreshing(true);
      }
    }

    @Override
    protected Map doInBackground(String... params) {
      Map map = null;
      try {
        // Turns the selected label into the request's date by putting "-" in place of the year
        // marker and dropping the month marker. It reads page and monthIndex when the task runs,
        // not when it was created.
        String date = months.get(monthIndex).replace("年", "-").replace("月", "");
        // Asks for 10 items per page. Any exception leaves map null, which onPostExecute treats as
        // a failure.
        map = taskBusiness.getTasks(page, 10, 2, date);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return map;
    }

    @Override
    protected void onPostExecute(Map map) {
      super.onPostExecute(map);
      lvTask.setLoading(false);
      // A first-page result replaces the student rows, while later pages append to them; a failed
      // refresh keeps the rows shown.
      if (page == 1) {
        srRefresh.setRefreshing(false);
      } else {
        lvTask.setMoreView(true);
      }
      if (map == null) {
        toast.showToast(getResources().getString(R.string.fail));
        if (page > 1) {
          page--;
        }
      } else {
        // A status entry in the result marks a server-side error; clientUtil maps it to the
        // message that is shown.
        com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
        if (status != null) {
          status = clientUtil.getError(status);
          toast.showToast(status.getMsg());
          if (page > 1) {
            page--;
          }
        } else {
          @SuppressWarnings("unchecked")
          ArrayList<Task> list = (ArrayList<Task>) map.get("tasks");
          // An empty first page hides the list and shows the no-task placeholder instead.
          if (page == 1 && (list == null || list.size() == 0)) {
            lvTask.setVisibility(View.GONE);
            none.setWidget(
                R.mipmap.def_no_task, getResources().getString(R.string.none_maturity), null);
          } else {
            lvTask.setVisibility(View.VISIBLE);
            // Resets the placeholder with no image or text while the list has data.
            none.setWidget(0, null, null);
            if (page == 1) {
              tasks.clear();
              stList.clear();
            }
            tasks.addAll(list);

            // 遍历
            for (Task task : list) {
              // A task with three students adds three rows, each pairing one student with the same
              // task.
              for (Student student : task.getStudents()) {
                StudentWithTask sWithT = new StudentWithTask();
                sWithT.setStudent(student);
                sWithT.setTask(task);
                stList.add(sWithT);
              }
            }
            taskAdapter.setStList(stList);
            taskAdapter.notifyDataSetChanged();

            // 判断更多标记是否显示
            if (tasks.get(0).getTotalTask() > stList.size()) {
              lvTask.setMoreView(true);
            } else {
              lvTask.setMoreView(false);
            }
          }
        }
      }
    }
  }
}
