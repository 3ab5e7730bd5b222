/*
 * Backs a list of magazines with one row per MoMagazine, showing its title and issue month. A
 * per-position boolean switches a row between a downloading look (visible download layout, red
 * Cancel button) and an idle look (hidden layout, yellow Download button). Tapping the button or
 * the row passes the position to the UpdateListener. The button tap also flips that flag and
 * redraws the bound row at once. The flag list never shrinks and is indexed by position, so it
 * must be at least as long as the magazine list.
 */
package com.gardato.msme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardato.msme.R;
import com.gardato.msme.data.mo.MoMagazine;
import com.taltevel.frame.ui.widget.TaltevelImageView;
import com.taltevel.frame.ui.widget.UpdateListener;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
    private final String TAG = MainIssueListAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater mInflater;
    private List<MoMagazine> moMagazineList;
    private List<Boolean> moMagazineDownloadStatus;

    private UpdateListener updateListener;

    public ArticleListAdapter(Context context,Object moMagazineList,UpdateListener updateListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Unchecked cast: an argument that is not a List throws ClassCastException here, while
        // null is allowed and gives a count of 0.
        this.moMagazineList=(List<MoMagazine>) moMagazineList;

        // One flag per item, all starting true, which draws the row with the download layout and a
        // red Cancel button. setMoMagazineList adds the same flag for each new position.
        moMagazineDownloadStatus=new ArrayList<Boolean>();
        // A null or empty list gives 0 here, so no flags are added; setMoMagazineList pads the
        // flags later.
        int len=getCount();
        for (int i=0;i<len;i++){
            moMagazineDownloadStatus.add(true);
        }

        this.updateListener=updateListener;
    }

    @Override
    public int getCount() {
        return moMagazineList==null? 0 : moMagazineList.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every row, so callers must reach the data
     * through the list itself.
     */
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
        // The holder is final so that the click listener below can redraw this row's views.
        final ArticleHolder holder;
        if (convertView == null) {
            holder = new ArticleHolder();
            convertView = mInflater.inflate(R.layout.list_item_article, viewGroup, false);
            holder.ivImg = (TaltevelImageView) convertView.findViewById(R.id.ivImg);
            holder.downloadLayout = (RelativeLayout) convertView.findViewById(R.id.downloadLayout);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
            holder.articleLayout=(LinearLayout)convertView.findViewById(R.id.articleLayout);
            convertView.setTag(holder);
        } else {
            holder = (ArticleHolder) convertView.getTag();
        }

        // The "" + concatenation shows a null title as the text "null" instead of throwing.
        holder.tvTitle.setText("" + moMagazineList.get(i).getTitle());
        holder.tvTime.setText("" +  moMagazineList.get(i).getIssueMonthYear());

        if (moMagazineDownloadStatus.get(i)){
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.btnDownload.setText("Cancel");
            holder.btnDownload.setBackgroundResource(R.drawable.btn_red_bg);
        }else{
            holder.downloadLayout.setVisibility(View.INVISIBLE);
            holder.btnDownload.setText("Download");
            holder.btnDownload.setBackgroundResource(R.drawable.btn_yellow_bg);
        }

        // A new listener is set on every bind, so a recycled view's button acts on the position it
        // is showing now and not the one it showed before.
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets only the position and is called before the flag flips.
                updateListener.updateHandler(i);

                // Flips the flag, so true (Cancel) becomes false (Download) and the reverse.
                moMagazineDownloadStatus.set(i,!moMagazineDownloadStatus.get(i));

                // Redraws only this holder directly rather than calling notifyDataSetChanged.
                if (moMagazineDownloadStatus.get(i)){
                    holder.downloadLayout.setVisibility(View.VISIBLE);
                    holder.btnDownload.setText("Cancel");
                    holder.btnDownload.setBackgroundResource(R.drawable.btn_red_bg);
                }else{
                    holder.downloadLayout.setVisibility(View.INVISIBLE);
                    holder.btnDownload.setText("Download");
                    holder.btnDownload.setBackgroundResource(R.drawable.btn_yellow_bg);
                }
            }
        });

        // A row tap reports the position without changing the download flag.
        holder.articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateListener.updateHandler(i);
            }
        });

        return convertView;
    }

    public void setMoMagazineList(List<MoMagazine> moMagazineList) {
        this.moMagazineList = moMagazineList;
        // Pads with true up to the new count, for example from 3 flags to 5 for a five-item list.
        // A shorter list keeps its extra flags, and the flags stay tied to positions, not to
        // items.
        while (moMagazineDownloadStatus.size() < getCount()) {
            moMagazineDownloadStatus.add(true);
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    /**
     * Caches the row's view lookups and is stored as the row view's tag, so a recycled view skips
     * findViewById.
     */
    class ArticleHolder {
        TaltevelImageView ivImg;
        RelativeLayout downloadLayout;
        TextView tvTitle;
        TextView tvTime;
        Button btnDownload;
        LinearLayout articleLayout;
    }
}
