package com.taltevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardato.msme.data.mo.MoMagazine;
import com.gardato.msme.data.mo.MoMagazineDownloadObject;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.gardato.msme.data.mo.MoMagazineTocCategory;
import com.gardato.msme.data.mo.MoMagazineTocList;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.mo.JSONUtil;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.util.MoMagComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the requests and screens rest on: bean mapping, issue order, the local tables, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private ProjDbAdapter db;

	@Before
	public void setUp() {
		// The adapter's static handle would still point at the previous test's database.
		ProjDbAdapter.close();
		db = ProjDbAdapter.getInstance(RuntimeEnvironment.getApplication());
	}

	private static MoMagazineToc toc(String id, String title, String description) {
		MoMagazineToc toc = new MoMagazineToc();
		toc.setTocId(id);
		toc.setTocTitle(title);
		toc.setTocDescription(description);
		toc.setStartPageNo(id);
		return toc;
	}

	private static MoMagazine magazine(String id) {
		MoMagazine magazine = new MoMagazine();
		magazine.setMagazineId(id);
		magazine.setTitle("Issue " + id);
		return magazine;
	}

	private static MoMagazineTocCategory category(String id) {
		MoMagazineTocCategory category = new MoMagazineTocCategory();
		category.setCategoryId(id);
		return category;
	}

	@Test
	public void jsonRoundTripOfANestedListSkipsNullsAndMissingKeys() throws Exception {
		MoMagazineTocList list = new MoMagazineTocList();
		list.setMagazineTocList(Arrays.asList(toc("3", "Finance", "Money"), toc("7", "People", "Faces")));
		JSONObject json = JSONUtil.wrapObject(list);
		JSONObject second = json.getJSONArray("magazineTocList").getJSONObject(1);
		assertEquals("MoMagazineToc", second.getString("clazz"));
		second.put("tocTitle", JSONObject.NULL);
		second.remove("tocDescription");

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
	}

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
	}

	@Test
	public void favouritesAreKeyedByMagazineCategoryAndPage() {
		MoMagazineToc toc = toc("55", "Finance", "Money");
		db.addFavMagazineToc("101", "1011", toc, 4);
		db.addFavMagazineToc("101", "1011", toc, 4);
		db.addFavMagazineToc("101", "1011", toc, 5);
		db.addFavMagazineToc("101", "1012", toc, 4);
		assertEquals(2, db.getMagazineTocList("101", "1011").size());
		assertTrue(db.checkFavMagazineTocList("101", "1011", "4"));

		db.deleteFavMagazineToc("101", "1011", "4");
		assertFalse(db.checkFavMagazineTocList("101", "1011", "4"));
		assertTrue(db.checkFavMagazineTocList("101", "1012", "4"));
		List<MoMagazineToc> left = db.getMagazineTocList("101", "1011");
		assertEquals(1, left.size());
		// The stored key is the page, not the entry's own toc id.
		assertEquals("5", left.get(0).getTocId());
		assertEquals("Finance", left.get(0).getTocTitle());
	}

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
