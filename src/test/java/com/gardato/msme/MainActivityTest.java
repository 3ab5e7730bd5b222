/*
 * Drives MainActivity under Robolectric against the replacement server. Each test starts from the
 * state freshApp resets, launches the screen and waits until three issue rows are in and the
 * loading dialog has closed. The tests then cover device login, the issue rows and their
 * downloads, the quick-jump spinner, banner images and link, pruning of cached PDFs, favourites in
 * the options menu, feedback mails, key handling and error dialogs. Rows are drawn straight from
 * the adapter so that rows off screen can be checked too. Waits idle the main looper until
 * background replies have been handled.
 */
package com.gardato.msme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.gardato.msme.data.mo.MoMagazine;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.gardato.msme.data.mo.MoMagazineTocCategory;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.ImageCache;
import com.taltevel.frame.data.PdfCache;
import com.taltevel.frame.manager.Const;
import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.manager.SharedPreferenceSetting;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The server data holds three issues, 101 to 103, and the list shows the newest, 103, first.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Clears static state that outlives a test in this JVM, so no test sees issues, an ad or
		// an open PDF left by an earlier one.
		context = AppTestSupport.freshApp();
	}

	private MainActivity launch() throws Exception {
		return launchController().get();
	}

	private ActivityController<MainActivity> launchController() throws Exception {
		// setup runs create, start, resume and visible, so the screen's first requests are already
		// under way.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.listView1);
		// The list is in and its handler has run once the loading dialog is gone.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 3 && !controller.get().progressDialog.isShowing());
		return controller;
	}

	/** Row i as the list's adapter draws it now, whether or not it is on screen. */
	private View row(MainActivity activity, int i) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// A null convertView makes the adapter inflate a new row, so the result shows the current
		// data whatever the list has laid out.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Depth-first search that returns the first view of the type, the starting view included, or
	 * null when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartLogsTheDeviceInThenLoadsBannerAndIssues() throws Exception {
		// Fixes the device id so the test can check what the server recorded.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "first-device");
		// freshApp cleared this flag; setting it makes this launch a first start.
		SharedPreferenceSetting.setFirstTimeDeviceLogin(context, true);
		launch();
		assertTrue(AppTestSupport.server().devices().contains("first-device"));
		// The flag is cleared once the login is sent, so the next launch skips the login.
		assertFalse(SharedPreferenceSetting.getFirstTimeDeviceLogin(context));
		AppTestSupport.waitFor(() -> DataModel.moUniversalAd != null);

		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "later-device");
		// Cleared as freshApp does, so the second launch starts without the first one's issues.
		DataModel.moMagazineDownloadObjectList.clear();
		launch();
		// Only a first start logs the device in, so the new id never reaches the server.
		assertFalse(AppTestSupport.server().devices().contains("later-device"));
	}

	@Test
	public void issueListShowsNewestIssueFirstWithDownloadButtons() throws Exception {
		MainActivity activity = launch();
		// Newest issue first: row 0 is issue 103 and row 2 is issue 101.
		String[][] expected = {{"Export Ready", "March 2026"}, {"Digital Shopfloor", "February 2026"},
				{"Growth Capital", "January 2026"}};
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], text(row(activity, i), R.id.tvTitle));
			assertEquals(expected[i][1], text(row(activity, i), R.id.tvTime));
			assertEquals("Download", text(row(activity, i), R.id.btnDownload));
		}
	}

	@Test
	public void reopenedMainScreenListsEachIssueOnce() throws Exception {
		launch();
		// The list arrives again for the second screen; launch waits for three rows.
		MainActivity again = launch();
		// A count of 6 would mean the second reply had been appended to the first one's rows.
		assertEquals(3, ((ListView) again.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void quickJumpListsTheMonthsAndScrollsToTheChosenIssue() throws Exception {
		MainActivity activity = launch();
		Spinner spinner = find(activity.getWindow().getDecorView(), Spinner.class);
		// One "All" entry plus one entry per issue month: 1 + 3 = 4.
		assertEquals(4, spinner.getCount());
		assertEquals("All", spinner.getItemAtPosition(0));
		assertEquals("January 2026", spinner.getItemAtPosition(3));
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(0, list.getSelectedItemPosition());
		// Entry 3, January 2026, is the oldest issue, so the list should select row 2.
		spinner.setSelection(3);
		AppTestSupport.waitFor(() -> list.getSelectedItemPosition() == 2);
	}

	/**
	 * Builds the cache file name for a banner image: the ImageCache key of the full viewFile URL
	 * for that path.
	 */
	private boolean cached(String imagePath) {
		return new File(ImageCache.getCacheDirectory(context), ImageCache.getCacheKeyForUrl(Const.getImageUrl()
				+ "/fileFeed.action?service=magazineService&action=viewFile&type=JPG&path=" + imagePath)).exists();
	}

	@Test
	public void bannerFollowsTabletOrientationAndOpensTheAdLink() throws Exception {
		MainActivity activity = launch();
		View banner = activity.findViewById(R.id.ivAd);
		AppTestSupport.waitFor(() -> ((ImageView) banner).getDrawable() != null);
		// A portrait screen fetches only the vertical banner.
		assertTrue(cached("ad/banner-7v.jpg"));
		assertFalse(cached("ad/banner-7h.jpg"));
		banner.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.example.com/msme360/advertise", intent.getDataString());
	}

	@Test
	public void turningToLandscapeRebuildsTheScreenWithTheLandscapeBanner() throws Exception {
		ActivityController<MainActivity> controller = launchController();
		View oldList = controller.get().findViewById(R.id.listView1);
		// "+land" switches the qualifiers to landscape; configurationChange recreates the
		// activity, and the new ListView object shows that the screen was rebuilt.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		MainActivity activity = controller.get();
		assertFalse(activity.isFinishing());
		assertTrue(oldList != activity.findViewById(R.id.listView1));
		AppTestSupport.waitFor(() -> cached("ad/banner-7h.jpg"));
		AppTestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.listView1)).getChildCount() > 0);
	}

	@Test
	public void downloadFetchesTheIssueThenShowsItsCategoriesAndCancelStopsIt() throws Exception {
		MainActivity activity = launch();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Row 0 is issue 103; the click must enqueue one request for its PDF, saved as 103.pdf in
		// the PDF folder.
		row(activity, 0).findViewById(R.id.btnDownload).performClick();
		AppTestSupport.waitFor(() -> shadowOf(dm).getRequestCount() == 1);
		assertEquals("Cancel", text(row(activity, 0), R.id.btnDownload));
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		assertEquals(Const.getImageUrl() + "/fileFeed.action?service=magazineService&action=viewFile&type=PDF&path=103/issue.pdf",
				shadowOf(request).getUri().toString());
		assertEquals(new File(PdfCache.getCacheDirectory(context), "103.pdf").getAbsolutePath(),
				shadowOf(request).getDestination().getPath());

		// Completes the download; the app then loads the categories, and the row swaps its button
		// for the category layout.
		AppTestSupport.completeDownload(activity, 0);
		AppTestSupport.waitFor(() -> row(activity, 0).findViewById(R.id.categoryLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.btnDownload).getVisibility());
		assertEquals("Startups", text(row(activity, 0), R.id.tvCategory1));
		assertEquals("Policy", text(row(activity, 0), R.id.tvCategory3));
		// The database keeps one download record for 103 with its three categories.
		assertEquals(3, ProjDbAdapter.getInstance(context).getMagazineDownloadList("103").get(0)
				.getMagazineCategoryList().getMagazineCategoryList().size());
		// The downloaded issue's row, reused for one still to download.
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Giving a downloaded row as convertView checks that the adapter shows again every view it
		// hid for that row.
		View reused = list.getAdapter().getView(2, row(activity, 0), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.btnDownload).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tvTitle).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.categoryLayout).getVisibility());

		row(activity, 1).findViewById(R.id.btnDownload).performClick();
		AppTestSupport.waitFor(() -> shadowOf(dm).getRequestCount() == 2);
		// A second click on the same row cancels the download: the request is removed, the count
		// drops back to 1, and request 1 is gone.
		row(activity, 1).findViewById(R.id.btnDownload).performClick();
		AppTestSupport.waitFor(() -> shadowOf(dm).getRequestCount() == 1);
		assertNull(shadowOf(dm).getRequest(1));
		assertEquals("Download", text(row(activity, 1), R.id.btnDownload));

		// A tap on the download notification redraws the list.
		AtomicBoolean redrawn = new AtomicBoolean();
		((ListView) activity.findViewById(R.id.listView1)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn.set(true);
			}
		});
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		AppTestSupport.waitFor(() -> redrawn.get());
	}

	@Test
	public void aDownloadAnEarlierScreenStartedNeitherCrashesTheListNorItsCancel() throws Exception {
		ActivityController<MainActivity> first = launchController();
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		row(first.get(), 0).findViewById(R.id.btnDownload).performClick();
		AppTestSupport.waitFor(() -> shadowOf(dm).getRequestCount() == 1);
		// The first screen is destroyed while its download is pending, so the new screen has to
		// handle the completion.
		first.pause().stop().destroy();
		MainActivity activity = launch();

		AppTestSupport.completeDownload(activity, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A row still marked as downloading, as before the list came again: Cancel resets it.
		DataModel.moMagazineDownloadObjectList.get(0).setMoDownloadStatus(1);
		row(activity, 0).findViewById(R.id.btnDownload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Download", text(row(activity, 0), R.id.btnDownload));
	}

	@Test
	public void cachedPdfsOfIssuesNoLongerListedAreDeleted() throws Exception {
		File kept = new File(PdfCache.getCacheDirectory(context), "101.pdf");
		File orphan = new File(PdfCache.getCacheDirectory(context), "99.pdf");
		// 101 is a listed issue and 99 is not; after launch only the listed one must remain.
		assertTrue(kept.createNewFile() && orphan.createNewFile());
		launch();
		assertTrue(kept.exists());
		assertFalse(orphan.exists());
	}

	/** A downloaded issue with its three categories and one favourite page in the last. */
	private void favourite(String mid, String title, int page) {
		MoMagazine magazine = new MoMagazine();
		magazine.setMagazineId(mid);
		for (String id : new String[] {mid + "1", mid + "2", mid + "3"}) {
			MoMagazineTocCategory category = new MoMagazineTocCategory();
			category.setCategoryId(id);
			ProjDbAdapter.getInstance(context).addMagazineDownlaod(magazine, category);
		}
		MoMagazineToc toc = new MoMagazineToc();
		toc.setTocTitle(title);
		toc.setTocCategoryId(mid + "3");
		ProjDbAdapter.getInstance(context).addFavMagazineToc(mid, mid + "3", toc, page);
	}

	private void issueOnDisk(String mid) throws Exception {
		// Copies the server's PDF into the PDF folder, as if the issue had been downloaded.
		Files.copy(Paths.get("stubs/server/data/" + mid + "/issue.pdf"),
				new File(PdfCache.getCacheDirectory(context), mid + ".pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void favouritesMenuListsSavedPagesAndOpensTheReaderAtOne() throws Exception {
		favourite("103", "Diary of a launch", 9);
		favourite("102", "Skills gap", 4);
		favourite("101", "New duty rules", 2);
		issueOnDisk("103");
		issueOnDisk("101");
		File pdf = new File(PdfCache.getCacheDirectory(context), "103.pdf");
		// Screens of earlier tests may still hold the file.
		int earlierHandles = AppTestSupport.openHandles(pdf);
		// Makes 103 the selected issue before launch.
		SharedPreferenceSetting.setSelectMid(context, "103");
		MainActivity activity = launch();

		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		SubMenu favourites = menu.findItem(R.id.action_fav).getSubMenu();
		assertEquals(3, favourites.size());
		assertEquals("Diary of a launch", favourites.getItem(0).getTitle());
		activity.onOptionsItemSelected(favourites.getItem(0));
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(PdfViewActivity.class.getName(), reader.getComponent().getClassName());
		// The reader opens on the favourite's saved page 9, with a single page to show.
		assertEquals(9, reader.getIntExtra("StartPageNo", 0));
		assertEquals(1, reader.getIntExtra("PageTotal", 0));

		// A favourite of another issue opens that issue.
		activity.onOptionsItemSelected(favourites.getItem(2));
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("StartPageNo", 0));
		// Opening another issue's favourite makes that issue the selected one and reopens
		// DataModel.mCore on its file.
		assertEquals("101", SharedPreferenceSetting.getSelectMid(context));
		assertTrue(DataModel.mCore.getFileName().endsWith("101.pdf"));
		// The reader of 103 is gone, and so is its core.
		assertEquals(earlierHandles, AppTestSupport.openHandles(pdf));

		// 102's issue is not on disk: no reader, and the open issue stays.
		activity.onOptionsItemSelected(favourites.getItem(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(DataModel.mCore.getFileName().endsWith("101.pdf"));
	}

	@Test
	public void feedbackItemsSendMailsWithTheirSubjects() throws Exception {
		MainActivity activity = launch();
		int[] items = {R.id.action_general_feedback, R.id.action_feature_request, R.id.action_bug_report};
		String[] subjects = {"General Feedback", "Feature Request", "Bug Report"};
		for (int i = 0; i < 3; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			Intent mail = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("MSME 360 v1.0 for Android - " + subjects[i] + " - 0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	@Test
	public void keysOtherThanBackLeaveAPendingReplyAlone() throws Exception {
		MainActivity activity = launch();
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// Holding the dispatcher keeps the request queued, so the keys come while its reply is pending.
		synchronized (DataProcessor.getInstance()) {
			activity.requestMagazineTocList("103");
			assertTrue(activity.progressDialog.isShowing());
			activity.progressDialog.dispatchKeyEvent(volume);
			// Neither the dialog nor the activity may act on a volume key while the reply is
			// pending.
			activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
		}
		// The table of contents still arrives and closes the loading dialog.
		AppTestSupport.waitFor(() -> !activity.progressDialog.isShowing());
	}

	@Test
	public void backOnTheLastScreenAsksBeforeQuitting() throws Exception {
		MainActivity activity = launch();
		// Back on the only screen shows a confirmation dialog instead of finishing the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to close the app? ", shadowOf(dialog).getMessage());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void errorsAndLostConnectionsShowTheirDialogs() throws Exception {
		MainActivity activity = launch();
		// The server knows no magazine 999 and answers with an Error, which is shown with its own
		// title and message.
		activity.requestMagazineCategoryList("999", activity);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unknown magazine", shadowOf(first).getTitle());
		assertEquals("There is no magazine with id \"999\".", shadowOf(first).getMessage());
		first.dismiss();

		// A second error shows its own message.
		activity.requestMagazineCategoryList("998", activity);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There is no magazine with id \"998\".", shadowOf(dialog).getMessage());
		dialog.dismiss();

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the request never reaches the server, and the connect dialog
		// appears.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.requestUniversalAd(activity);
		// Waits for a different dialog object than the one just dismissed.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog connect = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please connect your device to internet!", shadowOf(connect).getMessage());
		connect.dismiss();

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network up but the server stopped, the failed request must show the same
		// connect dialog object again.
		AppTestSupport.server().stop();
		try {
			activity.requestUniversalAd(activity);
			AppTestSupport.waitFor(() -> connect.isShowing());
		} finally {
			// Restarted on the same port because msme.server.url is set only once per JVM and
			// still points there.
			AppTestSupport.server().start(AppTestSupport.port);
		}
	}
}
