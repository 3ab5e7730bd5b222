/*
 * Backs a menu of favourites that shows each entry's toc title and page-image field. Tapping the
 * title or anywhere on the row runs handleJump for that position. handleJump stores the page and
 * category in SharedPreferenceSetting. It then opens the selected magazine's cached PDF into the
 * shared DataModel.mCore through openFile. It starts PdfViewActivity only when that open succeeds.
 */
package com.gardato.msme.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardato.msme.PdfViewActivity;
import com.gardato.msme.R;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.artifex.mupdflib.MuPDFCore;
import com.taltevel.frame.data.PdfCache;
import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.SharedPreferenceSetting;

import java.io.File;
import java.util.List;

public class FavMenuListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;

    private List<MoMagazineToc> favList;

    public FavMenuListAdapter(Context context,Object favList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Unchecked cast: a non-List argument throws ClassCastException, while null gives a count
        // of 0.
        this.favList=(List<MoMagazineToc>) favList;
    }

    @Override
    public int getCount() {
        return favList==null? 0 : favList.size();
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
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final FavMenuHolder holder;
        if (convertView == null) {
            holder = new FavMenuHolder();
            convertView = mInflater.inflate(R.layout.list_item_mutil, viewGroup, false);
            holder.lineLayout=(LinearLayout)convertView.findViewById(R.id.lineLayout);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            convertView.setTag(holder);
        } else {
            holder = (FavMenuHolder) convertView.getTag();
        }

        holder.tvTitle.setText(""+favList.get(i).getTocTitle());
        // The second text line shows the entry's page-image value, not a date.
        holder.tvDate.setText(""+favList.get(i).getTocPageImage());

        // The title and the row both carry their own listener, and each is bound to the same
        // captured position.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleJump(i);

            }
        });

        holder.lineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleJump(i);
            }
        });

        return convertView;
    }

    /**
     * Saves the toc id as the selected page and the toc category, then opens the cached PDF named
     * after the selected magazine id, for example mid 12 opens "12.pdf". StartPageNo is the stored
     * page, so toc id 5 opens page 5. A file that cannot be opened starts no reader.
     */
    private void handleJump(int i)
    {
        // A toc id that is not a number throws here, before the category or the file are touched.
        SharedPreferenceSetting.setSelectPagePostion(context,Integer.parseInt(favList.get(i).getTocId()));

        SharedPreferenceSetting.setSelectCid(context, favList.get(i).getTocCategoryId());
        // The magazine id comes from the stored preferences, not from the toc entry, so the file
        // opened is that of the magazine selected last.
        File file = new File(PdfCache.getCacheDirectory(context), SharedPreferenceSetting.getSelectMid(context) + ".pdf");
        if (!openFile(file.getAbsolutePath())) {
            return;
        }
        Intent it =new Intent(context, PdfViewActivity.class);
        it.putExtra("StartPageNo", SharedPreferenceSetting.getSelectPagePostion(context));
        // PageTotal is always 1, whatever the document holds.
        it.putExtra("PageTotal", 1);

        context.startActivity(it);
    }

    private boolean openFile(String path) {
        try {
            // Replaces the shared DataModel.mCore and reads page 0's size straight away. Any
            // exception is printed and gives false, leaving mCore as it was.
            DataModel.mCore = new MuPDFCore(context, path);
            DataModel.mCore.getSinglePageSize(0);

        } catch (Exception e) {
            System.out.println(e);
            return false;
        }
        return true;
    }


    /**
     * Caches the row's view lookups and is stored as the view's tag.
     */
    private class FavMenuHolder {
        LinearLayout lineLayout;
        TextView tvTitle;
        TextView tvDate;
    }
}
