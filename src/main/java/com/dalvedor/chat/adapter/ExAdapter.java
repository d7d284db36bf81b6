/*
 * Feeds an expandable list with departments as groups and their contacts as children, taken from
 * two parallel lists that must be the same length and order. Group rows show the name, the child
 * count and an arrow that reflects the expanded state. Child rows show name, phone and an avatar
 * loaded by contact id. updateListView swaps both lists together before redrawing.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Address-book contacts grouped by department: a group row with the department and its number of
 * contacts, and a child row per contact with avatar, name and phone. groupData.get(i) names the
 * group whose contacts are childData.get(i).
 */
public class ExAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ZBApplication app;
	private List<String> groupData;
	/**
	 * Parallel to groupData: childData.get(i) must exist for every group index i, or
	 * getChildrenCount and getGroupView throw.
	 */
	private List<List<Contacts_Teacher>> childData;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ExAdapter(Context context, ZBApplication app, List<String> groupData,
			List<List<Contacts_Teacher>> childData) {
		this.context = context;
		this.app = app;
		this.groupData = groupData;
		this.childData = childData;
	}

	/**
	 * Takes the given lists (they may be the ones already held) and redraws.
	 */
	public void updateListView(List<String> groupData, List<List<Contacts_Teacher>> childData) {
		// Both references are replaced before notifyDataSetChanged, so the redraw sees matching
		// sizes.
		this.groupData = groupData;
		this.childData = childData;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty inner list gives a group that expands to nothing; a null one throws here.
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups (each group's first child is 0), which is acceptable only
		// because hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions that shift when the data changes, so they cannot be declared
		// stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder gHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_group_item, parent, false);
			gHolder = new GroupHolder();
			gHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			gHolder.number = (TextView) convertView.findViewById(R.id.numbers_text);
			gHolder.image = (ImageView) convertView.findViewById(R.id.tips_image);
			convertView.setTag(gHolder);
		} else {
			gHolder = (GroupHolder) convertView.getTag();
		}
		if (isExpanded) {
			// Both branches set the background, so a recycled group view never keeps the other
			// arrow.
			gHolder.image.setBackgroundResource(R.drawable.arrow_down);
		} else {
			gHolder.image.setBackgroundResource(R.drawable.arrow_right);
		}
		gHolder.groupName.setText(groupData.get(groupPosition));
		// Example: a department with 7 contacts shows "7". Concatenating with "" turns the int
		// into text, because setText(int) would treat the number as a resource id.
		gHolder.number.setText(childData.get(groupPosition).size() + "");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder cHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_child_item, parent, false);
			cHolder = new ChildHolder();
			cHolder.name = (TextView) convertView.findViewById(R.id.name_text);
			cHolder.phone = (TextView) convertView.findViewById(R.id.phone_text);
			cHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avator_image);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ChildHolder) convertView.getTag();
		}
		Contacts_Teacher contact = childData.get(groupPosition).get(childPosition);
		cHolder.name.setText(contact.getName());
		cHolder.phone.setText(contact.getPhone());
		// The placeholder is set before the async load so a recycled row shows no stale avatar.
		// The contact id is passed unchanged, not through getUserIdForUser.
		cHolder.avatarImageView.setImageResource(R.drawable.user_default);
		imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, contact.getId()), cHolder.avatarImageView);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child clicks open the contact's details.
		return true;
	}

	class GroupHolder {
		TextView groupName;
		ImageView image;
		TextView number;
	}

	class ChildHolder {
		TextView name;
		TextView phone;
		ImageView avatarImageView;
	}
}
