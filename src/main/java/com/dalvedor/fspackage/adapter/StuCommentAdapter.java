/*
 * Binds a list of student comment entities to list rows, one row per entry, showing the year name,
 * teacher name, content and date. A row is inflated only when no recycled view is offered. Its
 * text views are then cached in a ViewHoler stored in the view's tag, so each later getView call
 * only rebinds the four texts from the entry at that position.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Comment_Student;

import java.util.List;

/**
 * 学生评论列表
 */
public class StuCommentAdapter extends BaseAdapter {
    private Context context;
    private List<Comment_Student> data;

    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it appear
     * once the list view refreshes.
     */
    public StuCommentAdapter(Context context, List<Comment_Student> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int location) {
        return data.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null convertView the row is inflated and its four text views are looked up once
        // and cached in the tag. A recycled row takes the cached holder back and skips the
        // findViewById calls.
        ViewHoler holer;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.student_comment_list_item, parent, false);
            holer = new ViewHoler();
            holer.yearText = (TextView) convertView.findViewById(R.id.yearText);
            holer.teacherText = (TextView) convertView.findViewById(R.id.cTeacherName);
            holer.content = (TextView) convertView.findViewById(R.id.contentText);
            holer.date = (TextView) convertView.findViewById(R.id.commentDate);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }
        // All four fields are overwritten on every bind, so a recycled row never keeps text from
        // the entry it showed before.
        Comment_Student comment = data.get(position);
        holer.yearText.setText(comment.getYname());
        holer.teacherText.setText(comment.getTanme());
        holer.content.setText(comment.getContent());
        holer.date.setText(comment.getDate());
        return convertView;
    }

    static class ViewHoler {
        TextView date;
        TextView content;
        TextView teacherText;
        TextView yearText;
    }
}
