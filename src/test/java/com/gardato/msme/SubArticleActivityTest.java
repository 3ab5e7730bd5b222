/*
 * Robolectric tests that drive the article screen end to end and check the database, preferences,
 * shared PDF core and cache folders. Every test except the reopen test starts in openArticles,
 * which opens MainActivity, completes issue 103's download through the shadow DownloadManager,
 * taps the first category tile and builds SubArticleActivity from the intent MainActivity started.
 * The fields main, sub and subController are set there, and the view helpers (tabs, strip,
 * indicator, optionsMenu) read from sub, so they work only after that call. Favourites are seeded
 * straight into ProjDbAdapter with addFavourite under issue MID. Counts from openHandles show
 * which screens still hold a PDF file open.
 */
package com.gardato.msme;

import static com.gardato.msme.AppTestSupport.openHandles;
import static com.gardato.msme.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.artifex.mupdflib.MD5;
import com.gardato.msme.data.mo.MoMagazine;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.gardato.msme.data.mo.MoMagazineTocCategory;
import com.taltevel.frame.data.PdfCache;
import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.manager.SharedPreferenceSetting;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** Issue 103's category 1033 "Startups": "Three founders" page 8, "Diary of a launch" pages 9-10. */
@RunWith(RobolectricTestRunner.class)
public class SubArticleActivityTest {

	/**
	 * Issue key used for the cached PDF name (MID + ".pdf"), for favourite rows and for the
	 * preview folder hash.
	 */
	private static final String MID = "103";
	/**
	 * Category of the tile that openArticles taps; only favourites saved under it belong to this
	 * screen's article set.
	 */
	private static final String CID = "1033";

	private Context app;
	private MainActivity main;
	private SubArticleActivity sub;
	/**
	 * Kept so a test can drive the screen's lifecycle (pause, resume, destroy) after opening it.
	 */
	private ActivityController<SubArticleActivity> subController;

	@Before
	public void setUp() throws Exception {
		// Each test gets the context from AppTestSupport.freshApp(); every database and cache
		// lookup below goes through it.
		app = AppTestSupport.freshApp();
	}

	@Test
	public void categoryTileOpensArticleTabsOverRenderedPagesAndTabsMoveBetweenArticles() throws Exception {
		openArticles();
		assertEquals(Arrays.asList("Three founders", "Diary of a launch"), tabTitles());
		// Pages 8, 9 and 10 of both articles sit in one strip of three items.
		assertEquals(3, strip().getCount());
		// The indicator shows the selected page with two digits, so the first page of the first
		// article reads "08".
		assertEquals("08", indicator());
		ImageView page = (ImageView) strip().getSelectedView();
		waitFor(() -> page.getDrawable() != null);
		// The strip renders page 8 into the preview folder under its zero-based index, 7.
		assertTrue(new File(previews(), "7").exists());
		ImageView banner = (ImageView) sub.findViewById(R.id.ivAd);
		waitFor(() -> banner.getDrawable() != null);

		// Tapping the second tab moves the strip to that article's first page: position 1, page 9,
		// shown as "09". The tapped tab is disabled and the other one is enabled again.
		tabs().getChildAt(1).performClick();
		assertEquals(1, strip().getSelectedItemPosition());
		assertEquals("09", indicator());
		assertFalse(tabs().getChildAt(1).isEnabled());
		assertTrue(tabs().getChildAt(0).isEnabled());
	}

