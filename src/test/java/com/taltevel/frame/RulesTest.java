/*
 * Robolectric tests that pin down the behaviour the request and screen code relies on. They cover
 * JSONUtil bean round trips, MoMagComparator ordering, the download and favourite tables of
 * ProjDbAdapter, AsyncProcessor after a failing job, the text and picture helpers,
 * ArticleListAdapter rows and the DataProcessor cancel set. Beans are built by the toc, magazine
 * and category factories, and their fixed values reappear in the assertions. ProjDbAdapter and
 * DataProcessor are both reached through static instances shared by every test, so setUp reopens
 * the database and the cancel test keeps to a number of its own.
 */
package com.taltevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardato.msme.R;
import com.gardato.msme.adapter.ArticleListAdapter;
import com.gardato.msme.data.mo.MoMagazine;
import com.gardato.msme.data.mo.MoMagazineDownloadObject;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.gardato.msme.data.mo.MoMagazineTocCategory;
import com.gardato.msme.data.mo.MoMagazineTocList;
import com.gardato.msme.data.mo.MoSample;
import com.taltevel.frame.data.AsyncProcessor;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.mo.JSONUtil;
import com.taltevel.frame.data.mo.XmlMessage;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.util.MoMagComparator;
import com.taltevel.frame.util.PictureUtil;
import com.taltevel.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the requests and screens rest on: bean mapping, issue order, the local tables, the
 * worker pool, cancelling, the text and list helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Set fresh by setUp before each test; no test closes it itself.
	 */
	private ProjDbAdapter db;

	@Before
	public void setUp() {
		// The adapter's static handle would still point at the previous test's database.
		ProjDbAdapter.close();
		db = ProjDbAdapter.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The start page is set to the id as well, so toc("3", ...) carries "3" in both tocId and
	 * startPageNo, and the round trip can check four fields.
	 */
	private static MoMagazineToc toc(String id, String title, String description) {
		MoMagazineToc toc = new MoMagazineToc();
		toc.setTocId(id);
		toc.setTocTitle(title);
		toc.setTocDescription(description);
		toc.setStartPageNo(id);
		return toc;
	}

	/**
	 * The title is derived from the id, so a row or bean read back proves which issue it came
	 * from: magazine("101") is titled "Issue 101".
	 */
	private static MoMagazine magazine(String id) {
		MoMagazine magazine = new MoMagazine();
		magazine.setMagazineId(id);
		magazine.setTitle("Issue " + id);
		return magazine;
	}

	/**
	 * Only the id is set; the tables tell categories apart by it alone.
	 */
	private static MoMagazineTocCategory category(String id) {
		MoMagazineTocCategory category = new MoMagazineTocCategory();
		category.setCategoryId(id);
		return category;
	}

	/**
	 * Each nested entry carries its own simple class name under clazz, which convertToBean uses to
	 * rebuild it. An explicit JSON null and a removed key must both come back as null, while the
	 * untouched first entry keeps all four values.
	 */
	@Test
	public void jsonRoundTripOfANestedListSkipsNullsAndMissingKeys() throws Exception {
		MoMagazineTocList list = new MoMagazineTocList();
		list.setMagazineTocList(Arrays.asList(toc("3", "Finance", "Money"), toc("7", "People", "Faces")));
		JSONObject json = JSONUtil.wrapObject(list);
		JSONObject second = json.getJSONArray("magazineTocList").getJSONObject(1);
		assertEquals("MoMagazineToc", second.getString("clazz"));
		second.put("tocTitle", JSONObject.NULL);
		second.remove("tocDescription");

		// The top-level class name is read from the JSON itself rather than passed as a constant.
		MoMagazineTocList back = (MoMagazineTocList) JSONUtil.convertToBean(json, json.getString("clazz"), true);
		assertEquals(2, back.getMagazineTocList().size());
		MoMagazineToc a = back.getMagazineTocList().get(0);
		assertEquals(Arrays.asList("3", "Finance", "Money", "3"),
				Arrays.asList(a.getTocId(), a.getTocTitle(), a.getTocDescription(), a.getStartPageNo()));
		MoMagazineToc b = back.getMagazineTocList().get(1);
		assertEquals("7", b.getTocId());
		assertNull(b.getTocTitle());
		assertNull(b.getTocDescription());
	}

	@Test
	public void jsonKeepsNumbersFlagsAfternoonDatesAndNestedBeans() throws Exception {
		MoSample sample = new MoSample();
		sample.setCount(3);
		sample.setSize(4L);
		sample.setRead(true);
		sample.setShared(Boolean.TRUE);
		sample.setRate(2.5);
		sample.setScore(2f);
		Calendar afternoon = Calendar.getInstance();
		// Hour 15 makes a date written on a 12-hour clock come back twelve hours off. Milliseconds
		// are zeroed so that the equality check does not hinge on them.
		afternoon.set(2026, Calendar.MARCH, 1, 15, 30, 0);
		afternoon.set(Calendar.MILLISECOND, 0);
		sample.setSent(afternoon.getTime());

		// Read back from the text, as a reply arrives: the score 2.0 is written as 2.
		JSONObject json = new JSONObject(JSONUtil.wrapObject(sample).toString());
		MoSample back = (MoSample) JSONUtil.convertToBean(json, "MoSample", true);
		// Boxed values are compared, so each getter must return the exact type: 3 as Integer, 4L
		// as Long and 2f as Float, even though the text holds the integer 2.
		assertEquals(Arrays.<Object>asList(3, 4L, true, true, 2.5, 2f, afternoon.getTime()), Arrays.<Object>asList(
				back.getCount(), back.getSize(), back.isRead(), back.getShared(), back.getRate(), back.getScore(), back.getSent()));

		JSONObject download = new JSONObject(JSONUtil.wrapObject(new MoMagazineDownloadObject("101", magazine("101"))).toString());
		// The nested magazine is converted on its own, using the clazz written inside it.
		JSONObject nested = download.getJSONObject("moMagazine");
		assertEquals("Issue 101", ((MoMagazine) JSONUtil.convertToBean(nested, nested.getString("clazz"), true)).getTitle());
	}

	/**
	 * Ids are compared as numbers: as strings "9" would sort before "10". Equal ids, whether from
	 * the same object or two separate ones, compare as 0.
	 */
	@Test
	public void magazinesSortByNumericIdLargestFirst() {
		List<MoMagazine> magazines = new ArrayList<MoMagazine>();
		for (String id : new String[] { "9", "101", "10", "2", "30" }) {
			magazines.add(magazine(id));
		}
		Collections.sort(magazines, new MoMagComparator());
		List<String> ids = new ArrayList<String>();
		for (MoMagazine m : magazines) {
			ids.add(m.getMagazineId());
		}
		assertEquals(Arrays.asList("101", "30", "10", "9", "2"), ids);
		MoMagazine seven = magazine("7");
		assertEquals(0, new MoMagComparator().compare(seven, seven));
		assertEquals(0, new MoMagComparator().compare(seven, magazine("7")));
	}

	/**
	 * Three adds of one magazine with one category repeated must leave a single row. That row
	 * lists categories 1011 and 1012 once each, in the order they were added, and has download
	 * status 2.
	 */
	@Test
	public void downloadedMagazineIsStoredOnceWithAllItsCategories() {
		db.addMagazineDownlaod(magazine("101"), category("1011"));
		db.addMagazineDownlaod(magazine("101"), category("1012"));
		db.addMagazineDownlaod(magazine("101"), category("1012"));

		List<MoMagazineDownloadObject> stored = db.getMagazineDownloadList("101");
		assertEquals(1, stored.size());
		MoMagazineDownloadObject download = stored.get(0);
		assertEquals("101", download.getMagazineId());
		assertEquals("Issue 101", download.getMoMagazine().getTitle());
		assertEquals(2, download.getMoDownloadStatus());
		List<String> categories = new ArrayList<String>();
		for (MoMagazineTocCategory c : download.getMagazineCategoryList().getMagazineCategoryList()) {
			categories.add(c.getCategoryId());
		}
		assertEquals(Arrays.asList("1011", "1012"), categories);
		assertTrue(db.getMagazineDownloadList("102").isEmpty());

		MoMagazine renamed = magazine("101");
		renamed.setTitle("Export Ready");
		// The update and the delete are matched by the magazine id; each returns true when it hits
		// the row.
		assertTrue(db.updateMagazineDownload(renamed, category("1011")));
		assertEquals("Export Ready", db.getMagazineDownloadList("101").get(0).getMoMagazine().getTitle());
		assertTrue(db.deleteMagazineDownload(renamed, category("1011")));
		assertTrue(db.getMagazineDownloadList("101").isEmpty());
	}

	/**
	 * Favourites are keyed by magazine, category and page. The repeated page 4 is stored once, and
	 * page 5 and category 1012 make separate entries, leaving two under 101/1011.
	 */
	@Test
	public void favouritesAreKeyedByMagazineCategoryAndPage() {
		MoMagazineToc toc = toc("55", "Finance", "Money");
		db.addFavMagazineToc("101", "1011", toc, 4);
		db.addFavMagazineToc("101", "1011", toc, 4);
		db.addFavMagazineToc("101", "1011", toc, 5);
		db.addFavMagazineToc("101", "1012", toc, 4);
		assertEquals(2, db.getMagazineTocList("101", "1011").size());
		assertTrue(db.checkFavMagazineTocList("101", "1011", "4"));

		// Only the 101/1011/page 4 entry goes; the same page under category 1012 stays.
		db.deleteFavMagazineToc("101", "1011", "4");
		assertFalse(db.checkFavMagazineTocList("101", "1011", "4"));
		assertTrue(db.checkFavMagazineTocList("101", "1012", "4"));
		List<MoMagazineToc> left = db.getMagazineTocList("101", "1011");
		assertEquals(1, left.size());
		// The stored key is the page, not the entry's own toc id.
		assertEquals("5", left.get(0).getTocId());
		assertEquals("Finance", left.get(0).getTocTitle());

		// The update is matched on toc id "5", which equals the stored page key.
		assertTrue(db.updateFavMagazineToc("101", "1011", toc("5", "Finance", "Money matters")));
		assertEquals("Money matters", db.getMagazineTocList("101", "1011").get(0).getTocDescription());
	}

	/**
	 * The pool has one worker and its first job throws. Job two waits up to 500 ms for job three
	 * to start. With a single worker, job three runs only after job two returns, so that wait
	 * times out and overlapped stays false.
	 */
	@Test
	public void aFailedJobLeavesThePoolItsOneWorker() throws Exception {
		AsyncProcessor pool = new AsyncProcessor(1);
		try {
			pool.enqueueJob(() -> {
				throw new IllegalStateException("job fails");
			});
			CountDownLatch secondStarted = new CountDownLatch(1);
			CountDownLatch done = new CountDownLatch(2);
			AtomicBoolean overlapped = new AtomicBoolean();
			pool.enqueueJob(() -> {
				try {
					overlapped.set(secondStarted.await(500, TimeUnit.MILLISECONDS));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				done.countDown();
			});
			pool.enqueueJob(() -> {
				secondStarted.countDown();
				done.countDown();
			});
			// Both later jobs must finish, which shows the worker survived the exception.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			// One worker runs the jobs after the failed one in turn.
			assertFalse(overlapped.get());
		} finally {
			pool.dispose();
		}
	}

	/**
	 * Minutes are padded to two digits. propertyGet reads "#"-separated key=value pairs and
	 * matches whole keys, so "name" does not hit "username". handleString decodes the &amp; and
	 * &gt; entities.
	 */
	@Test
	public void textHelpersPadMatchAndDecodeAndImagesGroupByFour() {
		assertEquals("10:05", StringUtil.format24HourMinute(10, 5));
		assertEquals("al", StringUtil.propertyGet("username=bob#name=al#", "name"));
		assertTrue(StringUtil.isOk("first.last@example.com"));
		assertEquals("Q&A > 1", StringUtil.handleString("Q&amp;A &gt; 1"));

		List<XmlMessage> images = new ArrayList<XmlMessage>();
		for (int i = 0; i < 5; i++) {
			images.add(new XmlMessage(new ColorDrawable(i)));
		}
		// Five images are grouped four per array, giving two groups, and the fifth image is the
		// first of the second group.
		List<Drawable[]> groups = PictureUtil.getDrawable(images);
		assertEquals(2, groups.size());
		assertSame(images.get(4).getImage(), groups.get(1)[0]);
	}

	@Test
	public void articleListDrawsRowsAddedAfterItWasBuilt() {
		Context context = RuntimeEnvironment.getApplication();
		// Built with a null list and a no-op click listener; the rows are given afterwards through
		// the setter.
		ArticleListAdapter adapter = new ArticleListAdapter(context, null, position -> { });
		adapter.setMoMagazineList(Arrays.asList(magazine("101"), magazine("102")));
		// A null convertView makes the adapter build a new row for position 1.
		View row = adapter.getView(1, null, new FrameLayout(context));
		assertEquals("Issue 102", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
	}

	/**
	 * cancelHandler marks the number. The first check reports it as cancelled (false) and drops
	 * it, so the second check, like any check of an unmarked number, returns true.
	 */
	@Test
	public void cancelledNumberIsReportedOnceAndThenForgotten() {
		DataProcessor processor = DataProcessor.getInstance();
		// Far above any number a request of this run gets.
		int number = 900000001;
		processor.cancelHandler(number);
		assertFalse(processor.checkNoCancelQueue(number));
		assertTrue(processor.checkNoCancelQueue(number));
		assertTrue(processor.checkNoCancelQueue(number + 1));
	}
}
