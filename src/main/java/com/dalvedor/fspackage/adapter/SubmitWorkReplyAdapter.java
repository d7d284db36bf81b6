/*
 * Fills a list with work replies: each row shows a top-level reply's author, time, content and
 * avatar, followed by one nested view for each child reply. When the list is empty, a single
 * placeholder row is shown instead. Reply buttons call back into the hosting
 * SubmitWorkDetailsActivity with the row position and a child index, where -1 means the top-level
 * reply, so the context passed to the constructor must be that activity.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.SubmitWorkDetailsActivity;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.WorkReply;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubmitWorkReplyAdapter extends BaseAdapter {

	private List<WorkReply> replies;
	
	private Context context;
	
	
	private ImageLoader imageLoader;
	
	public SubmitWorkReplyAdapter(Context context,List<WorkReply> replies,ImageLoader imageLoader){
		this.context = context;
		this.replies = replies;
		this.imageLoader=imageLoader;
	}
	
	@Override
	public int getCount() {
        // A count of 1 on an empty list leaves room for the placeholder row that getView returns
        // in that case.
        return replies.size()==0?1:replies.size();
	}

	@Override
	public Object getItem(int location) {
        // On an empty list the single row's item is the string "Empty", not a WorkReply, so
        // callers that cast items must check the list first.
        return replies.size()==0?"Empty":replies.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if(replies.size() ==0){
		View emptyView =LayoutInflater.from(context).inflate(R.layout.empty_listivew_item, parent, false);
			return emptyView;
		}
		 // Each call inflates a new row and ignores convertView; child views are appended to
		 // parentLayout below, so a reused row would still hold the previous reply's children.
		 convertView = LayoutInflater.from(context).inflate(R.layout.work_reply_list_item, parent, false);
		 ViewHoler holder = new ViewHoler();
		 holder.parentLayout =(LinearLayout) convertView.findViewById(R.id.parentLayout);
		 holder.reply_name = (TextView) convertView.findViewById(R.id.reply_name);
		 holder.reply_content = (TextView) convertView.findViewById(R.id.reply_content);
		 holder.reply_time = (TextView) convertView.findViewById(R.id.reply_time);
		 holder.reply_bto = (ImageButton) convertView.findViewById(R.id.reply_bto);
		 holder.head_img = (CircleImageView) convertView.findViewById(R.id.head_img);
		 convertView.setTag(holder);
		 
		 WorkReply reply = replies.get(position);
		 holder.reply_name.setText(reply.getPname());
		 holder.reply_time.setText(reply.getDate());
		 holder.reply_content.setText(reply.getContent());
		 // Children are added in list order, and each child button's listener captures that
		 // child's index i.
		 if(reply.getChildReplies().size()>0){
		 List<WorkReply> childReplies = reply.getChildReplies();
		 for (int i=0; i<childReplies.size(); i++) {
			WorkReply cReply = childReplies.get(i);
			
			View childView = LayoutInflater.from(context).inflate(R.layout.work_reply_child_layout, parent, false);
			TextView replyName = (TextView) childView.findViewById(R.id.reply_name);
			TextView replyTime = (TextView) childView.findViewById(R.id.reply_time);
			TextView replyContent = (TextView) childView.findViewById(R.id.reply_content);
			ImageButton replyBto = (ImageButton) childView.findViewById(R.id.reply_bto);
			replyName.setText(cReply.getPname());
			replyTime.setText(cReply.getDate());
			// The text is the "@" sign, the name of the one being replied to, a colon, then the
			// content.
			replyContent.setText("@"+cReply.getGname()+":"+cReply.getContent());
			
			SpannableStringBuilder word=new SpannableStringBuilder(replyContent.getText().toString());
			ForegroundColorSpan color =new ForegroundColorSpan(context.getResources().getColor(R.color.cyan_text_color));
			
			// The colored range stops before the colon: with name "Li" the text "@Li:ok" colors
			// indexes 0 up to 3, which is "@Li".
			word.setSpan(color, 0, cReply.getGname().length()+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyContent.setText(word);
			replyBto.setOnClickListener(new ChildReplyImp(position,i));
			holder.parentLayout.addView(childView);
		}
		 }
		 holder.reply_bto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SubmitWorkDetailsActivity activity  =(SubmitWorkDetailsActivity) context;
				// A child index of -1 marks a reply to the top-level reply rather than to one of
				// its children.
				activity.OnReplyParent(position,-1);
				
			}
		});
		 imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, reply.getPid()), holder.head_img);
		return convertView;
	}

	static class ViewHoler{
		CircleImageView head_img;
		LinearLayout parentLayout;
		TextView reply_name;
		TextView reply_content;
		TextView reply_time;
		ImageButton reply_bto;
		
	}
	
	
	/**
	 * Listener for a child reply's button; it keeps the parent row position and the child's index
	 * and passes both to OnReplyParent.
	 */
	public class ChildReplyImp implements View.OnClickListener{
		private int posion;
		private int child;
		public ChildReplyImp(int posion,int child){
			this.posion=posion;
			this.child =child;
		}
		@Override
		public void onClick(View v) {
			SubmitWorkDetailsActivity activity  =(SubmitWorkDetailsActivity) context;
			activity.OnReplyParent(posion, child);
			
		}

		
	}
	
}
