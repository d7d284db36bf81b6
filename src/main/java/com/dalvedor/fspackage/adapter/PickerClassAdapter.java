/*
 * Lists class names, each with a marker image that is visible on rows whose position is selected.
 * Selection lives in selectedLists, which holds positions as decimal strings such as "3". Callers
 * change it through getSelectedLists and then call notifyDataSetChanged so getView redraws the
 * markers.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

import java.util.ArrayList;
import java.util.List;

public class PickerClassAdapter extends BaseAdapter {

    private List<String> classLists;
    private List<String> selectedLists;
    private Context context;

    /**
     * Returns the adapter's own list rather than a copy, so additions and removals by the caller
     * change what getView shows on the next redraw.
     */
    public List<String> getSelectedLists() {
        return selectedLists;
    }

    public PickerClassAdapter(List<String> classLists , Context context){
        this.classLists = classLists;
        this.context = context;
        this.selectedLists = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return classLists.size();
    }

    @Override
    public Object getItem(int i) {
        return classLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.picker_class_list_item, viewGroup, false);
            viewHolder.statusImage = (ImageView) view.findViewById(R.id.pickerStatus);
            viewHolder.textName = (TextView) view.findViewById(R.id.pickerClassName);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.textName.setText(classLists.get(i));
        // selected positions are stored as strings
        if(selectedLists.contains(""+i)){
            viewHolder.statusImage.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the marker's space, so names stay aligned. Setting visibility in
            // both branches stops a recycled row from keeping a stale marker.
            viewHolder.statusImage.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    static class ViewHolder{
        TextView textName;
        ImageView statusImage;
    }
}
