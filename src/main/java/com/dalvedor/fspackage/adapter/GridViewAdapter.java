/*
 * Fills a grid with students, each cell showing a round head image and the name, and marks chosen
 * cells by turning the name red and showing a check label. The selection is a list of position
 * strings that the caller supplies through setSelectLists, which triggers a rebind. No method here
 * adds to or removes from the selection.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Student> data;
    /**
     * Entries are positions written as strings, such as "3" for the fourth cell, not student ids.
     * The list starts empty, so no cell is marked at first.
     */
    private List<String> selectLists;
    private ImageLoader imageloader;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    private ZBApplication app;

    public List getSelectLists() {
        return selectLists;
    }

    /**
     * Swaps in a new selection and calls notifyDataSetChanged so every visible cell recomputes its
     * highlight.
     */
    public void setSelectLists(List selectLists) {
        this.selectLists = selectLists;
        notifyDataSetChanged();
    }

    public GridViewAdapter(ZBApplication app,Context context, List<Student> date, ImageLoader imageloader,
                           ImageLoadingListener animateFirstListener, DisplayImageOptions options) {
        this.app = app;
        this.context = context;
        this.data = date;
        this.selectLists = new ArrayList<String>();
        this.imageloader = imageloader;
        this.animateFirstListener = animateFirstListener;
        this.options = options;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHoler {
        CircleImageView flag_img;
        TextView name;
        TextView check_text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoler holer;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
            holer = new ViewHoler();
            holer.flag_img = (CircleImageView) convertView.findViewById(R.id.gridview_img);
            holer.name = (TextView) convertView.findViewById(R.id.gridview_name);
            holer.check_text = (TextView) convertView.findViewById(R.id.check_text);
            convertView.setTag(holer);

        } else {
            holer = (ViewHoler) convertView.getTag();
        }
        Student student = data.get(position);
        holer.name.setText(student.getName());
        // Builds the head image URL from the logged-in user's school code and the student id, then
        // has the shared loader display it with the given options and listener.
        imageloader.displayImage(ImageUrlUtils.getUrl(context, app.getUser_2().getSchoolCode(), student.getId(), 1),
                holer.flag_img, options, animateFirstListener);
        // Matching is by string, so position 5 counts as selected only if the list holds "5". Both
        // branches set the color and visibility because a recycled cell keeps the previous cell's
        // look.
        if(selectLists.contains(""+position)){
            holer.name.setTextColor(Color.RED);
            holer.check_text.setVisibility(View.VISIBLE);
        }else{
            holer.name.setTextColor(Color.BLACK);
            holer.check_text.setVisibility(View.GONE);
        }
        return convertView;
    }
}
