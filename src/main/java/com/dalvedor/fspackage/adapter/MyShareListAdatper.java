/*
 * Binds a list of ShareEntity posts to list rows, each showing the poster's avatar, name, date,
 * text, reply and support counts, and whichever of images, video, audio and first attachment the
 * post carries. getView fills a reused ViewHolder and tags each action view with the entity and
 * its position, so that the one onClick can route taps by view id. Reply and support taps go to
 * the SocialShareListener, and share taps go to ShareSDKUtils. Attachment taps drive a download
 * state kept on the entity itself: a finished download is saved through SharePersistence, and
 * notifyDataSetChanged redraws the row with the open icon.
 */
package com.dalvedor.fspackage.adapter;

import com.dalvedor.fspackage.app.URLS;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.FileOpenUtils;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ImagePagerActivity;
import com.dalvedor.fspackage.activity.PlayRecordActivity;
import com.dalvedor.fspackage.activity.PlayVideoActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.dbmanager.NWorkPersistence;
import com.dalvedor.fspackage.dbmanager.SharePersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.Annex;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.dalvedor.fspackage.listener.SocialShareListener;
import com.dalvedor.fspackage.utils.AnimateFirstDisplayListener;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.ShareSDKUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's list by reference, so a caller that changes shareEntities must call
 * notifyDataSetChanged. Within this adapter, only the entities' annex status is ever changed.
 */
public class MyShareListAdatper extends BaseAdapter implements View.OnClickListener {

    public static final String TAG = "ShareListAdatper";
    private Context context;
    private List<ShareEntity> shareEntities;
    protected ImageLoader imageLoader;
    /**
     * Avatar display settings: the user_default drawable stands in while the image loads, when the
     * URI is empty and when loading fails. Results are cached in memory and on disk, and a
     * RoundedBitmapDisplayer with radius 0 draws the bitmap.
     */
    protected DisplayImageOptions options;
    protected ImageLoadingListener animateFirstListener;
    private SocialShareListener listener;
    private ZBApplication app;

