/*
 * Lists BindUser entries with a circular avatar, which the supplied ImageLoader loads from a URL
 * that ImageUrlUtils builds from the bind id. Every entry except the last shows
 * "username(loginName)" and its avatar, plus a warning image when its bind status is 0. The last
 * entry shows only its username, with the avatar hidden and no warning. Rows use top, middle and
 * bottom backgrounds and are recycled through a holder in the tag.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BindUserListAdapter extends BaseAdapter {

	private Context context;
    private List<BindUser> bindUsers;
    private ImageLoader imageLoader;

	public BindUserListAdapter(Context context, List<BindUser> bindUsers, ImageLoader imageLoader) {
		this.context = context;
		this.bindUsers=bindUsers;
        this.imageLoader=imageLoader;
	}

	@Override
	public int getCount() {
		return bindUsers.size();
	}

	@Override
	public Object getItem(int i) {
		return bindUsers.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder=null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.bind_user_list_item, viewGroup, false);
            viewHolder.name_text = (TextView) view
					.findViewById(R.id.name_text);
            viewHolder.head_img=(CircleImageView)view.findViewById(R.id.head_img);
            viewHolder.warn_img=(ImageView)view.findViewById(R.id.warn_img);
			viewHolder.bgLayout = (RelativeLayout) view
					.findViewById(R.id.bgLayout);
            view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

        BindUser tempUser=bindUsers.get(i);
        // With a single entry, index 0 is also the last, so it takes the else branch here but
        // still gets the top background below.
        if(i!= bindUsers.size()-1){
            viewHolder.head_img.setVisibility(View.VISIBLE);
            viewHolder.name_text.setText(tempUser.getUsername()+"("+tempUser.getLoginName()+")");
            // The image is requested on each bind, so a recycled row is pointed at the current
            // entry's URL.
            imageLoader.displayImage(ImageUrlUtils.getNewUrl(context,tempUser.getBindId()), viewHolder.head_img);
            if(tempUser.getBindStatus()==0){
                viewHolder.warn_img.setVisibility(View.VISIBLE);
            }else{
                viewHolder.warn_img.setVisibility(View.GONE);
            }
        }else{
            viewHolder.warn_img.setVisibility(View.GONE);
            viewHolder.name_text.setText(tempUser.getUsername());
            // INVISIBLE keeps the avatar's space, so the last name lines up with the names above
            // it.
            viewHolder.head_img.setVisibility(View.INVISIBLE);
        }

		// Index 0 is checked first, so a one-item list gets the top selector, not the bottom one.
		if(i==0){
			viewHolder.bgLayout
			.setBackgroundResource(R.drawable.list_item_top_selector);
		}else if(i==bindUsers.size()-1){
			viewHolder.bgLayout
			.setBackgroundResource(R.drawable.list_item_bottom_selector);
		}else{
			viewHolder.bgLayout
			.setBackgroundResource(R.drawable.list_item_middle_selector);
		}
		
		return view;
	}


	static class ViewHolder {
        TextView name_text;
        CircleImageView head_img;
		RelativeLayout bgLayout;
        ImageView warn_img;
	}
}
