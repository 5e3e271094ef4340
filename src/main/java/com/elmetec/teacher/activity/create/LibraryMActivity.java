/*
 * Lets the user pick pieces for a task from a list of books on one side and, for the selected
 * book, a paged list of that book's pieces under a header that names the book. BookTask loads the
 * books, selects the first one and starts MusicTask. MusicTask appends pages of 20 pieces to that
 * Book's own musics list, so returning to a book reuses the pages already loaded. Pieces ticked in
 * the list, chosen on the search screen or returned from the detail screen all go into inventorys,
 * and refreshList then rebuilds every selected flag and per-book count from that list. bookIndex
 * is shared by both tasks, the adapters and the click handlers, so it must point into books before
 * any of them reads it.
 */
package com.elmetec.teacher.activity.create;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.mine.UploadMusicActivity;
import com.elmetec.teacher.activity.music.DetailActivity;
import com.elmetec.teacher.adapter.create.BookAdapter;
import com.elmetec.teacher.adapter.create.InventoryAdapter;
import com.elmetec.teacher.adapter.create.MusicAdapter;
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.bean.Music0;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.Part;
import com.elmetec.teacher.bean.Phrase;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.constant.IntegerConstant;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.LocalVideoChose;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.widget.LoadMoreListView;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 曲库（多个曲目）
 */
public class LibraryMActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , LoadMoreListView.OnScrollListener, MusicAdapter.OnMusicAdapterListener, InventoryAdapter.OnInverntoryListener {
    /**
     * Text shown in the title bar.
     */
    private static final String TITLE = "添加曲目";

    private ImageView ivBack, ivSearch;
    private TextView tvTitle, tvExpired, tvNoneC, btnNoneC;
    private LinearLayout llNoneC, llPreview, llInventory;
    private ImageView ivNoneC;
    private ProgressBar pbBook, pbMusic;
    private ListView lvInventory, lvBook;
    private LoadMoreListView lvMusic;
    private View headview;
    private FrameLayout flUpload;
    private BookAdapter bookAdapter;
    private MusicAdapter musicAdapter;
    private InventoryAdapter inventoryAdapter;
    private ArrayList<Book> books = new ArrayList<>();
    /**
     * Position in books of the book whose pieces are shown; BookTask resets it to 0 each time it
     * loads books.
     */
    private int bookIndex;
    /**
     * Selected pieces, each paired with its book; the same list object is handed to
     * InventoryAdapter and sent to the search and preview screens.
     */
    private ArrayList<MusicWithBook> inventorys = new ArrayList<>();
    /**
     * Popup listing the selected pieces, opened from the inventory bar at a third of the screen
     * height.
     */
    private PopupWindow pwInventory;
    private ImageView ivCover, ivDismiss;
    private TextView tvTotal;

    private NoneView nvBook, nvMusic;
    private TaskBusiness taskBusiness;
    private NetworkUtil networkUtil;
    private BookTask bookTask;
    private MusicTask musicTask;
    private ClientUtil clientUtil;
    private MyToast toast;

    /**
     * Set from the tapped row's select flag and sent to DetailActivity as "inInventory".
     */
    private boolean inInventory = false;// 曲目是否在库存里
    /**
     * Students received from the caller; this screen only forwards them to PreviewActivity.
     */
    private ArrayList<Student> sInventorys = new ArrayList<>();
    /**
     * Set during each detail-screen result when the returned piece is already in inventorys.
     */
    boolean isexist = false;

