/*
 * Shows one magazine issue's articles as page previews drawn from its cached PDF, either in a
 * one-page gallery under a row of article tabs or in a grid, and opens the PDF reader at a chosen
 * page. onCreate opens the selected issue's PDF into a MuPDFCore shared through DataModel, then
 * requests the table of contents; callback keeps the selected category's entries and, through the
 * handler, addTabsTitle and checkShowVP rebuild the tabs and previews. The selected magazine,
 * category and page live in SharedPreferenceSetting, and page lists and the current entry live in
 * static DataModel fields shared with other screens. The options menu jumps to saved entries of
 * downloaded issues, toggles the current page's favourite state and switches between gallery and
 * grid. reset rebuilds the whole layout on a configuration change or a tab click.
 */
package com.gardato.msme;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardato.msme.adapter.SubGridViewImageAdapter;
import com.gardato.msme.adapter.SubImageAdapter;
import com.gardato.msme.data.mo.MoMagazine;
import com.gardato.msme.data.mo.MoMagazineDownloadObject;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.gardato.msme.data.mo.MoMagazineTocCategory;
import com.gardato.msme.data.mo.MoMagazineTocList;
import com.artifex.mupdflib.MuPDFCore;
import com.taltevel.frame.data.PdfCache;
import com.taltevel.frame.manager.Const;
import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.manager.ScreenManager;
import com.taltevel.frame.manager.SharedPreferenceSetting;
import com.taltevel.frame.ui.widget.TaltevelADImageView;
import com.taltevel.frame.ui.widget.SlideOnePageGallery;
import com.taltevel.frame.ui.widget.UpdateListener;
import com.taltevel.frame.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SubArticleActivity extends SuperActivity implements View.OnTouchListener, ViewPager.OnPageChangeListener {

	private final String TAG = SubArticleActivity.class.getSimpleName();

	private ActionBar actionbar;

	private GridView gridview;

	
	private SlideOnePageGallery vp;

	/**
	 * Entries listed in the favourites submenu, in menu order. A submenu item's order is its index
	 * both here and in magMidList, so the two lists must grow together.
	 */
	private List<MoMagazineToc> magList;
	// The magazine id of each magList entry, which the favourite itself does not carry.
	private List<String> magMidList;
	// The magazine this screen shows; a favourite jump may select another one.
	private String selectMid;
	// This screen's own PDF core, which its previews draw from; a favourite jump shares another
	// one with the reader until this screen resumes.
	private MuPDFCore core;

	/**
	 * Only one preview adapter is in use at a time: showGridView clears this one and showVpView
	 * clears gia.
	 */
	private SubImageAdapter adapter;
	private SubGridViewImageAdapter gia;

	/**
	 * First page of the first article and last page of the last one, set by checkShowVP. Gallery
	 * and grid positions are offsets from startPageNo.
	 */
	private int startPageNo = 0;
	private int endPageNo = 0;

	private List<View> views;

	private HorizontalScrollView hScrollView; // 分类滚动条
	private LinearLayout linearLayout; // 滚动分类标题容器
	private LinearLayout mImageViews[]; // 滚动分类标题数组
	/**
	 * Index of the current article among the filtered TOC entries. It picks the disabled tab, the
	 * article the gallery opens at and the tab row's scroll position.
	 */
	private int mIndex = 0;
	private int mViewCount = 0;

	private TextView tvPageIndicator;
	private ImageView ivActionFav;

	private MoMagazineTocList moMagazineTocList;

	/**
	 * The only message the handler acts on, sent once callback has stored a new TOC list.
	 */
	private static final int HANDLER_TOC_PAGE_IMAGE_COMPLETE = 1;

	/**
	 * True shows the gallery, false the grid. It is flipped by the grid menu item and survives
	 * reset, so a rotation keeps the current view.
	 */
	private boolean bolShowVP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bolShowVP = true;
		selectMid = SharedPreferenceSetting.getSelectMid(this);

		Log.e(TAG, "=======> DataModel.selectMid:"
				+ SharedPreferenceSetting.getSelectMid(this));

		// Issues are cached as "<magazine id>.pdf" in the PDF cache directory.
		File filePath = new File(PdfCache.getCacheDirectory(SubArticleActivity.this), 
				SharedPreferenceSetting.getSelectMid(this) + ".pdf");
		openFile(filePath.getAbsolutePath());
		// After openFile, DataModel.mCore is the new core on success or null on failure, because
		// core is still null here. On failure core stays null and neither preview adapter is
		// built.
		core = DataModel.mCore;

		mViewCount = 0;
		mIndex = 0;

		// The TOC list is still null at this point, so the tab row stays empty and checkShowVP
		// only sets which view is visible.
		reset();
		// The answer arrives in callback with type "getMagazineToc".
		requestMagazineTocList(SharedPreferenceSetting.getSelectMid(this));
	}

	@Override
	protected void reset() {
		// Inflating the layout again replaces every view, so findView must run before initData and
		// checkShowVP, which use the new views.
		setContentView(R.layout.layout_article);

		actionbar = this.getActionBar();
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setHomeButtonEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(false);

		this.findView();
		this.initData();
		this.checkShowVP();
		this.updateADUrl();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The whole layout is rebuilt so the layout and ad chosen for the new configuration take
		// effect.
		reset();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sub_article, menu);
		SubMenu submenu = menu.findItem(R.id.action_fav).getSubMenu();
		// Both lists are rebuilt each time the menu is created, so invalidateOptionsMenu also
		// refreshes the favourites submenu.
		magList = new ArrayList<MoMagazineToc>();
		magMidList = new ArrayList<String>();
		if (DataModel.moMagazineList != null) {
			int size = 0;
			// Walks magazines, then their download records, then each record's categories, then
			// each category's stored entries, appending the magazine id next to every entry.
			if ((size = DataModel.moMagazineList.getMagazineList().size()) > 0) {
				for (int i = 0; i < size; i++) {
					String mid = DataModel.moMagazineList.getMagazineList().get(i).getMagazineId();
					List<MoMagazineDownloadObject> downList = 
							ProjDbAdapter.getInstance(this).getMagazineDownloadList(mid);
					if (downList != null && downList.size() > 0) {
						for (int j = 0; j < downList.size(); j++) {
							List<MoMagazineTocCategory> cateList = 
									downList.get(j).getMagazineCategoryList().getMagazineCategoryList();
							if (cateList != null && cateList.size() > 0) {
								for (int k = 0; k < cateList.size(); k++) {
									String cid = cateList.get(k).getCategoryId();
									List<MoMagazineToc> tocList = 
											ProjDbAdapter.getInstance(this).getMagazineTocList(mid, cid);
									if (tocList != null && tocList.size() > 0) {
										for (int m = 0; m < tocList.size(); m++) {
											magList.add(tocList.get(m));
											magMidList.add(mid);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		int menuSize = magList.size();
		if (menuSize > 0) {
			for (int i = 0; i < menuSize; i++) {
				// Every entry shares item id 1000. The order i is what onOptionsItemSelected
				// passes to handleJump as the list index.
				submenu.add(0, 1000, i, magList.get(i).getTocTitle());
			}
		}
		// In gallery mode the favourite icon shows whether the current page, keyed by magazine,
		// category and page position, is stored. In grid mode the grid item shows a back icon
		// instead.
		if (bolShowVP) {
			menu.findItem(R.id.action_add_favourite).setVisible(true);
			menu.findItem(R.id.action_gridview).setIcon(getResources().getDrawable(R.drawable.action_gridview));
			
			boolean bolFav = ProjDbAdapter.getInstance(SubArticleActivity.this).checkFavMagazineTocList(SharedPreferenceSetting.getSelectMid(this), 
					SharedPreferenceSetting.getSelectCid(this), SharedPreferenceSetting.getSelectPagePostion(this) + "");
			if (bolFav) {
				menu.findItem(R.id.action_add_favourite).setIcon(getResources().getDrawable(R.drawable.action_favourite_light));
			} else {
				menu.findItem(R.id.action_add_favourite).setIcon(getResources().getDrawable(R.drawable.action_favourite_dark));
			}
		} else {
			menu.findItem(R.id.action_add_favourite).setVisible(false);
			menu.findItem(R.id.action_gridview).setIcon(getResources().getDrawable(R.drawable.icon_back_prev));
		}
		return true;
	}

	private void handleJump(List<MoMagazineToc> favList, int position) {
		// The TOC id is the page number the favourite was saved on. The viewer is opened at that
		// page with a page total of 1.
		SharedPreferenceSetting.setSelectPagePostion(this, Integer.parseInt(favList.get(position).getTocId()));
		SharedPreferenceSetting.setSelectCid(this, favList.get(position).getTocCategoryId());
		// The favourite may belong to another magazine; onResume selects this screen's again.
		SharedPreferenceSetting.setSelectMid(this, magMidList.get(position));
		File filePath = new File(PdfCache.getCacheDirectory(SubArticleActivity.this), SharedPreferenceSetting.getSelectMid(this) + ".pdf");
		// A file that cannot be opened starts no reader.
		if (!openFile(filePath.getAbsolutePath())) {
			return;
		}
		// The reader gets a one-page range starting at the favourite's page.
		Intent it = new Intent(SubArticleActivity.this, PdfViewActivity.class);
		it.putExtra("StartPageNo", SharedPreferenceSetting.getSelectPagePostion(this));
		it.putExtra("PageTotal", 1);
		startActivity(it);
	}
	
	private boolean openFile(String path) {
		// Replaces the PDF core shared through DataModel. If the file cannot be opened, the
		// exception is printed, false returned and this screen's own core (none yet in onCreate)
		// is shared, never another issue's or a broken one.
		shareOwnCore();
		try {
			DataModel.mCore = new MuPDFCore(SubArticleActivity.this, path);
			// Reading the first page's size makes a file that opens but cannot be read fail here,
			// inside the try.
			DataModel.mCore.getSinglePageSize(0);
		} catch (Exception e) {
			System.out.println(e);
			shareOwnCore();
			return false;
		}
		return true;
	}

	/** Shares this screen's own core again; a core shared in its place is destroyed. */
	private void shareOwnCore() {
		// In onCreate core is still null, so a core left shared by another screen is destroyed
		// before the new file opens.
		if (DataModel.mCore != null && DataModel.mCore != core) {
			DataModel.mCore.onDestroy();
		}
		DataModel.mCore = core;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_general_feedback:
			ScreenManager.sendEMail(this, 0);
			break;
		case R.id.action_feature_request:
			ScreenManager.sendEMail(this, 1);
			break;
		case R.id.action_bug_report:
			ScreenManager.sendEMail(this, 2);
			break;
		case R.id.action_add_favourite:

			// A favourite is keyed by the selected magazine id, category id and page position as a
			// string.
			boolean bolFav = 
					ProjDbAdapter.getInstance(SubArticleActivity.this)
							.checkFavMagazineTocList(SharedPreferenceSetting.getSelectMid(this),
							SharedPreferenceSetting.getSelectCid(this), SharedPreferenceSetting.getSelectPagePostion(this) + "");
			
			// Not yet a favourite: opens the add-favourite dialog. Otherwise the entry is deleted.
			if (bolFav == false) {
				showDialog(ADD_FAVOURITE_DIALOG);
			} else {
				ProjDbAdapter.getInstance(SubArticleActivity.this)
						.deleteFavMagazineToc(SharedPreferenceSetting.getSelectMid(this),
								SharedPreferenceSetting.getSelectCid(this), SharedPreferenceSetting.getSelectPagePostion(this) + "");
				ProjDbAdapter.getInstance(SubArticleActivity.this)
					.checkFavMagazineTocList(SharedPreferenceSetting.getSelectMid(this),
					SharedPreferenceSetting.getSelectCid(this), SharedPreferenceSetting.getSelectPagePostion(this) + "");
			}
			invalidateOptionsMenu();
			break;
		case R.id.action_gridview:
			// Toggles between gallery and grid.
			bolShowVP = (bolShowVP ? false : true);

			checkShowVP();
			// Rebuilding the menu makes onCreateOptionsMenu swap the grid icon and hide or show
			// the favourite item for the new mode.
			invalidateOptionsMenu();
			break;
		case 1000:
			// The item's order is its index in magList and magMidList.
			handleJump(magList, item.getOrder());
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	protected void updateADUrl() {
		if (ivAd != null && null != DataModel.tempCategory) {
			// The resource integer chooses one of four ad images: 0 and 1 the 7-inch vertical and
			// horizontal ads, 2 and 3 the 10-inch ones. Any other value leaves the image
			// unchanged.
			DataModel.TabletOrientationStatus = this.getResources().getInteger(R.integer.TabletOrientation);
			switch (DataModel.TabletOrientationStatus) {
			case 0:
				ivAd.setImageUrl(Const.getImageUrl()
						+ DataModel.tempCategory.getAndroid7incVerticalAds());
				break;
			case 1:
				ivAd.setImageUrl(Const.getImageUrl()
						+ DataModel.tempCategory.getAndroid7incHorizontalAds());
				break;
			case 2:
				ivAd.setImageUrl(Const.getImageUrl()
						+ DataModel.tempCategory.getAndroid10incVerticalAds());
				break;
			case 3:
				ivAd.setImageUrl(Const.getImageUrl()
						+ DataModel.tempCategory.getAndroid10incHorizontalAds());
				break;
			default:
				break;
			}
		}
	}

	private void checkShowVP() {
		if (moMagazineTocList != null
				&& moMagazineTocList.getMagazineTocList() != null
				&& moMagazineTocList.getMagazineTocList().size() > 0) {

			int size = moMagazineTocList.getMagazineTocList().size();
			// The static list is cleared and reused, so other holders of the same list see the
			// rebuilt pages.
			if (DataModel.allMagazineTocList == null) {
				DataModel.allMagazineTocList = new ArrayList<MoMagazineToc>();
			} else {
				DataModel.allMagazineTocList.clear();
			}
			int pageSize;
			// One list entry per page, the same TOC object repeated. With articles on pages 3–5
			// and 6–7 this adds five entries tagged "0","0","0","1","1", with startPageNo 3 and
			// endPageNo 7.
			for (int i = 0; i < size; i++) {
				if (i == 0)
					startPageNo = Integer.parseInt(moMagazineTocList
							.getMagazineTocList().get(i).getStartPageNo());
				if (i == size - 1)
					endPageNo = Integer.parseInt(moMagazineTocList
							.getMagazineTocList().get(i).getEndPageNo());
				pageSize = Integer.parseInt(moMagazineTocList
						.getMagazineTocList().get(i).getEndPageNo())
						- Integer.parseInt(moMagazineTocList
								.getMagazineTocList().get(i).getStartPageNo())
						+ 1;
				for (int j = 0; j < pageSize; j++) {
					MoMagazineToc mMoMagazineToc = moMagazineTocList
							.getMagazineTocList().get(i);
					// The article index lets the gallery's selection listener map a page position
					// back to its article.
					mMoMagazineToc.setNonCategory("" + i);
					mMoMagazineToc.setTocPageImage(""
							+ SharedPreferenceSetting
									.getUserName(SubArticleActivity.this));
					DataModel.allMagazineTocList.add(mMoMagazineToc);
				}
			}
			Log.e(TAG, "==>magazineTocList[" + startPageNo + " ---- "
					+ endPageNo + "]");
		}
		// The ad and page indicator are shown only with the gallery.
		if (bolShowVP) {
			gridview.setVisibility(View.GONE);
			ivAd.setVisibility(View.VISIBLE);
			vp.setVisibility(View.VISIBLE);
			tvPageIndicator.setVisibility(View.VISIBLE);
			showVpView();
		} else {
			gridview.setVisibility(View.VISIBLE);
			ivAd.setVisibility(View.GONE);
			vp.setVisibility(View.GONE);
			tvPageIndicator.setVisibility(View.GONE);
			showGridView();
		}
	}

	@Override
	protected void findView() {
		super.findView();
		ivAd = (TaltevelADImageView) findViewById(R.id.ivAd);
		ivAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the ad link in an external viewer only when DataModel holds a non-empty
				// URL.
				if (DataModel.moAdUrl != null && !DataModel.moAdUrl.equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(DataModel.moAdUrl));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			}
		});
		hScrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
		linearLayout = (LinearLayout) findViewById(R.id.lllayout);
		vp = (SlideOnePageGallery) findViewById(R.id.viewpager);
		vp.setCallbackDuringFling(false);
		vp.setAnimationCacheEnabled(false);
		vp.setAlwaysDrawnWithCacheEnabled(false);
		gridview = (GridView) findViewById(R.id.gridView);
		tvPageIndicator = (TextView) findViewById(R.id.tvPageIndicator);
		ivActionFav = (ImageView) findViewById(R.id.ivActionFav);
	}

	private void setCurView(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		Log.e(TAG, "============== onPageScrollStateChange:" + position
				+ " ===================");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.e(TAG, "============== onPageScrolled:" + position + ":" + positionOffset + ":"
				+ positionOffsetPixels + " ===================");
	}

	@Override
	public void onPageSelected(int position) {
		Log.e(TAG, "============== onPageSelected:" + position
				+ " ===================");
		setCurView(position);
		
	}

	/**
	 * 快速定位
	 * 
	 * @param magList
	 */
	private void addQuickJump(List<MoMagazine> magList) {
		actionPublishTime.clear();
		actionPublishTime.add("All");
		if (null != magList && magList.size() > 0) {
			int size = magList.size();
			for (int i = 0; i < size; i++) {
				actionPublishTime.add(magList.get(i).getIssueMonthYear());
			}
		}
		publishListAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, actionPublishTime);
		publishListAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	private void initData() {
		if (DataModel.moMagazineList != null) {
			addQuickJump(DataModel.moMagazineList.getMagazineList());
		} else {
			addQuickJump(null);
		}
		addTabsTitle();
		ivActionFav.setOnClickListener(this);
	}

	private void addTabsTitle() {
		if (moMagazineTocList == null
				|| moMagazineTocList.getMagazineTocList() == null) {
			return;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int screenWidth = metrics.widthPixels;
		mViewCount = moMagazineTocList.getMagazineTocList().size();
		mImageViews = new LinearLayout[mViewCount];
		linearLayout.removeAllViews();
		// Each tab is a third of the screen width, so three tabs fill the row and the rest scroll.
		LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < mViewCount; i++) {
			final int positon = i;
			mImageViews[i] = new LinearLayout(this);
			mImageViews[i].setOrientation(LinearLayout.VERTICAL);
			mImageViews[i].setLayoutParams(layoutParams);
			mImageViews[i].setGravity(Gravity.CENTER);
			mImageViews[i].setBackgroundResource(R.drawable.guide_round);
			TextView tv = new TextView(this);
			tv.setText(""
					+ moMagazineTocList.getMagazineTocList().get(i).getTocTitle());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setSingleLine();
			tv.setPadding(5, 5, 5, 5);
			tv.setTextColor(Color.WHITE);
			tv.setLayoutParams(layoutParams);
			mImageViews[i].addView(tv);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setOnClickListener(this);
			mImageViews[i].setTag(i);
			// 预选当前项
			if (i == mIndex) {
				mImageViews[mIndex].setEnabled(false);
			}
			// A tab click selects that article and rebuilds the whole screen. showVpView then
			// opens the gallery at the article's first page.
			mImageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIndex = positon;
					reset();
				}
			});
			linearLayout.addView(mImageViews[i]);
		}

		// The scroll is posted because the new tabs have no layout yet. With a width of 1080 and
		// mIndex 3, it scrolls to 720, showing the selected tab in the middle of the three visible
		// tabs.
		if (mIndex != 0) {
			hScrollView.post(new Runnable() {
				@Override
				public void run() {
					// 改变滚动条的位置
					hScrollView.scrollTo(screenWidth * (mIndex - 1) / 3, 0);
					hScrollView.setAnimationCacheEnabled(true);
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "onSvaeInstanceState.");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(TAG, "onRestoreInstanceState.");
	}

	private void showGridView() {
		if (moMagazineTocList == null
				|| moMagazineTocList.getMagazineTocList() == null
				|| moMagazineTocList.getMagazineTocList().size() <= 0) {
			return;
		}

		// The grid is built from the same core and page range as the gallery.
		adapter = null;
		if (core != null) {
			gia = new SubGridViewImageAdapter(this,
					moMagazineTocList.getMagazineTocList(), core,
					startPageNo, endPageNo);
		}
		gridview.setAdapter(gia);
		gridview.setOnTouchListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The clicked cell becomes the selected page: with startPageNo 3, position 2
				// stores page 5.
				SharedPreferenceSetting.setSelectPagePostion(
						SubArticleActivity.this, startPageNo + position);

				Intent it = new Intent(SubArticleActivity.this,
						PdfViewActivity.class);
				// The reader gets the whole issue range, 5 pages for 3–7. The page to show travels
				// through the stored page position.
				it.putExtra("StartPageNo", startPageNo);
				it.putExtra("PageTotal", endPageNo - startPageNo + 1);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
	}

	private void showVpView() {
		if (moMagazineTocList == null
				|| moMagazineTocList.getMagazineTocList() == null
				|| moMagazineTocList.getMagazineTocList().size() <= 0) {
			return;
		}

		gia = null;

		// The gallery opens at the current article, which is also kept in DataModel.
		DataModel.tempMoMagazineToc = moMagazineTocList.getMagazineTocList().get(mIndex);
		if (DataModel.tempMoMagazineToc != null) {
			DataModel.tempMoMagazineToc.setTocPageImage(""
					+ SharedPreferenceSetting.getUserName(this));
			if (core != null) {
				adapter = new SubImageAdapter(this,
						moMagazineTocList.getMagazineTocList(),
						core, startPageNo, endPageNo);
			}
			vp.setAdapter(adapter);
			vp.setOnTouchListener(this);
			vp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					SharedPreferenceSetting.setSelectPagePostion(
							SubArticleActivity.this, startPageNo + position);

					Intent it = new Intent(SubArticleActivity.this,
							PdfViewActivity.class);
					it.putExtra("StartPageNo", startPageNo);
					it.putExtra("PageTotal", endPageNo - startPageNo + 1);
					startActivity(it);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			});

			vp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Finds the article the selected page belongs to through the tag checkShowVP
					// stored.
					int currentArticle = Integer.parseInt(
							DataModel.allMagazineTocList.get(position).getNonCategory());
					if (currentArticle != mIndex) {
						mIndex = currentArticle;
						DataModel.tempMoMagazineToc = moMagazineTocList.getMagazineTocList().get(mIndex);
						DataModel.tempMoMagazineToc.setTocPageImage("" + SharedPreferenceSetting.getUserName(SubArticleActivity.this));
						// Only the tab row is rebuilt, not the whole screen, so the gallery keeps
						// its place while the tab follows the page.
						addTabsTitle();
					}
					
					// The indicator and the stored page position use the absolute page number,
					// startPageNo plus the offset.
					tvPageIndicator.setText(StringUtil.fixedNum(startPageNo+ position));
					SharedPreferenceSetting.setSelectPagePostion(SubArticleActivity.this, startPageNo + position);
					DataModel.selectPosition = position;
					ProjDbAdapter.getInstance(getApplicationContext()).checkFavMagazineTocList(SharedPreferenceSetting.getSelectMid(SubArticleActivity.this),
							SharedPreferenceSetting.getSelectCid(SubArticleActivity.this), SharedPreferenceSetting.getSelectPagePostion(getApplicationContext()) + "");
					// Rebuilds the menu so the favourite icon matches the newly selected page.
					invalidateOptionsMenu();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Converts the article's first page into a gallery offset. An article starting on page
			// 6 with startPageNo 3 selects position 3. The listener above is set first: the
			// gallery reports a selection once, so this one stores the page shown.
			vp.setSelection(
					Integer.parseInt(DataModel.tempMoMagazineToc.getStartPageNo())
							- startPageNo, true);
			tvPageIndicator.setText(StringUtil
					.fixedNum(Integer.parseInt(DataModel.tempMoMagazineToc
							.getStartPageNo())));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from a favourite jump: the reader and page previews follow the selection, so this
		// screen's magazine and its own PDF core come back, and the jump's core is released.
		if (!selectMid.equals(SharedPreferenceSetting.getSelectMid(this))) {
			SharedPreferenceSetting.setSelectMid(this, selectMid);
		}
		// Runs even when the magazine did not change, so a core shared by a jump is destroyed and
		// this screen's core is shared again.
		shareOwnCore();
		this.updateADUrl();
	}

	@Override
	public boolean callback(String type, int position, Object obj,
			boolean bolTimeout, String refKey) {
		Log.e(TAG, "callback: type:" + type + "    position:" + position
				+ "   obj:" + obj);

		if ("getMagazineToc".equals(type)) {
			if (obj instanceof MoMagazineTocList) {
				MoMagazineTocList moList = (MoMagazineTocList) obj;
				// Keeps only the entries of the selected category. Their order is the article
				// order used for the tabs and pages.
				int size = moList.getMagazineTocList().size();
				List<MoMagazineToc> magazineTocList = new ArrayList<MoMagazineToc>();
				for (int i = 0; i < size; i++) {
					MoMagazineToc mot = moList.getMagazineTocList().get(i);
					if (SharedPreferenceSetting.getSelectCid(this).equals(mot.getTocCategoryId()))
						magazineTocList.add(mot);
				}
				MoMagazineTocList tempMoMagazineTocList = new MoMagazineTocList();
				tempMoMagazineTocList.setMagazineTocList(magazineTocList);
				moMagazineTocList = tempMoMagazineTocList;
				// The handler runs addTabsTitle and checkShowVP, which rebuild views.
				handler.sendEmptyMessage(HANDLER_TOC_PAGE_IMAGE_COMPLETE);
			}
			// The loading dialog is closed for every "getMagazineToc" answer, including one that
			// is not a TOC list.
			closeLoadingDialg();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivActionFav:
			Intent it = new Intent(SubArticleActivity.this, FavouriteActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		default:
			if (v.getTag() != null) {
				// Tabs carry their index as a tag, set in addTabsTitle.
				int position = (Integer) v.getTag();
				setCurView(position);
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed, so it never reaches the superclass.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created with the activity on its main thread, so handleMessage rebuilds views on that
	 * thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TOC_PAGE_IMAGE_COMPLETE:
				addTabsTitle();
				checkShowVP();
				break;
			default:
				break;
			}
		}
	};

	UpdateListener updateListener = new UpdateListener() {

		@Override
		public void updateHandler(int position) {

		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch to the gallery or grid's own handling.
		return false;
	}
}
