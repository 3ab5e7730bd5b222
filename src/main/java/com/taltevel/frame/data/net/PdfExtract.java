/*
 * Renders one page of an open PDF, chosen by the position given at construction, into a bitmap of
 * the DataModel preview size, and saves it as a JPEG at the given path with the position appended.
 * run() calls pdfExtract and passes the resulting message code to the callback unless the
 * processor has cancelled this handler number. pdfExtract returns OK after rendering and FAIL on a
 * NullPointerException; if any other error escapes it, run passes null. updateHandler drops the
 * core reference and reports FAIL with the timeout flag set.
 */
package com.taltevel.frame.data.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.artifex.mupdflib.MuPDFCore;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.DataHandler;
import com.taltevel.frame.data.mo.EnumConstant;
import com.taltevel.frame.manager.DataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 渲染pdf单页并缓存为图片
 */
public class PdfExtract extends DataHandler {

	private DataProcessor dataProc;
	private String type;
	private String pdfPath;
	private Context context;
	private boolean bolTimeout;
	private boolean isTransLocation;
	private int tryLocationTimes;
	private int position;
	private String refKey;
	private Thread myThread;
    private Bitmap myBitmap;
    private MuPDFCore core;
    private final static String suffix=".pdf";
	/**
	 * 设置参数
	 * 
	 * @param path
	 * @param cal
	 *            回调类接口
	 */
	public PdfExtract(Context context, String path, int position, String type,
			DataProcessor dataProc, int dataHandlerNo, CallbackListener cal,
			String refKey,MuPDFCore core) {
		super(dataHandlerNo, cal);
		setBolNeedTimer(true);
		this.context = context;
		this.dataProc = dataProc;
		this.pdfPath = path;
		this.type = type;
		this.isTransLocation = false;
		this.tryLocationTimes = 0;
		this.position = position;
		this.refKey = refKey;
		this.core=core;
	}

	/**
	 * 移到线程
	 */
	public void transLocation() {
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * 进行pdf页面处理
	 */
	public void run() {
		EnumConstant.MessageCode reData = null;
		myThread=Thread.currentThread();
		try {
			reData = pdfExtract(pdfPath);
		} catch (Throwable e) {
			System.out.println(" pdf  Throwable: message: "+e.getMessage());
		}

			if (dataProc.checkNoCancelQueue(getDataHandlerNo())) {
				getCallbackListener().callback(type, position, reData,
						bolTimeout, refKey);
			}

	}

	public EnumConstant.MessageCode pdfExtract(String path) {
		EnumConstant.MessageCode reData = null;
		try {
			// e.g. a path of "/data/book" with position 4 gives the cache file "/data/book4".
			String mCachedBitmapFilePath = path + position;
			final File mCachedBitmapFile = new File(mCachedBitmapFilePath);
			myBitmap=Bitmap.createBitmap(DataModel.mPreviewWidth, DataModel.mPreviewHeight,
					Bitmap.Config.ARGB_8888);
			// 渲染页面并压缩保存为JPEG. It runs on this handler's worker thread, so the page is
			// written before OK is reported and a failure reaches run()'s catch.
			Thread th=new Thread(){
				
				public void run(){
					
					Log.w("pdfExtract", "============core.drawSinglePage11: "+position+" page");
					core.drawSinglePage(position, myBitmap, DataModel.mPreviewWidth, DataModel.mPreviewHeight);
					Log.w("pdfExtract", "============core.drawSinglePage22: "+position+" page");
						// The ARGB_8888 render is copied to RGB_565, which uses 2 bytes per pixel
						// instead of 4, and the original is recycled to free its memory.
						Bitmap btmp = myBitmap.copy(Bitmap.Config.RGB_565, true);
						if (btmp == null)
							throw new RuntimeException("bitmap copy failed");
						
						myBitmap.recycle();
						myBitmap = btmp;
						try {
							FileOutputStream out = new FileOutputStream(mCachedBitmapFile);
							myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
							// A file that could not be opened or written is deleted so no partial
							// image is left behind.
							mCachedBitmapFile.delete();
						}
						Log.i("pdfExtract", "compress successfully!!!  -- "+position);
					}
				};
				 th.run();
				
				setBolStopWork(true);
				reData = EnumConstant.MessageCode.OK;
			
		} catch (NullPointerException ne) {
			reData = EnumConstant.MessageCode.FAIL;
			stopConnect();
			return reData;
		}

		return reData;

	}
	
	public void updateHandler(int pos){
		Log.e("update", "updateHandler============= delete fail ========"
				+ position );	

		// With core cleared, a later pdfExtract on this handler throws a NullPointerException at
		// drawSinglePage and so returns FAIL.
		core=null;
		if (dataProc.checkNoCancelQueue(getDataHandlerNo())) {
			getCallbackListener().callback(type, position,
					EnumConstant.MessageCode.FAIL, true, refKey);
		}
		
	}



	
}
