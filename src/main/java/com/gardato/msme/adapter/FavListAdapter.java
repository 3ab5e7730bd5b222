/*
 * Backs a list of favourite pages. Each row draws a thumbnail of one page from the MuPDFCore
 * passed in, with the entry's description as the title and a "title ,  Page n" line. The toc id is
 * read as a 1-based page number and turned into the core's 0-based page index.
 */
package com.gardato.msme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardato.msme.R;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.artifex.mupdflib.MuPDFCore;
import com.taltevel.frame.ui.widget.TaltevelPageImageView;

import java.util.List;

public class FavListAdapter extends BaseAdapter {
    private final String TAG = FavListAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater mInflater;

    private List<MoMagazineToc> favList;

    private MuPDFCore mCore;

    public FavListAdapter(Context context,Object favList,MuPDFCore mCore) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Unchecked cast: a non-List argument throws ClassCastException here, while null gives an
        // empty list.
        this.favList=(List<MoMagazineToc>) favList;
        this.mCore = mCore;
    }
    @Override
    public int getCount() {
        // A null list and an empty list both give 0.
        return favList==null || favList.size()==0? 0 : favList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final FavHolder holder;
        if (convertView == null) {
            holder = new FavHolder();
            convertView = mInflater.inflate(R.layout.list_item_fav, viewGroup, false);
            holder.ivPage = (TaltevelPageImageView) convertView.findViewById(R.id.ivPage);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            convertView.setTag(holder);
        } else {
            holder = (FavHolder) convertView.getTag();
        }


        // A toc id of "7" draws page index 6. An id that is not a number makes getView throw
        // NumberFormatException.
        holder.ivPage.setPage(mCore, Integer.parseInt(favList.get(i).getTocId()) - 1);
        holder.tvTitle.setText("" + favList.get(i).getTocDescription());
        // A toc title of "Cover" with id "7" shows "Cover ,  Page 7".
        holder.tvDate.setText(favList.get(i).getTocTitle() + " ,  Page " + favList.get(i).getTocId());

        return convertView;
    }

    private class FavHolder {
        TaltevelPageImageView ivPage;
        TextView tvTitle;
        TextView tvDate;
    }
}
