/*
 * Runs a keyword search over books and music scores and lets the user pick up to ten scores into a
 * list that goes back to the calling screen. A search starts in getData, runs on a background
 * DataTask, and lands in refresh, which fills the book and music adapters. Picks live in
 * inventorys; refreshList copies them onto the select flags of the loaded music rows and updates
 * the bottom inventory popup and the count badge. The page field is shared by the click handlers,
 * getData and DataTask: it is set or advanced before a fetch and stepped back when a later page
 * fails. In onCreate, getIntentData and initialWidget must run before initialInstance, because the
 * adapters wrap inventorys and attach to the list views found there.
 */
package com.elmetec.teacher.activity.create;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.music.DetailActivity;
import com.elmetec.teacher.adapter.create.InventoryAdapter;
import com.elmetec.teacher.adapter.create.InventoryAdapter.OnInverntoryListener;
import com.elmetec.teacher.adapter.create.SearchMusicAdapter;
import com.elmetec.teacher.adapter.create.SearchMusicAdapter.OnSelectListener;
import com.elmetec.teacher.adapter.mine.music.SearchBookAdapter;
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.bean.Music0;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.SearchData;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.constant.IntegerConstant;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.SoftInputUtil;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoScrollListView;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SearchActivity extends BaseActivity implements TextWatcher, OnClickListener, OnItemClickListener,
        OnRefreshListener, OnEditorActionListener, OnSelectListener, OnInverntoryListener {

    /**
     * Toast text shown when the keyword is empty after its spaces are removed.
     */
    private static final String NOMESSAGE = "请输入搜索内容";
    /**
     * Search text with all space characters removed, kept up to date on every edit; DataTask sends
     * this value as the query.
     */
    private String content;
    /**
     * Scores picked so far, replaced on start by the list the caller passes in and returned to the
     * caller by back and by book clicks.
     */
    private ArrayList<MusicWithBook> inventorys = new ArrayList<>();
    private int isFromList;

    private EditText etContent;
    private NoScrollListView lvBook;
    private NoScrollListView lvMusic;
    private LinearLayout llBook;
    private LinearLayout llInventory;
    private LinearLayout llMore;
    private LinearLayout llMusic;
    private ListView lvInventory;
    private ImageView ivCover;
    private ImageView ivDismiss;
    private ImageView ivLine;
    private ProgressBar pbMore;
    private RelativeLayout rlClean;
    private TextView tvMore;
    private TextView tvTotal;
    private SwipeRefreshLayout srRefresh;

    private NoneView none;
    private PopupWindow pwInventory;

    private SearchBookAdapter bookAdapter;
    private SearchMusicAdapter musicAdapter;
    private InventoryAdapter inventoryAdapter;

    private SoftInputUtil softInputUtil;
    private MyToast toast;
    private NetworkUtil networkUtil;
    private TaskBusiness taskBusiness;
    private ClientUtil clientUtil;

    private SearchData searchData;
    /**
     * One-based result page: page 1 replaces the shown results, and higher pages append to musics.
     */
    private int page;
    /**
     * Music rows from every page loaded so far, in display order, so a row position in lvMusic
     * indexes straight into this list.
     */
    private ArrayList<MusicWithBook> musics = new ArrayList<>();

    private DataTask dataTask;
    /**
     * Whether the tapped score was picked at the moment it was opened, sent to the details screen.
     */
    boolean inInventory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_search);
        getIntentData();
        initialWidget();
        initialInstance();
        refreshList();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // The caller's list replaces the empty default, so scores picked earlier show as selected
        // and count toward the limit of ten.
        inventorys = getIntent().getParcelableArrayListExtra("inventorys");
        isFromList = getIntent().getIntExtra("isFromList", 0);
    }


    @Override
    protected void initialWidget() {
        super.initialWidget();
        etContent = (EditText) findViewById(R.id.etContent);
        etContent.addTextChangedListener(this);
        etContent.setOnEditorActionListener(this);

        rlClean = (RelativeLayout) findViewById(R.id.rlClean);

        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color._86af49));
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

        llInventory = (LinearLayout) findViewById(R.id.llInventory);
        llInventory.setOnClickListener(this);
        // This must come after setOnClickListener, because registering a listener makes the view
        // clickable again; refreshList turns it back on once the inventory has items.
        llInventory.setClickable(false);

        tvTotal = (TextView) findViewById(R.id.tvTotal);

        View view = LayoutInflater.from(context).inflate(R.layout.create_librarym_inventory, null);
        //新建InventoryPop
        pwInventory = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                IntegerConstant.screenHeight / 3, true);
        //点击外部popueWindow消失
        pwInventory.setOutsideTouchable(true);
        // The background color has a zero alpha byte, so it is fully transparent and only the
        // inflated content is drawn.
        pwInventory.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        pwInventory.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // ivCover is the overlay shown while the popup is open; hiding it here covers
                // every way the popup can close, outside taps included.
                ivCover.setVisibility(View.GONE);
            }
        });
        ivDismiss = (ImageView) view.findViewById(R.id.ivDismiss);
        ivDismiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivCover.setVisibility(View.GONE);
                pwInventory.dismiss();
            }
        });
        lvInventory = (ListView) view.findViewById(R.id.lvInventory);

        ivCover = (ImageView) findViewById(R.id.ivCover);

        none = new NoneView(this);
        none.setOnClickListener(this);

        toast = new MyToast(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        bookAdapter = new SearchBookAdapter(this, new ArrayList<Book>());
        lvBook.setAdapter(bookAdapter);
        musicAdapter = new SearchMusicAdapter(this, new ArrayList<MusicWithBook>());
        musicAdapter.setOnSelectListener(this);
        lvMusic.setAdapter(musicAdapter);

        // Relies on getIntentData having already set inventorys.
        inventoryAdapter = new InventoryAdapter(this, inventorys);
        inventoryAdapter.setOnInverntoryListener(this);
        lvInventory.setAdapter(inventoryAdapter);

        taskBusiness = TaskBusinessImpl.getInstance(context);
        softInputUtil = new SoftInputUtil(this);
        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);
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
        // Cancelling with interruption means AsyncTask skips onPostExecute, so a late result
        // cannot update the views of a destroyed screen.
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
            dataTask = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, typing " do re " stores "dore"; the clear button shows only while this
        // stripped text is non-empty.
        content = etContent.getText().toString().replace(" ", "");
        if (content.length() > 0) {
            rlClean.setVisibility(View.VISIBLE);
        } else {
            rlClean.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMore:
                // Load more waits for a running search, then advances the page before fetching;
                // getData and the task roll it back on failure.
                if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    page = page + 1;
                    getData();
                }
                break;
            case R.id.btnNone:
                // Retry from the empty-state button always restarts at the first page.
                page = 1;
                getData();
                break;
            case R.id.tvCancel:
                back();
                break;
            case R.id.llInventory:
                // Shows the overlay first, then anchors the popup to the bottom edge, raised by
                // the bar's height so it sits just above the inventory bar.
                ivCover.setVisibility(View.VISIBLE);
                pwInventory.showAtLocation(llInventory, Gravity.BOTTOM, 0, llInventory.getHeight());
                break;
            case R.id.llNext:
                // Moving on needs at least one pick; LibrarySActivity gets the current list under
                // request code 1.
                if (inventorys.size() > 0) {
                    Intent intent = new Intent(this, LibrarySActivity.class);
                    intent.putParcelableArrayListExtra("inventorys", inventorys);
                    startActivityForResult(intent, 1);
                } else {
                    toast.showToast(getString(R.string.noInventory));
                }
                break;
            case R.id.rlClean:
                // Clearing the text fires afterTextChanged, which hides this clear button, and
                // then the keyboard is opened again.
                etContent.setText("");
                softInputUtil.show(etContent, 0);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://库录
                    // A finished next step also ends this screen with RESULT_OK, but without the
                    // inventory extra that back adds.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 3://曲谱详情
                    if (data != null) {
                        // Rebuilds a list entry from the details result: the book from its id and
                        // name, and the score from its id, name, remark and phrases.
                        MusicWithBook mWithB = new MusicWithBook();
                        MusicDetail.DataBean music = data.getParcelableExtra("music");
                        Book book = new Book();
                        book.setId(music.getBookId());
                        book.setName(music.getBookName());

                        Music0 music0 = new Music0();
                        music0.setId(music.getMusicId().intValue());
                        music0.setName(music.getMusicName());
                        music0.setRemark(music.getRemark());
                        music0.setPhrases(LibraryMActivity.toPhrases(music));

                        mWithB.setMusic(music0);
                        mWithB.setBook(book);

                        // A music already in the list by id is updated in place with the
                        // remarks from details; a new one is added only while fewer than ten are
                        // listed, so coming back from details never duplicates an entry.
                        boolean isExits = false;
                        for (int i = 0; i < inventorys.size(); i++) {
                            if (inventorys.get(i).getMusic().getId() == mWithB.getMusic().getId()) {
                                inventorys.set(i, mWithB);
                                isExits = true;
                                break;
                            }
                        }
                        if (!isExits && inventorys.size() < 10) {
                            inventorys.add(mWithB);
                            inInventory = false;
                            refreshList();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and the key is reported as consumed, so leaving always goes through
        // back and returns the inventory; every other key gets the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Hands the current picks back to the caller as RESULT_OK and closes.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("inventorys", inventorys);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvBook:
                // Tapping a book ends the search and returns the picks along with the book id; the
                // position indexes searchData's books, which are the same list refresh gave
                // bookAdapter.
                Intent intent = new Intent();
                intent.putExtra("inventorys", inventorys);
                Book book = searchData.getBooks().get(position);
                intent.putExtra("bookId", book.getId());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.lvMusic:
                Music0 music0 = musics.get(position).getMusic();
                // The row's select flag, kept current by refreshList, tells details whether this
                // score is already picked; the current count lets details apply the same limit.
                inInventory = music0.isSelect();
                Intent i = new Intent(this, DetailActivity.class);
                i.putExtra("musicId", music0.getId());
                i.putExtra("inInventory", inInventory);
                i.putExtra("musicCount", inventorys.size());
                i.putExtra("isFromList", 1);
                startActivityForResult(i, 3);
                break;
        }
    }

    @Override
    public void onSelect(int index, boolean select) {
        // Only selecting with exactly ten picks is refused. For example, with ten picks, unticking
        // a row removes it, while ticking an eleventh shows the max_10 toast and changes nothing.
        if (!select || inventorys.size() != 10) {
            if (select) {
                MusicWithBook mWithB = musics.get(index);
                inventorys.add(mWithB);
            } else {
                // Entries are matched by score id rather than by object, because list entries may
                // be separate objects, for example those rebuilt from a details result.
                for (int i = 0; i < inventorys.size(); i++) {
                    if (inventorys.get(i).getMusic().getId() == musics.get(index).getMusic().getId()) {
                        inventorys.remove(i);
                    }
                }
            }
            refreshList();
        } else {
            toast.showToast(getString(R.string.max_10));
        }
    }

    @Override
    public void onDelete(int index) {
        // Removal from the popup goes through refreshList so the matching search row is unticked
        // and the badge count drops.
        inventorys.remove(index);
        refreshList();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                page = 1;
                getData();
                break;
        }
        // Returning false leaves the editor action unconsumed, so the default handling still runs
        // after the search starts.
        return false;
    }

    private void getData() {
        // The keyboard is closed before anything else, so it is hidden even when the keyword turns
        // out empty.
        softInputUtil.close(etContent);
        String keyword = etContent.getText().toString().replace(" ", "");
        if (keyword.length() == 0) {
            toast.showToast(NOMESSAGE);
        } else if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
            // Offline on a first-page search, all result sections are hidden and the empty view
            // shows the no-network image with a retry button.
            if (page == 1) {
                srRefresh.setRefreshing(false);
                llBook.setVisibility(View.GONE);
                ivLine.setVisibility(View.GONE);
                llMusic.setVisibility(View.GONE);
                none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
            } else {
                // Offline on a later page, the page that llMore advanced is stepped back, the
                // footer gets its load-more text again and the empty view is cleared, so the
                // loaded rows stay visible.
                page = page - 1;
                pbMore.setVisibility(View.GONE);
                tvMore.setText(getString(R.string.loadMore));
                none.setWidget(0, null, null);
            }
        } else {
            // Only one search runs at a time; a new request while one is still pending cancels it,
            // so the results always come from the search and page last asked for.
            if (dataTask != null && dataTask.getStatus() != AsyncTask.Status.FINISHED) {
                dataTask.cancel(true);
            }
            dataTask = new DataTask();
            // Each search gets a new task, because an AsyncTask instance can only be executed
            // once.
            dataTask.execute(new String[]{keyword, String.valueOf(page)});
        }
    }

    private class DataTask extends AsyncTask<String, String, Map> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any empty or no-network view from an earlier search is cleared before the new one
            // starts.
            none.setWidget(0, null, null);
            // A first-page search shows the swipe spinner and hides the footer, while a later page
            // shows the spinner inside the footer.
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
            // Any exception from the request is printed and turns into a null map, which
            // onPostExecute reports as a general failure.
            Map map = null;
            try {
                map = taskBusiness.searchBookAndMusic(content, 1, 100, page, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // The loading indicator that onPreExecute turned on is switched off first, whatever
            // the outcome.
            if (page == 1) {
                srRefresh.setRefreshing(false);
            } else {
                pbMore.setVisibility(View.GONE);
                tvMore.setText(getString(R.string.loadMore));
            }
            if (map == null) {
                toast.showToast(getString(R.string.fail));
                // After a failed later page, page is stepped back, so the next load-more asks for
                // the same page again.
                if (page > 1) {
                    page--;
                }
            } else {
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                // A status entry in the result means the request failed; clientUtil turns it into
                // the status whose message is shown.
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
            // Books are replaced with each page's list, while music rows from later pages are
            // appended to musics.
            ArrayList<Book> bList = searchData.getBooks();
            ArrayList<MusicWithBook> mList = searchData.getMbList();
            // The empty-result view is used only on page 1; an empty later page keeps what was
            // already shown.
            if (bList.size() == 0 && mList.size() == 0 && page == 1) {
                llBook.setVisibility(View.GONE);
                ivLine.setVisibility(View.GONE);
                llMusic.setVisibility(View.GONE);
                none.setWidget(R.mipmap.def_no_music, getResources().getString(R.string.none_search_music), null);
            } else {
                if (bList.size() > 0) {
                    llBook.setVisibility(View.VISIBLE);
                    bookAdapter.setBooks(bList);
                    bookAdapter.notifyDataSetChanged();
                } else {
                    llBook.setVisibility(View.GONE);
                }
                if (mList.size() > 0) {
                    llMusic.setVisibility(View.VISIBLE);
                    // A first page clears rows from any earlier search before appending, so a new
                    // keyword never mixes with old results.
                    if (page == 1) {
                        musics.clear();
                    }
                    musics.addAll(mList);
                    refreshList();
                    // More pages are offered while the rows loaded so far are fewer than the total
                    // reported on this page's first music; when they match, the footer is hidden.
                    if (musics.size() < mList.get(0).getMusic().getTotal()) {
                        llMore.setVisibility(View.VISIBLE);
                        pbMore.setVisibility(View.GONE);
                        tvMore.setText(getString(R.string.loadMore));
                    } else {
                        llMore.setVisibility(View.GONE);
                    }
                } else {
                    // When a later page brings no music, the music section stays and only the
                    // load-more footer is hidden, since nothing more is coming.
                    if (page == 1) {
                        llMusic.setVisibility(View.GONE);
                    } else {
                        llMore.setVisibility(View.GONE);
                    }
                }
                // The divider shows only when both the book and the music sections are visible.
                if (llBook.getVisibility() == View.GONE || llMusic.getVisibility() == View.GONE) {
                    ivLine.setVisibility(View.GONE);
                } else {
                    ivLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Keeps the search rows, the inventory popup and the count badge in step with inventorys, and
     * runs after every change to picks or to loaded rows.
     */
    private void refreshList() {
        //重置搜索结果中曲谱的选中状态，再按清单标记选中
        for (MusicWithBook mWithB : musics) {
            mWithB.getMusic().setSelect(false);
        }
        for (MusicWithBook inventoryItem : inventorys) {
            for (MusicWithBook musicItem : musics) {
                // Scores are matched by id; the inner loop stops at the first matching row, so
                // each pick marks at most one row.
                if (inventoryItem.getMusic().getId() == musicItem.getMusic().getId()) {
                    musicItem.getMusic().setSelect(true);
                    break;
                }
            }
        }
        musicAdapter.setMusics(musics);
        musicAdapter.notifyDataSetChanged();

        inventoryAdapter.setInventorys(inventorys);
        inventoryAdapter.notifyDataSetChanged();

        // With no picks the bar cannot be tapped, so the popup only opens when there is something
        // to show; otherwise the badge shows the count.
        if (inventorys.size() == 0) {
            llInventory.setClickable(false);
            tvTotal.setVisibility(View.GONE);
        } else {
            llInventory.setClickable(true);
            tvTotal.setVisibility(View.VISIBLE);
            tvTotal.setText(String.valueOf(inventorys.size()));
        }
    }
}