    public MyShareListAdatper(ZBApplication app, Context context, List<ShareEntity> shareEntities, SocialShareListener listener) {
        this.imageLoader = ImageLoader.getInstance();
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_default)
                .showImageOnFail(R.drawable.user_default)
                .showImageOnLoading(R.drawable.user_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        // On a failed load this casts the target to CircleImageView, which holds because getView
        // passes it only the head_img view.
        this.animateFirstListener = new AnimateFirstDisplayListener(){
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                ((CircleImageView)view).setImageResource(R.drawable.user_default);
            }
        };
        this.app = app;
        this.context = context;
        this.shareEntities = shareEntities;
        this.listener = listener;
        // Runs on every construction with the default configuration built from the application
        // context, before any getView call uses the loader.
        imageLoader.init(ImageLoaderConfiguration.createDefault(app.getApplicationContext()));
    }

    @Override
    public int getCount() {
        return shareEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return shareEntities.get(i);
    }

    /**
     * The id is just the position, so ids change whenever the list is reordered or trimmed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Standard view reuse: the child views are looked up once per inflated row and kept in the
        // tag, and a recycled row reuses them.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.share_list_item, viewGroup, false);
            holder.head_img = (CircleImageView) view.findViewById(R.id.head_img);
            holder.name_text = (TextView) view.findViewById(R.id.name_text);
            holder.date_text = (TextView) view.findViewById(R.id.date_text);
            holder.content_text = (TextView) view.findViewById(R.id.content_text);
            holder.pictureGridView = (MyGridView) view.findViewById(R.id.workPictureGridview);
            holder.audioImageView = (ImageView) view.findViewById(R.id.workAudioImageView);
            holder.videoImageView = (ImageView) view.findViewById(R.id.workVideoImageView);
            holder.attachLayout = (RelativeLayout) view.findViewById(R.id.attachLayout);
            holder.attachNameText = (TextView) view.findViewById(R.id.workAttachNameText);
            holder.attachSizeText = (TextView) view.findViewById(R.id.workAttachSizeText);
            holder.downloadImageView = (ImageView) view.findViewById(R.id.workAttachImageView);
            // Saves the layout's original attachment icon before any bind changes it, so that a
            // reused row whose attachment is not downloaded can be reset to it.
            holder.downloadDefaultDrawable = holder.downloadImageView.getDrawable();
            holder.replyCountTextView = (TextView) view.findViewById(R.id.workReplyCountText);
            holder.supportCountTextView = (TextView) view.findViewById(R.id.workSupportCountText);
            holder.reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
            holder.support_layout = (LinearLayout) view.findViewById(R.id.support_layout);
            holder.share_layout = (LinearLayout) view.findViewById(R.id.share_layout);
            holder.support_icon = (ImageView) view.findViewById(R.id.support_icon);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        final ShareEntity shareEntity = shareEntities.get(i);
        imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, shareEntity.getUid()), holder.head_img, options, animateFirstListener);
        // Shows the name followed by the sname in brackets, for example "Li(Class 2)", and
        // prefixes the date with the label "shared at".
        holder.name_text.setText(shareEntity.getName() + "(" + shareEntity.getSname() + ")");
        holder.date_text.setText("分享于 " + shareEntity.getDate());
        holder.content_text.setText(shareEntity.getContent());
        holder.replyCountTextView.setText(shareEntity.getReplyCount() + "");
        holder.supportCountTextView.setText(shareEntity.getSupportCount() + "");

        // A non-null result from judgeExist for this user and post selects icon_support_normal
        // with cyan text. Otherwise the row gets icon_support_selected with light-dark text.
        if(SupportPersistence.judgeExist(context, app.getUser_2().getUserid(), shareEntity.getId()) != null) {
            holder.support_icon.setImageResource(R.drawable.icon_support_normal);
            holder.supportCountTextView.setTextColor(context.getResources().getColor(R.color.cyan_text_color));
        }else{
            holder.support_icon.setImageResource(R.drawable.icon_support_selected);
            holder.supportCountTextView.setTextColor(context.getResources().getColor(R.color.light_dark_text_color));
        }

        // Each optional section below is set to VISIBLE or GONE on every bind, because a reused
        // row still holds the last post's visibility. The video URL, image list, annex list and
        // audio URL must be non-null, since their length or size is read directly.
        if(shareEntity.getVideoUrl().length() > 0){
            holder.videoImageView.setVisibility(View.VISIBLE);
            holder.videoImageView.setTag(R.string.first_params, shareEntity);
            holder.videoImageView.setTag(R.string.second_params, i + "");
            holder.videoImageView.setOnClickListener(this);
        }else{
            holder.videoImageView.setVisibility(View.GONE);
        }

        if(shareEntity.getImgUrl().size() > 0){
            holder.pictureGridView.setVisibility(View.VISIBLE);
            // A new grid adapter is built on every bind, and it shares this adapter's ImageLoader.
            WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(context, shareEntity.getImgUrl(), imageLoader);
            holder.pictureGridView.setAdapter(gridAdapter);
            holder.pictureGridView.setClickable(false);
            holder.pictureGridView.setPressed(false);
            holder.pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    // The cast needs getImgUrl to return an ArrayList, or a ClassCastException is
                    // thrown here. The pager gets every URL of the post plus the tapped index.
                    intent.putExtra("image_urls", (ArrayList<String>)shareEntity.getImgUrl());
                    intent.putExtra("image_index", i);
                    context.startActivity(intent);
                }
            });
        }else{
            holder.pictureGridView.setVisibility(View.GONE);
        }

        // Only the first annex is shown, and onClick also reads only index 0.
        List<Annex> annexs = shareEntity.getAnnexs();
        if(annexs.size() > 0){
            Annex annex = annexs.get(0);
            holder.attachLayout.setVisibility(View.VISIBLE);
            holder.attachSizeText.setText(annex.getSize());
            holder.attachNameText.setText(annex.getName());
            holder.downloadImageView.setTag(R.string.first_params, shareEntity);
            holder.downloadImageView.setTag(R.string.second_params, i + "");
            holder.downloadImageView.setOnClickListener(this);

            // A downloaded attachment shows the open button. Every other status, including
            // downloading and fail, restores the saved default icon.
            if(shareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.download){
                holder.downloadImageView.setImageResource(R.drawable.open_button_selector);
            }else{
                holder.downloadImageView.setImageDrawable(holder.downloadDefaultDrawable);
            }
        }else{
            holder.attachLayout.setVisibility(View.GONE);
        }

        // Captured by the click listener below. Each bind replaces the listener, so a reused row
        // plays the current post's audio.
        final String voicePath = shareEntity.getAudioUrl();
        if(voicePath.length() > 0){
            holder.audioImageView.setVisibility(View.VISIBLE);
            holder.audioImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent voiceIntent = new Intent(context, PlayRecordActivity.class);
                    voiceIntent.putExtra("voicePath", voicePath);
                    context.startActivity(voiceIntent);
                }
            });
        }else{
            holder.audioImageView.setVisibility(View.GONE);
        }

        // first_params carries the ShareEntity and second_params carries the position as a String.
        // onClick reads both keys.
        holder.reply_layout.setTag(R.string.first_params, shareEntity);
        holder.reply_layout.setTag(R.string.second_params, i + "");
        holder.reply_layout.setOnClickListener(this);

        holder.support_layout.setTag(R.string.first_params, shareEntity);
        holder.support_layout.setTag(R.string.second_params, i + "");
        holder.support_layout.setOnClickListener(this);

        holder.share_layout.setTag(R.string.first_params, shareEntity);
        holder.share_layout.setTag(R.string.second_params, i + "");
        holder.share_layout.setOnClickListener(this);


        return view;
    }

    /**
     * Dispatches on the clicked view's id, and only the view ids registered in getView are
     * handled. Reply and support taps are dropped when no listener was given.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.reply_layout:{
                ShareEntity replyEntity = (ShareEntity)view.getTag(R.string.first_params);
                if (listener != null)
                    listener.replyShare(replyEntity);
                break;
            }
            case R.id.support_layout:{
                ShareEntity supportEntity = (ShareEntity)view.getTag(R.string.first_params);
                if (listener != null)
                    listener.suportShare(supportEntity);
                break;
            }
            case R.id.share_layout:{
                ShareEntity shareEntity = (ShareEntity)view.getTag(R.string.first_params);
                String content = shareEntity.getContent();
                // The public link is SHARE_SHARE_URL with the post id appended.
                String url = URLS.SHARE_SHARE_URL + shareEntity.getId();
                ShareSDKUtils.showShare(context, content, url);
                break;
            }
            case R.id.workVideoImageView:{
                ShareEntity shareEntity = (ShareEntity)view.getTag(R.string.first_params);
                Intent intent = new Intent(context, PlayVideoActivity.class);
                intent.putExtra("videoUrl", shareEntity.getVideoUrl());
                context.startActivity(intent);
                break;
            }
            case R.id.workAttachImageView:{
                final ShareEntity attachShareEntity = (ShareEntity) view.getTag(R.string.first_params);
                // The position was stored as a String in getView, so it is parsed back here.
                final int position = Integer.valueOf((String)view.getTag(R.string.second_params));
                final String annexURL = attachShareEntity.getAnnexs().get(0).getUrl();
                // Takes the text after the last slash as the file name, so "a/b/report.pdf" gives
                // "report.pdf". With no slash, lastIndexOf returns -1, the start index becomes 0
                // and the whole URL is used.
                final String annexName = annexURL.substring(annexURL.lastIndexOf("/")+1, annexURL.length());
                Annex annex = attachShareEntity.getAnnexs().get(0);

                // The context is cast to Activity for every dialog, so this adapter must be built
                // with an Activity. The dialog choices depend on the status: a downloaded file
                // offers open and cancel, a running download offers cancel download and cancel,
                // and any other status offers download and cancel.
                if(attachShareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.download){
                    DialogManager.showDialog((Activity) context, annexName, new String[]{"打开", "取消"}, new DialogItemOnClicked() {
                        @Override
                        public void itemOnClicked(int i) {
                            if(i == 0){
                                // Opens the file from the same Constant.File_Path directory that
                                // the download saves into.
                                FileOpenUtils.openFileByIntent(context, Constant.File_Path + annexName);
                            }
                        }
                    });
                }else if(attachShareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.downloading){
                    DialogManager.showDialog((Activity) context, annexName, new String[]{"取消下载", "取消"}, new DialogItemOnClicked() {
                        @Override
                        public void itemOnClicked(int i) {
                            if(i == 0){
                                // The status is set to canceldownload and the list redrawn before
                                // the request is cancelled through FileServerManager. That status
                                // falls into the default-icon branch of getView.
                                attachShareEntity.setAnnexStatus(NWork.ANNEX_STATUS.canceldownload);
                                notifyDataSetChanged();
                                FileServerManager.cancelRequest(context);
                            }
                        }
                    });
                }else{
                    DialogManager.showDialog((Activity) context, annexName, new String[]{"下载", "取消"}, new DialogItemOnClicked() {
                        @Override
                        public void itemOnClicked(int i) {
                            if(i == 0){
                                // A blocking progress dialog titled "downloading" stays up until
                                // the response arrives or the name check fails. Touching outside
                                // it does not close it.
                                final ImageLoadingDialog dialog = new ImageLoadingDialog(context);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                dialog.setTitle("正在下载..");

                                // A name that contains the text "null" is refused: the status
                                // becomes fail, and the alert says the file has been deleted and
                                // cannot be downloaded.
                                if(annexName != null && !annexName.contains("null")){
                                    attachShareEntity.setAnnexStatus(NWork.ANNEX_STATUS.downloading);
                                    FileServerManager.downloadWorkFile(annexURL, annexName, Constant.File_Path, new XMPPAPIManager.ResponseListener() {
                                        @Override
                                        public void response(int resultCode, Object responseObject) {
                                            // resultCode 1 marks the annex downloaded and saves
                                            // that status for this user and post, so it survives a
                                            // reload. Code 0 marks it fail. Every response closes
                                            // the dialog and redraws the list.
                                            if(resultCode == 1){
                                                attachShareEntity.setAnnexStatus(NWork.ANNEX_STATUS.download);
                                                SharePersistence.updateOnlyShare(context, app.getUser_2().getUserid(), attachShareEntity.getId(), String.valueOf(NWork.ANNEX_STATUS.download));
                                            }else if(resultCode == 0){
                                                attachShareEntity.setAnnexStatus(NWork.ANNEX_STATUS.fail);
                                            }
                                            dialog.dismiss();
                                            notifyDataSetChanged();
                                        }
                                    });
                                }else{
                                    attachShareEntity.setAnnexStatus(NWork.ANNEX_STATUS.fail);
                                    AppMsgUtils.showAlert((Activity) context, "文件已被删除，无法下载");
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }

                break;
            }
        }
    }
    /**
     * Keeps one row's child views and the original attachment drawable, so a reused row skips the
     * findViewById calls.
     */
    static class ViewHolder{
        CircleImageView head_img;
        TextView name_text;
        TextView date_text;
        TextView content_text;
        MyGridView pictureGridView;
        ImageView audioImageView;
        ImageView videoImageView;
        RelativeLayout attachLayout;
        TextView attachNameText;
        TextView attachSizeText;
        ImageView downloadImageView;
        Drawable downloadDefaultDrawable;
        TextView replyCountTextView;
        TextView supportCountTextView;
        LinearLayout reply_layout;
        LinearLayout support_layout;
        LinearLayout share_layout;
        ImageView support_icon;
    }
}
