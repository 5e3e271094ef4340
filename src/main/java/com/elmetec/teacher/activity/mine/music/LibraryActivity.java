/*
 * Shows a two-pane library: a list of books loaded once, and a paged list of pieces for the
 * selected book, loaded twenty at a time. BookTask fetches up to 100 books, selects the first and
 * starts a DataTask for its pieces. Picking another book either shows the pieces already stored on
 * that Book or starts a new DataTask. Each Book keeps its own page counter and piece list, so
 * onLoadMore raises the page before the fetch and each failure path lowers it again. A task field
 * is replaced by a new task only when it is empty or its task has finished, and the search, detail
 * and upload screens report back through onActivityResult.
 */
package com.elmetec.teacher.activity.mine.music;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.mine.UploadMusicActivity;
import com.elmetec.teacher.adapter.mine.music.LVBookAdapter;
import com.elmetec.teacher.adapter.mine.music.MusicAdapter;
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.bean.Music0;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.business.TaskBusiness;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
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

public class LibraryActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadMoreListView.OnScrollListener {

	private static final String TITLE = "曲目列表";

	private LayoutInflater inflater;
	private ImageView ivBack, ivSearch;
	private TextView tvTitle;
	private ProgressBar pbBook, pbMusic;
	// 专辑列表
	private ArrayList<Book> books = new ArrayList<Book>();
	// 专辑
	private ListView lvBook;
	private LVBookAdapter bookAdapter;
	/**
	 * Position in books of the selected book; it picks both the highlighted book row and the Book
	 * whose page counter and piece list the piece tasks read and write.
	 */
	private int bookIndex;
	private NoneView nvBook;
	private View headview; // 歌曲列表的headview
	private TextView tvExpired; // headview中的专辑名文本框
	private LoadMoreListView lvMusic; // 乐谱，伴奏列表
	private MusicAdapter musicAdapter;
	/**
	 * Index of the last tapped piece in the selected book's list, which is its list position minus
	 * one for the header row.
	 */
	private int musicIndex;
	private NoneView none;
	private boolean isload;// 是否正在加载更多
	private FrameLayout flUpload;// 我要上传

	private DataTask dataTask;// 获取乐谱，伴奏
	private BookTask bookTask;// 获取专辑
	private MyToast toast;
	private TaskBusiness taskBusiness;

