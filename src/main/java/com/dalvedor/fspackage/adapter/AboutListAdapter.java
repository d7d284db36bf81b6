/*
 * Fills a fixed three-row list, choosing each row's content by its position rather than from a
 * data set. Row 0 shows the app version name with a "v" prefix, row 1 shows only a title and the
 * tag image, and row 2 shows a title with a phone string read from resources. Inflated rows are
 * reused through a holder kept in the view tag.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.VersionUtils;

public class AboutListAdapter extends BaseAdapter{
	
	private Context context;
	
	
	public AboutListAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// The row count is fixed at 3; any other position would match no branch in getView and
		// keep whatever a recycled view last showed.
		return 3;
	}

	@Override
	public Object getItem(int location) {
		// There are no item objects, so callers can tell rows apart only by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if(convertView == null){
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.about_list_item, parent,false);
			holer.title_text = (TextView)convertView.findViewById(R.id.title_text);
			holer.content_text=(TextView)convertView.findViewById(R.id.content_text);
			holer.img_tag=(ImageView)convertView.findViewById(R.id.img_tag);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler)convertView.getTag();
		}
		// Each branch sets the visibility of both img_tag and content_text, because a recycled
		// view may come from any other row; position 1 uses INVISIBLE, so the empty content area
		// still takes up space.
		if(position==0){
			holer.img_tag.setVisibility(View.GONE);
			holer.content_text.setVisibility(View.VISIBLE);
			holer.title_text.setText("当前版本：");
			holer.content_text.setText("v"+VersionUtils.getVersionName(context));
		}else if(position==1){
			holer.img_tag.setVisibility(View.VISIBLE);
			holer.content_text.setVisibility(View.INVISIBLE);
			holer.title_text.setText("欢迎页");
		}
		else if(position==2){
			holer.img_tag.setVisibility(View.VISIBLE);
			holer.content_text.setVisibility(View.VISIBLE);
			holer.title_text.setText("客服电话");
			holer.content_text.setText(context.getString(R.string.company_phone));
		}
		
		
		return convertView;
	}
	
	static class ViewHoler{
		TextView title_text,content_text;
		ImageView img_tag;
	}
}
