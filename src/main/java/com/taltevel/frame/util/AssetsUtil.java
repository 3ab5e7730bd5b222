/*
 * Reads files packaged in the app's assets through the Context's AssetManager, either decoding
 * them into Drawables or handing back an open InputStream. Every method catches IOException,
 * prints the stack trace and returns null, so callers must check for null. The stream getters
 * leave closing the stream to the caller.
 */
package com.taltevel.frame.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从assets目录中获取图片
 *
 */
public class AssetsUtil {

	/**
	 * 获取图片对应的Drawable（.jpg）
	 * 
	 * @param context
	 * @param directoryName
	 * @param imageName
	 * @return
	 */
	public static Drawable getPictureDrawable(Context context, String directoryName,
			String imageName) {
		Drawable drawable = null;
		try {
			// Builds "dir/name.jpg", so directory icons and image home give icons/home.jpg; the
			// .jpg extension is always appended.
			InputStream in = context.getAssets().open(directoryName +"/" +imageName + ".jpg");
			drawable = new BitmapDrawable(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	public static Drawable getAssetsPictureDrawable(Context context, String imageName) {
		Drawable drawable = null;
		try {
			// Here imageName is the full path inside assets, extension included.
			InputStream in = context.getAssets().open(imageName);
			drawable = new BitmapDrawable(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * 获取图片对应的流
	 * 
	 * @param context
	 * @param directoryName
	 * @param imageName
	 * @return
	 */
	public static InputStream getPictureStream(Context context,
			String directoryName, String imageName) {
		// No separator is inserted between the two parts, so directoryName must end with "/" to
		// name a subfolder.
		InputStream in = null;
		try {
			in = context.getAssets().open(directoryName + imageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	// 获得assets目录下的大图片
	public static InputStream getBigPictureStream(Context context,
			String imageName) {
		InputStream in = null;
		try {
			// Asset paths are relative to the assets folder.
			in = context.getAssets().open(imageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	/**
	 * Works like getBigPictureStream: opens fileName relative to assets and returns the open
	 * stream, or null on failure.
	 */
	public static InputStream getLocalFileStream(Context context,String fileName){
		InputStream in = null;
		try {
			in = context.getAssets().open(""+fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

}
