/*
 * Fills a ListView with one single-line row per string in the given list, and each row's tvTitle
 * shows its string. A row view is inflated only when the ListView passes none to reuse. The holder
 * kept in the view's tag keeps the TextView, so a reused row skips findViewById.
 */
package com.gardato.msme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardato.msme.R;

import java.util.List;

public class SettingMenuListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<String> menuList;

    public SettingMenuListAdapter(Context context, List<String> menuList) {
        mInflater = LayoutInflater.from(context);
        this.menuList = menuList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows; getItem and getView index
        // the list directly and rely on staying below this count.
        return menuList == null ? 0 : menuList.size();
    }

    @Override
    public Object getItem(int i) {
        return menuList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final SettingMenuHolder holder;
        if (convertView == null) {
            holder = new SettingMenuHolder();
            // Inflated with the parent but not attached to it, because the ListView adds the row
            // itself.
            convertView = mInflater.inflate(R.layout.list_item_single, viewGroup, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (SettingMenuHolder) convertView.getTag();
        }

        holder.tvTitle.setText(menuList.get(i));

        return convertView;
    }

    private class SettingMenuHolder {
        TextView tvTitle;
    }
}
