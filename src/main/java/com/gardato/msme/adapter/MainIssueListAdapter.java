/*
 * Backs the main issue list. Each row shows an issue cover loaded from the image server, with its
 * title and issue month. The item's download status picks one of three looks: 1 is downloading
 * (progress layout and red Cancel), 2 is downloaded (button and first title pair hidden, second
 * title pair and three category tiles shown), and any other value is idle (yellow Download). The
 * Download button reports the position to the UpdateListener and sets the status to 1. Tapping a
 * category tile stores the selected magazine and category, then opens SubArticleActivity for a
 * result through the host activity.
 */
package com.gardato.msme.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardato.msme.R;
import com.gardato.msme.SubArticleActivity;
import com.gardato.msme.data.mo.MoMagazineDownloadObject;
import com.gardato.msme.data.mo.MoMagazineTocCategory;
import com.taltevel.frame.manager.Const;
import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.SharedPreferenceSetting;
import com.taltevel.frame.ui.widget.TaltevelImageView;
import com.taltevel.frame.ui.widget.UpdateListener;

import java.util.List;

public class MainIssueListAdapter extends BaseAdapter {
    private final String TAG = MainIssueListAdapter.class.getSimpleName();

    private Activity activity;
    private Context context;
    private LayoutInflater mInflater;
    private List<MoMagazineDownloadObject> moMagazineList;

    private UpdateListener updateListener;

    public MainIssueListAdapter(Activity activity,Object moMagazineList,UpdateListener updateListener) {
        this.activity=activity;
        // The application context serves inflation and preferences; the activity is kept only for
        // startActivityForResult.
        this.context = activity.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        // Unchecked cast: a non-List argument throws ClassCastException, while null gives a count
        // of 0.
        this.moMagazineList=(List<MoMagazineDownloadObject>) moMagazineList;

        this.updateListener=updateListener;
    }

    @Override
    public int getCount() {
        return moMagazineList==null? 0 : moMagazineList.size();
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
        final IssueHolder holder;
        if (convertView == null) {
            holder = new IssueHolder();
            convertView = mInflater.inflate(R.layout.list_item_issue, viewGroup, false);
            holder.ivImg = (TaltevelImageView) convertView.findViewById(R.id.ivImg);
            holder.downloadLayout = (RelativeLayout) convertView.findViewById(R.id.downloadLayout);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.btnDownload = (Button) convertView.findViewById(R.id.btnDownload);

            holder.tvTitle_after = (TextView) convertView.findViewById(R.id.tvTitle_after);
            holder.tvTime_after = (TextView) convertView.findViewById(R.id.tvTime_after);

            holder.categoryLayout = (LinearLayout) convertView.findViewById(R.id.categoryLayout);
            holder.ivCategory1 = (TaltevelImageView) convertView.findViewById(R.id.ivCategory1);
            holder.tvCategory1 = (TextView) convertView.findViewById(R.id.tvCategory1);
            holder.ivCategory2 = (TaltevelImageView) convertView.findViewById(R.id.ivCategory2);
            holder.tvCategory2 = (TextView) convertView.findViewById(R.id.tvCategory2);
            holder.ivCategory3 = (TaltevelImageView) convertView.findViewById(R.id.ivCategory3);
            holder.tvCategory3 = (TextView) convertView.findViewById(R.id.tvCategory3);

            convertView.setTag(holder);
        } else {
            holder = (IssueHolder) convertView.getTag();
        }

        // For magazine id 12 with cover file "c.jpg", the path parameter ends "path=12/c.jpg"
        // after the image server base URL.
        holder.ivImg.setImageUrl(Const.getImageUrl() + "/fileFeed.action?service=magazineService&action=viewFile&type=JPG&path="
                + moMagazineList.get(i).getMagazineId() + "/" + moMagazineList.get(i).getMoMagazine().getCoverPageImageFilename());

        holder.tvTitle.setText("" + moMagazineList.get(i).getMoMagazine().getTitle());
        holder.tvTime.setText("" +  moMagazineList.get(i).getMoMagazine().getIssueMonthYear());

        // The _after pair holds the same text but is shown only for status 2.
        holder.tvTitle_after.setText("" + moMagazineList.get(i).getMoMagazine().getTitle());
        holder.tvTime_after.setText("" +  moMagazineList.get(i).getMoMagazine().getIssueMonthYear());

        // A recycled row may have drawn a downloaded issue: start from the layout's own state,
        // which status 2 below changes.
        holder.btnDownload.setVisibility(View.VISIBLE);
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvTime.setVisibility(View.VISIBLE);
        holder.tvTitle_after.setVisibility(View.GONE);
        holder.tvTime_after.setVisibility(View.GONE);
        holder.categoryLayout.setVisibility(View.GONE);
        if (moMagazineList.get(i).getMoDownloadStatus()==1 ){ //当前的状态为正在下载状态。
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.btnDownload.setText("Cancel");
            holder.btnDownload.setBackgroundResource(R.drawable.btn_red_bg);
        }
        else if (moMagazineList.get(i).getMoDownloadStatus()==2){
            holder.downloadLayout.setVisibility(View.GONE);
            holder.btnDownload.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvTime.setVisibility(View.GONE);
            holder.tvTitle_after.setVisibility(View.VISIBLE);
            holder.tvTime_after.setVisibility(View.VISIBLE);

            holder.categoryLayout.setVisibility(View.VISIBLE);
            // With a null category list the tiles are made visible but are not rebound.
            if((moMagazineList.get(i).getMagazineCategoryList() != null)) {
                // The category list must hold at least three entries. Tiles are filled in reverse,
                // with tile 1 from index 2 and tile 3 from index 0, and fewer entries throw
                // IndexOutOfBoundsException.
                holder.ivCategory1.setImageUrl(Const.getImageUrl() + "" + moMagazineList.get(i).getMagazineCategoryList().getMagazineCategoryList().get(2).getCoverImage());

                holder.ivCategory1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the same index the tile is drawn from, so the tap opens the
                        // category shown.
                        handlerClick(i,2);
                    }
                });
                holder.tvCategory1.setText(moMagazineList.get(i).getMagazineCategoryList().getMagazineCategoryList().get(2).getDescription());

