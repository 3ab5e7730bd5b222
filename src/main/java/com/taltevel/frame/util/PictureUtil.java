/*
 * Maps file extensions to image MIME types, extracts the first quoted attribute value after a
 * fixed HTML prefix, downloads a Bitmap over HTTP, and groups message images into arrays of four.
 * The methods are independent static helpers and share no state.
 */
package com.taltevel.frame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.taltevel.frame.data.mo.XmlMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PictureUtil
{
	/**
	 * 取得mime类型
	 * 
	 * @param file
	 * @return
	 */
	public static String getMimeType(String file)
	{
		if (file != null)
		{
			String type = null;
			int lastDot = file.lastIndexOf(".");
			if (lastDot < 1)
			{
				return null;
			}
			type = file.substring(lastDot + 1);
			if (type.equalsIgnoreCase("PNG"))
			{
				return "image/png";
			}
			else if (type.equalsIgnoreCase("BMP"))
			{
				return "image/bmp";
			}
			else if (type.equalsIgnoreCase("JPEG")
					|| type.equalsIgnoreCase("JPE")
					|| type.equalsIgnoreCase("JPG"))
			{
				return "image/jpeg";
			}
			else if (type.equalsIgnoreCase("GIF"))
			{
				return "image/gif";
			}
			else if (type.equalsIgnoreCase("TIFF")
					|| type.equalsIgnoreCase("TIF"))
			{
				return "image/tiff";
			}
		}
		return null;

	}

	/**
	 * 取得HTML中的图片URL
	 * 
	 * @param imgurl
	 * @return
	 */
	public static String getImgUrl(String imgurl)
	{
		String startflg = "<img class=\"aligncenter\" src=\"";
		String endflg = "\"";
		int pos = imgurl.indexOf(startflg);
		if (pos != -1)
		{
			String content = imgurl.substring(pos + startflg.length());
			pos = content.indexOf(endflg);
			if (pos != -1)
			{
				return content.substring(0, pos);
			}
		}
		return null;
	}

	/**
	 * Same extraction, but the prefix requires src right after <img, so a tag with class first
	 * does not match.
	 */
	public static String getPhotoUrl(String imgurl)
	{
		String startflg = "<img src=\"";
		String endflg = "\"";
		int pos = imgurl.indexOf(startflg);
		if (pos != -1)
		{
			String content = imgurl.substring(pos + startflg.length());
			pos = content.indexOf(endflg);
			if (pos != -1)
			{
				return content.substring(0, pos);
			}
		}
		return null;
	}

	/**
	 * Returns the href value of the first link in the text, or null.
	 */
	public static String getComingEventUrl(String imgurl)
	{
		String startflg = "<a href=\"";
		String endflg = "\"";
		int pos = imgurl.indexOf(startflg);
		if (pos != -1)
		{
			String content = imgurl.substring(pos + startflg.length());
			pos = content.indexOf(endflg);
			if (pos != -1)
			{
				return content.substring(0, pos);
			}
		}
		return null;
	}

	/**
	 * 取得图片url的Bitmap信息
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static Bitmap getBitMap(URL imgUrl)
	{
		Bitmap bm = null;
		HttpURLConnection hc = null;
		try
		{
			// Any failure, including a non-HTTP URL or an error status, yields null.
			// decodeStream also returns null for data it cannot decode.
			hc = (HttpURLConnection) imgUrl.openConnection();
			hc.connect();
			bm = BitmapFactory.decodeStream(hc.getInputStream());

			hc.getInputStream().close();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// Disconnecting also closes the stream on a failed read.
			if (hc != null)
			{
				hc.disconnect();
			}
		}
		return bm;
	}

	/**
	 * Copies the images in list order, then chunks them into arrays of four. Six messages give
	 * [d0,d1,d2,d3] and [d4,d5,null,null]; an empty list gives an empty result.
	 */
	public static List<Drawable[]> getDrawable(List<XmlMessage> list)
	{
		List<Drawable[]> li = new ArrayList<Drawable[]>();
		Drawable[] dr = new Drawable[list.size()];
		Drawable[] dra = new Drawable[4];
		int i = 0;
		int n = 0;
		Iterator<XmlMessage> iter = list.iterator();
		while (iter.hasNext())
		{
			XmlMessage xm = iter.next();
			Drawable draw = xm.getImage();
			dr[i] = draw;
			i++;
		}
		for (int k = 0; k < dr.length; k++)
		{
			dra[n] = dr[k];
			n++;
			// n reaches 4 once slot 3 is filled, which closes the group.
			if (n > 3)
			{
				li.add(dra);
				dra = new Drawable[4];
				n = 0;
			}
		}
		// A last group of fewer than four keeps its empty slots null.
		if (n > 0)
		{
			li.add(dra);
		}
		return li;
	}
}
