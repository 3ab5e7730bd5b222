/*
 * Main screen of the magazine app: it lists issues, downloads each issue's PDF through the
 * platform DownloadManager and opens saved favourites in the PDF reader. Server requests are sent
 * from onCreate, and their results come back through callback(), which fills the static DataModel
 * state and posts codes to handler so the UI is updated on the handler's thread. A download runs
 * in steps: a row tap sets the row's status to 1 and enqueues the file. Completion is reported to
 * handler, which requests the issue's category list, and the category callback stores the
 * categories and sets the status to 2. The three HashMaps link magazine ids, download ids and row
 * positions across these steps. The action bar spinner and the favourites submenu are rebuilt from
 * DataModel and the local database each time the options menu is recreated.
 */
package com.gardato.msme;

import android.app.ActionBar;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardato.msme.BroadcastReceiver.DownloadCancelReceiver;
import com.gardato.msme.BroadcastReceiver.DownloadCompleteReceiver;
import com.gardato.msme.adapter.MainIssueListAdapter;
import com.gardato.msme.adapter.SettingMenuListAdapter;
import com.gardato.msme.data.mo.MoMagazine;
import com.gardato.msme.data.mo.MoMagazineDownloadObject;
import com.gardato.msme.data.mo.MoMagazineList;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.gardato.msme.data.mo.MoMagazineTocCategory;
import com.gardato.msme.data.mo.MoMagazineTocCategoryList;
import com.gardato.msme.data.mo.MoMagazineTocList;
import com.gardato.msme.data.mo.MoUniversalAd;
import com.gardato.msme.data.mo.UserAck;
import com.artifex.mupdflib.MD5;
import com.artifex.mupdflib.MuPDFCore;
import com.artifex.mupdflib.StorageUtils;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.PdfCache;
import com.taltevel.frame.manager.Const;
import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.manager.ScreenManager;
import com.taltevel.frame.manager.SharedPreferenceSetting;
import com.taltevel.frame.ui.widget.TaltevelADImageView;
import com.taltevel.frame.ui.widget.UpdateListener;
import com.taltevel.frame.util.MoMagComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends SuperActivity implements View.OnTouchListener{

	private final String TAG = MainActivity.class.getSimpleName(); 
	/**
	 * Codes for handler messages; the public ones are visible to other classes, such as the
	 * download receivers that are given this handler in onCreate.
	 */
	private static final int HANDLER_DOWNLOAD_AD_COMPLETE = 1;
	private static final int HANDLER_DOWNLOAD_ISSUE_START = 2;
	private static final int HANDLER_DOWNLOAD_ISSUE_COMPLETE = 3;
	private static final int HANDLER_CHECK_DEVICE_COMPLETE = 4;
	private static final int HANDLER_ALL_MAGAZINE_COMPLETE = 5;
	private static final int HANDLER_DOWNLOAD_CANCEL = 6;
	public static final int HANDLER_UPDATE_DOWNLOAD_PROGRESS = 7;
	public static final int HANDLER_DOWNLOAD_CANCEL_POSITION = 8;
	public static final int HANDLER_DOWNLOAD_FILE_COMPLETE = 9;

	private ListView listview1;
	private List<MoMagazineDownloadObject> myIssuesList;
	private ActionBar actionbar;
	private DownloadManager downloadManager;
	/**
	 * Magazine id to DownloadManager id, filled when a download is enqueued and read on cancel to
	 * remove that download.
	 */
	private HashMap<String, Long> dataHandlerMap = new HashMap<String, Long>();
	/**
	 * DownloadManager id to list row, filled at enqueue and read when a download finishes so the
	 * right row is updated.
	 */
	private HashMap<Long, Integer> positionByDidHandlerMap = new HashMap<Long, Integer>();
	/**
	 * Magazine id to list row, filled only when a finished download's category list is requested;
	 * the category callback reads it to set that row's status to 2.
	 */
	private HashMap<String, Integer> positionByMidHandlerMap = new HashMap<String, Integer>();
	/**
	 * Names of the files in the PDF cache folder, refilled by checkLocalMedia before each check.
	 */
	private List<String> fileNameLists = new ArrayList<String>();
	private MainIssueListAdapter ila;
	
	private DownloadCompleteReceiver completeReceiver;
	private DownloadCancelReceiver cancelReceiver;
	
	private Point mPreviewSize;
	private String mFileName;
	private MuPDFCore core;
	/**
	 * Set by extractPdf: total is the page count of the opened document and count starts at 0.
	 */
	private int count = 0;
	private int total = 0;
	
	/**
	 * Favourites shown in the submenu; an entry's index is also its menu item order, which is how
	 * a tapped item is found again.
	 */
	private List<MoMagazineToc> magList;
	// The magazine id of each magList entry, which the favourite itself does not carry.
	private List<String> magMidList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // The device id is stored in DataModel before any request is sent.
        DataModel.DeviceID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        
        boolean bolFirstTimeDeviceLogin = SharedPreferenceSetting.getFirstTimeDeviceLogin(this);
        
        // On a first login only the login request goes out; its callback posts
        // HANDLER_CHECK_DEVICE_COMPLETE, which sends the ad and magazine requests, so both paths
        // end with the same two requests.
        if(bolFirstTimeDeviceLogin) {
        	requestFirstTimeDeviceLogin(this);
        } else {
        	requestUniversalAd(this);
        	requestAllMagazineByDevice(this);
        }
        
		reset();
		super.onCreate(savedInstanceState);

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// Both receivers post to handler; they are unregistered in onDestroy, so each registration
		// here needs that pairing kept.
		completeReceiver = new DownloadCompleteReceiver(handler);
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		cancelReceiver = new DownloadCancelReceiver(handler);
		registerReceiver(cancelReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		
		// Creates the cache folder the downloads are written into, and loads the names of files
		// already there.
		checkLocalMedia();
		
		ScreenManager.getScreenManager().popAllActivityAddMe(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(completeReceiver);
		unregisterReceiver(cancelReceiver);
	}
	
	
	/**
	 * 画面再構築
	 */
	@Override
	protected void reset() {
		setContentView(R.layout.layout_main);
		
		actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setHomeButtonEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(false);

		// findView must run first, since initData and updateADUrl use ivAd and listview1.
		findView();
		initData();
		updateADUrl();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		spAction = (Spinner) menu.findItem(R.id.action_spinner1).getActionView();
		
		// "All" is always entry 0, so spinner position n stands for magazine n - 1 of the current
		// list.
		actionPublishTime.clear();
		
		int i = 0;

		actionPublishTime.add("All");
		
		if(DataModel.moMagazineList != null) {
			if(DataModel.moMagazineList != null && DataModel.moMagazineList.getMagazineList().size() > 0) {
				int size = DataModel.moMagazineList.getMagazineList().size();
				for(i = 0; i < size; i++) {
					actionPublishTime.add(DataModel.moMagazineList.getMagazineList().get(i).getIssueMonthYear());
				}
			}
		}
		
		
		publishListAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, 
				actionPublishTime);
		publishListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAction.setAdapter(publishListAdapter);
		
		spAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener fires on setAdapter too, before data may exist, hence these early
				// returns.
				if(DataModel.moMagazineList == null) {
					return;
				}
				if(ila == null) {
					return;
				}
				
				if(DataModel.moMagazineList == null || DataModel.moMagazineList.getMagazineList().size() < 1) {
					if(listview1 != null) {
						listview1.setSelection(0);
					}
					return;
				}


				// For example, position 3 scrolls the list to row 2; "All" (position 0) and
				// positions past the adapter's row count go to row 0.
				if(position > 0 && position <= ila.getCount()) {
					if(listview1 != null) {
						listview1.setSelection(position - 1);
					}
				} else {
					if(listview1 != null) {
						listview1.setSelection(0);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
        // add sub menu   
        
        SubMenu submenu = menu.findItem(R.id.action_fav).getSubMenu(); 
        i = 0;
        // Rebuilt on each menu creation; invalidateOptionsMenu after the magazine list arrives and
        // on return from another screen triggers this.
        magList = new ArrayList<MoMagazineToc>();
        magMidList = new ArrayList<String>();
        if(DataModel.moMagazineList != null) {
        	int size = DataModel.moMagazineList.getMagazineList().size();
        	if(size > 0) {
        		String mid = "";
        		// For each magazine, every stored download record, every category of that record
        		// and every TOC entry of that category is added; magMidList gets the magazine id
        		// at the same index.
        		for(i = 0; i < size; i++) {
        			mid = DataModel.moMagazineList.getMagazineList().get(i).getMagazineId();
        			List<MoMagazineDownloadObject> downList = ProjDbAdapter.getInstance(this).getMagazineDownloadList(mid);
        			if(downList != null && downList.size() > 0) {
        				int downListSize = downList.size();
        				
        				for(int j = 0; j < downListSize; j++) {
        					List<MoMagazineTocCategory> cateList = downList.get(j).getMagazineCategoryList().getMagazineCategoryList();
        					if(cateList != null && cateList.size() > 0) {
        						int cateListSize = cateList.size();
        						String cid = "";
        						for(int k = 0; k < cateListSize; k++) {
        							cid = cateList.get(k).getCategoryId();
        							List<MoMagazineToc> tocList = ProjDbAdapter.getInstance(this).getMagazineTocList(mid, cid);
	        						if(tocList != null && tocList.size() > 0) {
	        							int tocListSize = tocList.size();
	        							for(int m = 0; m < tocListSize; m++) {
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
        
        int totalMenuSize = magList.size();
		if(totalMenuSize > 0) {
			for(i = 0; i < totalMenuSize; i++) {
				// Every favourite gets item id 1000 and its list index as order, so
				// onOptionsItemSelected tells them apart by getOrder().
				submenu.add(0, 1000, i, magList.get(i).getTocTitle());  
	        }
            return true;
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bolHandle = true;
		int id = item.getItemId();
		Log.e(TAG, "onOptionsItemSelected:ItemId:" + id + "  orderId:" + item.getOrder());
		switch(id) {
		// A favourite from the submenu; its order is its index in magList.
		case 1000:
			handleJump(magList, item.getOrder());
			break;
		// The three feedback items pass kinds 0, 1 and 2 to the same mail helper.
		case R.id.action_general_feedback:
			ScreenManager.sendEMail(this, 0);
			break;
		case R.id.action_feature_request:
			ScreenManager.sendEMail(this, 1);
			break;
		case R.id.action_bug_report:
			ScreenManager.sendEMail(this, 2);
			break;
		default:
			bolHandle = super.onOptionsItemSelected(item);
			break;
		}
		return bolHandle;
	}
	

	private void handleJump(List<MoMagazineToc> favList, int position) {
		// A favourite's TOC id is the page number it was saved on (it must parse as an int), and
		// the reader is started at that page. For example, TOC id "4" opens page 4.
		SharedPreferenceSetting.setSelectPagePostion(this,
				Integer.parseInt(favList.get(position).getTocId()));
		SharedPreferenceSetting.setSelectCid(this, favList.get(position).getTocCategoryId());
		// The favourite may belong to another magazine than the one selected last.
		SharedPreferenceSetting.setSelectMid(this, magMidList.get(position));
		
		// Downloaded issues are stored as "<magazine id>.pdf" in the PDF cache folder.
		File cacheFile = new File(PdfCache.getCacheDirectory(this),
				SharedPreferenceSetting.getSelectMid(this) + ".pdf");

		// DataModel.mCore has to be set before PdfViewActivity starts, so the file is opened
		// first; a file that cannot be opened starts no reader.
		if (!openFile(cacheFile.getAbsolutePath())) {
			return;
		}
		
		Intent it = new Intent(this, PdfViewActivity.class);
		it.putExtra("StartPageNo", SharedPreferenceSetting.getSelectPagePostion(this));//跳转到按得位置页码阅读
		it.putExtra("PageTotal", 1);
		startActivity(it);
	}
	
	/**
	 * False when the file cannot be opened; DataModel.mCore then keeps what it held before. Else
	 * the core it held is destroyed, as no screen under this one draws from it.
	 */
	private boolean openFile(String path)
	{
		try
		{
			MuPDFCore opened = new MuPDFCore(this, path);
			// Page 0's size is read inside the try, so any exception it raises lands in the catch
			// before the old core is destroyed.
			opened.getSinglePageSize(0);
			if (DataModel.mCore != null)
			{
				DataModel.mCore.onDestroy();
			}
			DataModel.mCore = opened;
		}
		catch (Exception e)
		{
			System.out.println(e);
			return false;
		}
		return true;
	}
	

	@Override
	protected void findView() {
		super.findView();
		
		// ivAd is declared in the superclass and must be found here before updateADUrl uses it.
		ivAd = (TaltevelADImageView) findViewById(R.id.ivAd);
		listview1 = (ListView) findViewById(R.id.listView1);
	}


	/**
	 * Reads the same folder that HANDLER_DOWNLOAD_ISSUE_START uses as the download destination.
	 */
	private void checkLocalMedia() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.gardato.msme/cache/pdf");
		
		if (!file.exists()) {
			// Creating the folder here means it exists before DownloadManager writes a file into
			// it.
			file.mkdirs();
		}
		String[] fileList = file.list();
		if(fileList != null && fileList.length > 0) {
			fileNameLists.clear();
			for (String s : fileList) {
				fileNameLists.add("" + s);
			}
		}
	}
	
	
	/**
	 * Deletes every cached file whose name is not "<magazine id>.pdf" for some magazine in
	 * DataModel.moMagazineList. For example, with magazines A and B and files A.pdf and C.pdf,
	 * only C.pdf is deleted.
	 */
	private void autoDelFile() {
		checkLocalMedia();
		
		if(fileNameLists == null || fileNameLists.size() < 1) {
			return;
		}
		
		if(DataModel.moMagazineList == null || DataModel.moMagazineList.getMagazineList() == null) {
			return;
		}
		
		
		int size = DataModel.moMagazineList.getMagazineList().size();
		int fileSize = fileNameLists.size();
		
		boolean bolSave = false;
		List<String> delFiles = new ArrayList<String>();
		for(int i = 0; i < fileSize; i ++) {
			bolSave = false;
			for(int j = 0; j < size; j ++) {
				// The comparison is exact, so a name such as "A.pdf.tmp" does not match magazine A
				// and is deleted.
				if(fileNameLists.get(i)
						.equals(DataModel.moMagazineList.getMagazineList().get(j).getMagazineId()+".pdf")) {
					bolSave = true;
					break;
				}
			}
			if(!bolSave) {
				delFiles.add(fileNameLists.get(i));
			}
		}
		
		size = delFiles.size();
		File file = null;
		for(int i = 0; i < size; i++) {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.gardato.msme/cache/pdf/" + delFiles.get(i));
			file.delete();
		}
	}
	
	
	/**
	 * Rescans the folder on each call; true only when a file named exactly mid + ".pdf" is there.
	 */
	private boolean checkFileName(String mid) {
		checkLocalMedia();
		
		if(fileNameLists == null || fileNameLists.size() < 1) {
			return false;
		}
		
		
		int size = fileNameLists.size();
		
		for(int i = 0; i < size; i ++) {
			if(fileNameLists.get(i).equals(mid + ".pdf")) {
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Fills the spinner entries with "All" and then each issue's month and year, in list order,
	 * and builds a new adapter over them.
	 */
	private void addQuickJump(List<MoMagazine> magList) {
		
		actionPublishTime.clear();
		
		int i = 0;

		actionPublishTime.add("All");
		
		if(magList != null && magList.size() > 0) {
			int size = magList.size();
			for(i = 0; i < size; i++) {
				actionPublishTime.add(magList.get(i).getIssueMonthYear());
			}
		}
		
		publishListAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, 
				actionPublishTime);
		publishListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
	}
	
	
	private void addSettingMenu() {
		actionSettingMenu.clear();
		actionSettingMenu.add("General Feedback");
		actionSettingMenu.add("Feature Request");
		actionSettingMenu.add("Bug Report");
		actionSettingMenu.add("App Version 1.0");
		
		settingMenuListAdapter = new SettingMenuListAdapter(this, actionSettingMenu);
	}
	
	
	/**
	 * The banner click opens the ad link in a viewer only when the link is non-empty.
	 */
	private void initData() {

		if(DataModel.moMagazineList != null) {
			addQuickJump(DataModel.moMagazineList.getMagazineList());
		} else {
			addQuickJump(null);
		}
		
		ivAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(DataModel.moUniversalAd != null && DataModel.moUniversalAd.getLink() != null
						&& !DataModel.moUniversalAd.getLink().equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse(DataModel.moUniversalAd.getLink()));
					startActivity(intent);
					overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
			
		});

		// With no list from the server yet, the adapter gets an empty local list;
		// HANDLER_ALL_MAGAZINE_COMPLETE later binds a new adapter to the real one.
		if (DataModel.moMagazineDownloadObjectList == null) {
			myIssuesList = new ArrayList<MoMagazineDownloadObject>();
		} else {
			myIssuesList = DataModel.moMagazineDownloadObjectList;
		}

		// When DataModel holds a list, the adapter shares that same list object, so status changes
		// made through DataModel show after notifyDataSetChanged.
		ila = new MainIssueListAdapter(this, myIssuesList, updateListener);
		listview1.setAdapter(ila);
		listview1.setCacheColorHint(0);
		listview1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Rebuilds the options menu so the spinner and favourites submenu reflect the database on
		// return from another screen.
		invalidateOptionsMenu();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The layout is rebuilt and the banner chosen again for the new orientation.
		reset();
	}
	
	protected void updateADUrl() {
		if (ivAd == null) {
			return;
		}
		
		if(DataModel.moUniversalAd == null) {
			return;
		}

		// The TabletOrientation integer resource picks the banner: 0 is the 7-inch vertical one, 1
		// the 7-inch horizontal one, and 2 or 3 the 10-inch one; any other value leaves the image
		// as it was.
		DataModel.TabletOrientationStatus = getResources().getInteger(R.integer.TabletOrientation);
		
		switch (DataModel.TabletOrientationStatus) {
		case 0:
			ivAd.setImageUrl(Const.getImageUrl() + DataModel.moUniversalAd.getAndroid7incVerticalBannerUrl());
			break;
		case 1:
			ivAd.setImageUrl(Const.getImageUrl() + DataModel.moUniversalAd.getAndroid7incHorizontalBannerUrl());
			break;
		case 2:
			ivAd.setImageUrl(Const.getImageUrl() + DataModel.moUniversalAd.getAndroid10incBannerUrl());
			break;
		case 3:
			ivAd.setImageUrl(Const.getImageUrl() + DataModel.moUniversalAd.getAndroid10incBannerUrl());
			break;
		}
	}
	
	/**
	 * Called with a row position when a row asks to toggle its download. Status 1 means the
	 * download is running, so the tap cancels it; any other status is set to 1 and a download is
	 * started.
	 */
	UpdateListener updateListener = new UpdateListener() {

		@Override
		public void updateHandler(int position) {
			Log.i(TAG, "============= position (  " +position+"   ) ==============");
			// Messages carry no position, so the handler reads the row from
			// DataModel.selectPosition.
			DataModel.selectPosition = position;
			if (DataModel.moMagazineDownloadObjectList.get(position).getMoDownloadStatus() == 1) {
				handler.sendEmptyMessage(HANDLER_DOWNLOAD_CANCEL);
			} else {
				DataModel.moMagazineDownloadObjectList.get(position).setMoDownloadStatus(1);
				handler.sendEmptyMessage(HANDLER_DOWNLOAD_ISSUE_START);
			}
		}
	};

	/**
	 * Created on the activity's thread, so every message, including those from the receivers, is
	 * handled on that thread and may touch views.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DOWNLOAD_CANCEL_POSITION:

				if (ila != null) {
					ila.notifyDataSetChanged();
				}
				break;
			case HANDLER_DOWNLOAD_AD_COMPLETE:

				updateADUrl();

				break;
			// Posted after a first login succeeds; sends the same requests as a later launch does.
			case HANDLER_CHECK_DEVICE_COMPLETE:
				requestUniversalAd(MainActivity.this);
				requestAllMagazineByDevice(MainActivity.this);
				break;
			// Binds a new adapter to the list that callback just built and rebuilds the menu, so
			// the spinner and favourites match the new magazines.
			case HANDLER_ALL_MAGAZINE_COMPLETE:
				if(DataModel.moMagazineList != null) {
					addQuickJump(DataModel.moMagazineList.getMagazineList());
				}
				
				myIssuesList = DataModel.moMagazineDownloadObjectList;

				ila = new MainIssueListAdapter(MainActivity.this, myIssuesList, updateListener);
				listview1.setAdapter(ila);
				listview1.setCacheColorHint(0);
				
				if (ila != null) {
					ila.notifyDataSetChanged();
				}

				invalidateOptionsMenu();
				break;
			case HANDLER_DOWNLOAD_ISSUE_START:

				// Relative to external storage; it is the folder checkLocalMedia lists.
				String filePath = "Android/data/com.gardato.msme/cache/pdf";
				// The file path on the server is "<magazine id>/<full issue file name>", appended
				// to the base URL from Const.
				String pdfUrl = Const.getImageUrl()
						+ "/fileFeed.action?service=magazineService&action=viewFile&type=PDF&path="
						+ DataModel.moMagazineDownloadObjectList.get(
								DataModel.selectPosition).getMoMagazine()
								.getMagazineId()
						+ "/"
						+ DataModel.moMagazineDownloadObjectList.get(DataModel.selectPosition)
								.getMoMagazine().getFullIssueFilename();
				Log.e(TAG, "pdfUrl:" + pdfUrl);
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(pdfUrl));
				// Android 10 and later refuse a public directory that is not a standard one, so the
				// file in that folder is given as the destination itself.
				request.setDestinationUri(Uri.fromFile(new File(new File(Environment.getExternalStorageDirectory(), filePath),
						DataModel.moMagazineDownloadObjectList.get(DataModel.selectPosition).getMagazineId() + ".pdf")));
				request.setTitle(DataModel.moMagazineDownloadObjectList.get(
						DataModel.selectPosition).getMoMagazine().getTitle());
				request.setDescription(DataModel.moMagazineDownloadObjectList
						.get(DataModel.selectPosition).getMoMagazine()
						.getIssueMonthYear());
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
				request.setMimeType("application/com.gardato.android.download.file");
				// The id returned here is kept in both maps: by magazine id for cancelling and by
				// download id for the completion message.
				long did = downloadManager.enqueue(request);
				
				dataHandlerMap.put(DataModel.moMagazineDownloadObjectList.get(
						DataModel.selectPosition).getMoMagazine().getMagazineId(), did);
				positionByDidHandlerMap.put(did, DataModel.selectPosition);
				
				break;

			case HANDLER_DOWNLOAD_FILE_COMPLETE:

				// The download id arrives in the message's data bundle under "completeDownloadId".
				long completeDownloadId = msg.getData().getLong("completeDownloadId");

				if(positionByDidHandlerMap == null) {
					return;
				}
				
				Integer position = positionByDidHandlerMap.get(completeDownloadId);
				// A download this screen did not start, such as one of an earlier instance, has no row.
				if (position == null) {
					return;
				}
				
				// True only when DownloadManager reports the download as successful.
				boolean isDownloadFinished = queryStatus(completeDownloadId);
				if (isDownloadFinished) {
					// The row must still be at status 1, since a cancelled row is at 0, and its
					// file must be in the cache folder. The category callback then finishes the
					// download by setting status 2.
					if (DataModel.moMagazineDownloadObjectList != null
							&& DataModel.moMagazineDownloadObjectList.get(position).getMoDownloadStatus() == 1
							&& checkFileName(DataModel.moMagazineDownloadObjectList.get(position).getMagazineId())) {
						positionByMidHandlerMap.put(
								DataModel.moMagazineDownloadObjectList.get(position).getMagazineId(), position);
						
						requestMagazineCategoryList(
								DataModel.moMagazineDownloadObjectList.get(position).getMagazineId(), MainActivity.this);
					}
				} else {

					// Any other final state, such as a failure, returns the row to status 0 so it
					// can be tapped again.
					if (ila != null) {
						DataModel.moMagazineDownloadObjectList.get(position)
								.setMoDownloadStatus(0);
						ila.notifyDataSetChanged();
					}

				}
				break;
			case HANDLER_DOWNLOAD_ISSUE_COMPLETE:

				if (ila != null) {
					ila.notifyDataSetChanged();
				}

				break;
			case HANDLER_DOWNLOAD_CANCEL:

				if (ila != null) {

					// Status 0 is set first so the row shows as not downloaded even when no
					// download id is found.
					DataModel.moMagazineDownloadObjectList.get(
							DataModel.selectPosition).setMoDownloadStatus(0);

					// The download id recorded at start is used to remove the entry from
					// DownloadManager. A row whose download this screen did not start has none.
					Long downloadId = dataHandlerMap.get(DataModel.moMagazineDownloadObjectList.get(
							DataModel.selectPosition).getMoMagazine().getMagazineId());
					if (downloadId != null) {
						downloadManager.remove(downloadId);
					}

					ila.notifyDataSetChanged();

				}

				break;
			case HANDLER_UPDATE_DOWNLOAD_PROGRESS:

				break;
			}

		}
	};
	
	/**
	 * Looks up one download by id. A null cursor or one with no rows gives false, since
	 * statusMessage then returns an empty string.
	 */
	public boolean queryStatus(long downloadId) {
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		if (c != null) {
			c.moveToFirst();
			String msg = statusMessage(c);
			c.close();
			if ("Download complete!".equals(msg)) {

				return true;
			}
		}

		return false;
	}
	
	/**
	 * Maps the status column of the cursor's current row to a text; queryStatus compares against
	 * "Download complete!", so that string must stay as it is.
	 */
	private String statusMessage(Cursor c) {
		String msg = "";
		if (c != null && c.getCount() > 0) {
			switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
			case DownloadManager.STATUS_FAILED:
				msg = "Download failed!";
				break;

			case DownloadManager.STATUS_PAUSED:
				msg = "Download paused!";
				break;

			case DownloadManager.STATUS_PENDING:
				msg = "Download pending!";
				break;

			case DownloadManager.STATUS_RUNNING:
				msg = "Download in progress!";
				break;

			case DownloadManager.STATUS_SUCCESSFUL:
				msg = "Download complete!";
				break;

			default:
				msg = "Download is nowhere in sight";
				break;
			}
		}

		return msg;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Row statuses live in the shared DataModel list and may change while another screen is
		// shown, so the rows are redrawn on return.
		if(ila != null) {
			ila.notifyDataSetChanged();
		}
	}

	@Override
	public boolean callback(String type, int position, Object o, boolean bolTimeout, String refKey) {
		// When the superclass handles the result, it returns true and none of the types below are
		// examined.
		if (super.callback(type, position, o, bolTimeout, refKey)) {
			return true;
		}

		Log.e(TAG, "callback: type:" + type + "    position:"+ position + "   obj:" + o);
		// The flag is cleared only when the reply is a UserAck, so a failed first login is tried
		// again on the next launch.
		if("firstTimeDeviceLogin".equals(type)) {
			if(o instanceof UserAck) {
				handler.sendEmptyMessage(HANDLER_CHECK_DEVICE_COMPLETE);
				SharedPreferenceSetting.setFirstTimeDeviceLogin(MainActivity.this, false);
			}
		}

		// The ad is stored before the message is posted, as updateADUrl reads it from DataModel.
		if("getUniversalAd".equals(type)) {
			if(o instanceof MoUniversalAd) {
				DataModel.moUniversalAd = (MoUniversalAd) o;
				
				handler.sendEmptyMessage(HANDLER_DOWNLOAD_AD_COMPLETE);
			}
		}
		
		// The list is sorted first, so rows, spinner entries and positions all follow the
		// comparator's order.
		if("getAllMagazinesByDevice".equals(type)) {
			if(o instanceof MoMagazineList) {
				MoMagazineList moList = (MoMagazineList) o;
				MoMagComparator comparator = new MoMagComparator();
				Collections.sort(moList.getMagazineList(), comparator);
				int size = moList.getMagazineList().size();
				
				MoMagazine momag = null;
				MoMagazineDownloadObject momagdown = null;
				
				List<MoMagazineDownloadObject> tempDownloadObjList = null;
				// A list that arrives again, as for a recreated screen, replaces the rows.
				DataModel.moMagazineDownloadObjectList.clear();
				for(int i = 0; i < size; i ++) {
					momag = moList.getMagazineList().get(i);
					tempDownloadObjList = ProjDbAdapter.getInstance(MainActivity.this).getMagazineDownloadList(momag.getMagazineId());
                    // The first stored download record of a magazine is reused, so statuses and
                    // categories from earlier sessions come back; a magazine with none gets a new
                    // record.
                    if(tempDownloadObjList != null && tempDownloadObjList.size() > 0) {
                    	DataModel.moMagazineDownloadObjectList.add(tempDownloadObjList.get(0));
                    }else {
                    	momagdown = new MoMagazineDownloadObject(momag.getMagazineId(), momag);
                        DataModel.moMagazineDownloadObjectList.add(momagdown);
                    }
                    
                    
				}
				
				// Must be set before autoDelFile, which keeps only files of the magazines in this
				// new list.
				DataModel.moMagazineList = moList;
				
				autoDelFile();
				
				handler.sendEmptyMessage(HANDLER_ALL_MAGAZINE_COMPLETE);
				
				closeLoadingDialg();
			}
			
		}
		
		// refKey is the magazine id given to requestMagazineCategoryList; the categories go to the
		// row with that id and are saved to the database, where the favourites submenu later reads
		// them.
		if("getMagazineCategoryList".equals(type)) {
			if(o instanceof MoMagazineTocCategoryList) {
				MoMagazineTocCategoryList moList = (MoMagazineTocCategoryList) o;
				
				int size = moList.getMagazineCategoryList().size();
				if(DataModel.moMagazineDownloadObjectList != null) {
					int listSize = DataModel.moMagazineDownloadObjectList.size();
					for(int i = 0; i < listSize; i ++) {
						if(refKey != null && refKey.equals(DataModel.moMagazineDownloadObjectList.get(i).getMagazineId())) {
							DataModel.moMagazineDownloadObjectList.get(i).setMagazineCategoryList(moList);
							
							for(int j = 0; j < size; j ++) {
								MoMagazineTocCategory moc = moList.getMagazineCategoryList().get(j);
								ProjDbAdapter.getInstance(MainActivity.this).
								        addMagazineDownlaod(DataModel.moMagazineDownloadObjectList.get(i).getMoMagazine(), moc);
							}
							
						}
					}
					
					// The row recorded when its download finished; status 2 marks it as downloaded
					// with categories.
					int pos = positionByMidHandlerMap.get(refKey);

					DataModel.moMagazineDownloadObjectList
					.get(pos)
					.setMoDownloadStatus(2);
					
					handler.sendEmptyMessage(HANDLER_DOWNLOAD_ISSUE_COMPLETE);
				}
			}
		}
		
		// Keeps only the TOC entries whose category id matches the category saved in preferences.
		if("getMagazineToc".equals(type)) {
			if(o instanceof MoMagazineTocList) {
				MoMagazineTocList moList = (MoMagazineTocList) o;
				
				int size = moList.getMagazineTocList().size();
				List<MoMagazineToc> magazineTocList = new ArrayList<MoMagazineToc>();
				MoMagazineToc mot = null;
				for(int i = 0; i < size; i++) {
					mot = moList.getMagazineTocList().get(i);
					if(SharedPreferenceSetting.getSelectCid(this).equals(mot.getTocCategoryId())) {
						magazineTocList.add(mot);
					}
				}
				
				MoMagazineTocList tempMoMagazineTocList = new MoMagazineTocList();
				tempMoMagazineTocList.setMagazineTocList(magazineTocList);
			}
			// The loading dialog is closed whatever object this reply carries.
			closeLoadingDialg();
		}

		
		// False is returned for each type handled here as well; only the superclass's own handling
		// returns true.
		return false;
	}
	
	
	/**
	 * Opens the cached "<mid>.pdf" and asks DataProcessor for an extract of each page.
	 */
	private void extractPdf(String mid) {
		
        File cacheFile = new File(PdfCache.getCacheDirectory(this),
        		mid + ".pdf");

        openFile(cacheFile.getAbsolutePath());
        
        if(core == null) {
        	return;
        }
        
        Log.e(TAG, "core.countPages:" + core.countPages());
        
        int countPages = core.countPages();
        total = countPages;
        count = 0;
        // Extracts go to a "previews2" cache folder named by the MD5 hash of the document's file
        // name, so each document gets its own folder.
        File documentCache = new File(StorageUtils.getCacheSubDirectory(this, "previews2"),
                MD5.MD5Hash((new File(core.getFileName())).getName()));
        
        Log.e(TAG, "documentCache:" + documentCache.getAbsolutePath());
        if (!documentCache.exists())
            documentCache.mkdirs();

        String mPath = documentCache.toString() + 
                File.separator;

        if(countPages > 0) {
        	// One extract request per page index, from 0 to countPages - 1, all with the same path
        	// and core.
        	for(int i = 0; i < countPages; i ++) {
        		DataProcessor.getInstance().pdfExtract(this, mPath, i, "pdfextract", this, "refKey", core);
        	}
        }
	}
	
}
