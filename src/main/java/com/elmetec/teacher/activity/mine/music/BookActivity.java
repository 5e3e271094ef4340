/*
 * Shows a grid of music books loaded in the background, with pull-to-refresh, a placeholder view
 * for no network or no results, and links to a search screen and a library screen. onCreate builds
 * the widgets, then the adapter and helpers, then starts the first load. getBook decides each load
 * based on connectivity and on whether a DataTask is still active. DataTask toggles the refresh
 * spinner and calls the business layer off the UI thread. On success it replaces the shared books
 * list, which the adapter shows and the click handlers pass to the next screens.
 */
package com.elmetec.teacher.activity.mine.music;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.mine.music.GVBookAdapter;
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class BookActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TITLE = "曲库";
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSearch;
    private SwipeRefreshLayout srRefresh;
    private GridView gvCatalog;
    private NoneView none;

    private DataTask dataTask;
    private GVBookAdapter bookAdapter;
    private MyToast toast;

    private TaskBusiness taskBusiness;
    private NetworkUtil networkUtil;
    private ClientUtil clientUtil;

    /**
     * Starts empty so the search and item handlers have a list to pass before the first load. Each
     * successful load replaces it with the result map's books entry, which may be null.
     */
    private ArrayList<Book> books = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_music_books);

        // The order matters: initialInstance needs gvCatalog from initialWidget, and initialData's
        // getBook uses networkUtil and the none view created by the first two.
        initialWidget();
        initialInstance();
        initialData();
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.close);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(TITLE);

        ivSearch = (ImageView) findViewById(R.id.ivRight);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setImageResource(R.mipmap.search);

        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color._86af49));
        srRefresh.setOnRefreshListener(this);

        gvCatalog = (GridView) findViewById(R.id.gvCatalog);
        gvCatalog.setOnItemClickListener(this);

        // The placeholder is built in code rather than looked up in the layout; this activity is
        // its click listener, and onClick reloads on R.id.btnNone.
        none = new NoneView(this);
        none.setOnClickListener(this);

        toast = new MyToast(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        // The adapter starts with an empty list; DataTask later hands it the loaded books through
        // setBooks.
        bookAdapter = new GVBookAdapter(this, new ArrayList<Book>());
        gvCatalog.setAdapter(bookAdapter);

        taskBusiness = TaskBusinessImpl.getInstance(this);
        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);
    }

    @Override
    protected void initialData() {
        super.initialData();
        getBook();
    }

    private void getBook() {
        // A network type of 0 is treated as offline: the placeholder shows the no-network image
        // and retry text, and no request is made.
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
        } else if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption lets the background call stop, and dropping the reference
        // keeps the finished activity from holding the task.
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
            case R.id.ivRight:
                // Search receives the current books list, which is still empty if no load has
                // succeeded yet.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("fromBook", true);
                intent.putExtra("books", books);
                startActivity(intent);
                break;
            case R.id.btnNone:
                getBook();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gvCatalog:
                Intent intent = new Intent(context, LibraryActivity.class);
                // The grid position is used as an index into books, which works because
                // onPostExecute gives the adapter this same list.
                intent.putParcelableArrayListExtra("books", books);
                intent.putExtra("bookIndex", position);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        getBook();
    }

    private class DataTask extends AsyncTask<String, String, Map> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner for loads started by onCreate or retry as well as by a swipe, and
            // clears any earlier placeholder.
            srRefresh.setRefreshing(true);
            none.setWidget(0, null, null);
        }

        @Override
        protected Map doInBackground(String... params) {
            try {
                // Any exception is logged and turned into a null result, which onPostExecute
                // reports as a generic failure toast.
                return taskBusiness.getBooks(1, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            srRefresh.setRefreshing(false);
            if (map == null) {
                toast.showToast(getResources().getString(R.string.fail));
                return;
            }
            // Fully qualified: inside AsyncTask the simple name Status means AsyncTask.Status
            com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
            // A status entry marks a server error. It is mapped through clientUtil.getError and
            // its message is shown, leaving books and the grid as they were.
            if (status != null) {
                status = clientUtil.getError(status);
                toast.showToast(status.getMsg());
            } else {
                books = (ArrayList<Book>) map.get("books");
                // A null or empty list hides the grid and shows the no-music placeholder without a
                // retry button. Otherwise the grid is made visible again in case an earlier empty
                // load hid it.
                if (books != null && books.size() != 0) {
                    gvCatalog.setVisibility(View.VISIBLE);
                    none.setWidget(0, null, null);

                    bookAdapter.setBooks(books);
                    bookAdapter.notifyDataSetChanged();
                } else {
                    gvCatalog.setVisibility(View.GONE);
                    none.setWidget(R.mipmap.def_no_music, getResources().getString(R.string.none_music), null);
                }
            }
        }
    }
}
