/*
 * Feeds a list or grid with rendered PDF pages: each row inflates list_item_image and hands its
 * TaltevelPageImageView the shared MuPDFCore plus a page index worked out from the row position.
 * The row count comes only from the startPageNo to endPageNo range; the TOC list is checked for
 * null but its entries are never read. Rows are recycled through a holder kept in the view tag, so
 * findViewById runs only when a new view is inflated.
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

import java.util.List;

public class SubImageAdapter extends BaseAdapter {
	private final String TAG = SubImageAdapter.class.getSimpleName();
	
	private LayoutInflater 	inflater;
	private List<MoMagazineToc> magazineTocList;
	private MuPDFCore mCore;
	
	private int startPageNo = 0;
	private int endPageNo = 0;
	
	public SubImageAdapter(Context context, Object objectList, MuPDFCore core, int startPageNo, int endPageNo) {
		inflater = LayoutInflater.from(context);
		// The unchecked cast accepts any List; a non-list object fails here with
		// ClassCastException, while null is kept and yields zero rows.
		magazineTocList = (List<MoMagazineToc>)objectList;
		mCore = core;
		
		this.startPageNo = startPageNo;
		this.endPageNo = endPageNo;
	}

	@Override
	public int getCount() {
		// Inclusive range: start 5 and end 7 give 7 - 5 + 1 = 3 rows; a null list gives 0 rows
		// whatever the bounds.
		return magazineTocList == null ? 0 : (endPageNo - startPageNo) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not a TOC entry.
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
		
		// Position 0 with startPageNo 5 requests page 4, so the index passed on is always one
		// below startPageNo + position.
		holder.imageView.setPage(mCore, startPageNo + position - 1);
		
		return convertView;
	}

	private class ImageViewHolder {
		TaltevelPageImageView imageView;
	}
}
