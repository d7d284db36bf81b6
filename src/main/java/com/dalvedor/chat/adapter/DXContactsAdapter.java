/*
 * Builds the contacts list by placing three fixed rows ahead of a friend list that is held by
 * reference. A position maps to a friend by subtracting FIXED_ROWS, and getItem returns null for
 * the fixed rows. Two view types keep the header layout from being recycled into item rows. Friend
 * rows load avatars through the shared ImageLoader, while the entry rows and the service account
 * use fixed icons.
 */
package com.dalvedor.chat.adapter;

import com.dalvedor.fspackage.app.Constant;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.chat.entity.Friends;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The contacts page: row 0 群组, row 1 通讯录, row 2 the 我的好友 section title, then one row per
 * friend. The first friend is the service account. GroupsFragment maps list positions to these
 * rows (its search header comes first), so the order must not change.
 */
public class DXContactsAdapter extends BaseAdapter {

	/**
	 * Rows before the first friend.
	 */
	private static final int FIXED_ROWS = 3;
	/**
	 * The only disabled row and the only row of TYPE_SECTION.
	 */
	private static final int ROW_SECTION = 2;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;

	private Context context;
	private List<Friends> listfriend;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public DXContactsAdapter(Context context, List<Friends> listfriend) {
		this.context = context;
		this.listfriend = listfriend;
	}

	public List<Friends> getListfriend() {
		return listfriend;
	}

	@Override
	public int getCount() {
		// An empty friend list still gives three rows.
		return FIXED_ROWS + listfriend.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < FIXED_ROWS) {
			// Fixed rows have no data object, so callers must check the position before casting
			// the result.
			return null;
		}
		// Example: position 5 is listfriend index 2.
		return listfriend.get(position - FIXED_ROWS);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1); otherwise
		// recycling could hand a section view to an item row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == ROW_SECTION ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// The section header ignores clicks; every other row, including the two entry rows, is
		// clickable.
		return position != ROW_SECTION;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (position == ROW_SECTION) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.create_group_section_header, parent, false);
			}
			TextView headText = (TextView) view.findViewById(R.id.headtext);
			headText.setText("我的好友");
			return view;
		}

		ViewHoler holer;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.contacts_child_list_item, parent, false);
			holer = new ViewHoler();
			holer.headImg = (ImageView) view.findViewById(R.id.headImageView);
			holer.nameText = (TextView) view.findViewById(R.id.childName);
			holer.statuText = (TextView) view.findViewById(R.id.statusText);
			view.setTag(holer);
		} else {
			holer = (ViewHoler) view.getTag();
		}
		// Cleared first because a recycled item view may still show (等待验证) from another friend.
		holer.statuText.setText("");
		if (position == 0) {
			// Cancels any avatar load still bound to this recycled ImageView, so a download that
			// finishes late cannot overwrite the fixed icon.
			imageLoader.cancelDisplayTask(holer.headImg);
			holer.headImg.setImageResource(R.drawable.group_default);
			holer.nameText.setText("群组");
		} else if (position == 1) {
			imageLoader.cancelDisplayTask(holer.headImg);
			holer.headImg.setImageResource(R.drawable.contact_selector);
			holer.nameText.setText("通讯录");
		} else {
			Friends friend = listfriend.get(position - FIXED_ROWS);
			holer.nameText.setText(friend.getName());
			// Compares the full user value, not the id produced by getUserIdForUser.
			if (Constant.PushId.XIAODOU_TEAM.equals(friend.getUser())) {
				imageLoader.cancelDisplayTask(holer.headImg);
				holer.headImg.setImageResource(R.drawable.chat_type_feedback);
			} else {
				// The placeholder is set before the async load so a recycled row does not show the
				// previous friend's avatar while the new one loads.
				holer.headImg.setImageResource(R.drawable.user_default);
				imageLoader.displayImage(ImageUrlUtils.getNewUrl(context,
						JudgeConstancUtils.getUserIdForUser(friend.getUser())), holer.headImg);
				// 等待对方验证的好友
				if (friend.getContact() == 0) {
					// Only a contact value of 0 shows this text; any other value leaves it blank.
					holer.statuText.setText("(等待验证)");
				}
			}
		}
		return view;
	}

	static class ViewHoler {
		ImageView headImg;
		TextView nameText;
		TextView statuText;
	}
}
