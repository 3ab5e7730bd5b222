/*
 * ImageView showing a preview of one PDF page. setPage stores the MuPDFCore and page number,
 * builds the cache folder for the selected mid, and starts a background task. That task's
 * getCachedBitmap either decodes the page's cached JPEG or renders the page through the core and
 * caches it. The result lands in tempDraw, and a handler message applies it on the thread that
 * created the view; callback offers a second route that decodes downloaded bytes at quarter scale.
 */
package com.taltevel.frame.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.artifex.mupdflib.AsyncTask;
import com.artifex.mupdflib.MD5;
import com.artifex.mupdflib.MuPDFCore;
import com.artifex.mupdflib.StorageUtils;
import com.taltevel.frame.data.PdfCache;
import com.taltevel.frame.data.net.CallbackListener;
import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.SharedPreferenceSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TaltevelPageImageView extends ImageView implements CallbackListener {
	private final String TAG = TaltevelPageImageView.class.getSimpleName();
	private Context context;
	private Drawable tempDraw;
	private MuPDFCore mCore;
	private int pagePosition;
	private String mPath;
	
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setImageDrawable(tempDraw);
			invalidate();
		}
	};
	
	public TaltevelPageImageView(Context context) {
		super(context);
		this.context = context;
	}

	public TaltevelPageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TaltevelPageImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void initPath(Context context) {
		// With mid "12" the folder is previews2/ plus the MD5.MD5Hash value of "12.pdf", so each
		// document gets its own set of page files; mPath ends with a separator so a page number
		// can be appended.
		File file = new File(PdfCache.getCacheDirectory(context), SharedPreferenceSetting.getSelectMid(context) + ".pdf");
		File lastCache = new File(StorageUtils.getCacheSubDirectory(context, "previews2"), MD5.MD5Hash(new File(file.getAbsolutePath()).getName()));
		if (!lastCache.exists()) {
			lastCache.mkdirs();
		}
		mPath = lastCache.toString() + File.separator;
	}
	

	public Drawable getDraw(){
		return tempDraw;
	}


	public void setPage(MuPDFCore core, int position) {
		mCore = core;
		pagePosition = position;
		
		// initPath must run before the task starts, since getCachedBitmap reads mPath and mCore
		// inside doInBackground.
		initPath(context);

		DrawableWorkerTask dt = new DrawableWorkerTask(pagePosition);
		dt.execute(pagePosition);
	}
	

	class DrawableWorkerTask extends AsyncTask<Integer, Void, Drawable> {
		private int position;

		public DrawableWorkerTask(int pos) {
			position = pos;
		}

		@Override
		protected Drawable doInBackground(Integer... params) {
			tempDraw = getCachedBitmap();
			return tempDraw;
		}

		@Override
		protected void onPostExecute(Drawable bitmap) {
			// A cancelled task posts nothing, so its drawable is never applied to the view.
			if (!isCancelled()) {
				handler.sendEmptyMessage(0);
			}
		}

	}
	
	private BitmapDrawable getCachedBitmap() {
		
		BitmapDrawable drawable ;
		Bitmap bitmap = null;
		
		String mCachedBitmapFilePath = mPath + pagePosition;
		File mCachedBitmapFile = new File(mCachedBitmapFilePath);
		
		int render_success = 0;
		
		try{
			
			// Cache hit: page 3 reads the file mPath + "3"; an exception here deletes that file
			// and falls through to rendering.
			if(mCachedBitmapFile.exists() && mCachedBitmapFile.canRead()){
				
				bitmap = BitmapFactory.decodeFile(mCachedBitmapFilePath);
				
				drawable = new BitmapDrawable(bitmap);
				return drawable;
			}

		}catch(Exception ex){
			mCachedBitmapFile.delete();
		}
		
		// render_success stays 0, so this block runs whenever the cached file was absent or
		// unreadable, or reading it threw.
		if(render_success == 0){
			bitmap = Bitmap.createBitmap(DataModel.mPreviewWidth, DataModel.mPreviewHeight, Bitmap.Config.ARGB_8888);
			
			mCore.drawSinglePage(pagePosition, bitmap, DataModel.mPreviewWidth, DataModel.mPreviewHeight);
			
			// Converting from ARGB_8888 to RGB_565 halves the bytes per pixel; the source is
			// recycled once copied, and a failed copy throws.
			Bitmap btmp = bitmap.copy(Bitmap.Config.RGB_565, true);
			if (btmp == null)
				throw new RuntimeException("bitmap copy failed");
			bitmap.recycle();
			bitmap = btmp;
			
			// A failed write removes the partial file, but the rendered page is still returned.
			try{
				FileOutputStream out = new FileOutputStream(mCachedBitmapFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
				out.close();
			}catch(IOException ex){
				ex.printStackTrace();
				mCachedBitmapFile.delete();
			}
		}
		
        
		drawable = new BitmapDrawable(bitmap);
		
		return drawable;
	}

	@Override
	public boolean callback(String type, int position, Object obj, boolean bolTimeout, String refKey) {
		if ("image".equals(type)) {
			if (obj instanceof byte[]) {
				
				byte[] tbyte = (byte[]) obj;	
				BitmapFactory.Options options = new BitmapFactory.Options();
				
				/** option para setting*/
				options.inSampleSize = 4;
				options.inScaled = true;
				
				Bitmap tempBitmap = BitmapFactory.decodeByteArray(tbyte, 0, tbyte.length, options);
				
				if (tempBitmap != null) {
					tempDraw = new BitmapDrawable(tempBitmap);
					handler.sendEmptyMessage(0);
				}
			}
		}
		return false;
	}
	
}