	private NetworkUtil networkUtil;
	private ClientUtil clientUtil;
	private String bookName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_music_library);

		getIntentData();

		initialWidget();

		initialInstance();

		initialData();
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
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
		ivSearch = (ImageView) findViewById(R.id.ivRight);
		ivSearch.setVisibility(View.VISIBLE);
		ivSearch.setImageResource(R.mipmap.search);

		pbBook = (ProgressBar) findViewById(R.id.pbBook);
		nvBook = new NoneView(this);
		nvBook.setOnClickListener(this);
		lvBook = (ListView) findViewById(R.id.lvBook);
		lvBook.setOnItemClickListener(this);

		pbMusic = (ProgressBar) findViewById(R.id.pbMusic);
		lvMusic = (LoadMoreListView) findViewById(R.id.lvMusic);
		lvMusic.setOnItemClickListener(this);
		lvMusic.setOnScrollListener(this);
		none = new NoneView(this);
		none.setOnClickListener(this);
		headview = LayoutInflater.from(context).inflate(R.layout.expired,
				null, false);
		tvExpired = (TextView) headview.findViewById(R.id.tvExpired);
		flUpload = (FrameLayout) findViewById(R.id.flUpload);
		flUpload.setOnClickListener(this);

		toast = new MyToast(this);
	}

	@Override
	protected void initialInstance() {
		super.initialInstance();
		bookAdapter = new LVBookAdapter(this, new ArrayList<Book>());
		lvBook.setAdapter(bookAdapter);
		musicAdapter = new MusicAdapter(this, new ArrayList<Music0>());
		lvMusic.setAdapter(musicAdapter);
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
		// A network type of 0 is handled as offline: the book list is hidden and its empty view
		// gets the no-network image with a try-again label.
		if (networkUtil.getType() == 0) {
			toast.showToast(getString(R.string.network_0));
			pbBook.setVisibility(View.GONE);
			nvBook.setWidget(R.mipmap.def_no_network,
					getString(R.string.none_wifi), getString(R.string.tryAgain));
			lvBook.setVisibility(View.GONE);
			return;
		}

		// Repeated calls while a task is pending or running are ignored, and a fresh instance is
		// made because an AsyncTask can be executed only once.
		if (bookTask == null || bookTask.getStatus() == AsyncTask.Status.FINISHED) {
			bookTask = new BookTask();
			bookTask.execute();
		}
	}

	/**
	 * 获取专辑下的歌曲
	 * 
	 * @param bookId
	 */

	private void getMusic(int bookId) {
		// For page 1 the empty view shows the no-network state; for a later page the counter that
		// onLoadMore already raised is lowered, e.g. 3 back to 2, so the same page is asked for
		// next time.
		if (networkUtil.getType() == 0) {
			toast.showToast(getString(R.string.network_0));
			isload = false;
			int page = books.get(bookIndex).getMusicPage();
			if (page == 1) {
				pbMusic.setVisibility(View.GONE);
				none.setWidget(R.mipmap.def_no_network,
						getString(R.string.none_wifi),
						getString(R.string.tryAgain));
			} else { // 加载更多失败时退回上一页
				books.get(bookIndex).setMusicPage(page - 1);
				lvMusic.setMoreView(true);
				none.setWidget(0, null, null);
			}
			return;
		}

		// The book id travels as a string and is parsed back into an int in doInBackground.
		if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
			dataTask = new DataTask();
			dataTask.execute(String.valueOf(bookId));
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
		dataTaskCancel();
		bookTaskCancel();
	}

	private void dataTaskCancel() {
		// Only a running task is cancelled and cleared; a pending or finished task is left in
		// place. The page it was loading is asked for again when its book is shown next, and
		// load-more is free again.
		if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
			dataTask.cancel(true);
			if (dataTask.book.getMusicPage() > 1)
				dataTask.book.setMusicPage(dataTask.book.getMusicPage() - 1);
			isload = false;
			dataTask = null;
		}
	}

	private void bookTaskCancel() {
		// Only a running task is cancelled, and the field is cleared so that getBook can start a
		// new one.
		if (bookTask != null && bookTask.getStatus() == AsyncTask.Status.RUNNING) {
			bookTask.cancel(true);
			bookTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Search gets the current book list and request code 2, and its result names the book to
		// select; btnNone retries from the book load.
		switch (v.getId()) {
			case R.id.ivLeft:
				finish();
				break;
			case R.id.ivRight:
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("fromBook", false);
				intent.putExtra("books", books);
				startActivityForResult(intent, 2);
				break;
			case R.id.btnNone:
				initialData();
				break;
			case R.id.flUpload:
				LocalVideoChose.choseVideo(this);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
			case R.id.lvBook:
				// Tapping the book that is already selected does nothing; any other book goes
				// through selectBook.
				if (bookIndex != position) {
					bookIndex = position;
					selectBook();
				}
				break;
			case R.id.lvMusic: // position = 0的位置是headview,其他就是歌曲
				// Only positions 1 to size are pieces, so the header at 0 and any row past the
				// last piece are ignored, e.g. with 20 pieces position 21 is skipped.
				if (position <= 0
						|| position > books.get(bookIndex).getMusics().size())
					return;
				musicIndex = position - 1;
				Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra("musicId", books.get(bookIndex).getMusics()
						.get(musicIndex).getId());
				startActivityForResult(intent, 1);
				break;
		}
	}

	private void selectBook() {
		// The header is taken off and put back so that it appears once and carries the new book's
		// name.
		lvMusic.removeHeaderView(headview);
		bookAdapter.setBookIndex(bookIndex);
		bookAdapter.notifyDataSetChanged();
		// A running page load for the previous book is cancelled before switching; that task holds
		// its own Book, so the page rollback goes to that book.
		dataTaskCancel();
		tvExpired.setText(books.get(bookIndex).getName());
		lvMusic.addHeaderView(headview);
		// 只有第一个专辑可以上传歌曲
		if (bookIndex == 0) {
			flUpload.setVisibility(View.VISIBLE);
		} else {
			flUpload.setVisibility(View.GONE);
		}
		ArrayList<Music0> musics = books.get(bookIndex).getMusics();
		// The stored list is shown without a request when the book has pieces or is past page 1;
		// only an untouched book, on page 1 with no pieces, goes to getMusic.
		if (!(books.get(bookIndex).getMusicPage() == 1 && (musics == null || musics
				.size() == 0))) {
			pbMusic.setVisibility(View.GONE);
			lvMusic.setVisibility(View.VISIBLE);
			musicAdapter.setMusics(musics);
			musicAdapter.notifyDataSetChanged();
			// Every piece carries the total count, so the load-more view stays on while the total
			// is larger than the number loaded, e.g. 45 against 40.
			if (musics.get(0).getTotal() > musics.size()) {
				lvMusic.setMoreView(true);
			} else {
				lvMusic.setMoreView(false);
			}
			lvMusic.setSelection(0);
			none.setWidget(0, null, null);
			return;
		}
		getMusic(books.get(bookIndex).getId());
	}

	@Override
	public void onScroll(int status) {

	}

	@Override
	public void onLoadMore() {
		// isload blocks repeated scroll triggers until the fetch ends, and because the page is
		// raised before fetching, every failure path lowers it again.
		if (!isload) {
			isload = true;
			int page = books.get(bookIndex).getMusicPage();
			books.get(bookIndex).setMusicPage(page + 1);
			getMusic(books.get(bookIndex).getId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; request 17 reloads the whole book list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (data != null) {
						MusicDetail.DataBean music = data.getParcelableExtra("music");
					}
					break;
				case 17:
					getBook(); // 重新获取专辑
					break;
				case PictureConfig.CHOOSE_REQUEST:
					// Only the first chosen file is used, and its path is handed to the upload
					// screen.
					List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
					if (selectList != null && selectList.size() > 0){
						LocalMedia media = selectList.get(0);
						String filePath = media.getPath();
						UploadMusicActivity.start(this, filePath);
					}
					break;
				case 2:
					// The first book whose name equals the returned name is selected; if none
					// matches, bookIndex stays and selectBook shows the current book again.
					if (data != null){
						bookName = data.getStringExtra("bookName");
						for(int i=0;i<books.size();i++){
							if(bookName.equals(books.get(i).getName())){
								bookIndex = i;
								break;
							}
						}
						selectBook();
						break;
					}
			}
		}
	}

	/**
	 * Loads the book list as page 1 with up to 100 books; the result map holds either a "status"
	 * error or the "books" list.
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
				// An exception leaves the map null, which onPostExecute shows as a general failure
				// toast.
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
				// A non-null status means the request reported an error; its message is mapped by
				// clientUtil and shown, and the lists stay as they were.
				if (status != null) {
					status = clientUtil.getError(status);
					toast.showToast(status.getMsg());
				} else {
					// The book list replaces the field, so positions in books line up with the
					// adapter rows, and the first book is selected.
					books = (ArrayList<Book>) map.get("books");
					bookIndex = 0;
					bookAdapter.setBookIndex(bookIndex);
					if (books == null || books.size() == 0) {
						lvBook.setVisibility(View.GONE);
						nvBook.setWidget(R.mipmap.def_no_music,
								getString(R.string.none_music), null);
						return;
					}
					lvBook.setVisibility(View.VISIBLE);
					bookAdapter.setBooks(books);
					bookAdapter.notifyDataSetChanged();
					nvBook.setWidget(0, null, null);
					tvExpired.setText(books.get(0).getName());
					// An old header is removed first so that a reload does not add a second one.
					if (lvMusic.getHeaderViewsCount() > 0) {
						lvMusic.removeHeaderView(headview);
					}
					lvMusic.addHeaderView(headview);
					// Music for the first book, the selected one, is loaded.
					getMusic(books.get(0).getId());
				}
			}
		}
	}

	/**
	 * Loads one page of 20 pieces for the book id given as the only parameter, using the selected
	 * book's page counter, and appends them to that Book's own list so that selectBook can show
	 * them later without a reload.
	 */
	private class DataTask extends AsyncTask<String, String, Map> {
		/** The book whose pieces this task loads. */
		private final Book book = books.get(bookIndex);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first page hides the list behind the large spinner; later pages keep the list
			// visible while more rows arrive.
			if (books.get(bookIndex).getMusicPage() == 1) {
				pbMusic.setVisibility(View.VISIBLE);
				lvMusic.setVisibility(View.GONE);
			} else {
				pbMusic.setVisibility(View.GONE);
				lvMusic.setVisibility(View.VISIBLE);
			}
			none.setWidget(0, null, null);
		}

		@Override
		protected Map doInBackground(String... params) {
			Map map = null;
			try {
				map = taskBusiness
						.getMusics(
								Integer.parseInt(params[0]),
								books.get(bookIndex).getMusicPage(),
								20);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map map) {
			super.onPostExecute(map);
			isload = false;
			pbMusic.setVisibility(View.GONE);
			// The page is read again here so that a failed later page can be rolled back and asked
			// for again on the next load-more, while page 1 is kept.
			int page = books.get(bookIndex).getMusicPage();
			if (map == null) {
				toast.showToast(getString(R.string.fail));
				if (page > 1)
					books.get(bookIndex).setMusicPage(page - 1);
			} else {
				com.elmetec.teacher.bean.Status status = (com.elmetec.teacher.bean.Status) map.get("status");
				if (status != null) {
					status = clientUtil.getError(status);
					toast.showToast(status.getMsg());
					if (page > 1)
						books.get(bookIndex).setMusicPage(page - 1);
				} else {
					ArrayList<Music0> list = (ArrayList<Music0>) map.get("musics");
					if (page == 1 && (list == null || list.size() == 0)) { // 为空时提示无歌曲
						lvMusic.setVisibility(View.GONE);
						none.setWidget(R.mipmap.def_no_music, getString(R.string.none_music), null);
						return;
					}
					lvMusic.setVisibility(View.VISIBLE);
					// Pieces are appended, not replaced, so each page extends the Book's list, and
					// the adapter is pointed at that same list.
					books.get(bookIndex).getMusics().addAll(list);
					musicAdapter.setMusics(books.get(bookIndex).getMusics());
					musicAdapter.notifyDataSetChanged();
					if (books.get(bookIndex).getMusics().get(0).getTotal() > books.get(bookIndex).getMusics().size()) { // 还有更多数据
						lvMusic.setMoreView(true);
					} else { // 无更多
						lvMusic.setMoreView(false);
					}
					// 第一页时回到顶部
					if(page == 1)
						lvMusic.setSelection(0);
				}
			}
		}
	}


}
