/*
 * Shows Performance records in a list, one row per record with its class name, date, content and a
 * condensed line of student names. The list is raw-typed, so getView casts each element to
 * Performance, and an element of another type fails there with a ClassCastException. Row views are
 * recycled through a holder kept in the view's tag.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Performance;

import java.util.List;

public class PerformanceAdapter extends BaseAdapter {
    private List lists;
    private Context context;
    public PerformanceAdapter(Context context , List lists){
        this.context = context;
        this.lists = lists;
    }
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.performance_list_item , viewGroup , false);
            viewHolder = new ViewHolder();
            viewHolder.classNameText = (TextView) view.findViewById(R.id.classNameText);
            viewHolder.studentsNameText = (TextView) view.findViewById(R.id.studentsNameText);
            viewHolder.dateText = (TextView) view.findViewById(R.id.perfoDateText);
            viewHolder.perforContentText = (TextView) view.findViewById(R.id.perfoContentText);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        Performance perf = (Performance)lists.get(i);
        viewHolder.classNameText.setText(perf.getClassName());
        viewHolder.dateText.setText(perf.getPerforDate());
        viewHolder.perforContentText.setText(perf.getPerfoContent());
        // Student names are joined with no separator. With more than two students only the first
        // two are shown, followed by 等, the total and 人; for example students A, B, C give
        // "AB等3人". Exactly two students give "AB".
        if(perf.getStudentLists().size() > 2){
            viewHolder.studentsNameText.setText(perf.getStudentLists().get(0).toString() +
                    perf.getStudentLists().get(1).toString() +"等"+ perf.getStudentLists().size() +"人");
        }else if(perf.getStudentLists().size() == 2){
            viewHolder.studentsNameText.setText(perf.getStudentLists().get(0).toString() +
                    perf.getStudentLists().get(1).toString());
        }else {
            // This branch reads element 0, so each record must carry at least one student; an
            // empty list throws IndexOutOfBoundsException.
            viewHolder.studentsNameText.setText(perf.getStudentLists().get(0).toString());
        }
        return view;
    }

    static class ViewHolder{
        TextView classNameText;
        TextView studentsNameText;
        TextView dateText;
        TextView perforContentText;
    }
}
