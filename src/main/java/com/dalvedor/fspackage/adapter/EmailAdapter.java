/*
 * Binds a list of Email records to history rows that show title, time, content and a reply status
 * label, recycling rows through a tagged ViewHoler.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Email;

import java.util.List;

public class EmailAdapter extends BaseAdapter {
    private Context context;
    private List<Email> data;

    public EmailAdapter(Context context,List<Email> date){
        this.context = context;
        this.data = date;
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

    /**
     * Caches the four text views of a row so that getView avoids repeated findViewById calls.
     */
    static  class ViewHoler{
        TextView mailtitle;
        TextView mailtime;
        TextView mailcontent;
        TextView flag_text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoler holer;
        // Child views are looked up only when a new row is inflated; a recycled row brings its
        // holder through the view tag.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.historymail_listview_item,parent,false);
            holer = new ViewHoler();
            holer.mailtitle = (TextView) convertView.findViewById(R.id.mailtitle);
            holer.mailtime = (TextView) convertView.findViewById(R.id.mailtime);
            holer.mailcontent = (TextView) convertView.findViewById(R.id.mailcontent);
            holer.flag_text = (TextView) convertView.findViewById(R.id.flag_text);
            convertView.setTag(holer);
        }else{
            holer = (ViewHoler) convertView.getTag();
        }
        Email email = data.get(position);
        holer.mailtitle.setText(email.getTitle());
        holer.mailtime.setText(email.getTime());
        holer.mailcontent.setText(email.getContent());
        // An isreply value of 0 labels the row as having no reply, and a value of 1 labels it as
        // having a reply.
        if(email.getIsreply() == 0){
            holer.flag_text.setText("无回复");
        }else if(email.getIsreply() == 1){
            holer.flag_text.setText("有回复");
        }
        return convertView;
    }
}
