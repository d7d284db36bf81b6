/*
 * Renders reply threads for a notice. Each top-level NoticReply becomes a row showing user,
 * content and date, and one nested sub-view per child reply is appended to the row's container.
 * Tapping a row's reply button calls back into the hosting EditorNoticReplyActivity with that
 * row's position. A selected index can be stored and read back, but row rendering does not consult
 * it.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.EditorNoticReplyActivity;
import com.dalvedor.fspackage.entity.NoticReply;

import java.util.List;

/**
 * 编辑通知回复列表的Adapter
 */
public class EditorNoticReplyAdapter extends BaseAdapter {
    private Context context;
    private List<NoticReply> replies;
    /**
     * Starts at -1, and only the getter and setter read or write it.
     */
    private int selectItem = -1;
    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public EditorNoticReplyAdapter(Context context,List<NoticReply> replies){
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int location) {
        return replies.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call instead of reusing convertView, so child reply
        // views appended to parentLayout never pile up from an earlier binding.
        View view = LayoutInflater.from(context).inflate(R.layout.notic_reply_list_item,parent,false);
        final ViewHoler holer = new ViewHoler();
        holer.parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
        holer.reply_name = (TextView) view.findViewById(R.id.reply_name);
        holer.reply_content = (TextView) view.findViewById(R.id.reply_content);
        holer.reply_time = (TextView) view.findViewById(R.id.reply_time);
        holer.reply_bto = (ImageView) view.findViewById(R.id.reply_bto);
        view.setTag(holer);
        final NoticReply reply = replies.get(position);
        holer.reply_name.setText(reply.getUsername());
        holer.reply_content.setText(reply.getContent());
        holer.reply_time.setText(reply.getDate());
        // A null or empty child list adds nothing. Otherwise children are added in list order; for
        // example, two children give two nested views under the parent's text.
        if(reply.getChildReply() != null && reply.getChildReply().size() > 0 ){
            for (int i = 0; i < reply.getChildReply().size(); i++) {
                // Child list elements are cast to NoticReply, so the list must contain only that
                // type.
                NoticReply childReply = (NoticReply) reply.getChildReply().get(i);
                View childView = LayoutInflater.from(context).inflate(R.layout.reply_child_layout,parent,false);
                TextView replyName =(TextView) childView.findViewById(R.id.reply_name);
                TextView replyTime = (TextView) childView.findViewById(R.id.reply_time);
                TextView replyContent = (TextView) childView.findViewById(R.id.reply_content);
                ImageView view1 = (ImageView) childView.findViewById(R.id.reply_bto);
                replyName.setText(childReply.getUsername());
                replyTime.setText(childReply.getDate());
                replyContent.setText(childReply.getContent());
                holer.parentLayout.addView(childView);
            }

        }
        holer.reply_bto.setImageResource(R.drawable.reply_user_item_selector);
        holer.reply_bto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be the EditorNoticReplyActivity itself; any other
                // context makes this cast throw when the button is tapped.
                EditorNoticReplyActivity activity = (EditorNoticReplyActivity) context;
                activity.OnReply(position);
            }
        });
        return view;
    }

    static class ViewHoler{
        TextView reply_name;
        TextView reply_content;
        TextView reply_time;
        LinearLayout parentLayout;
        ImageView reply_bto;
    }
}
