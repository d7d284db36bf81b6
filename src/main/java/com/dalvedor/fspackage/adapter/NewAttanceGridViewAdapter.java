/*
 * Lays out a grid of students for attendance, each cell showing the student's photo, name and a
 * status label. The ImageLoader, its display options and its listener come from the caller, and
 * the photo URL is built from the current user's school code and the student's id. getView maps
 * the student's numeric status to a background drawable and a Chinese label.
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
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class NewAttanceGridViewAdapter extends BaseAdapter {
    private List<Student> studentdata;
    private ZBApplication app;
    private Context context;
    private ImageLoader imageloader;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;

    /**
     * Keeps the caller's list by reference, so a change to it shows only after
     * notifyDataSetChanged.
     */
    public NewAttanceGridViewAdapter(ZBApplication app, Context context, List<Student> lists, ImageLoader imageloader, ImageLoadingListener animateFirstListener, DisplayImageOptions options) {
        this.studentdata = lists;
        this.app = app;
        this.context = context;
        this.imageloader = imageloader;
        this.animateFirstListener = animateFirstListener;
        this.options = options;
    }

    @Override
    public int getCount() {
        return studentdata.size();
    }

    @Override
    public Object getItem(int i) {
        return studentdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // The row is inflated once, and its three child views are kept in the tag for reuse.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.new_attance_gridview_item, viewGroup, false);
            holder = new ViewHolder();
            holder.headerImage = (ImageView) view.findViewById(R.id.studentHeaderImage);
            holder.nameText = (TextView)view.findViewById(R.id.studentNameText);
            holder.stutastextview = (TextView) view.findViewById(R.id.stutastextview);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        Student student = studentdata.get(position);
        holder.nameText.setText(student.getName());
        // Builds the photo URL from the logged-in user's school code, the student's id and the
        // constant 1.
        imageloader.displayImage(ImageUrlUtils.getUrl(context, app.getUser_2().getSchoolCode(), student.getId(), 1), holder.headerImage, options, animateFirstListener);
        // Codes 0 to 5 give normal, late, early leave, personal leave, absent and sick leave.
        // Personal leave and sick leave share the callname_leave background and differ only in the
        // text.
        int status = student.getStatus();
        if(status == 1) {
            holder.stutastextview.setBackgroundResource(R.drawable.callname_late);
            holder.stutastextview.setText("迟到");
        }else if(status == 2) {
            holder.stutastextview.setBackgroundResource(R.drawable.callname_exit);
            holder.stutastextview.setText("早退");
        }else if(status == 3) {
            holder.stutastextview.setBackgroundResource(R.drawable.callname_leave);
            holder.stutastextview.setText("事假");
        }else if(status == 4) {
            holder.stutastextview.setBackgroundResource(R.drawable.callname_absent);
            holder.stutastextview.setText("缺席");
        }else if(status == 5) {
            holder.stutastextview.setBackgroundResource(R.drawable.callname_leave);
            holder.stutastextview.setText("病假");
        }else if(status == 0) {
            holder.stutastextview.setBackgroundResource(R.drawable.callname_normal);
            holder.stutastextview.setText("正常");
        }
        return view;
    }

    static class ViewHolder{
        ImageView headerImage;
        TextView nameText;
        TextView stutastextview;
    }
}
