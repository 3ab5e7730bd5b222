/*
 * Backs a grid of page thumbnails for the inclusive range startNo to endNo, drawn from the given
 * MuPDFCore. Each cell shows the page number formatted by StringUtil.fixedNum. It shows a
 * favourite marker when ProjDbAdapter reports that page as a favourite of the magazine and
 * category currently stored in SharedPreferenceSetting. The toc list only decides whether the grid
 * is empty; its entries are never read.
 */
package com.gardato.msme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardato.msme.R;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.artifex.mupdflib.MuPDFCore;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.manager.SharedPreferenceSetting;
import com.taltevel.frame.ui.widget.TaltevelPageImageView;
import com.taltevel.frame.util.StringUtil;

import java.util.List;

public class SubGridViewImageAdapter extends BaseAdapter {
    private String TAG = "SubGridViewImageAdapter";

    private Context mContext;
    private LayoutInflater mInflater;

    private List<MoMagazineToc> magazineTocList;

    private MuPDFCore mCore;

    private int startPageNo=0;
    private int endPageNo=0;


    public SubGridViewImageAdapter(Context context,Object magazineTocList,MuPDFCore mCore,int startNo,int endNo) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Unchecked cast: a non-List argument throws ClassCastException, while null gives an empty
        // grid.
        this.magazineTocList=(List<MoMagazineToc>)magazineTocList;
        this.mCore = mCore;
        this.startPageNo=startNo;
        this.endPageNo=endNo;

    }

    public int getCount() {
        // Start 5 and end 9 give 5 cells, while a null or empty toc list gives 0 whatever the
        // range.
        return magazineTocList==null || magazineTocList.size()==0? 0 : endPageNo-startPageNo+1;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            convertView =  mInflater.inflate(R.layout.grid_item_issue, null);
            holder = new ImageViewHolder();
            holder.itemImage = (TaltevelPageImageView) convertView.findViewById(R.id.itemImage);
            holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            holder.ivFav = (ImageView) convertView.findViewById(R.id.ivFav);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // The start number is treated as 1-based: with start 5, position 0 draws core page index
        // 4.
        holder.itemImage.setPage(mCore, startPageNo+position-1);


        // The label is 1-based, so with start 5, position 0 is labelled from 5.
        holder.itemName.setText(StringUtil.fixedNum(startPageNo+position));

        // Queries the database on every bind, passing the page number as a string, for example
        // "5".
        boolean bolFav=ProjDbAdapter.getInstance(mContext).checkFavMagazineTocList(SharedPreferenceSetting.getSelectMid(mContext),SharedPreferenceSetting.getSelectCid(mContext),""+(startPageNo+position));

        if (bolFav){
            holder.ivFav.setVisibility(View.VISIBLE);
        }else {
            holder.ivFav.setVisibility(View.GONE);
        }

        return convertView;
    }


    private class ImageViewHolder {
        TaltevelPageImageView itemImage;
        TextView itemName;
        ImageView ivFav;
    }

}
