/*
 * Shows a student's performance records, one row per MyPerformance with subject, teacher, date and
 * content, and reuses recycled rows through a ViewHolder tag.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.MyPerformance;

import java.util.List;

/**
 * 我的表现适配器
 */
public class MyPerformanceAdapter extends BaseAdapter {
    private Context context;
    /**
     * A raw list: every element must be a MyPerformance, or getView throws ClassCastException.
     */
    private List lists;

    /**
     * The list is held by reference, so the caller's later changes show on the next redraw.
     */
    public MyPerformanceAdapter(Context context, List list) {
        this.context = context;
        this.lists = list;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates and caches child views only when there is no recycled row; otherwise it reuses
        // the cached holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.perf_student_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.subectText = (TextView) view.findViewById(R.id.pSubjectName);
            holder.teacherText = (TextView) view.findViewById(R.id.pTeacherName);
            holder.contentText = (TextView) view.findViewById(R.id.sperfContentText);
            holder.dateText = (TextView) view.findViewById(R.id.pDateText);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each of the four fields is set on every call, so a recycled row never keeps text from
        // its previous record.
        MyPerformance perf=(MyPerformance)lists.get(i);
        holder.subectText.setText(perf.getSubject());
        holder.teacherText.setText(perf.getTname());
        holder.dateText.setText(perf.getDate());
        holder.contentText.setText(perf.getContent());
        return view;
    }

    static class ViewHolder {
        TextView subectText, teacherText, dateText, contentText;
    }
}
