/*
 * Binds submitted-homework entries to a plain list, one row per entry, with the submitter's
 * avatar, name, "提交于" date, content and score. Each entry's files are split by type: type 1 sets
 * the play button's video intent, type 2 shows the voice icon with an audio intent, and type 3
 * images go to a nested grid whose cells open an image pager at the tapped index. Rows are
 * recycled through a ViewHoler kept in the view tag, so each bind resets or overwrites what an
 * earlier entry left.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ImagePagerActivity;
import com.dalvedor.fspackage.activity.PlayRecordActivity;
import com.dalvedor.fspackage.activity.PlayVideoActivity;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.NworkFile;
import com.dalvedor.fspackage.entity.SubmitNwork;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交作业列表的adapter
 */
public class StudentSubmitTWorkAdapter extends BaseAdapter {
    private Context context;
    private List<SubmitNwork> submitNworks;
    private ImageLoader imageLoader;

    public StudentSubmitTWorkAdapter(Context context, List<SubmitNwork> submitNworks, ImageLoader imageLoader) {
        this.context = context;
        this.submitNworks = submitNworks;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return submitNworks.size();
    }

    @Override
    public Object getItem(int location) {
        return submitNworks.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoler holer;
        // A new row is inflated and its views cached in the tag only when there is no view to
        // recycle.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.submit_work_list_item, parent, false);
            holer = new ViewHoler();
            holer.head_img = (CircleImageView) convertView.findViewById(R.id.head_img);
            holer.uname = (TextView) convertView.findViewById(R.id.tname);
            holer.score = (TextView) convertView.findViewById(R.id.scoreTextView);
            holer.date = (TextView) convertView.findViewById(R.id.details_time);
            holer.content = (TextView) convertView.findViewById(R.id.work_content);
            holer.video_img = (ImageView) convertView.findViewById(R.id.video_img);
            holer.voice_img = (ImageView) convertView.findViewById(R.id.voice_img);
            holer.videoLayout = (RelativeLayout) convertView.findViewById(R.id.videoLayout);
            holer.playVideoImageView = (ImageView) convertView.findViewById(R.id.playVideoImageView);
            holer.img_gridview = (GridView) convertView.findViewById(R.id.img_gridview);
            convertView.setTag(holer);
        }else {
            holer = (ViewHoler) convertView.getTag();
        }
        final SubmitNwork submitNwork = submitNworks.get(position);
        // The avatar URL is derived from the uid by ImageUrlUtils and displayed through the shared
        // ImageLoader.
        imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, submitNwork.getUid()), holer.head_img);
        holer.uname.setText(submitNwork.getUname());
        holer.date.setText("提交于 " + submitNwork.getDate());
        holer.content.setText(submitNwork.getContent());
        holer.score.setText(submitNwork.getScore());
        List<NworkFile> files = submitNwork.getFiles();
        // The voice icon is reset before the file loop because a recycled row may still carry an
        // earlier entry's audio icon and listener.
        holer.voice_img.setVisibility(View.GONE);
        holer.voice_img.setOnClickListener(null);
        // The list is fresh on every bind and is captured by the grid's click listener, so taps
        // open only this entry's images.
        final List<String> imgUrl = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++){
            final NworkFile file = files.get(i);
            // The file type decides the handling; if an entry has several video or audio files,
            // the last one's listener is the one kept.
            if (file.getType() == 1){
                //说明是视频
                holer.playVideoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //播放视频
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("videoUrl", file.getUrl());
                        context.startActivity(intent);
                    }
                });
            }else if (file.getType() == 2){
                //说明是音频
                holer.voice_img.setVisibility(View.VISIBLE);
                holer.voice_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到音频播放界面
                        Intent voiceIntent = new Intent(context, PlayRecordActivity.class);
                        voiceIntent.putExtra("voicePath", file.getUrl());
                        context.startActivity(voiceIntent);
                    }
                });
            }else if (file.getType() == 3) {
                //说明是图片
                imgUrl.add(file.getUrl());
            }
        }
        // The video area is shown only for a non-empty thumbnail string, whatever file types the
        // entry holds.
        if (submitNwork.getVideothumb() != null && submitNwork.getVideothumb().length() > 0){
            //说明有视频
            holer.videoLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(submitNwork.getVideothumb(), holer.video_img);
        }else {
            holer.videoLayout.setVisibility(View.GONE);
        }
        // The grid gets a new adapter on every bind so its cells always match imgUrl; an entry
        // without images leaves it empty.
        WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(context, imgUrl, imageLoader);
        holer.img_gridview.setAdapter(gridAdapter);
        holer.img_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到图片浏览界面
                Intent intent = new Intent(context, ImagePagerActivity.class);
                // The cast holds because imgUrl was created as an ArrayList, and it sends the URLs
                // as a Serializable extra together with the tapped index.
                intent.putExtra("image_urls", (ArrayList<String>) imgUrl);
                intent.putExtra("image_index", position);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    static class ViewHoler{
        CircleImageView head_img;
        TextView uname;
        TextView date;
        TextView content;
        TextView score;
        ImageView video_img;
        ImageView voice_img;
        RelativeLayout videoLayout;
        GridView img_gridview;
        ImageView playVideoImageView;
    }
}
