/*
 * Shows FunctionModel entries as rows in userinfo_list_item, each with the model's name, an icon
 * picked by its code and a background that marks its place in the group. getView looks up the
 * child views once per recycled view and caches them in ViewHolder. It then binds title, icon and
 * background from the model at that position.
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
import com.dalvedor.fspackage.entity.FunctionModel;

import java.util.List;

public class UserInfoMoreAdapter extends BaseAdapter {

    private Context context;
    private List<FunctionModel> functionModels;

    public UserInfoMoreAdapter(Context context, List<FunctionModel> models) {
        this.functionModels = models;
        this.context = context;
    }

    @Override public int getCount() {
        return functionModels.size();
    }

    @Override public Object getItem(int i) {
        return functionModels.get(i);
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

        FunctionModel functionModel = functionModels.get(i);
        holder.title_text.setText(functionModel.getName());
        // Code "2004" selects iconItem[0] and "2003" selects iconItem[1]. Any other code leaves
        // the image unchanged, so a recycled view keeps the icon of its previous row. getCode must
        // not return null, since equals is called on it.
        if (functionModel.getCode().equals("2004")) {
            holder.icon_img.setImageResource(iconItem[0]);
        } else if (functionModel.getCode().equals("2003")) {
            holder.icon_img.setImageResource(iconItem[1]);
        }
        // A single item gets the default background. Otherwise the first row gets top, the last
        // gets bottom and the rest get middle, so three items give top, middle, bottom.
        if (functionModels.size() == 1) {
            holder.bgLayout.setBackgroundResource(R.drawable.list_item_default_selector);
        } else if (i == 0) {
            holder.bgLayout.setBackgroundResource(R.drawable.list_item_top_selector);
        } else if (i == functionModels.size() - 1) {
            holder.bgLayout.setBackgroundResource(R.drawable.list_item_bottom_selector);
        } else {
            holder.bgLayout.setBackgroundResource(R.drawable.list_item_middle_selector);
        }
        return view;
    }

    /**
     * The array order must match the code checks in getView: the "2004" icon comes first and the
     * "2003" icon second.
     */
    private int[] iconItem =
            new int[] { R.drawable.userinfo_li_icon, R.drawable.userinfo_donate_icon };

    static class ViewHolder {
        TextView title_text;
        ImageView icon_img;
        RelativeLayout bgLayout;
    }
}
