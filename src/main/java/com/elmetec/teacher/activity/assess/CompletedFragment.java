/*
 * Fragment form of the same paged exercise list: it fetches ten exercises per page for the stored
 * teacher on a background thread, shows them with pull-to-refresh and load-more, and opens
 * DetailActivity on a tap. onActivityCreated only wires the views, the adapter and the empty-state
 * NoneView. The first load comes through delayLoad, and onResume reloads page 1 while isVisible is
 * set. initialData, shared by onRefresh and onLoadMore, checks the token and the network, runs at
 * most one fetch at a time under runThread, and applies the result on the host activity's UI
 * thread. Its request passes 0 as the third argument where CompletedActivity passes 2.
 */
package com.elmetec.teacher.activity.assess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 点评
 */
public class CompletedFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnScrollListener {

    /**
     * Root view from onCreateView; initialWidget finds every child through it, so it must run
     * after onCreateView.
     */
    private View view;
    private LoadMoreListView lvExercises;
    private SwipeRefreshLayout srRefresh;
    private NetworkUtil networkUtil;

    private LVExercisAdapter exercisAdapter;

    private AssessBusiness assessBusiness;

    /**
     * Result of the latest page fetch: null after a failure, empty when that page had no items.
     */
    private ArrayList<Exercise> exercises_page;
    /**
     * Every exercise loaded so far; the adapter holds this same list, and page 1 replaces its
     * contents.
     */
    private ArrayList<Exercise> exercises;

    /**
     * Set from the start of a fetch until its UI callback ends; initialData starts no thread while
     * it is set.
     */
    private boolean runThread;

    /**
     * One-based page sent with each request; onRefresh sets it to 1 and onLoadMore adds one.
     */
    private int page = 1;

    //nodata
    private NoneView none;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;

    /**
     * The lists exist from construction, before initialInstance hands exercises to the adapter.
     */
    public CompletedFragment() {
        this.exercises_page = new ArrayList<>();
        this.exercises = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.assess_exercis, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No load starts here; initialData is reached through delayLoad.
        initialWidget();
        initialInstance();
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();

        srRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srRefresh);
        srRefresh.setColorSchemeColors(getResources().getColor(R.color._86af49));
        srRefresh.setOnRefreshListener(this);
        // The spinner starts on, ahead of the first load.
        srRefresh.setRefreshing(true);

        llNone = (LinearLayout) view.findViewById(R.id.llNone);
        ivNone = (ImageView) view.findViewById(R.id.ivNone);
        tvNone = (TextView) view.findViewById(R.id.tvNone);
        btnNone = (TextView) view.findViewById(R.id.btnNone);

        lvExercises = (LoadMoreListView) view.findViewById(R.id.lvExercises);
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
        // Empty-view button clicks come to onClick, which routes them by view id.
        none.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context); //友盟统计

        // Reloads from the first page on each return while visible.
        if (isVisible) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context); //友盟统计
    }

    @Override
    protected void delayLoad() {
        initialData();
    }

    @Override
    protected void initialData() {
        super.initialData();

        // Without a token no fetch is made, and the empty view offers a login button.
        String token = sharedPreferences.getString("token", "");
        if (token == null || token.length() == 0) {
            srRefresh.setRefreshing(false);
            none.setWidget(R.mipmap.def_welcome, getResources().getString(R.string.none_login), getResources().getString(R.string.login));
        } else {
            // Unlike the activity, the spinner turns on for every page, load-more included.
            srRefresh.setRefreshing(true);
            // 0: no network connection
            if (networkUtil.getType() == 0) {
                // A load-more that cannot run undoes its page increment, so a retry asks for the
                // same page.
                if (page > 1) {
                    page--;
                }
                srRefresh.setRefreshing(false);
                none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources().getString(R.string.tryAgain));
                lvExercises.setVisibility(View.GONE);
            } else {
                // The list stays hidden until something is loaded, leaving the empty view in
                // sight.
                if (exercises.size() > 0) {
                    lvExercises.setVisibility(View.VISIBLE);
                } else {
                    lvExercises.setVisibility(View.GONE);
                }

                // Overlapping requests are dropped while a fetch is running; the list starts no
                // load-more meanwhile.
                if (!runThread) {
                    lvExercises.setLoading(true);
                    runThread = true;
                    // The request runs off the UI thread; every view change is posted back from
                    // the finally block, whatever the call did.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A failed call leaves exercises_page null.
                                exercises_page = assessBusiness.getExercises(sharedPreferences.getInt("teacher_id", 0), 2, 0, page, 10);
                            } catch (Exception e) {
                                e.printStackTrace();
                                exercises_page = null;
                            } finally {
                                // context stays set once the fragment is detached, so a fetch
                                // finishing after that still resets runThread.
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both spinners stop first, on every outcome.
                                        lvExercises.setLoading(false);
                                        srRefresh.setRefreshing(false);
                                        if (exercises_page == null) {
                                            // The fetch failed: say so and ask for this page again.
                                            if (page > 1) {
                                                page--;
                                            }
                                            Toast.makeText(context, R.string.network_0, Toast.LENGTH_SHORT).show();
                                        } else if (exercises_page.size() == 0) {
                                            // Nothing on page 1 shows the no-review empty view;
                                            // nothing on a later page steps page back and hides
                                            // the more-view.
                                            if (page == 1) {
                                                none.setWidget(R.mipmap.def_no_review, context.getResources().getString(R.string.none_assess), null);
                                                lvExercises.setVisibility(View.GONE);
                                            } else {
                                                page--;
                                                lvExercises.setMoreView(false);
                                            }
                                        } else {
                                            none.setWidget(0, null, null);
                                            lvExercises.setVisibility(View.VISIBLE);
                                            // Page 1 replaces earlier content; later pages are
                                            // appended.
                                            if (page == 1) {
                                                exercises.clear();
                                            }
                                            exercises.addAll(exercises_page);
                                            exercisAdapter.setExercises(exercises);
                                            exercisAdapter.notifyDataSetChanged();
                                            // With ten per page, a total that is a multiple of ten
                                            // keeps the more-view: 30 items show it, 27 hide it.
                                            // An exact multiple costs one extra empty fetch, which
                                            // then hides it.
                                            if (exercises.size() % 10 == 0) {
                                                lvExercises.setMoreView(true);
                                            } else {
                                                lvExercises.setMoreView(false);
                                            }
                                        }
                                        // Reset only after the list is updated, so a new fetch
                                        // cannot overlap the applying of this one.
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
            case R.id.btnNone:
                // A button reading "登录" opens the login screen; any other label reloads from page
                // 1.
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
                // Clicks at or past the loaded count are ignored, keeping exercises.get in range.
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