	@Test
	public void gridMarksFavouritePagesAndSwapsBackToStrip() throws Exception {
		openArticles();
		// Seeded before the grid opens so the grid can mark page 9, which is grid position 1.
		addFavourite(CID, 9, "Diary of a launch");
		shadowOf(sub).clickMenuItem(R.id.action_gridview);
		GridView grid = (GridView) sub.findViewById(R.id.gridView);
		// Grid children are laid out after the adapter loads, so the test waits until at least two
		// exist.
		waitFor(() -> grid.getChildCount() >= 2);
		assertEquals(View.GONE, strip().getVisibility());
		assertEquals(3, grid.getCount());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ivFav).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.ivFav).getVisibility());

		// The same menu item toggles the view back: the grid hides and the strip shows again.
		shadowOf(sub).clickMenuItem(R.id.action_gridview);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, strip().getVisibility());
	}

	@Test
	public void favouriteItemSavesShownPageWithDescriptionAndRemovesItAgain() throws Exception {
		openArticles();
		// The dark icon means the shown page (8) is not yet a favourite.
		assertEquals(R.drawable.action_favourite_dark, favouriteIcon());
		shadowOf(sub).clickMenuItem(R.id.action_add_favourite);
		// Adding a favourite first asks for a description in a dialog with an EditText.
		assertEquals(Integer.valueOf(SuperActivity.ADD_FAVOURITE_DIALOG), shadowOf(sub).getLastShownDialogId());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Founders to watch");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the positive button's save and the menu refresh run before
		// the database is read.
		shadowOf(Looper.getMainLooper()).idle();

		List<MoMagazineToc> saved = ProjDbAdapter.getInstance(app).getMagazineTocList(MID, CID);
		assertEquals(1, saved.size());
		assertEquals("Founders to watch", saved.get(0).getTocDescription());
		// The row's toc id is the shown page number, 8, not its zero-based index.
		assertEquals("8", saved.get(0).getTocId());
		assertEquals(R.drawable.action_favourite_light, favouriteIcon());

		// A second click on a page that is already a favourite removes it straight away, without a
		// dialog.
		shadowOf(sub).clickMenuItem(R.id.action_add_favourite);
		assertTrue(ProjDbAdapter.getInstance(app).getMagazineTocList(MID, CID).isEmpty());
		assertEquals(R.drawable.action_favourite_dark, favouriteIcon());
	}

	@Test
	public void favouritesMenuListsSavedPagesAndOpensReaderAtChosenOne() throws Exception {
		openArticles();
		File pdf = new File(PdfCache.getCacheDirectory(app), MID + ".pdf");
		// Handles this screen's own core holds on 103.pdf, so they can be compared after the jumps
		// to other pages.
		int ownHandles = openHandles(pdf);
		addFavourite(CID, 9, "Diary of a launch");
		addFavourite(CID, 8, "Three founders");
		// A page saved in issue 101, whose PDF is on disk too.
		MoMagazine other = new MoMagazine();
		// Registers issue 101 as downloaded in category 1011 and saves its page 2 there, so the
		// favourites submenu also lists a page from another issue.
		other.setMagazineId("101");
		MoMagazineTocCategory category = new MoMagazineTocCategory();
		category.setCategoryId("1011");
		ProjDbAdapter.getInstance(app).addMagazineDownlaod(other, category);
		MoMagazineToc toc = new MoMagazineToc();
		toc.setTocTitle("New duty rules");
		ProjDbAdapter.getInstance(app).addFavMagazineToc("101", "1011", toc, 2);
		// Puts issue 101's PDF in the cache so a jump to that favourite can open it.
		Files.copy(Paths.get("stubs/server/data/101/issue.pdf"), new File(PdfCache.getCacheDirectory(app), "101.pdf").toPath());
		SubMenu favourites = optionsMenu().findItem(R.id.action_fav).getSubMenu();
		// Entries appear in the order they were saved here: page 9's title comes before page 8's,
		// and issue 101's page comes last.
		assertEquals(3, favourites.size());
		assertEquals("Diary of a launch", favourites.getItem(0).getTitle().toString());
		assertEquals("Three founders", favourites.getItem(1).getTitle().toString());

		sub.onOptionsItemSelected(favourites.getItem(1));
		// A favourite opens the reader at its page with a page total of 1.
		assertReaderIntent(shadowOf(sub).getNextStartedActivity(), 8, 1);

		// Item 2 belongs to issue 101, so choosing it switches the selected issue to 101 and
		// reopens DataModel.mCore on 101.pdf before the reader starts.
		sub.onOptionsItemSelected(favourites.getItem(2));
		assertReaderIntent(shadowOf(sub).getNextStartedActivity(), 2, 1);
		assertEquals("101", SharedPreferenceSetting.getSelectMid(app));
		assertTrue(DataModel.mCore.getFileName().endsWith("101.pdf"));
		// Back on this screen, its own issue is selected and open again.
		subController.pause().resume();
		assertEquals(MID, SharedPreferenceSetting.getSelectMid(app));
		assertTrue(DataModel.mCore.getFileName().endsWith(MID + ".pdf"));
		// The jumps' cores are released: only this screen's own keeps its file open.
		assertEquals(ownHandles, openHandles(pdf));
		assertEquals(0, openHandles(new File(PdfCache.getCacheDirectory(app), "101.pdf")));
	}

	@Test
	public void nextArticleScreenReleasesTheLastPdfAndShowsNoOtherIssuesPagesWhenItsOwnIsMissing() throws Exception {
		File pdf = new File(PdfCache.getCacheDirectory(app), MID + ".pdf");
		// Screens of earlier tests may still hold the file.
		int earlierHandles = openHandles(pdf);
		// Opening the screen must add at least one handle on 103.pdf.
		openArticles();
		assertTrue(openHandles(pdf) > earlierHandles);
		// A full teardown of the first screen is expected to drop its handles.
		subController.pause().stop().destroy();
		// Issue 101's PDF was never downloaded.
		SharedPreferenceSetting.setSelectMid(app, "101");
		SharedPreferenceSetting.setSelectCid(app, "1011");
		// Built without an intent, so the screen takes issue and category from the preferences set
		// just above.
		sub = Robolectric.buildActivity(SubArticleActivity.class).setup().get();
		waitFor(() -> tabs().getChildCount() == 2);
		// The earlier screen's handle on 103.pdf is gone, no core is open, and the strip stays
		// empty instead of showing pages from the previous issue.
		assertEquals(earlierHandles, openHandles(pdf));
		assertNull(DataModel.mCore);
		assertEquals(0, strip().getCount());
	}

	@Test
	public void favouritesScreenListsCategoryFavouritesAndOpensReaderAtTappedOne() throws Exception {
		openArticles();
		addFavourite(CID, 9, "Diary of a launch");
		addFavourite(CID, 8, "Three founders");
		// Category 1031 belongs to the same issue but not to this screen's category, so the
		// favourites screen lists only the first two.
		addFavourite("1031", 2, "New duty rules");
		// The favourites button starts FavouriteActivity and passes an intent, which is then used
		// to build that screen.
		sub.findViewById(R.id.ivActionFav).performClick();
		Intent intent = shadowOf(sub).getNextStartedActivity();
		assertEquals(FavouriteActivity.class.getName(), intent.getComponent().getClassName());
		FavouriteActivity screen = Robolectric.buildActivity(FavouriteActivity.class, intent).setup().get();
		ListView pages = (ListView) screen.findViewById(R.id.lvFavList);
		ListView menu = (ListView) screen.findViewById(R.id.lvMemuList);
		waitFor(() -> pages.getChildCount() == 2 && menu.getChildCount() == 2);
		assertEquals(2, pages.getCount());
		// Page rows show the title, the separator " ,  Page " and the page number.
		assertEquals("Three founders ,  Page 8", text(pages.getChildAt(1), R.id.tvDate));
		assertEquals("Three founders", text(menu.getChildAt(1), R.id.tvTitle));

		// Row 1 of the side menu is page 8; tapping it starts the reader at page 8 with a page
		// total of 1.
		menu.getChildAt(1).performClick();
		assertReaderIntent(shadowOf(screen).getNextStartedActivity(), 8, 1);

		// Without the issue's PDF no reader starts.
		assertTrue(new File(PdfCache.getCacheDirectory(app), MID + ".pdf").delete());
		// With the PDF deleted, tapping page 9's row starts no activity.
		menu.getChildAt(0).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void tappingStripPageOpensReaderThereAndSwipingShowsNextPage() throws Exception {
		openArticles();
		Gallery strip = strip();
		// performItemClick needs the child view counted from the first visible position; position
		// 1 is page 9.
		strip.performItemClick(strip.getChildAt(1 - strip.getFirstVisiblePosition()), 1, 1);
		Intent intent = shadowOf(sub).getNextStartedActivity();
		// The intent carries the strip's first page (8) and its length (3); the tapped position
		// becomes the reader's current item, 1.
		assertReaderIntent(intent, 8, 3);
		PdfViewActivity reader = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());

		// One swipe to the left moves the reader from item 1 to item 2, page 10.
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		// Finds item 2's view by its layout position, because child order in a ViewPager does not
		// follow item order.
		ImageView shown = pageAt(pager, 2);
		waitFor(() -> shown.getDrawable() != null);
		// Pages 8-10 are indexes 7-9; the strip draws the same three into this folder.
		assertEquals(Arrays.asList("7", "8", "9"), sorted(previews().list()));
	}

	@Test
	public void backKeyClosesTheArticleScreenOnly() throws Exception {
		openArticles();
		// Sends the back key straight to the screen, as the system would on a key press.
		sub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(sub.isFinishing());
		// Only the article screen finishes; the main list stays open beneath it.
		assertFalse(main.isFinishing());
	}

	/** Main list, Download on row 0 (issue 103), then its first tile (category index 2, 1033). */
	private void openArticles() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		waitFor(() -> list.getChildCount() > 0);
		// Tapping Download queues exactly one request with the shadow DownloadManager.
		list.getChildAt(0).findViewById(R.id.btnDownload).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		waitFor(() -> downloads.getRequestCount() == 1);
		// Completes the newest request, index count - 1 (here 0).
		AppTestSupport.completeDownload(main, downloads.getRequestCount() - 1);
		// The category tiles appear only once the download has finished.
		waitFor(() -> list.getChildAt(0).findViewById(R.id.categoryLayout).getVisibility() == View.VISIBLE);
		list.getChildAt(0).findViewById(R.id.ivCategory1).performClick();
		// Builds the article screen from the intent that the tile tap started.
		subController = Robolectric.buildActivity(SubArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		sub = subController.get();
		// Two tabs mean both articles of category 1033 have loaded.
		waitFor(() -> tabs().getChildCount() == 2);
	}

	/** As the favourite dialog stores it: keyed by the page, carrying the article title. */
	private void addFavourite(String cid, int page, String title) {
		MoMagazineToc toc = new MoMagazineToc();
		toc.setTocCategoryId(cid);
		toc.setTocTitle(title);
		// The description differs from the title (for example "Saved 9"), so titles shown in menus
		// come from the title field.
		toc.setTocDescription("Saved " + page);
		// Always saved under issue MID, whatever cid is given.
		ProjDbAdapter.getInstance(app).addFavMagazineToc(MID, cid, toc, page);
	}

	private Menu optionsMenu() {
		// A PopupMenu supplies a real Menu for onCreateOptionsMenu to inflate into; each call
		// builds a new one, so icons and submenus reflect the current database.
		Menu menu = new PopupMenu(sub, strip()).getMenu();
		sub.onCreateOptionsMenu(menu);
		return menu;
	}

	private int favouriteIcon() {
		// The resource the icon was created from, which tells the dark drawable from the light
		// one.
		return shadowOf(optionsMenu().findItem(R.id.action_add_favourite).getIcon()).getCreatedFromResId();
	}

	private void assertReaderIntent(Intent intent, int startPageNo, int pageTotal) {
		assertEquals(PdfViewActivity.class.getName(), intent.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the comparison.
		assertEquals(startPageNo, intent.getIntExtra("StartPageNo", -1));
		assertEquals(pageTotal, intent.getIntExtra("PageTotal", -1));
	}

	private void swipeLeft(ViewPager pager) {
		// All events share one down time; moves follow every 20 ms, ending with UP at t + 80.
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		// A fast drag from near the right edge to x = 40, past half the width, so the pager
		// settles on the next item.
		int[] xs = {pager.getWidth() - 20, pager.getWidth() - 60, pager.getWidth() / 2, 40};
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
	}

	/** The pager lays item n out at n page widths. */
	private ImageView pageAt(ViewPager pager, int item) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Item n starts at n page widths; with a width of 480, item 2 is the child whose left
			// edge is 960.
			if (pager.getChildAt(i).getLeft() == item * pager.getWidth()) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		// Fails the test when the item has not been laid out.
		throw new AssertionError("no page " + item);
	}

	private File previews() {
		// The strip's previews go under previews2 in the cache, in a folder named by the MD5 hash
		// of "103.pdf", one file per zero-based page index.
		return new File(app.getCacheDir(), "previews2/" + MD5.MD5Hash(MID + ".pdf"));
	}

	private LinearLayout tabs() {
		return (LinearLayout) sub.findViewById(R.id.lllayout);
	}

	private List<String> tabTitles() {
		String[] titles = new String[tabs().getChildCount()];
		for (int i = 0; i < titles.length; i++) {
			// Each tab is a LinearLayout whose first child is the title TextView.
			titles[i] = ((TextView) ((LinearLayout) tabs().getChildAt(i)).getChildAt(0)).getText().toString();
		}
		return Arrays.asList(titles);
	}

	private Gallery strip() {
		// The strip is a Gallery, found under the id viewpager.
		return (Gallery) sub.findViewById(R.id.viewpager);
	}

	private String indicator() {
		return ((TextView) sub.findViewById(R.id.tvPageIndicator)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> sorted(String[] names) {
		// File.list gives no order, so the names are sorted in place before the comparison.
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
