/*
 * Lists purchasable items as rows with introduction text, a price followed by a currency mark, and
 * an icon, and draws the last list entry as a footer row without a price. The type passed in only
 * decides whether the icon is removed from the layout altogether (type 2) or kept.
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
import com.dalvedor.fspackage.entity.DouBi;

import java.util.List;

public class DouBiListAdapter extends BaseAdapter {
	private Context context;
	private List<DouBi> douBis;
	private int type;

	public DouBiListAdapter(Context context, List<DouBi> douBis,int type) {
		this.context = context;
		this.douBis = douBis;
		this.type = type;
	}

	@Override
	public int getCount() {
		return douBis.size();
	}

	@Override
	public Object getItem(int location) {
		return douBis.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHoler {
		TextView introduce;
		TextView price;
		ImageView doubi_icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.doubi_list_item, parent, false);
			holer = new ViewHoler();
			holer.price = (TextView) convertView.findViewById(R.id.price);
			holer.doubi_icon = (ImageView) convertView
					.findViewById(R.id.doubi_icon);
			holer.introduce = (TextView) convertView
					.findViewById(R.id.introduce);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		DouBi douBi = douBis.get(position);
		// The final entry, for example position 3 in a list of four, hides its price and icon.
		// GONE for type 2 frees the icon's space, while INVISIBLE keeps the space so the text
		// lines up with the other rows.
		if (position == douBis.size() - 1) {
			if(type == 2){
				holer.doubi_icon.setVisibility(View.GONE);
			}else{
				holer.doubi_icon.setVisibility(View.INVISIBLE);
			}
			holer.price.setVisibility(View.INVISIBLE);
			holer.introduce.setText(douBi.getIntroduce());

		} else {
			// Visibility is set explicitly in both branches because a recycled row may come from
			// the footer position with its price and icon still hidden.
			holer.introduce.setText(douBi.getIntroduce());
			holer.price.setText(douBi.getPrice() + "￥");
			holer.price.setVisibility(View.VISIBLE);
			if(type == 2){
				holer.doubi_icon.setVisibility(View.GONE);
			}else{
				holer.doubi_icon.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

}
