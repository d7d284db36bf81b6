/*
 * Fills a list with one row per bound account, showing its avatar, name, unread-count badge and a
 * button that asks the listener to switch to that account. Rows are reused through a view holder,
 * so the badge state and click handler are set again on every bind to match the current entity.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.BadgeView;
import com.dalvedor.fspackage.entity.BindingUserMessageEntity;
import com.dalvedor.fspackage.listener.SwitchAccountListener;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BindingAccountMessageAdapter extends BaseAdapter {

	private Context context;
	private SwitchAccountListener switchListener;
	private ArrayList<BindingUserMessageEntity> listMessages;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * All collaborators come from the caller. The adapter keeps the given list reference, so
	 * changes to that list appear once the caller refreshes the adapter.
	 */
	public BindingAccountMessageAdapter(Context context, SwitchAccountListener listener, ArrayList<BindingUserMessageEntity> listMessages
			,ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.listMessages = listMessages;
		this.imageLoader = imageLoader;
		this.options = options;
		this.switchListener = listener;
	}
	
	@Override
	public int getCount() {
		return listMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return listMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHoler holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.binding_account_message_list_item, parent, false);
			holder = new ViewHoler();
			holder.headImg = (ImageView) view.findViewById(R.id.msgHeaderImage);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.switchBtn = (Button) view.findViewById(R.id.agreeBto);
			// The badge is attached to the avatar once, when the row is first inflated, and
			// travels with the holder after that.
			holder.badgeView = new BadgeView(context, holder.headImg);
			holder.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			holder.badgeView.setBadgeMargin(10);
			view.setTag(holder);
		} else {
			holder = (ViewHoler) view.getTag();
		}
		final BindingUserMessageEntity entity = listMessages.get(pos);
		String user = entity.getBindingUserid();
		String username = entity.getBindingUserName();
		// The avatar URL is derived from the bound user id; the loader and display options are the
		// ones the caller supplied.
		imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, user), holder.headImg, options);
		holder.name.setText(username);
		// The count is compared as text: exactly "0" hides the badge, and any other string, such
		// as "12", is shown as the badge text.
		if(entity.getMessageCount().equals("0")){
			holder.badgeView.hide();
		}else{
			holder.badgeView.setText(entity.getMessageCount());
			holder.badgeView.show();
		}
		
		// Replaced on every bind so a recycled row's button targets the entity at the current
		// position, captured as final.
		holder.switchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switchListener.switchToAccount(entity);
				
			}
		});
		return view;
	}

	static class ViewHoler {
		ImageView headImg;
		TextView name;
		Button switchBtn;
		BadgeView badgeView;
	}
}
