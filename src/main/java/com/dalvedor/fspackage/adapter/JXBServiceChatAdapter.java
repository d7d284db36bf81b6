/*
 * Builds chat list rows from a shared list of ChatEntity messages, choosing an incoming or an
 * outgoing bubble layout for each message by its type string. Each getView call inflates a new
 * row, fills a ViewHoler with its child views, and then sets the time, text body and avatar from
 * the entity. Only content type 0 gets its body filled: the text comes from a JSON "content"
 * field, or from the raw message when parsing fails. Outgoing rows load the local user's avatar
 * through the supplied ImageLoader, while incoming rows keep a default icon.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JXBServiceChatAdapter extends BaseAdapter {
    private Context context;
    private PopupWindow pop;
    /**
     * Held by reference, not copied; count and rows are read from it on every call, so the
     * caller's changes show on the next redraw.
     */
    private List<ChatEntity> listMessages;
    /**
     * Used only to build the avatar URL for outgoing rows.
     */
    private String userid;
    /**
     * Supplied by the caller and used only to show outgoing avatars; this adapter does not
     * initialise it.
     */
    private ImageLoader imageLoader;

    public JXBServiceChatAdapter(Context context, String userid,
                                 List<ChatEntity> listMessages, ImageLoader imageLoader) {
        this.context = context;
        this.userid = userid;
        this.listMessages = listMessages;
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return listMessages.size();
    }

    public Object getItem(int position) {
        return listMessages.get(position);
    }

    /**
     * The position doubles as the ID, so IDs shift when messages are inserted above a row.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ChatEntity entity = listMessages.get(position);
        ViewHoler holer;

        // The check ignores case, so "in" also picks the incoming layout; every other value falls
        // to the outgoing layout, and a null type throws NullPointerException.
        if (entity.getType().equalsIgnoreCase("IN")) {
            holer = new ViewHoler();
            // convertView is replaced on every call, so a recycled row inflated for the other
            // direction is never handed back with the wrong layout.
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.chat_incoming_item, parent, false);
            holer.headerImageView = (CircleImageView) convertView.findViewById(R.id.chatHeadImage);
            holer.textView = (TextView) convertView.findViewById(R.id.msgText);
            holer.msgTimeText = (TextView) convertView.findViewById(R.id.msgTime);
            holer.fileLayout = (RelativeLayout) convertView.findViewById(R.id.fileLayout);
            holer.fileAttLayout = (LinearLayout) convertView.findViewById(R.id.fileAtt);
            holer.previewImageView = (ImageView) convertView.findViewById(R.id.fileRreview);
            holer.memberNameText = (TextView) convertView.findViewById(R.id.memberName);
            holer.fileNameText = (TextView) convertView.findViewById(R.id.filenameText);
            holer.bubbleLayout = (FrameLayout) convertView.findViewById(R.id.bubbleLayout);
            holer.msgLayout = (FrameLayout) convertView.findViewById(R.id.msgLayout);
            holer.preLayout = (RelativeLayout) convertView.findViewById(R.id.preLayout);
            holer.attTextView = (TextView) convertView.findViewById(R.id.attText);
            holer.msgImageView = (ImageView) convertView.findViewById(R.id.msgImageview);
            holer.filesizeText = (TextView) convertView.findViewById(R.id.filesizeText);
            holer.filestatusText = (TextView) convertView.findViewById(R.id.fileStatusText);
            holer.progressBar = (ProgressBar) convertView.findViewById(R.id.loadprogress);
            // The incoming layout has no send progress bar; the null here is what the later check
            // on sendStatusView tests for.
            holer.sendStatusView = null;
            convertView.setTag(holer);

            // Only incoming rows show the sender's nickname.
            holer.memberNameText.setText(entity.getNickname());
        } else {
            holer = new ViewHoler();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.chat_outgoing_item, parent, false);
            holer.headerImageView = (CircleImageView) convertView.findViewById(R.id.chatHeadImage);
            holer.textView = (TextView) convertView.findViewById(R.id.msgText);
            holer.msgTimeText = (TextView) convertView.findViewById(R.id.msgTime);
            holer.fileLayout = (RelativeLayout) convertView.findViewById(R.id.fileLayout);
            holer.fileAttLayout = (LinearLayout) convertView.findViewById(R.id.fileAtt);
            holer.previewImageView = (ImageView) convertView.findViewById(R.id.fileRreview);
            holer.fileNameText = (TextView) convertView.findViewById(R.id.filenameText);
            holer.bubbleLayout = (FrameLayout) convertView.findViewById(R.id.bubbleLayout);
            holer.msgLayout = (FrameLayout) convertView.findViewById(R.id.msgLayout);
            holer.preLayout = (RelativeLayout) convertView.findViewById(R.id.preLayout);
            holer.attTextView = (TextView) convertView.findViewById(R.id.attText);
            holer.msgImageView = (ImageView) convertView.findViewById(R.id.msgImageview);
            holer.filesizeText = (TextView) convertView.findViewById(R.id.filesizeText);
            holer.filestatusText = (TextView) convertView.findViewById(R.id.fileStatusText);
            holer.progressBar = (ProgressBar) convertView.findViewById(R.id.loadprogress);
            holer.sendStatusView = (ProgressBar) convertView.findViewById(R.id.sendProgressBar);
            // Outgoing rows have no member name, so the name-hiding step at the end is skipped for
            // them.
            holer.memberNameText = null;
            convertView.setTag(holer);
        }
        // Stores the entity and its position on the bubble, so code that holds only the bubble
        // view can get back to its message; the position is kept as a string, for example 3
        // becomes "3".
        holer.bubbleLayout.setTag(R.string.first_params, entity);
        holer.bubbleLayout.setTag(R.string.second_params, position + "");

        // The entity's long timestamp is turned into a string first and then reformatted for
        // display.
        holer.msgTimeText.setText(DateUtils.formatDate(DateUtils.longTimeToString(entity.getDate())));

        // Both progress bars start hidden; later steps only hide them again.
        holer.progressBar.setVisibility(View.GONE);

        if (holer.sendStatusView != null) {
            holer.sendStatusView.setVisibility(View.GONE);
        }

        // Only content type 0 fills the text; for other types the row's views keep the visibility
        // they were inflated with.
        if (entity.getContentType() == 0) {
            holer.msgLayout.setVisibility(View.VISIBLE);
            holer.preLayout.setVisibility(View.GONE);
            holer.textView.setVisibility(View.VISIBLE);
            holer.fileLayout.setVisibility(View.GONE);
            try {
                // A body of {"content":"hi"} shows "hi"; plain text, or JSON without a "content"
                // key, throws JSONException and the raw message is shown instead.
                JSONObject jsonObject = new JSONObject(entity.getMessage());
                if (jsonObject == null) {
                    holer.textView.setText(entity.getMessage());
                } else {
                    holer.textView.setText(jsonObject.getString("content"));
                }
            } catch (JSONException exception) {
                holer.textView.setText(entity.getMessage());
                exception.printStackTrace();
            }
        }

        // The default icon is set first and is replaced only for outgoing rows below.
        holer.headerImageView.setImageResource(R.drawable.chat_type_feedback);
        // This comparison is case-sensitive; any type equal to "OUT" took the outgoing branch, so
        // sendStatusView is not null here.
        if (entity.getType().equals("OUT")) {
            imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, userid), holer.headerImageView);
            // For content type 4 the send bar is switched to determinate mode and kept hidden.
            if (entity.getContentType() == 4) {
                holer.sendStatusView.setIndeterminate(false);
                holer.sendStatusView.setVisibility(View.GONE);
            }
        }

        // On incoming rows the name is hidden for plain chat messages and stays visible for other
        // message types.
        if (holer.memberNameText != null && entity.getMsgType() == MsgEntity.MsgType.chat) {
            holer.memberNameText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Caches the child views of one row; a view the layout lacks stays null (sendStatusView on
     * incoming rows, memberNameText on outgoing rows).
     */
    class ViewHoler {
        CircleImageView headerImageView;
        FrameLayout bubbleLayout;
        TextView textView;
        TextView msgTimeText;
        RelativeLayout fileLayout;
        LinearLayout fileAttLayout;
        TextView fileNameText;
        RelativeLayout preLayout;
        ImageView msgImageView;
        TextView filesizeText;
        TextView filestatusText;
        ImageView previewImageView;
        TextView attTextView;
        TextView memberNameText;
        FrameLayout msgLayout;
        ProgressBar progressBar;
        ProgressBar sendStatusView;
    }
}
