/*
 * Opens a PDF from the PdfCache directory, either in MuPDFActivity2 or by loading it with
 * MuPDFCore and asking DataProcessor to extract every page. Page images go into a per-document
 * folder under the "previews2" cache. The fields total, count and startTime are shared between
 * extractPdf and callback, which together log how long the whole extraction took.
 */
package com.gardato.msme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.artifex.mupdflib.MD5;
import com.artifex.mupdflib.MuPDFActivity2;
import com.artifex.mupdflib.MuPDFCore;
import com.artifex.mupdflib.PDFPreviewGridActivityData;
import com.artifex.mupdflib.StorageUtils;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.PdfCache;
import com.taltevel.frame.data.net.CallbackListener;

import java.io.File;

public class TestActivity extends Activity implements CallbackListener{
	private final String TAG = TestActivity.class.getSimpleName();
	private MuPDFCore core;
	private Point mPreviewSize;
	private String mFileName;
	private int count = 0;
	private int total = 0;
	 private long   startTime; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void openPdf(){
		
		File cache = new File(PdfCache.getCacheDirectory(this),"162.pdf");
		Intent intent = new Intent(TestActivity.this,MuPDFActivity2.class);
		intent.setAction(Intent.ACTION_VIEW);
	    // The intent's data is a URI parsed from a plain absolute file path.
	    intent.setData(Uri.parse(cache.getAbsolutePath()));
	    startActivity(intent);
	}
	private void extractPdf(){
		File cache = new File(PdfCache.getCacheDirectory(this),"162.pdf");
		openFile(cache.getAbsolutePath());
		// openFile assigns core only on success, so a failed first open leaves it null and stops
		// here.
		if(core==null)return;
		
		Log.e(TAG, "core.countPages:"+core.countPages());
		final int pageCount = core.countPages();
		this.total = pageCount;
		this.count = 0;
	
		// Each document gets its own folder, named by the MD5 hash of its file name.
		File documentCache = new File(StorageUtils.getCacheSubDirectory(this, "previews2"),
				MD5.MD5Hash(new File(core.getFileName()).getName()));
		Log.e(TAG, "documentCache:"+documentCache.getAbsolutePath());
		if(!documentCache.exists()){
			documentCache.mkdirs();
		}
		
		String documentCachePath = documentCache.toString()+File.separator;
		 startTime = System.currentTimeMillis();
		 // With zero pages no request is sent, so callback never reaches total and no timing is
		 // logged.
		 if(pageCount<=0)return;
		 for(int i=0;i<pageCount;i++){
			 // One request per page index, 0 through pageCount-1. All share the same type and ref
			 // key, with this activity as listener.
			 DataProcessor.getInstance().pdfExtract(this, documentCachePath, i, "pdfextract", this, "refKey", core);	 
		 }
	}
	
	private MuPDFCore openFile(String path)
	{
		int lastSlashPos = path.lastIndexOf('/');
		// Keeps the text after the last '/', or the whole path if there is none; "/a/b/x.pdf"
		// gives "x.pdf".
		mFileName = new String(lastSlashPos == -1
				? path
						: path.substring(lastSlashPos+1));
		System.out.println("Trying to open "+path);
		try
		{
			core = new MuPDFCore(this, path);
			PDFPreviewGridActivityData.set(null);
		}
		catch (Exception e)
		{
			System.out.println(e);
			return null;
		}
		return core;
	}
	@Override
	public boolean callback(String type, int position, Object obj,
			boolean bolTimeout, String refKey) {
		Log.e(TAG, "callback type:"+type+" position:"+position+"  obj:"+obj);
		// Each reply raises count, and when it equals total the elapsed time is logged in whole
		// seconds by integer division, so 2900 ms logs 2s. Always returns false.
		count++;
		Log.e(TAG,"=============== total : "+total+"   count : "+count);
		if(count == total){
			Log.e(TAG,"=========  it take the time is "+((System.currentTimeMillis()-startTime)/1000)+"s");
		}
		return false;
	}
}
