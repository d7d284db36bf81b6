/*
 * Displays a work item's replies, one row per parent reply, with name, time, content, avatar and
 * the parent's child replies inflated as extra views in parentLayout. With no replies it reports
 * one row holding a placeholder layout, and getItem returns the string "Empty" for that row. Reply
 * buttons pass the parent position and either a child index or -1 to the hosting activity's
 * OnReplyParent. Rows are inflated fresh on each getView call, which keeps child views appended by
 * addView from piling up across redraws.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NWorkDetalisActivity;
import com.dalvedor.fspackage.activity.WorkDetailsActivity;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.WorkReply;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Parent replies with their child replies nested beneath. The context must be an
 * NWorkDetalisActivity or a WorkDetailsActivity, whose OnReplyParent both reply buttons call.
 */
public class WorkReplyAdapter extends BaseAdapter {
	private Context context;
	private List<WorkReply> replies;
	private ImageLoader imageLoader;
	
	/**
	 * Click target for one child reply's button, carrying the parent row position and the child's
	 * index in that parent's getChildReplies() list.
	 */
	public class ChildReplyImp implements View.OnClickListener{
		private int posion;//当前父列表位置
		private int child;//当前子列表位置
		/**
		 * 
		 * @param posion 当前父列表位置
		 * @param child  当前子列表位置
		 */
		public ChildReplyImp(int posion,int child){
			this.posion=posion;
			this.child=child;
		}
		@Override
		public void onClick(View v) {
			// WorkDetailsActivity is tried first; any other context is cast to
			// NWorkDetalisActivity and throws ClassCastException if it is neither.
			if (context instanceof WorkDetailsActivity) {
				((WorkDetailsActivity) context).OnReplyParent(posion, child);
				return;
			}
			NWorkDetalisActivity activity=(NWorkDetalisActivity)context;
			activity.OnReplyParent(posion, child);
		}
		
	}
	
	public WorkReplyAdapter(Context context, List<WorkReply> replies,ImageLoader imageLoader) {
		this.context = context;
		this.replies = replies;
		this.imageLoader=imageLoader;
		
	}

	@Override
	public int getCount() {

		// Reports one row even when the list is empty, so the placeholder gets drawn.
		return replies.size() == 0 ? 1 : replies.size();
	}

	@Override
	public Object getItem(int location) {

		return replies.size() == 0 ? "Empty" : replies.get(location);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (replies.size() == 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.empty_listivew_item, parent, false);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.work_reply_list_item, parent, false);
			ViewHoler holer = new ViewHoler();
			holer.parentLayout = (LinearLayout) convertView
					.findViewById(R.id.parentLayout);
			holer.reply_name = (TextView) convertView
					.findViewById(R.id.reply_name);
			holer.reply_content = (TextView) convertView
					.findViewById(R.id.reply_content);
			holer.reply_time = (TextView) convertView
					.findViewById(R.id.reply_time);
			holer.reply_bto = (ImageButton) convertView
					.findViewById(R.id.reply_bto);
			holer.head_img=(CircleImageView) convertView.findViewById(R.id.head_img);//头像
			convertView.setTag(holer);
			WorkReply workReply = replies.get(position);
			holer.reply_name.setText(workReply.getPname());//名字
			holer.reply_time.setText(workReply.getDate());//时间
			holer.reply_content.setText(workReply.getContent());//内容
			if (workReply.getChildReplies().size() > 0) {// 有子回复信息
				List<WorkReply> childList = workReply.getChildReplies();
				for (int i = 0; i < childList.size(); i++) {
					WorkReply reply_child = childList.get(i);
					View inflate = LayoutInflater.from(context).inflate(
							R.layout.work_reply_child_layout, parent, false);
					TextView child_name = (TextView) inflate
							.findViewById(R.id.reply_name);
					TextView child_time = (TextView) inflate
							.findViewById(R.id.reply_time);
					TextView child_content = (TextView) inflate
							.findViewById(R.id.reply_content);
					ImageButton child_bto = (ImageButton) inflate
							.findViewById(R.id.reply_bto);
					child_name.setText(reply_child.getPname());
					child_time.setText(reply_child.getDate());
					// The child text reads "@" + gname + ":" + content, and the span runs from 0
					// to gname length + 1, exclusive, so it colours the at sign and the name but
					// not the colon. For gname "abc" and content "ok" the text is "@abc:ok" and
					// indices 0 to 3 turn cyan.
					child_content.setText("@"+reply_child.getGname()+":"+reply_child.getContent());
					SpannableStringBuilder builder = new SpannableStringBuilder(
							child_content.getText().toString());
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
							context.getResources().getColor(
									R.color.cyan_text_color));
					builder.setSpan(foregroundColorSpan, 0, reply_child.getGname().length()+1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					child_content.setText(builder);
					// Passes i, this child's index, so the activity can tell which child is being
					// answered.
					child_bto.setOnClickListener(new ChildReplyImp(position,i));//child回复
					holer.parentLayout.addView(inflate);
				}
			}
			// -1 marks a reply to the parent itself rather than to one of its children; the final
			// position is captured by this listener.
			holer.reply_bto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (context instanceof WorkDetailsActivity) {
						((WorkDetailsActivity) context).OnReplyParent(position, -1);
						return;
					}
					NWorkDetalisActivity activity=(NWorkDetalisActivity)context;
					activity.OnReplyParent(position, -1);
				}
			});
			// The avatar loads asynchronously through the image loader from a URL that
			// ImageUrlUtils builds from the parent reply's pid.
			imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, workReply.getPid()),holer.head_img);//显示头像
		}
		return convertView;
	}

	static class ViewHoler {
		LinearLayout parentLayout;
		TextView reply_name;
		TextView reply_time;
		TextView reply_content;
		ImageButton reply_bto;//父列表回复
		CircleImageView head_img;//回复头像
	}
}
