/*
 * Shows each string in the given list as a row of userinfo_list_item, with an icon taken from a
 * fixed array at the same index. getView reuses cached child views through ViewHolder. It gives
 * the last row a bottom background and every other row a middle one.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

import java.util.List;

/**
 * 绑定列表
 */
public class UserInfoBindListAdapter extends BaseAdapter {

    private List<String> titleStr;
    private Context context;

    public UserInfoBindListAdapter(Context context, List<String> title) {
        this.context = context;
        this.titleStr = title;
    }

    @Override public int getCount() {
        return titleStr.size();
    }

    @Override public Object getItem(int i) {
        return titleStr.get(i);
    }

    @Override public long getItemId(int i) {
        return i;
    }

    @Override public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context)
                    .inflate(R.layout.userinfo_list_item, viewGroup, false);
            holder.title_text = (TextView) view.findViewById(R.id.title_text);
            holder.icon_img = (ImageView) view.findViewById(R.id.icon_img);
            holder.bgLayout = (RelativeLayout) view.findViewById(R.id.bgLayout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.title_text.setText(titleStr.get(i));
        // Titles and icons are paired by position, so the title list may hold no more entries than
        // iconItem, which has two.
        holder.icon_img.setImageResource(iconItem[i]);
        // No top variant is used, so a list with a single title shows it with the bottom
        // background.
        if (i == (titleStr.size() - 1)) {
            holder.bgLayout.setBackgroundResource(R.drawable.list_item_bottom_selector);
        } else {
            holder.bgLayout.setBackgroundResource(R.drawable.list_item_middle_selector);
        }
        return view;
    }

    /**
     * Order matters: index 0 is the phone icon for the first title and index 1 the bind icon for
     * the second.
     */
    private int[] iconItem = new int[] {
        R.drawable.userinfo_phone_icon, R.drawable.userinfo_bind_icon
    };

    static class ViewHolder {
        TextView title_text;
        ImageView icon_img;
        RelativeLayout bgLayout;
    }
}
