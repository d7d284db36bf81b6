/*
 * Feeds a teacher contact picker and marks each row with one of three check images. Ids in
 * oldSelectId get the gray mark, entries in selectData the green one, and all others the white
 * one. The caller owns both lists and the adapter reads them on each bind, so refreshing the
 * adapter after changing them updates the marks.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Contacts_Teacher;

import java.util.List;

/**
 * 功能：填充老师的adapter
 */
public class ContinueSelectUserContactAdapter extends BaseAdapter {

	private Context context;
	private List<Contacts_Teacher> contacts;
	/**
	 * Current choices, held by reference and matched with contains, so Contacts_Teacher equality
	 * decides whether a row counts as chosen.
	 */
	private List<Contacts_Teacher> selectData;

	private List<String> oldSelectId;// 旧的被选中的id

	public List<Contacts_Teacher> getListfriend() {
		return contacts;
	}

	public void setListfriend(List<Contacts_Teacher> listfriend) {
		// Replaces the list without notifying; updateListView does the same and also redraws.
		this.contacts = listfriend;
	}

	public ContinueSelectUserContactAdapter(Context context, List<Contacts_Teacher> listEntries, List<Contacts_Teacher> selectData, List<String> oldSelectId) {
		this.context = context;
		this.contacts = listEntries;
		this.selectData = selectData;
		this.oldSelectId = oldSelectId;
	}

	public void updateListView(List<Contacts_Teacher> listfriend) {
		this.contacts = listfriend;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int i) {
		return contacts.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Every call inflates a new row and builds a new holder.
		view = LayoutInflater.from(context).inflate(R.layout.picker_contact_list_item, parent, false);
		ViewHoler holer = new ViewHoler();
		holer.teacherHeaderImage = (ImageView) view.findViewById(R.id.headerImageview);
		holer.nameText = (TextView) view.findViewById(R.id.nameTextview);
		holer.check_tag = (ImageView) view.findViewById(R.id.checkStatus);
		view.setTag(holer);
		Contacts_Teacher contacts_Teacher = contacts.get(position);
		holer.nameText.setText(contacts_Teacher.getName());
		// Order matters: an id already in oldSelectId shows gray even when the entry is also in
		// selectData.
		if(oldSelectId.contains(contacts_Teacher.getId())){
			holer.check_tag.setVisibility(View.VISIBLE);
			holer.check_tag.setImageResource(R.drawable.checkbox_status_gray);
		}else if (selectData.contains(contacts_Teacher)) {	//checkbox显示
			holer.check_tag.setVisibility(View.VISIBLE);
			holer.check_tag.setImageResource(R.drawable.checkbox_status_green);
		} else {
			// Every branch makes the mark visible, so only the image differs between the three
			// states.
			holer.check_tag.setVisibility(View.VISIBLE);
			holer.check_tag.setImageResource(R.drawable.checkbox_status_white);
		}
		return view;
	}

	static class ViewHoler {
		ImageView teacherHeaderImage;
		ImageView check_tag;
		TextView nameText;
	}
}
