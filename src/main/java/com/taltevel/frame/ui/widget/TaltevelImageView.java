/*
 * ImageView that loads an image by URL through DataProcessor and shows it once callback receives
 * the bytes tagged "image"; the decoded drawable is kept in tempDraw and applied by a handler
 * message on the thread that created the view.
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

import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.net.CallbackListener;

public class TaltevelImageView extends ImageView implements CallbackListener {
	private final String TAG = TaltevelImageView.class.getSimpleName();
	private Drawable tempDraw;
	
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setImageDrawable(tempDraw);
			invalidate();
		}
	};
	
	public TaltevelImageView(Context context) {
		super(context);
	}

	public TaltevelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaltevelImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public Drawable getDraw(){
		return tempDraw;
	}
	
	public void setImageUrl(String imageUrl){
		DataProcessor.getInstance().imageProc(super.getContext(), imageUrl, "jpg", "image", this, 0);
	}
	
	@Override
	public boolean callback(String type, int position, Object obj, boolean bolTimeout, String refKey) {
		if ("image".equals(type)) {
			// Non-byte payloads, other types and undecodable bytes are ignored; false is returned
			// either way.
			if (obj instanceof byte[]) {
				byte[] tbyte = (byte[]) obj;	
				BitmapFactory.Options options = new BitmapFactory.Options();
				/** option para setting*/
				options.inSampleSize = 4;
				options.inScaled = true;
				Bitmap tempBitmap = BitmapFactory.decodeByteArray(tbyte, 0, tbyte.length, options);
				if (tempBitmap != null) {
					tempDraw = new BitmapDrawable(tempBitmap);
					// getDraw can return the new tempDraw before the handler has applied it to the
					// view.
					handler.sendEmptyMessage(0);
				}
			}
		}
		return false;
	}
}
