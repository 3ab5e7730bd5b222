/*
 * Base activity whose subclasses share one loading spinner, alert dialogs built by id, server
 * requests sent through HttpManager, and handling for common reply outcomes. Each instance
 * registers itself with ScreenManager when constructed, and the Back key uses that stack to decide
 * between closing the current screen and asking to quit. The callback method turns an error
 * object, a null reply, a timeout or a logout into a message for superHandler. superHandler then
 * shows the matching dialog on the thread that built the activity, or ends the process. Subclasses
 * must supply reset, which runs at the end of onCreate.
 */
package com.gardato.msme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardato.msme.adapter.FavMenuListAdapter;
import com.gardato.msme.adapter.SettingMenuListAdapter;
import com.gardato.msme.data.mo.MoDeviceLogin;
import com.gardato.msme.data.mo.MoParam;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.net.CallbackListener;
import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.HttpManager;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.manager.ScreenManager;
import com.taltevel.frame.manager.SharedPreferenceSetting;
import com.taltevel.frame.ui.widget.TaltevelADImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Use root activity class for all method that want to use by all the activities
 *
 */
@SuppressLint("ValidFragment")
public abstract class SuperActivity extends Activity implements CallbackListener,
		View.OnClickListener {

	/**
	 * Request names handed to HttpManager by the request methods below, each passed in both of its
	 * two name arguments.
	 */
	public static final String GetAllMagazinesByDevice="getAllMagazinesByDevice";
	public static final String GetMagazineCategoryList="getMagazineCategoryList";
	public static final String GetMagazineToc="getMagazineToc";

	public static final String GetUniversalAd="getUniversalAd";

	public static final String FirstTimeDeviceLogin="firstTimeDeviceLogin";

	private final String TAG = SuperActivity.class.getSimpleName();
	
	/**
	 * Dialog ids for showDialog and onCreateDialog.
	 */
	public static final int LOADING_DIALOG = 1000;
	public static final int QUIT_SYSTEM_DIALOG = 2000;
	public static final int SYSTEM_ERROR_DIALOG = 3000;
	public static final int ADD_FAVOURITE_DIALOG = 4000;
	
	/**
	 * These two values serve both as dialog ids and as superHandler message codes, so a message
	 * shows the dialog with the same number.
	 */
	public static final int NETWORK_INTERRUPT_TIP = 100;
	public static final int NETWORK_TIMEOUT_TIP = 200;
	
	/**
	 * Message codes for superHandler.
	 */
	public static final int SYSTEM_ERROR_HANDLE = 500;
	public static final int SYSTEM_EXIT_HANDLE = 600;
	public static final int MANUAL_SET_ACCESSIP = 300;
	public static final int MANUAL_SET_PHONENUM = 400;

	/**
	 * Reassigned each time the LOADING_DIALOG case runs, and every other case dismisses it first
	 * so a spinner never stays behind an alert.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Holds whichever alert was built last, since every alert case writes to it.
	 */
	public AlertDialog alertDialog;
	protected FavMenuListAdapter favMenuListAdapter;
	protected SettingMenuListAdapter settingMenuListAdapter;
	protected ArrayAdapter publishListAdapter;
	
	protected List<String> actionPublishTime;
	protected List<String> actionSettingMenu;
	protected TaltevelADImageView ivAd;
	protected Spinner spAction;


	/**
	 * Registration happens at construction, before onCreate, so ScreenManager's activity count
	 * already includes this screen when onKeyDown reads it.
	 */
	public SuperActivity() {
		super();
		actionPublishTime = new ArrayList<String>();
		actionSettingMenu = new ArrayList<String>();
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		getOverflowMenu();
		// The subclass hook runs after the platform's onCreate and the overflow-menu change, once
		// for each onCreate.
		reset();
	}

	/** Forces the overflow menu to show even on devices with a hardware menu key. */
	private void getOverflowMenu() {
		 // Sets ViewConfiguration's private sHasPermanentMenuKey to false so the overflow menu is
		 // shown. If the field is absent, getDeclaredField throws and the exception is only
		 // printed.
		 try {
	           ViewConfiguration config = ViewConfiguration.get(this);
	           Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	           if(menuKeyField != null) {
	               menuKeyField.setAccessible(true);
	               menuKeyField.setBoolean(config, false);
	           }
	       } catch (Exception ex) {
	           ex.printStackTrace();
	       }
	}
	
	protected void findView() {
		
	}
	
	abstract protected void reset();

	/**
	 * Shared by every dialog here. Back clears the DataProcessor handlers; other keys, such as
	 * volume, leave the pending replies alone. Returning false leaves the key to the dialog, so
	 * Back still dismisses it.
	 */
	final DialogInterface.OnKeyListener dialogListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				DataProcessor.clearHandler();
			}
			return false;
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// No dialog is built for a window that is closing. The Activity caches each dialog by id,
		// so this method runs only on the first showDialog for an id until removeDialog clears it.
		if (isFinishing()) {
			return null;
		}
		switch (id) {
		case LOADING_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Because of that caching, the same ProgressDialog is reused by later
			// showLoadingDialog calls.
			progressDialog = new ProgressDialog(SuperActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String progress_message = getResources()
					.getString(R.string.loading);
			progressDialog.setMessage(progress_message);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.dialog_style_xml_color));
			progressDialog.setOnKeyListener(dialogListener);
			return progressDialog;
		case QUIT_SYSTEM_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			alertDialog = new AlertDialog.Builder(this).setTitle("" + getString(R.string.app_name))
					.setMessage(
							"Are you sure you want to close the app? ")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {									
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Yes pops every activity ScreenManager tracks, then ends the
									// process with status 1.
									ScreenManager.getScreenManager().popAllActivity();
									System.exit(1);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {									
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {								}
							}).create();

				alertDialog.setOnKeyListener(dialogListener);
				return alertDialog;
		case SYSTEM_ERROR_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Title and message come from DataModel statics that callback fills before posting
			// SYSTEM_ERROR_HANDLE. The "" + prefix turns a null into the text "null" rather than
			// passing null.
			alertDialog = new AlertDialog.Builder(this).setTitle(""+DataModel.SystemErrorTitle)
					.setIcon(android.R.drawable.ic_dialog_info).setMessage(""+DataModel.SystemErrorMessage)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
	
								}
							}).create();

			alertDialog.setOnKeyListener(dialogListener);
			return alertDialog;
		// The timeout and interrupt cases build identical dialogs and differ only in id.
		case NETWORK_TIMEOUT_TIP:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			alertDialog = new AlertDialog.Builder(this).setTitle(""+getString(R.string.app_name))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("Please connect your device to internet!")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			alertDialog.setOnKeyListener(dialogListener);
			return alertDialog;
						
		case NETWORK_INTERRUPT_TIP:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			alertDialog = new AlertDialog.Builder(this).setTitle(""+getString(R.string.app_name))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("Please connect your device to internet!")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			alertDialog.setOnKeyListener(dialogListener);
			return alertDialog;
		case ADD_FAVOURITE_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			final EditText et = new EditText(SuperActivity.this);
			alertDialog = new AlertDialog.Builder(this).setTitle("Add to Favourite")
					.setView(et)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The typed text becomes the description of
									// DataModel.tempMoMagazineToc. That entry is saved as a
									// favourite under the selected magazine id, category id and
									// page position from SharedPreferenceSetting. The list is then
									// checked with the page position as a string, and
									// invalidateOptionsMenu rebuilds the options menu.
									String desc = et.getText().toString();
									DataModel.tempMoMagazineToc.setTocDescription(desc);		
									ProjDbAdapter.getInstance(getApplicationContext())
									.addFavMagazineToc(
											SharedPreferenceSetting.getSelectMid(getApplicationContext()),
											SharedPreferenceSetting.getSelectCid(getApplicationContext()), 
											DataModel.tempMoMagazineToc, 
											SharedPreferenceSetting.getSelectPagePostion(getApplicationContext()));
									ProjDbAdapter.getInstance(getApplicationContext())
									.checkFavMagazineTocList(SharedPreferenceSetting.getSelectMid(getApplicationContext()),
												SharedPreferenceSetting.getSelectCid(getApplicationContext()),
												"" + SharedPreferenceSetting.getSelectPagePostion(getApplicationContext()));
									invalidateOptionsMenu();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {								}
							}).create();
			alertDialog.setOnKeyListener(dialogListener);
			return alertDialog;
		default:
			// Ids not listed here go to the platform's handling.
			return super.onCreateDialog(id);
		}
	}
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity.
	 * callback can therefore post from any thread, and the dialogs are still shown on that thread.
	 */
	final Handler superHandler = new Handler() {
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case SYSTEM_ERROR_HANDLE:
				// Built anew, so it shows this error's title and message, not the first one's.
				removeDialog(SYSTEM_ERROR_DIALOG);
				showDialog(SYSTEM_ERROR_DIALOG);
				break;
			case SYSTEM_EXIT_HANDLE:
				// Same shutdown as the quit dialog's Yes button: pop all activities, then exit.
				ScreenManager.getScreenManager().popAllActivity();
				System.exit(1);
				break;
			case NETWORK_INTERRUPT_TIP:
				// Network tips are not removed first, so the cached dialog is shown again, since
				// its text never changes.
				showDialog(NETWORK_INTERRUPT_TIP);
				break;
			case NETWORK_TIMEOUT_TIP:
				showDialog(NETWORK_TIMEOUT_TIP);
				break;
			default:
				break;
			}
		}

	};

	/**show loading dialog*/
	protected void showLoadingDialog() {
		// On first use, showDialog calls onCreateDialog synchronously, and that assigns
		// progressDialog before the next line. The custom layout then replaces the spinner content
		// on every call.
		showDialog(LOADING_DIALOG);
		progressDialog.setContentView(R.layout.layout_progress);
	}
	/**close loading dialog*/
	protected void closeLoadingDialg() {
		// Only dismissed, not removed, so the cached instance is reused by the next
		// showLoadingDialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean callback(String type, int position, Object obj,
			boolean bolTimeout, String refKey) {
		// Returns true when one of the four generic outcomes matched, false otherwise. The checks
		// run in order, so a null obj with bolTimeout true shows the interrupt tip rather than the
		// timeout tip.
		boolean bValidity = false;
		
		if (obj instanceof com.gardato.msme.data.mo.Error) {
			com.gardato.msme.data.mo.Error se = (com.gardato.msme.data.mo.Error) obj;
			// Stored before the message is posted because the handler builds the dialog from these
			// statics.
			DataModel.SystemErrorTitle = ""+se.getTitle();
			DataModel.SystemErrorMessage = ""+se.getMessage();			
			superHandler.sendEmptyMessage(SYSTEM_ERROR_HANDLE);
			closeLoadingDialg();
			bValidity = true;
		}else if(obj==null){
				superHandler.sendEmptyMessage(NETWORK_INTERRUPT_TIP);
				closeLoadingDialg();
				bValidity = true;
				
		}else if (bolTimeout) {
			
				superHandler.sendEmptyMessage(NETWORK_TIMEOUT_TIP);
				closeLoadingDialg();
				bValidity = true;
		}else if ("logout".equals(type)) {
			superHandler.sendEmptyMessage(SYSTEM_EXIT_HANDLE);
			closeLoadingDialg();
			bValidity = true;
		}

		return bValidity;
	}

	
	/**
	 * Shows the spinner, then posts a MoDeviceLogin carrying DataModel.DeviceID and an empty
	 * email. The reply goes to the given listener, with an empty ref key.
	 */
	public void requestFirstTimeDeviceLogin(CallbackListener listener){
		showLoadingDialog();

		MoDeviceLogin message = new MoDeviceLogin();
		message.setDeviceUdid(""+DataModel.DeviceID);
		message.setUserEmail("");
		
		HttpManager.requestPost(SuperActivity.this,
				message,
				SuperActivity.FirstTimeDeviceLogin,
				SuperActivity.FirstTimeDeviceLogin,
				listener,
				"");
	
	}
	/**
	 * Unlike the other requests except requestMagazineCategoryList, no loading dialog is shown.
	 */
	public void requestUniversalAd(CallbackListener listener){
		
		MoParam mo = new MoParam();
		mo.setDataType("MoUniversalAd");
		mo.setRefKey("ALL");
		HttpManager.requestPost(SuperActivity.this,
				mo,
				SuperActivity.GetUniversalAd,
				SuperActivity.GetUniversalAd,
				listener,
				"");
	}
	
	/** 
	 *1st step to login after login id (device login) and load all magazine
	 */
	public void requestAllMagazineByDevice(CallbackListener listener) {
		// requestPost2 sends two objects together: the MoMagazineList parameter with ref key
		// "ALL", and the device login for this device.
		showLoadingDialog();
		MoParam moParam = new MoParam();
		moParam.setDataType("MoMagazineList");
		moParam.setRefKey("ALL");
		

		MoDeviceLogin moDeviceLogin = new MoDeviceLogin();
		moDeviceLogin.setDeviceUdid(""+DataModel.DeviceID);
		moDeviceLogin.setUserEmail("");

		HttpManager.requestPost2(SuperActivity.this,
				moParam,
				moDeviceLogin ,
				SuperActivity.GetAllMagazinesByDevice,
				SuperActivity.GetAllMagazinesByDevice,
				listener,
				"");
	}
	/**
	 * 2nd step to load all category
	 * @param refKey =magazine id
	 * @param listener
	 */
	public void requestMagazineCategoryList(String refKey,CallbackListener listener){
		// The magazine id goes into the MoParam as ""+refKey, so null becomes "null", and is
		// passed unchanged as the request's ref key.
		MoParam mo = new MoParam();
		mo.setDataType("MoMagazineTocCategoryList");
		mo.setRefKey(""+refKey);
		HttpManager.requestPost(SuperActivity.this,
				mo,
				SuperActivity.GetMagazineCategoryList,
				SuperActivity.GetMagazineCategoryList,
				listener,
				refKey);
	}
	/**
	 * The reply goes to this activity's own callback, so a subclass override of callback receives
	 * it.
	 */
	public void requestMagazineTocList(String mid){
		showLoadingDialog();
		MoParam mo = new MoParam();
		mo.setDataType("MoMagazineTocList");
		mo.setRefKey(""+mid);
		HttpManager.requestPost(SuperActivity.this,
				mo,
				SuperActivity.GetMagazineToc,
				SuperActivity.GetMagazineToc,
				SuperActivity.this,
				mid);
		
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

	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		}

	}

	/**
	 * Back clears DataProcessor's handlers and then either pops the current screen or asks to
	 * quit. MENU is consumed by returning true, and every other key, Back included, returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only Back clears the handlers; other keys leave the pending replies alone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			DataProcessor.clearHandler();
			// With two tracked screens, Back pops the current one; with only one, the quit dialog
			// appears instead.
			if (ScreenManager.getScreenManager().getActivitySize() > 1) {
				if(ScreenManager.getScreenManager().currentActivity()!=null){
					ScreenManager.getScreenManager().popActivity(
							ScreenManager.getScreenManager().currentActivity());
				}
			} else {

				showDialog(QUIT_SYSTEM_DIALOG);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	

	

}
