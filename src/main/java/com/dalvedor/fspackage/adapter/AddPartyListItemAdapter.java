package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Party;

import java.util.List;

/**
 * Rows of the party picker: the party's name and a mark that shows whether it is picked. The
 * screen flips the mark of a tapped row itself, with the same two images used here.
 */
public class AddPartyListItemAdapter extends BaseAdapter {
	private Context context;
	private List<Party> list;

	public AddPartyListItemAdapter(Context context, List<Party> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.add_party_list_item, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.partyNameText);
			holder.ischeck = (ImageView) convertView.findViewById(R.id.ischeck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Party party = list.get(position);
		holder.nameText.setText(party.getName());
		// Set on every bind, because a recycled row may still show another party's mark.
		if (party.isIscheck()) {
			holder.ischeck.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		} else {
			holder.ischeck.setImageResource(R.drawable.arrow);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView nameText;
		ImageView ischeck;
	}
}
