/*
 * Lists notices with title, editor, publish date and the editor's avatar, reusing inflated rows
 * through a holder in the view tag. Unread notices (read status 0) use the dark title color on all
 * three texts, and every other status uses gray.
 */
package com.dalvedor.fspackage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.Notices;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoticeAdatper extends BaseAdapter {
	private List<Notices> objectLists;
	private Context context;
	private ImageLoader imageLoader ;
	public NoticeAdatper(Context cxt, List<Notices> lists, ImageLoader imageLoader) {
		this.context = cxt;
		this.objectLists = lists;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return objectLists.size();
	}

	@Override
	public Object getItem(int position) {
		return objectLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.notice_list_item, parent, false);
			holder = new ViewHolder();
			holder.avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
			holder.noticeTitle = (TextView) convertView.findViewById(R.id.noticeTitle);
			holder.editorText = (TextView) convertView.findViewById(R.id.noticeEditor);
			holder.pubDateText = (TextView) convertView.findViewById(R.id.noticePubDate);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notices notices = objectLists.get(position);
		// Colors are set in both branches because a recycled row may still carry the other state's
		// colors. The context must be an Activity for these casts.
		if(notices.getRead_status()==0){
			holder.noticeTitle.setTextColor(((Activity) context).getResources().getColor(R.color.dark_title_text_color));
			holder.pubDateText.setTextColor(((Activity) context).getResources().getColor(R.color.dark_title_text_color));
			holder.editorText.setTextColor(((Activity) context).getResources().getColor(R.color.dark_title_text_color));
		}else{
			holder.noticeTitle.setTextColor(((Activity) context).getResources().getColor(R.color.gray));
			holder.pubDateText.setTextColor(((Activity) context).getResources().getColor(R.color.gray));
			holder.editorText.setTextColor(((Activity) context).getResources().getColor(R.color.gray));
		}
		holder.noticeTitle.setText(notices.getNoticeTitle());
		// The raw publish date string is parsed by stringTimeToDayTimeval and then reformatted by
		// formatDate for display.
		holder.pubDateText.setText(DateUtils.formatDate(DateUtils.stringTimeToDayTimeval(notices.getPubDate())));
		holder.editorText.setText(notices.getEditor());
		// The avatar URL is built from the editor id, not the editor name, and is requested on
		// every bind so a recycled row loads the right image.
		imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, notices.getEditorid()), holder.avatarImageView);
		return convertView;
	}

	/**
	 * Caches one row's view lookups; it is stored in the row's tag when the row is first inflated.
	 */
	static class ViewHolder {
		CircleImageView avatarImageView;
		TextView noticeTitle;
		TextView editorText;
		TextView pubDateText;
	}
}