    /**
     * The order matters: widgets must exist before initialInstance attaches adapters to them, and
     * initialData starts loading, which uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_librarym);
        getIntentData();
        initialWidget();
        initialInstance();
        initialData();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // getParcelableArrayListExtra returns null when the extra is missing, which replaces the
        // empty default list.
        sInventorys = getIntent().getParcelableArrayListExtra("sInventorys");
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        // The bar's left image acts as a close button and its right image as search.
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.close);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(TITLE);
        ivSearch = (ImageView) findViewById(R.id.ivRight);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setImageResource(R.mipmap.search);

        pbBook = (ProgressBar) findViewById(R.id.pbBook);
        lvBook = (ListView) findViewById(R.id.lvBook);
        lvBook.setOnItemClickListener(this);
        // Placeholder for the book list; its retry button is routed to onClick.
        nvBook = new NoneView(this);
        nvBook.setOnClickListener(this);

        pbMusic = (ProgressBar) findViewById(R.id.pbMusic);
        lvMusic = (LoadMoreListView) findViewById(R.id.lvMusic);
        lvMusic.setOnItemClickListener(this);
        lvMusic.setOnScrollListener(this);
        llNoneC = (LinearLayout) findViewById(R.id.llNoneC);
        ivNoneC = (ImageView) findViewById(R.id.ivNoneC);
        tvNoneC = (TextView) findViewById(R.id.tvNoneC);
        btnNoneC = (TextView) findViewById(R.id.btnNoneC);
        // Placeholder for the piece list, bound to the layout's empty-state views; its retry
        // button btnNoneC reloads the selected book's current page.
        nvMusic = new NoneView(this);
        nvMusic.setLlNone(llNoneC);
        nvMusic.setIvNone(ivNoneC);
        nvMusic.setTvNone(tvNoneC);
        nvMusic.setBtnNone(btnNoneC);
        nvMusic.setOnClickListener(this);

        llInventory = (LinearLayout) findViewById(R.id.llInventory);
        llInventory.setOnClickListener(this);
        // The inventory bar stays unclickable until refreshList finds at least one selected piece.
        llInventory.setClickable(false);
        tvTotal = (TextView) findViewById(R.id.tvTotal);

        View view = LayoutInflater.from(context).inflate(R.layout.create_librarym_inventory, null);
        // Full width and a third of IntegerConstant.screenHeight tall; the last argument makes the
        // popup focusable.
        pwInventory = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,IntegerConstant.screenHeight/3, true);
        pwInventory.setContentView(view);
        pwInventory.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With a background drawable set, a touch outside the popup dismisses it.
        pwInventory.setOutsideTouchable(true);
        pwInventory.setBackgroundDrawable(new ColorDrawable(0XFFFFFF));
        // Hides ivCover, which the inventory-bar click shows while the popup is open.
        pwInventory.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivCover.setVisibility(View.GONE);
            }
        });
        ivDismiss = (ImageView) view.findViewById(R.id.ivDismiss);
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivCover.setVisibility(View.GONE);
                pwInventory.dismiss();
            }
        });
        lvInventory = (ListView) view.findViewById(R.id.lvInventory);
        lvInventory.setOnItemClickListener(this);

        ivCover = (ImageView) findViewById(R.id.ivCover);

        // Inflated once and reused as lvMusic's header, so every piece row sits one position below
        // its index in musics.
        headview = LayoutInflater.from(context).inflate(R.layout.expired, null, false);
        tvExpired = (TextView) headview.findViewById(R.id.tvExpired);

        llPreview = (LinearLayout) findViewById(R.id.llPreview);
        // Grey background while nothing is selected; refreshList switches it when the selection
        // changes.
        llPreview.setBackgroundResource(R.drawable.f_100r_d8d8d8);

        // The upload button is shown only while the first book is selected.
        flUpload = (FrameLayout) findViewById(R.id.flUpload);
        flUpload.setOnClickListener(this);

        toast = new MyToast(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();
        // Both lists start empty and are filled by BookTask and MusicTask.
        bookAdapter = new BookAdapter(this, new ArrayList<Book>());
        lvBook.setAdapter(bookAdapter);
        musicAdapter = new MusicAdapter(this, new ArrayList<Music0>());
        musicAdapter.setOnMusicAdapterListener(this);
        lvMusic.setAdapter(musicAdapter);
        // Gets the inventorys list itself, so changes to it show after notifyDataSetChanged.
        inventoryAdapter = new InventoryAdapter(this, inventorys);
        inventoryAdapter.setOnInverntoryListener(this);
        lvInventory.setAdapter(inventoryAdapter);

        taskBusiness = TaskBusinessImpl.getInstance(this);
        networkUtil = new NetworkUtil(this);
        clientUtil = new ClientUtil(context);
    }

    @Override
    protected void initialData() {
        super.initialData();
        getBook();
    }

    /**
     * A network type of 0 is handled as offline and shows the retry view. Otherwise a new BookTask
     * starts only if none exists or the last one finished, so repeated calls while one is pending
     * or running are ignored.
     */
    private void getBook() {
        if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
            pbBook.setVisibility(View.GONE);
            nvBook.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
        } else {
            if (bookTask == null || bookTask.getStatus() == AsyncTask.Status.FINISHED) {
                bookTask = new BookTask();
                bookTask.execute();
            }
        }
    }

    /**
     * Offline on page 1 shows the no-network view. On a later page it undoes the increment made by
     * onLoadMore and shows the load-more footer again. Example: onLoadMore moved page 2 to 3;
     * offline restores 2, so the next scroll asks for 3 again.
     */
    private void getMusic(int bookId) {
        if (networkUtil.getType() == 0) {
            toast.showToast(getString(R.string.network_0));
            int page = books.get(bookIndex).getMusicPage();
            if (page == 1) {
                pbMusic.setVisibility(View.GONE);
                nvMusic.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
            } else {
                books.get(bookIndex).setMusicPage(page - 1);
                lvMusic.setMoreView(true);
                nvMusic.setWidget(0, null, null);
            }
        } else {
            // Only one MusicTask runs at a time; the book id is passed as a string and parsed back
            // in doInBackground.
            if (musicTask == null || musicTask.getStatus() == AsyncTask.Status.FINISHED) {
                musicTask = new MusicTask();
                musicTask.execute(String.valueOf(bookId));
            }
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

    /**
     * Cancelling a running AsyncTask means onCancelled runs instead of onPostExecute, so a
     * finished load no longer updates the views of a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bookTaskCancel();
        musicTaskCancel();
    }

    /**
     * Clearing the field after cancelling lets the next getBook start a fresh task.
     */
    private void bookTaskCancel() {
        if (bookTask != null && bookTask.getStatus() == AsyncTask.Status.RUNNING) {
            bookTask.cancel(true);
            bookTask = null;
        }
    }

    /**
     * The page is rolled back on the task's own book field rather than books.get(bookIndex),
     * because selectBook may already have changed bookIndex when it calls this.
     */
    private void musicTaskCancel() {
        if (musicTask != null && musicTask.getStatus() == AsyncTask.Status.RUNNING) {
            musicTask.cancel(true);
            // The page it was loading is asked for again when its book is shown next.
            if (musicTask.book.getMusicPage() > 1) {
                musicTask.book.setMusicPage(musicTask.book.getMusicPage() - 1);
            }
            musicTask = null;
        }
    }

    /**
     * Dispatches clicks by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:// 返回
                finish();
                break;
            case R.id.ivRight:// 搜索
                // Search receives the current selection, and its answer comes back as request code
                // 1.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putParcelableArrayListExtra("inventorys", inventorys);
                intent.putExtra("isFromList", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.btnNone:// 重试加载
                getBook();
                break;
            case R.id.btnNoneC:// 重试加载
                // Retries loading the current page of the selected book.
                getMusic(books.get(bookIndex).getId());
                break;
            case R.id.flUpload:// 上传
                // The picked file comes back under PictureConfig.CHOOSE_REQUEST.
                LocalVideoChose.choseVideo(this);
                break;
            case R.id.llInventory:// 库存
                ivCover.setVisibility(View.VISIBLE);
                // The popup's top is the bar's top minus the popup height, so it opens directly
                // above the bar. Example: bar at y=1500, screen height 1800, popup 600 tall, top
                // at 900.
                int[] location = new int[2];
                llInventory.getLocationOnScreen(location);
                pwInventory.showAtLocation(llInventory, Gravity.NO_GRAVITY, location[0], location[1] - pwInventory.getHeight());
                break;
            case R.id.llPreview:// 预览
                // Preview opens only with at least one piece selected; its answer is request code
                // 2.
                if (inventorys.size() > 0) {
                    intent = new Intent(this, PreviewActivity.class);
                    intent.putParcelableArrayListExtra("mInventorys", inventorys);
                    intent.putParcelableArrayListExtra("sInventorys", sInventorys);
                    startActivityForResult(intent, 2);
                } else
                    toast.showToast(getString(R.string.noInventory));
                break;
            default:
                break;
        }
    }

    /** The detail result's phrases with their parts, phrase ids turned into numbers. */
    static ArrayList<Phrase> toPhrases(MusicDetail.DataBean music) {
        ArrayList<Phrase> phrases=new ArrayList<>();
        for (int i = 0; i <music.getPhrases().size() ; i++) {
            Phrase pr=new Phrase();
            // Integer.parseInt throws NumberFormatException for a phrase id that is not a decimal
            // integer; an empty phrase list yields an empty result.
            pr.setId(Integer.parseInt(music.getPhrases().get(i).getPhraseId()));
            ArrayList<Part> parts=new ArrayList<>();
            for (int j = 0; j <music.getPhrases().get(i).getParts().size() ; j++) {
                Part p=new Part();
                p.setType(music.getPhrases().get(i).getParts().get(j).getType());
                p.setRemark(music.getPhrases().get(i).getParts().get(j).getRemark());
                parts.add(p);
            }
            pr.setParts(parts);
            phrases.add(pr);
        }
        return phrases;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers are handled; any other result leaves the selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 1:// 搜索完成后返回
                    // An OK answer without data closes this screen with OK too.
                    if (data == null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The search screen's list replaces the selection entirely, and
                        // refreshList then marks the matching rows.
                        inventorys.clear();
                        ArrayList<MusicWithBook> list = data.getParcelableArrayListExtra("inventorys");// 搜索中选择的曲目列表
                        inventorys.addAll(list);
                        refreshList();

                        // A bookId of 0 or a missing extra keeps the current book; otherwise the
                        // screen switches to that book if it is among the loaded books.
                        int bookId = data.getIntExtra("bookId", 0);
                        if (bookId > 0) {
                            for (int i = 0; i < books.size(); i++) {
                                if (books.get(i).getId() == bookId) {
                                    bookIndex = i;
                                    selectBook();
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 2:// 预览完成后返回
                    // A confirmed preview closes this screen with OK as well.
                    setResult(RESULT_OK);
                    finish();
                    break;

                case 3:// 曲目信息完成后返回
                    if (data == null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        isexist=false;
                        // Turns the detail result into a MusicWithBook with a new Book and Music0;
                        // the music id is narrowed to int.
                        MusicDetail.DataBean music = data.getParcelableExtra("music");
                        MusicWithBook mWithB=new MusicWithBook();
                        Book book=new Book();
                        book.setId(music.getBookId());
                        book.setName(music.getBookName());
                        Music0 music0=new Music0();
                        music0.setId(music.getMusicId().intValue());
                        music0.setName(music.getMusicName());
                        music0.setRemark(music.getRemark());
                        music0.setPhrases(toPhrases(music));
                        mWithB.setMusic(music0);
                        mWithB.setBook(book);
                        // Results from the detail screen update an entry already selected; a new
                        // entry is added only while fewer than 10 are selected.
                        {
                            // Matching is by music id. The matching entry gets the returned name,
                            // remark and newly built phrase and part lists, so it does not share
                            // lists with mWithB.
                            for (int i = 0; i < inventorys.size(); i++) {
                                ArrayList<Phrase> phrases2=new ArrayList<>();
                                if (inventorys.get(i).getMusic().getId() == mWithB.getMusic().getId()) {
                                    inventorys.get(i).getMusic().setId(mWithB.getMusic().getId());
                                    inventorys.get(i).getMusic().setName(mWithB.getMusic().getName());
                                    inventorys.get(i).getMusic().setRemark(mWithB.getMusic().getRemark());
                                    for (int j = 0; j <mWithB.getMusic().getPhrases().size() ; j++) {
                                        Phrase pr=new Phrase();
                                        pr.setId(mWithB.getMusic().getPhrases().get(j).getId());
                                        ArrayList<Part> parts=new ArrayList<>();
                                        for (int k = 0; k< mWithB.getMusic().getPhrases().get(j).getParts().size(); k++) {
                                            Part p=new Part();
                                            p.setType(mWithB.getMusic().getPhrases().get(j).getParts().get(k).getType());
                                            p.setRemark(mWithB.getMusic().getPhrases().get(j).getParts().get(k).getRemark());
                                            parts.add(p);
                                        }
                                        pr.setParts(parts);
                                        phrases2.add(pr);
                                    }
                                    inventorys.get(i).getMusic().setPhrases(phrases2);
                                    isexist=true;
                                    break;
                                }
                            }
                            if (!isexist && inventorys.size() < 10){
                                inventorys.add(mWithB);
                                inInventory=false;
                                // refreshList runs only when an entry is added; an update keeps
                                // the same ids, and ids are all that refreshList's flags and
                                // counts depend on.
                                refreshList();
                            }

                        }
                    }
                    break;

                case 17:// 重新加载曲库
                    // The books shown stay until the reload replaces them, so a failed reload
                    // leaves a list that bookIndex still points into.
                    getBook();
                    break;

                case PictureConfig.CHOOSE_REQUEST:// 视频上传
                    // Only the first selected file is uploaded.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        LocalMedia media = selectList.get(0);
                        String filePath = media.getPath();
                        UploadMusicActivity.start(this, filePath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches row taps by list id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvBook:// 曲库选择
                // Tapping the book that is already selected does nothing.
                if (bookIndex != position) {
                    bookIndex = position;
                    selectBook();
                }
                break;
            case R.id.lvMusic:// 曲目
                // Position 0 is the header, so row positions are shifted by one: position 3 opens
                // musics.get(2). Positions past the last piece, such as the footer, are ignored.
                if (position != 0) {
                    ArrayList<Music0> musics = books.get(bookIndex).getMusics();
                    if (position - 1 < musics.size()) {
                        inInventory = musics.get(position - 1).isSelect();
                        Intent intent = new Intent(this, DetailActivity.class);
                        intent.putExtra("musicId", musics.get(position - 1).getId());
                        intent.putExtra("inInventory", inInventory);
                        // Tells the detail screen how many pieces are already selected.
                        intent.putExtra("musicCount", inventorys.size());
                        intent.putExtra("isFromList", 1);
                        startActivityForResult(intent, 3);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择曲库
     */
    private void selectBook() {
        // Removing the header before adding it back keeps exactly one header on the list.
        lvMusic.removeHeaderView(headview);
        bookAdapter.setSelectIndex(bookIndex);// 设置被选中的曲库
        bookAdapter.notifyDataSetChanged();
        musicTaskCancel();// 取消获取曲目的Task，防止2个或者多个Task并存
        tvExpired.setText(books.get(bookIndex).getName());
        lvMusic.addHeaderView(headview);
        ArrayList<Music0> musics = books.get(bookIndex).getMusics();
        if (bookIndex == 0) {// 只有第一个曲库显示上传
            flUpload.setVisibility(View.VISIBLE);
        } else {
            flUpload.setVisibility(View.GONE);
        }
        // Uses the book's cached pieces if a page was already requested or pieces are stored; only
        // a book that was never loaded is fetched.
        if (books.get(bookIndex).getMusicPage() != 1 || musics != null && musics.size() != 0) {
            pbMusic.setVisibility(View.GONE);
            lvMusic.setVisibility(View.VISIBLE);
            musicAdapter.setMusics(musics);
            musicAdapter.notifyDataSetChanged();
            // The total count is read from the first piece. Example: total 45 with 40 loaded shows
            // the load-more footer; 45 of 45 hides it.
            if (musics.get(0).getTotal() > musics.size()) {
                lvMusic.setMoreView(true);
            } else {
                lvMusic.setMoreView(false);
            }
            // Scrolls to the top so the newly selected book starts at its first piece.
            lvMusic.setSelection(0);
            nvMusic.setWidget(0, null, null);
        } else {
            getMusic(books.get(bookIndex).getId());
        }
    }

    @Override
    public void onSelect(int index, boolean select) {
        if (select && inventorys.size() == 10) {
            toast.showToast(getString(R.string.max_10));
        } else {
            if (select) {// 选择
                MusicWithBook mWithB=new MusicWithBook();
                Book book = books.get(bookIndex);
                // The selected entry holds the book's own Music0 and Book objects.
                mWithB.setMusic(book.getMusics().get(index));
                mWithB.setBook(book);
                inventorys.add(mWithB);
                inInventory = select;
            } else {// 取消
                // Every entry with that music id is removed, not just the first one.
                for (int i = 0; i < inventorys.size(); i++) {
                    if (inventorys.get(i).getMusic().getId() == books.get(bookIndex).getMusics().get(index).getId()) {
                        inventorys.remove(i);
                        inInventory = false;
                    }
                }
            }
            // Brings flags, counts, badge and adapters in line with the changed selection.
            refreshList();
        }
    }

    @Override
    public void onDelete(int index) {
        inventorys.remove(index);
        refreshList();
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // All flags and counts are cleared first, so pieces that were deselected lose their mark.
        // Then each selected entry adds 1 to its book: three entries from book 5 give book 5 a
        // count of 3.
        for (Book book : books) {
            book.setMusicSelectSize(0);
            for (Music0 music : book.getMusics()) {
                music.setSelect(false);
            }
        }
        for (MusicWithBook mWithB : inventorys) {
            for (Book book : books) {
                // Matching is by id rather than by object, so entries from search or the detail
                // screen, which carry their own Book and Music0 objects, still count.
                if (mWithB.getBook().getId() == book.getId()) {
                    int mSize = book.getMusicSelectSize();
                    book.setMusicSelectSize(++mSize);
                    for (Music0 music : book.getMusics()) {
                        if (mWithB.getMusic().getId() == music.getId()) {
                            music.setSelect(true);
                            break;
                        }
                    }
                }
            }
        }
        bookAdapter.setBooks(books);
        bookAdapter.notifyDataSetChanged();
        // Before BookTask fills books there is no book to show pieces of.
        if (bookIndex < books.size()) {
            musicAdapter.setMusics(books.get(bookIndex).getMusics());
            musicAdapter.notifyDataSetChanged();
        }
        inventoryAdapter.setInventorys(inventorys);
        inventoryAdapter.notifyDataSetChanged();
        // Empty selection: the bar becomes unclickable, the count badge is hidden and the preview
        // background turns grey.
        if (inventorys.size() == 0) {
            llInventory.setClickable(false);
            tvTotal.setVisibility(View.GONE);
            llPreview.setBackgroundResource(R.drawable.f_100r_d8d8d8);
        } else {
            llInventory.setClickable(true);
            tvTotal.setVisibility(View.VISIBLE);
            tvTotal.setText(String.valueOf(inventorys.size()));
            llPreview.setBackgroundResource(R.drawable.c_100r_bfd158);
        }
    }

    /**
     * Scroll events need no handling here.
     */
    @Override
    public void onScroll(int status) {

    }

    @Override
    public void onLoadMore() {
        int page = books.get(bookIndex).getMusicPage();
        books.get(bookIndex).setMusicPage(++page);
        getMusic(books.get(bookIndex).getId());
    }

    /**
     * Loads one page of pieces for the book id passed as its parameter and appends it to that
     * book.
     */
    private class MusicTask extends AsyncTask<String, String, Map> {
        /** The book whose pieces this task loads. */
        private final Book book = books.get(bookIndex);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first page replaces the list with the spinner; later pages keep the list visible
            // under the load-more footer.
            if (books.get(bookIndex).getMusicPage() == 1) {
                pbMusic.setVisibility(View.VISIBLE);
                lvMusic.setVisibility(View.GONE);
            } else {
                pbMusic.setVisibility(View.GONE);
                lvMusic.setVisibility(View.VISIBLE);
            }
            nvMusic.setWidget(0, null, null);
        }

        @Override
        protected Map doInBackground(String... params) {
            Map map = null;
            try {
                // Asks for 20 pieces per page, using the book's page number at the moment the task
                // runs.
                map = taskBusiness.getMusics(Integer.parseInt(params[0]), books.get(bookIndex).getMusicPage(), 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            pbMusic.setVisibility(View.GONE);
            int page = books.get(bookIndex).getMusicPage();
            // A null map means the call threw or returned nothing; any page after the first is
            // moved back so it is asked for again.
            if (map == null) {
                toast.showToast(getString(R.string.fail));
                if (page > 1) {
                    books.get(bookIndex).setMusicPage(--page);
                }
            } else {
                // A "status" entry signals an error reply, shown through clientUtil.getError.
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                if (status != null) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                    if (page > 1) {
                        books.get(bookIndex).setMusicPage(--page);
                    }
                } else {
                    ArrayList<Music0> list = (ArrayList<Music0>) map.get("musics");
                    // An empty first page shows the no-pieces view instead of the list.
                    if (page == 1 && (list == null || list.size() == 0)) {
                        lvMusic.setVisibility(View.GONE);
                        nvMusic.setWidget(R.mipmap.def_no_music, getString(R.string.none_music), null);
                    } else {
                        lvMusic.setVisibility(View.VISIBLE);
                        // New pieces are appended to the Book's own list, which is what selectBook
                        // reuses later.
                        books.get(bookIndex).getMusics().addAll(list);
                        musicAdapter.setMusics(books.get(bookIndex).getMusics());
                        musicAdapter.notifyDataSetChanged();
                        // Example: total 45 after loading 20 pieces shows the footer; once all 45
                        // are loaded it is hidden.
                        if (books.get(bookIndex).getMusics().get(0).getTotal() > books.get(bookIndex).getMusics().size()) {
                            lvMusic.setMoreView(true);
                        } else {
                            lvMusic.setMoreView(false);
                        }
                        if (page == 1) {
                            lvMusic.setSelection(0);
                        }
                        // Marks already selected pieces in the newly loaded rows.
                        refreshList();
                    }
                }
            }
        }
    }

    /**
     * 获取曲库数据
     */
    private class BookTask extends AsyncTask<String, String, Map> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbBook.setVisibility(View.VISIBLE);
            nvBook.setWidget(0, null, null);
        }

        @Override
        protected Map doInBackground(String... params) {
            Map map = null;
            try {
                // Requests only the first page, with up to 100 books.
                map = taskBusiness.getBooks(1, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            pbBook.setVisibility(View.GONE);
            if (map == null) {
                toast.showToast(getString(R.string.fail));
            } else {
                com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
                if (status != null) {
                    status = clientUtil.getError(status);
                    toast.showToast(status.getMsg());
                } else {
                    // This field is replaced with a new list, and the first book is selected.
                    books = (ArrayList<Book>) map.get("books");
                    bookIndex = 0;
                    bookAdapter.setSelectIndex(bookIndex);
                    if (books == null || books.size() == 0) {
                        lvBook.setVisibility(View.GONE);
                        nvBook.setWidget(R.mipmap.def_no_music, getString(R.string.none_music), null);
                    } else {
                        lvBook.setVisibility(View.VISIBLE);
                        bookAdapter.setBooks(books);
                        bookAdapter.notifyDataSetChanged();
                        nvBook.setWidget(0, null, null);
                        tvExpired.setText(books.get(0).getName());
                        // Any earlier header is removed before adding it, so a reload (request 17)
                        // does not stack a second header.
                        if (lvMusic.getHeaderViewsCount() > 0) {
                            lvMusic.removeHeaderView(headview);
                        }
                        lvMusic.addHeaderView(headview);
                        // Loads page 1 of the first book's pieces.
                        getMusic(books.get(0).getId());
                    }
                }
            }
        }
    }

}