                holder.ivCategory2.setImageUrl(Const.getImageUrl() + "" + moMagazineList.get(i).getMagazineCategoryList().getMagazineCategoryList().get(1).getCoverImage());
                holder.ivCategory2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handlerClick(i,1);
                    }
                });
                holder.tvCategory2.setText(moMagazineList.get(i).getMagazineCategoryList().getMagazineCategoryList().get(1).getDescription());

                holder.ivCategory3.setImageUrl(Const.getImageUrl() + "" + moMagazineList.get(i).getMagazineCategoryList().getMagazineCategoryList().get(0).getCoverImage());
                holder.ivCategory3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handlerClick(i,0);
                    }
                });
                holder.tvCategory3.setText(moMagazineList.get(i).getMagazineCategoryList().getMagazineCategoryList().get(0).getDescription());
            }
        }
        else{
            // Any status other than 1 or 2, for example 0, falls here.
            holder.downloadLayout.setVisibility(View.INVISIBLE);
            holder.btnDownload.setText("Download");
            holder.btnDownload.setBackgroundResource(R.drawable.btn_yellow_bg);
        }



        // Rebound on every bind, so a recycled button reports the position it shows now.
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the position before the status changes.
                updateListener.updateHandler(i);

                // Sets status 1 whatever the current status is, so pressing Cancel on a
                // downloading row also leaves it at 1.
                moMagazineList.get(i).setMoDownloadStatus(1);
                // These direct updates show the change on this row before notifyDataSetChanged
                // redraws the list.
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.btnDownload.setText("Cancel");
                holder.btnDownload.setBackgroundResource(R.drawable.btn_red_bg);

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * index selects one of the first three entries of the issue's category list, from 0 to 2.
     */
    private void handlerClick(final int i, int index){
        SharedPreferenceSetting.setSelectMid(context, moMagazineList.get(i).getMagazineId());
        SharedPreferenceSetting.setSelectCid(context, moMagazineList.get(i).getMagazineCategoryList().getMagazineCategoryList().get(index).getCategoryId());
        // Stores the issue month and year through setUserName.
        SharedPreferenceSetting.setUserName(context,moMagazineList.get(i).getMoMagazine().getIssueMonthYear());
        // The chosen category and its Android ads link go into DataModel's static fields.
        DataModel.tempCategory = moMagazineList.get(i).getMagazineCategoryList().getMagazineCategoryList().get(index);
        DataModel.moAdUrl= moMagazineList.get(i).getMagazineCategoryList().getMagazineCategoryList().get(index).getAndroidAdsLink();

        Intent it =new Intent(context, SubArticleActivity.class);
        // Request code 1 identifies this launch in the host activity's onActivityResult.
        activity.startActivityForResult(it,1);
    }

    /**
     * Caches the row's view lookups and is stored as the view's tag.
     */
    class IssueHolder {
        TaltevelImageView ivImg;
        RelativeLayout downloadLayout;
        TextView tvTitle;
        TextView tvTime;
        TextView tvTitle_after;
        TextView tvTime_after;
        Button btnDownload;
        LinearLayout categoryLayout;
        TaltevelImageView ivCategory1;
        TextView tvCategory1;
        TaltevelImageView ivCategory2;
        TextView tvCategory2;
        TaltevelImageView ivCategory3;
        TextView tvCategory3;
    }
}
