/*
 * Tracks open Activities on one static stack and adds static helpers for hiding the keyboard,
 * sending feedback mail, opening a PDF and reporting free memory. getScreenManager creates both
 * the instance and the stack, so it must run before any stack method, which would otherwise meet a
 * null stack. The pop-all loops read the top through currentActivity, which yields null on an
 * empty stack, and that null is what ends each loop.
 */
package com.taltevel.frame.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.gardato.msme.ImageViewActivity;

import java.io.File;
import java.util.Stack;

public class ScreenManager {

	private static final String TAG = ScreenManager.class.getSimpleName();
	
	// 单例模式－堆栈管理类
	private static ScreenManager instance;
	
	// 堆栈成员变量
	private static Stack<Activity> activityStack;
	
	// 构造函数
	private ScreenManager() {
	}

	// 单例模式
	public static ScreenManager getScreenManager() {
		
		if (instance == null) {
			instance = new ScreenManager();
		}
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	public void exit() {
	}
	
	// 弹出页面
	public void popActivity(Activity activity) {
		
		// A null argument is ignored; finish is called before the activity leaves the stack.
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	// 获得当前页面
	public Activity currentActivity() {
		
		Activity activity = null;
		try {
			// On an empty stack lastElement throws, and the catch turns that into a null result.
			activity = activityStack.lastElement();
		} catch (Exception e) {
		}
		return activity;
	}

	public int getActivitySize(){
		// Unlike the other stack methods this one tolerates a stack not yet created and reports 0.
		if(activityStack == null){
			return 0;
		}
		return activityStack.size();
	}
	// 将当前Activity推入栈中
	public void pushActivity(Activity activity) {
		
		activityStack.add(activity);
		System.out.println("size2:" + activityStack.size());
	}

	// 弹出除了指定Activity意外的所有Activity
	public void popAllActivityExceptOne(Class cls) {
		// Pops from the top until an activity whose class equals cls exactly is on top, or the
		// stack is empty; e.g. stack A, B, C with cls A finishes C and then B.
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}
			if (activity.getClass().equals(cls)) {
				break;
			}
			popActivity(activity);
		}
	}
	
	// 弹出所有Activity,并且添加新Activity
	public void popAllActivityAddMe(Activity act) {
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				pushActivity(act);
				break;
			}
			// Example with stack A, act, B (B on top): B is finished, act is removed without
			// finishing, A is finished, then the empty stack gets act pushed back alone.
			if (!act.equals(activity)) {
				Log.e(TAG, "Activity name:" + activity.getLocalClassName());
				popActivity(activity);
			}
			else {
				activityStack.remove(act);
			}
		}
	}

	// 弹出所有Activity
	public void popAllActivity() {
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			} else {
				popActivity(activity);
			}
		}
		// The loop has already emptied the stack; the process then ends through System.exit.
		activityStack.removeAllElements();
		activityStack.clear();
		System.exit(0);
	}
	
	// 隐藏软键盘
	public static void hideSoftInputFromWindow(Activity act) {

		InputMethodManager imm = (InputMethodManager) act.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		  
		// Without a window or a focused view there is no token to pass, so nothing is hidden.
		if (act.getWindow() != null && act.getWindow().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(act.getWindow().getCurrentFocus().getWindowToken(), 0);
	  
		}
	}

	
	// 邮件发送
	public static void sendEMail(Context act, int flag) {
		
		Intent i = new Intent(Intent.ACTION_SEND);
	
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
	
			// Flags 0, 1 and 2 pick a subject ending in DataModel.TabletOrientationStatus; any
			// other flag sends an empty subject.
			if (flag == 0) {
				i.putExtra(Intent.EXTRA_SUBJECT, "MSME 360 v1.0 for Android - General Feedback - " + DataModel.TabletOrientationStatus);
			}
			else if (flag == 1) {
				i.putExtra(Intent.EXTRA_SUBJECT, "MSME 360 v1.0 for Android - Feature Request - " + DataModel.TabletOrientationStatus);
			}
			else if (flag == 2) {
				i.putExtra(Intent.EXTRA_SUBJECT, "MSME 360 v1.0 for Android - Bug Report - " + DataModel.TabletOrientationStatus);
			}
			else {
				i.putExtra(Intent.EXTRA_SUBJECT, "");
			}
		
		i.putExtra(Intent.EXTRA_TEXT, "");

		i.setType("text/plain");
		
		act.startActivity(i);
	}

	
	public static void pdfView(Context act, File file, int position) {
	
		Log.i(TAG, "post intent to open file " + file);
		
        Intent intent = new Intent();
     
        //Open File through Intent
        intent.setDataAndType(Uri.fromFile(file),"application/pdf");
        
        // setClass makes the intent explicit, so the PDF is opened by ImageViewActivity, with
        // GotoPage carrying the start page.
        intent.setClass(act, ImageViewActivity.class);
    	
        intent.setAction(Intent.ACTION_VIEW);
        
    	intent.putExtra("GotoPage", position);
    	
    	act.startActivity(intent);

	}
	
	
	public static String showMemory(Context context) {
	
		String sMemory = null;
		
		if (context == null) {
			
			return "0k";
		}
		else {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			
			am.getMemoryInfo(outInfo);
			
			// availMem is in bytes, so dividing by 1024 gives KiB: 104857600 bytes becomes
			// "102400k".
			sMemory = String.valueOf(outInfo.availMem/1024) + "k";
		}
		
		return sMemory;
	}
	
	
	
}
