/*
 * Robolectric tests cover the music library: books whose pieces load a page at a time, and a
 * piece's detail with its video, phrases and editable remark. They also cover stepping through a
 * phrase's exercises, keyword search, and uploading a video into the teacher's own book. Before
 * every test a teacher logs in through ServerRule and play_notwifi is set true. items counts list
 * rows without the ListView's header and footer. editor finds the remark dialog, tagged "edit",
 * that the detail and phrase screens open.
 */
package com.elmetec.teacher.activity;

import static com.elmetec.teacher.activity.AssessScreensTest.click;
import static com.elmetec.teacher.activity.AssessScreensTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.ServerRule;
import com.elmetec.teacher.Ui;
import com.elmetec.teacher.activity.mine.UploadMusicActivity;
import com.elmetec.teacher.activity.mine.music.DetailActivity;
import com.elmetec.teacher.activity.mine.music.LibraryActivity;
import com.elmetec.teacher.activity.mine.music.PhraseActivity;
import com.elmetec.teacher.activity.mine.music.SearchActivity;
import com.elmetec.teacher.bean.MusicDetail;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.luck.picture.lib.PictureSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void logIn() throws Exception {
        rule.login("13800001111");
        // commit writes synchronously, so the flag is stored before the first screen reads
        // preferences.
        rule.prefs().edit().putBoolean("play_notwifi", true).commit();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The items the list holds, without its header and footer. */
    static int items(ListView list) {
        Adapter adapter = list.getAdapter();
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter
        // whose count includes them. Unwrapping counts the data alone: 20 pieces with a header and
        // a footer give 22 from getCount but 20 here.
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    static DialogFragment editor(FragmentActivity screen) {
        // The fragment is looked up by tag until it is present; the cast fails if something other
        // than a DialogFragment holds the tag.
        Ui.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("edit") != null);
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("edit");
    }

    /**
     * Opens the third book's first page and starts its second; switching books meanwhile cancels
     * that page, which load-more asks for again back on the book.
     */
    static void loadMoreAfterSwitchingBooks(Activity library) {
        ListView books = library.findViewById(R.id.lvBook);
        ListView pieces = library.findViewById(R.id.lvMusic);
        Ui.waitFor(() -> books.getAdapter().getCount() == 3);
        click(books, 2);
        // The third book's first page has 20 pieces, and the footer's llMore asks for the second
        // page.
        Ui.waitFor(() -> pieces.getVisibility() == View.VISIBLE && items(pieces) == 20);
        pieces.findViewById(R.id.llMore).performClick();
        // Switching to the second book, which has 3 pieces, right away leaves that second page
        // unanswered.
        click(books, 1);
        Ui.waitFor(() -> items(pieces) == 3);
        click(books, 2);
        pieces.findViewById(R.id.llMore).performClick();
        // Asked for again, the page adds one piece, 20 + 1 = 21, counted once rather than twice.
        Ui.waitFor(() -> items(pieces) == 21);
    }

    @Test
    public void booksListTheirPiecesAPageAtATime() {
        LibraryActivity library = Robolectric.setupActivity(LibraryActivity.class);
        loadMoreAfterSwitchingBooks(library);
        ListView books = library.findViewById(R.id.lvBook);
        ListView pieces = library.findViewById(R.id.lvMusic);
        // populateItems lays out the rows; child 0 is the header, so child 1 is the first piece.
        shadowOf(pieces).populateItems();
        assertEquals("中央C", text(pieces.getChildAt(1), R.id.tvName));

        click(books, 1);
        Ui.waitFor(() -> items(pieces) == 3);
        click(books, 2);
        // The assertion follows the click with no wait, so a book's loaded pages show again as
        // soon as it is reselected.
        assertEquals(21, items(pieces));
    }

    @Test
    public void aPieceShowsItsVideoPhrasesAndRemarkWhichCanBeEdited() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("musicId", 1);
        // Offline, the detail screen shows its llNone view. Back online, btnNone retries and loads
        // two phrases, with the piece's title on the video player.
        rule.offline();
        DetailActivity piece = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        Ui.waitFor(() -> piece.findViewById(R.id.llNone).getVisibility() == View.VISIBLE);
        rule.online();
        piece.findViewById(R.id.btnNone).performClick();
        ListView phrases = piece.findViewById(R.id.lvPhrase);
        Ui.waitFor(() -> phrases.getAdapter().getCount() == 2);
        assertEquals("小星星", text(piece.findViewById(R.id.videoplayer), R.id.title));

        piece.findViewById(R.id.tvRemark).performClick();
        DialogFragment editor = editor(piece);
        ((EditText) editor.getView().findViewById(R.id.etContent)).setText("注意指法");
        // tvDefinite saves the remark, and a success toast confirms it.
        editor.getView().findViewById(R.id.tvDefinite).performClick();
        Ui.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // A new detail screen for the same piece shows the saved remark, so the remark outlives
        // the screen that saved it.
        ActivityController<DetailActivity> shown = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity again = shown.get();
        Ui.waitFor(() -> "注意指法".equals(text(again.findViewById(R.id.llRemark), R.id.tvRemark)));

        // Re-created by the system, an open editor has nobody to answer and closes.
        again.findViewById(R.id.tvRemark).performClick();
        editor(again);
        // recreate destroys and rebuilds the activity as the system would, after which no "edit"
        // fragment may remain.
        shown.recreate();
        Ui.waitFor(() -> shown.get().getSupportFragmentManager().findFragmentByTag("edit") == null);
    }

    @Test
    public void phrasesAreSteppedPartByPartAndAPartRemarkIsSaved() throws Exception {
        // The piece detail comes straight from TaskBusinessImpl and goes in as the "music" extra,
        // starting at phrase 0.
        MusicDetail.DataBean music = TaskBusinessImpl.getInstance(RuntimeEnvironment.getApplication()).getMusicDetail2(1);
        PhraseActivity phrase = Robolectric.buildActivity(PhraseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhraseActivity.class).putExtra("music", music).putExtra("phraseIndex", 0)).setup().get();
        assertEquals("高声部练习", text(phrase.findViewById(R.id.rlSecondary), R.id.tvExercise));
        // Each llNext click moves one exercise on. Three clicks reach the both-hands exercise
        // labelled with 5-8, and a remark saved there lands in phrase 1, part 0.
        phrase.findViewById(R.id.llNext).performClick();
        assertEquals("低声部练习", text(phrase.findViewById(R.id.rlSecondary), R.id.tvExercise));
        phrase.findViewById(R.id.llNext).performClick();
        phrase.findViewById(R.id.llNext).performClick();
        assertEquals("双手练习", text(phrase.findViewById(R.id.rlSecondary), R.id.tvExercise));
        assertTrue(text(phrase.findViewById(R.id.rlSecondary), R.id.tvPhrase).contains("5-8"));

        phrase.findViewById(R.id.tvRemark).performClick();
        DialogFragment editor = editor(phrase);
        ((EditText) editor.getView().findViewById(R.id.etContent)).setText("渐弱要明显");
        editor.getView().findViewById(R.id.tvDefinite).performClick();
        Ui.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        MusicDetail.DataBean saved = TaskBusinessImpl.getInstance(RuntimeEnvironment.getApplication()).getMusicDetail2(1);
        // The remark is stored URL-encoded and is decoded before comparing.
        assertEquals("渐弱要明显", java.net.URLDecoder.decode(saved.getPhrases().get(1).getParts().get(0).getRemark(), "UTF-8"));
    }

    @Test
    public void searchFindsPiecesAndBooksByKeyword() throws Exception {
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        EditText keyword = search.findViewById(R.id.etContent);
        ListView pieces = search.findViewById(R.id.lvMusic);
        ListView books = search.findViewById(R.id.lvBook);
        keyword.setText("小");
        // The search is sent by the keyboard's search action. The first keyword finds 6 pieces and
        // no books, so the book section hides.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor(() -> pieces.getAdapter().getCount() == 6);
        assertEquals(View.GONE, search.findViewById(R.id.llBook).getVisibility());

        // A search made while another one runs is the one answered.
        rule.slow(300);
        // The request count before and after shows how many searches reached the server; the
        // second search starts only once the first is seen going out.
        int asked = rule.requests();
        keyword.setText("小");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor(() -> rule.requests() > asked);
        keyword.setText("汤普森");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The later keyword's single book is shown only once both requests are made, and clicking
        // it returns its name as "bookName".
        Ui.waitFor(() -> books.getAdapter().getCount() == 1 && rule.requests() == asked + 2);
        click(books, 0);
        assertEquals("汤普森简易钢琴教程1", shadowOf(search).getResultIntent().getStringExtra("bookName"));
    }

    @Test
    public void anUploadedVideoIsListedInTheTeachersOwnBook() throws Exception {
        LibraryActivity library = Robolectric.setupActivity(LibraryActivity.class);
        ListView books = library.findViewById(R.id.lvBook);
        Ui.waitFor(() -> books.getAdapter().getCount() == 3);
        library.findViewById(R.id.flUpload).performClick();
        // The request is peeked so next can open the picker, while its intent is kept for
        // returning the picker's result.
        Intent pickRequest = shadowOf(library).peekNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = next(library, PictureSelectorActivity.class);
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("video/*", system.getType());
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write("a recorded lesson".getBytes("UTF-8"));
        out.close();
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Ui.returnResult(library, pickRequest, picker);

        // The pick leads the library to UploadMusicActivity. Uploading with a typed name finishes
        // it, and its result lists that one piece in the teacher's book, as child 1 after the
        // header.
        Intent uploadRequest = shadowOf(library).peekNextStartedActivityForResult().intent;
        UploadMusicActivity upload = next(library, UploadMusicActivity.class);
        ((EditText) upload.findViewById(R.id.etName)).setText("我的示范");
        upload.findViewById(R.id.tvUpload).performClick();
        Ui.waitFor(upload::isFinishing);
        Ui.returnResult(library, uploadRequest, upload);
        ListView pieces = library.findViewById(R.id.lvMusic);
        Ui.waitFor(() -> pieces.getVisibility() == View.VISIBLE && items(pieces) == 1);
        shadowOf(pieces).populateItems();
        assertEquals("我的示范", text(pieces.getChildAt(1), R.id.tvName));
    }
}
