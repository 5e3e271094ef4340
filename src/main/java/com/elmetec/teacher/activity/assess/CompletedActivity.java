/*
 * Shows a paged, pull-to-refresh list of exercises for the logged-in teacher, ten per page, and
 * opens DetailActivity for a tapped item. onCreate wires the views, builds the adapter and the
 * empty-state NoneView, then calls initialData. onRefresh also drives initialData after resetting
 * page to 1, and onLoadMore does after advancing it. initialData checks the stored token and the
 * network type, then runs at most one fetch at a time on a background thread, guarded by
 * runThread. The result is applied through runOnUiThread: it replaces the list on page 1 or is
 * appended otherwise, and the page counter steps back when a page yields nothing.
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

/**
 * 已点评习题
 */
public class CompletedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnScrollListener {

    /**
     * List that reports load-more requests through onLoadMore; its loading flag and more-view are
     * switched around each fetch.
     */
    private LoadMoreListView lvExercises;
    private SwipeRefreshLayout srRefresh;
    private NetworkUtil networkUtil;

    private ImageView ivBack;
    private TextView tvTitle;

    private LinearLayout llNoMore;

    private LVExercisAdapter exercisAdapter;
    private View footView;
    private LayoutInflater inflater;

    private AssessBusiness assessBusiness;

    /**
     * Result of the latest single-page fetch: null after a failed call, empty when the server
     * returned nothing for that page.
     */
    private ArrayList<Exercise> exercises_page;
    /**
     * Every exercise loaded so far across pages; the adapter is built on this same list, and a
     * page-1 result replaces its contents.
     */
    private ArrayList<Exercise> exercises;

    /**
     * Set from the start of a fetch until its UI-thread callback ends; while it is set,
     * initialData starts no new thread.
     */
    private boolean runThread;

    /**
     * One-based page number sent with each fetch; onRefresh resets it to 1 and onLoadMore
     * increments it before calling initialData.
     */
    private int page = 1;

    //nodata
    private NoneView none;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists are created before initialInstance passes exercises to the adapter, so the
        // adapter never receives null.
        exercises_page = new ArrayList<>();
        exercises = new ArrayList<>();

        setContentView(R.layout.assess_completed);

        initialWidget();
        initialInstance();
        initialData();
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();

        inflater = LayoutInflater.from(context);

        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);
        ivBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("已点评");

        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setColorSchemeColors(getResources().getColor(R.color._86af49));
        srRefresh.setOnRefreshListener(this);
        // The spinner starts on because onCreate calls initialData right after the widgets are set
        // up.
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

        exercisAdapter = new LVExercisAdapter(context, exercises);
        assessBusiness = AssessBusinessImpl.getInstance(context);
        lvExercises.setAdapter(exercisAdapter);

        networkUtil = new NetworkUtil(context);
        none = new NoneView(context);
        none.setLlNone(llNone);
        none.setIvNone(ivNone);
        none.setTvNone(tvNone);
        none.setBtnNone(btnNone);
        // NoneView button clicks arrive in onClick, which routes them by view id.
        none.setOnClickListener(this);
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
    protected void initialData() {
        super.initialData();

        // An empty or missing token means no login: the empty view offers a login button and no
        // fetch is made.
        String token = sharedPreferences.getString("token", "");
        if (token == null || token.length() == 0) {
            srRefresh.setRefreshing(false);
            none.setWidget(R.mipmap.def_welcome, getResources().getString(R.string.none_login), getResources().getString(R.string.login));
        } else {
            // Only a first-page load turns on the pull spinner; a load-more relies on the list's
            // own loading state set below.
            if (page == 1) {
                srRefresh.setRefreshing(true);
            }
            // 0: no network connection
            if (networkUtil.getType() == 0) {
                // A load-more that cannot run undoes its page increment, so the next attempt asks
                // for the same page again.
                if (page > 1) {
                    page--;
                }
                srRefresh.setRefreshing(false);
                none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources().getString(R.string.tryAgain));
                lvExercises.setVisibility(View.GONE);
            } else {
                // The list stays hidden while nothing is loaded, leaving the empty view in sight.
                if (exercises.size() > 0) {
                    lvExercises.setVisibility(View.VISIBLE);
                } else {
                    lvExercises.setVisibility(View.GONE);
                }

                if (!runThread) {
                    lvExercises.setLoading(true);
                    runThread = true;
                    // The network call runs off the UI thread; the finally block posts all view
                    // updates back, so the callback and the runThread reset happen whether the
                    // call returned or threw.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The background thread writes exercises_page and the UI runnable
                                // reads it; a failed call leaves it null.
                                exercises_page = assessBusiness.getExercises(sharedPreferences.getInt("teacher_id", 0), 2, 2, page, 10);
                            } catch (Exception e) {
                                e.printStackTrace();
                                exercises_page = null;
                            } finally {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both spinners are cleared first, on every outcome.
                                        lvExercises.setLoading(false);
                                        srRefresh.setRefreshing(false);
                                        if (exercises_page == null) {
                                            // The fetch failed: say so and ask for this page again.
                                            if (page > 1) {
                                                page--;
                                            }
                                            Toast.makeText(context, R.string.network_0, Toast.LENGTH_SHORT).show();
                                        } else if (exercises_page.size() == 0) {
                                            // An empty first page shows the no-review empty view;
                                            // an empty later page means the end was passed, so
                                            // page steps back and the more-view is hidden.
                                            if (page == 1) {
                                                none.setWidget(R.mipmap.def_no_review, getResources().getString(R.string.none_assess), null);
                                                lvExercises.setVisibility(View.GONE);
                                            } else {
                                                page--;
                                                lvExercises.setMoreView(false);
                                            }
                                        } else {
                                            none.setWidget(0, null, null);
                                            lvExercises.setVisibility(View.VISIBLE);
                                            // A page-1 result, such as after a pull-to-refresh,
                                            // replaces what was loaded before; later pages are
                                            // appended.
                                            if (page == 1) {
                                                exercises.clear();
                                            }
                                            exercises.addAll(exercises_page);
                                            exercisAdapter.setExercises(exercises);
                                            exercisAdapter.notifyDataSetChanged();
                                            // A total that is a multiple of the page size keeps
                                            // the more-view: 20 items show it, 15 hide it. If
                                            // exactly 20 exist, the next load returns empty and
                                            // the branch above hides it.
                                            if (exercises.size() % 10 == 0) {
                                                lvExercises.setMoreView(true);
                                            } else {
                                                lvExercises.setMoreView(false);
                                            }
                                        }
                                        // Cleared on the UI thread only after the list is updated,
                                        // so no second fetch starts while this result is being
                                        // applied.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnNone:
                // The button label picks the action: when it reads "登录" the login screen opens,
                // otherwise the list reloads from page 1.
                if ("登录".equals(none.getBtnNone().getText().toString())) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    onRefresh();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvExercises:
                // Positions at or past the loaded count are ignored, which keeps exercises.get in
                // range.
                if (position < exercises.size()) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("exercise", exercises.get(position));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        initialData();
    }

    @Override
    public void onScroll(int status) {

    }

    @Override
    public void onLoadMore() {
        page++;
        initialData();
    }
}
