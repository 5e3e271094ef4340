/*
 * Searches books and music scores by a keyword from the input box and shows the two result groups,
 * with music paged and appended through a load-more footer. The search key, pull-to-refresh, the
 * retry button and the load-more tap each set or step the shared page field and call getData.
 * getData checks the keyword and the network before starting a DataTask, which reads page again in
 * each of its phases rather than keeping a copy. A tapped book either opens the library screen or
 * is handed back to the caller, and a tapped score opens its detail screen.
 */
package com.elmetec.teacher.activity.mine.music;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.mine.music.SearchBookAdapter;
import com.elmetec.teacher.adapter.mine.music.SearchMusicAdapter;
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.SearchData;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.SoftInputUtil;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoScrollListView;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class SearchActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener {

    /**
     * Toast text shown by getData when the keyword is empty once spaces are removed.
     */
    private static final String NOMESSAGE = "请输入搜索内容";

    private LayoutInflater inflater;
    private EditText etContent;
    private RelativeLayout rlClean;
    private SwipeRefreshLayout srRefresh;
    private LinearLayout llBook;
    private NoScrollListView lvBook;
    private ImageView ivLine;
    private LinearLayout llMusic;
    private NoScrollListView lvMusic;
    private View footView;
    private LinearLayout llMore;
    private ProgressBar pbMore;
    private TextView tvMore;
    private NoneView none;

    // 从书本传递过来的数据
    private boolean fromBook;
    /**
     * Replaced in getIntentData by the intent's books extra, which is null when that extra is
     * absent; it is only passed on to LibraryActivity.
     */
    private ArrayList<Book> books = new ArrayList<>();

    /* 搜索简易配置 */
    private SearchBookAdapter bookAdapter;
    /**
     * Music results gathered across pages; the music adapter is given this same list, and it is
     * cleared only when a first-page result brings music.
     */
    private ArrayList<MusicWithBook> musics = new ArrayList<>();
    private SearchMusicAdapter musicAdapter;
    /**
     * 1-based page of the current search: set to 1 by a new search, refresh or retry, raised by
     * load-more, and lowered again when a later page cannot be loaded.
     */
    private int page;
    private TaskBusiness taskBusiness;
    private SoftInputUtil softInputUtil;
    private NetworkUtil networkUtil;
    private ClientUtil clientUtil;
    private MyToast toast;
    /**
     * Latest search task; getData cancels any unfinished one before replacing it, so at most one
     * result is applied per request.
     */
    private DataTask dataTask;

    /* 搜索配置 */
    private SearchData searchData;
    /**
     * Box text with all spaces removed, updated after every edit.
     */
    private String content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_music_search);

        // Order matters: initialInstance sets adapters on the list views that initialWidget looks
        // up.
        getIntentData();
        initialWidget();
        initialInstance();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        fromBook = getIntent().getBooleanExtra("fromBook", false);
        books = getIntent().getParcelableArrayListExtra("books");
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        inflater = LayoutInflater.from(context);
        etContent = (EditText) findViewById(R.id.etContent);
        etContent.addTextChangedListener(this);
        etContent.setOnEditorActionListener(this);
        rlClean = (RelativeLayout) findViewById(R.id.rlClean);
        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setColorSchemeColors(
                ContextCompat.getColor(SearchActivity.this,
                        R.color._86af49));
        srRefresh.setOnRefreshListener(this);
        llBook = (LinearLayout) findViewById(R.id.llBook);
        lvBook = (NoScrollListView) findViewById(R.id.lvBook);
        lvBook.setOnItemClickListener(this);
        ivLine = (ImageView) findViewById(R.id.ivLine);
        llMusic = (LinearLayout) findViewById(R.id.llMusic);
        lvMusic = (NoScrollListView) findViewById(R.id.lvMusic);
        lvMusic.setOnItemClickListener(this);
        llMore = (LinearLayout) findViewById(R.id.llMore);
        pbMore = (ProgressBar) findViewById(R.id.pbMore);
        tvMore = (TextView) findViewById(R.id.tvMore);
        none = new NoneView(this);
        none.setOnClickListener(this);
        toast = new MyToast(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        // 搜索简易配置
        bookAdapter = new SearchBookAdapter(this, new ArrayList<Book>());
        lvBook.setAdapter(bookAdapter);
        musicAdapter = new SearchMusicAdapter(this, new ArrayList<MusicWithBook>());
        lvMusic.setAdapter(musicAdapter);
        taskBusiness = TaskBusinessImpl.getInstance(context);
        softInputUtil = new SoftInputUtil(this);
        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);
    }

    // ----------生命周期开始----------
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
        // Only a task still running is cancelled on destroy.
        if (dataTask != null
                && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
            dataTask = null;
        }
    }
    // ----------生命周期结束----------


    // ----------输入框监听方法开始----------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removing spaces makes whitespace-only input count as empty, so the clean button hides;
        // for example "  a b " becomes "ab" and shows it.
        content = etContent.getText().toString().replace(" ", "");
        if (content.length() > 0) {
            rlClean.setVisibility(View.VISIBLE);
        } else {
            rlClean.setVisibility(View.GONE);
        }
    }
    // ----------输入框监听方法结束----------


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMore:
                // Load the next page once no search is running. getData steps the counter back if
                // the request cannot be made or fails.
                if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    page++;
                    getData();
                }
                break;
            case R.id.btnNone:
                // Retry starts again from the first page.
                page = 1;
                getData();
                break;
            case R.id.tvCancel:
                finish();
                break;
            // 清除
            case R.id.rlClean:
                // Clearing the text runs afterTextChanged, which hides the clean button; the
                // keyboard is then reopened on the box.
                etContent.setText("");
                softInputUtil.show(etContent, 0);
                break;
        }
    }


    // ----------AdapterView.OnItemClickListener方法开始----------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent;
        switch (parent.getId()) {
            case R.id.lvBook:
                // Launched with fromBook, the chosen name opens the library screen together with
                // the received books; otherwise it is returned to the caller as the result and
                // this screen closes.
                if (fromBook) {
                    intent = new Intent(this, LibraryActivity.class);
                    intent.putParcelableArrayListExtra("books", books);
                    // position indexes the book list of the last successful search, which is the
                    // list bookAdapter was given.
                    intent.putExtra("bookName", searchData.getBooks().get(position).getName());
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.putExtra("bookName", searchData.getBooks().get(position).getName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.lvMusic:
                // Taps at positions beyond the collected scores are ignored.
                if (position < musics.size()) {
                    intent = new Intent(this, DetailActivity.class);
                    intent.putExtra("musicId", musics.get(position).getMusic().getId());
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }
    // ----------AdapterView.OnItemClickListener方法结束----------


    // ----------SwipeRefreshLayout方法开始----------
    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }
    // ----------SwipeRefreshLayout方法结束----------


    // ----------TextView.OnEditorActionListener开始----------
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                page = 1;
                getData();
                break;
        }
        // Returning false leaves the editor's own handling of the action in place.
        return false;
    }
    // ----------TextView.OnEditorActionListener结束----------


    /**
     * 前期的数据验证
     */
    private void getData() {
        // The keyboard is closed before validation, whichever branch follows.
        softInputUtil.close(etContent);
        String keyword = etContent.getText().toString().replace(" ", "");
        if (keyword.length() == 0) {
            toast.showToast(NOMESSAGE);
        } else if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
            if (page == 1) {
                srRefresh.setRefreshing(false);
                llBook.setVisibility(View.GONE);
                ivLine.setVisibility(View.GONE);
                llMusic.setVisibility(View.GONE);
                none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi),
                        getString(R.string.tryAgain));
            } else {
                page--;
                pbMore.setVisibility(View.GONE);
                tvMore.setText(getString(R.string.loadMore));
                none.setWidget(0, null, null);
            }
        } else {
            // A new search or refresh cancels one still running, so the results always come from
            // the search and page last asked for.
            if (dataTask != null && dataTask.getStatus() != AsyncTask.Status.FINISHED) {
                dataTask.cancel(true);
            }
            dataTask = new DataTask();
            // Keyword and page are passed as task parameters.
            dataTask.execute(keyword, String.valueOf(page));
        }
    }


    // ----------网络请求线程开始----------
    private class DataTask extends AsyncTask<String, String, Map> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            none.setWidget(0, null, null);
            if (page == 1) {
                srRefresh.setRefreshing(true);
                llMore.setVisibility(View.GONE);
            } else {
                srRefresh.setRefreshing(false);
                pbMore.setVisibility(View.VISIBLE);
                tvMore.setText(getString(R.string.loading));
            }
        }

        @Override
        protected Map doInBackground(String... params) {
            Map map = null;
            try {
                // The request reads the content and page fields; any exception leaves the map
                // null, which onPostExecute treats as a failure.
                map = taskBusiness.searchBookAndMusic(content, 1, 100, page, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // Loading indicators are reset before the result is checked, so they stop on success
            // and failure alike.
            if (page == 1) {
                srRefresh.setRefreshing(false);
            } else {
                pbMore.setVisibility(View.GONE);
                tvMore.setText(getString(R.string.loadMore));
            }
            // A failed later page steps back so the next load-more asks for the same page again;
            // for example, page 3 fails, page becomes 2, and the next tap requests 3.
            if (map == null) {
                toast.showToast(getString(R.string.fail));
                if (page > 1) {
                    page--;
                }
            } else {
                // A status entry in the map carries an error that is shown as a toast; without
                // one, the map holds the search data.
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                if (status != null) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                    if (page > 1) {
                        page--;
                    }
                } else {
                    searchData = (SearchData) map.get("searchData");
                    refresh();
                }
            }
        }


        private void refresh() {
            // The book list is replaced by each page's books, while scores are appended to musics.
            ArrayList<Book> books = searchData.getBooks();
            ArrayList<MusicWithBook> mbList = searchData.getMbList();
            // The empty view appears only when the first page has neither books nor scores; an
            // empty later page keeps what is already shown.
            if (books.size() == 0 && mbList.size() == 0 && page == 1) { // 两者都没有,显示数据为空的页面
                llBook.setVisibility(View.GONE);
                ivLine.setVisibility(View.GONE);
                llMusic.setVisibility(View.GONE);
                none.setWidget(R.mipmap.def_no_music, getResources().getString(R
                        .string.none_search_music), null);
            } else {
                // 书本
                if (books.size() > 0) {
                    llBook.setVisibility(View.VISIBLE);
                    bookAdapter.setBooks(books);
                    bookAdapter.notifyDataSetChanged();
                } else {
                    llBook.setVisibility(View.GONE);
                }
                // 乐谱
                if (mbList.size() > 0) {
                    llMusic.setVisibility(View.VISIBLE);
                    if (page == 1) {
                        musics.clear();
                    }
                    musics.addAll(mbList);
                    musicAdapter.setMusics(musics);
                    musicAdapter.notifyDataSetChanged();
                    // 判断加载更多
                    if (musics.size() < mbList.get(0).getMusic().getTotal()) {
                        llMore.setVisibility(View.VISIBLE);
                        pbMore.setVisibility(View.GONE);
                        tvMore.setText(getString(R.string.loadMore));
                    } else {
                        llMore.setVisibility(View.GONE);
                    }
                } else { // 假如乐谱没有数据
                    // No scores on the first page hides the music group, while an empty later page
                    // only hides the footer, since earlier scores stay listed.
                    if (page == 1) {
                        llMusic.setVisibility(View.GONE);
                    } else {
                        llMore.setVisibility(View.GONE);
                    }
                }
                // 有乐谱和书本时显示中间那根线,否则隐藏
                if (llBook.getVisibility() == View.GONE
                        || llMusic.getVisibility() == View.GONE) {
                    ivLine.setVisibility(View.GONE);
                } else {
                    ivLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    // ----------网络请求线程结束----------

}
