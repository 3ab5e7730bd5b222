/*
 * Works like SubImageAdapter, but is built around one MoMagazineToc instead of a list. That TOC
 * only guards the row count against null; pages come from the MuPDFCore and the int bounds given
 * to the constructor, and views are recycled through a holder kept in the view tag.
 */
package com.gardato.msme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardato.msme.R;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.artifex.mupdflib.MuPDFCore;
import com.taltevel.frame.ui.widget.TaltevelPageImageView;

public class SubImageAdapter2 extends BaseAdapter {
	private final String TAG = SubImageAdapter2.class.getSimpleName();
	
	private LayoutInflater 	inflater;
	private MoMagazineToc magazineToc;
	private MuPDFCore mCore;
	
	private int startPageNo = 0;
	private int endPageNo = 0;
	
	public SubImageAdapter2(Context context, Object obj, MuPDFCore core, int startPageNo, int endPageNo) {
		inflater = LayoutInflater.from(context);
		// The cast throws ClassCastException at construction if obj is not a MoMagazineToc; null
		// passes and makes getCount return 0.
		magazineToc = (MoMagazineToc)obj;
		mCore = core;
		
		this.startPageNo = startPageNo;
		this.endPageNo = endPageNo;
	}

	@Override
	public int getCount() {
		return magazineToc == null ? 0 : (endPageNo - startPageNo) + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_image, null);
			holder = new ImageViewHolder();
			holder.imageView = (TaltevelPageImageView)convertView.findViewById(R.id.image_list_image);
			convertView.setTag(holder);		
		} else {
			holder = (ImageViewHolder)convertView.getTag();
		}
		
		// Row 2 with startPageNo 10 asks for page 11 (10 + 2 - 1).
		holder.imageView.setPage(mCore, startPageNo + position - 1);
		
		return convertView;
	}

	private class ImageViewHolder {
		TaltevelPageImageView imageView;
	}
}
