/*
 * Backs a popup list of strings in which at most one position is highlighted with a green
 * background. selectedIndext starts at 0, so the first row is highlighted until setSelectedIndext
 * is called. That setter calls notifyDataSetChanged, so visible rows redraw at once.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

import java.util.List;

public class PopupListAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private int selectedIndext;

    /**
     * An index outside 0 to getCount()-1 highlights no row, because no position equals it.
     */
    public void setSelectedIndext(int selectedIndext) {
        this.selectedIndext = selectedIndext;
        this.notifyDataSetChanged();

    }

    public PopupListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        selectedIndext = 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == convertView) {
            // Inflated with a null parent, so layout params declared on the item's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_list_item, null);
            holder = new ViewHolder();
            holder.groupItem = (TextView) convertView.findViewById(R.id.groupItem);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.popRootLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == selectedIndext) {
            holder.rootLayout.setBackgroundResource(R.drawable.green_background);
        } else {
            // Non-selected rows get the selector drawable back. Without this, a recycled view that
            // last showed the green highlight would keep it.
            holder.rootLayout.setBackgroundResource(R.drawable.popup_list_item_selector);
        }
        holder.groupItem.setText(list.get(position));

        return convertView;
    }

    static class ViewHolder {
        TextView groupItem;
        LinearLayout rootLayout;
    }
}
