/*
 * Binds one section's address-book contacts to picker rows, each showing a name, an avatar and a
 * check mark. Both lists are held by reference, so the caller adds to or removes from selectData
 * and then notifies. Avatars load with the display options the caller passed in.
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
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Address-book contacts of one section to pick for a new group, with avatar. A contact in
 * selectData shows the green check, any other the white one.
 */
public class SelectUserContactAdapter extends BaseAdapter {

	private Context context;
	private List<Contacts_Teacher> contacts;
	private List<Contacts_Teacher> selectData;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SelectUserContactAdapter(Context context, List<Contacts_Teacher> listEntries, List<Contacts_Teacher> selectData,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.contacts = listEntries;
		this.selectData = selectData;
		this.imageLoader = imageLoader;
		this.options = options;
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
		ViewHoler holer;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.picker_contact_list_item, parent, false);
			holer = new ViewHoler();
			holer.headerImage = (ImageView) view.findViewById(R.id.headerImageview);
			holer.nameText = (TextView) view.findViewById(R.id.nameTextview);
			holer.check_tag = (ImageView) view.findViewById(R.id.checkStatus);
			view.setTag(holer);
		} else {
			holer = (ViewHoler) view.getTag();
		}
		Contacts_Teacher contacts_Teacher = contacts.get(position);
		holer.nameText.setText(contacts_Teacher.getName());
		// The contact id goes into the URL unchanged. No placeholder resource is set here, so
		// whatever the passed options configure is what shows while the avatar loads.
		imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, contacts_Teacher.getId()), holer.headerImage, options);
		// Made visible on every bind rather than relying on the layout's default state.
		holer.check_tag.setVisibility(View.VISIBLE);
		// contains uses Contacts_Teacher.equals; selected entries created elsewhere match only if
		// that class defines equality beyond identity.
		if (selectData.contains(contacts_Teacher)) {
			holer.check_tag.setImageResource(R.drawable.checkbox_status_green);
		} else {
			holer.check_tag.setImageResource(R.drawable.checkbox_status_white);
		}
		return view;
	}

	static class ViewHoler {
		ImageView headerImage;
		ImageView check_tag;
		TextView nameText;
	}
}
