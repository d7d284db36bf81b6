/*
 * Shows contacts as expandable groups, one per SectionEntity, each holding a list of
 * ChildItemEntity entries. Group rows show the section name, its child count and an arrow that
 * reflects the expanded state. Child rows show the name, phone number and an avatar loaded through
 * the ImageLoadUtils singleton from the entry's item id. Both row types are recycled through
 * holders kept in the view tag.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.ChildItemEntity;
import com.dalvedor.fspackage.entity.SectionEntity;
import com.dalvedor.fspackage.utils.ImageLoadUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表视图数据适配器
 */
public class ContactExpandAdapter extends BaseExpandableListAdapter {

	private Context context;

	private List<SectionEntity> sectionList;

	private LayoutInflater flater;

	public ContactExpandAdapter(List<SectionEntity> sections, Context c) {
		super();
		this.sectionList = sections;
		this.context = c;
		// The inflater is created once from the context and reused for every row.
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return sectionList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		SectionEntity section = sectionList.get(groupPosition);
		ArrayList<ChildItemEntity> items = section.getChildItemList();
		return items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sectionList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		SectionEntity section = sectionList.get(groupPosition);
		ArrayList<ChildItemEntity> items = section.getChildItemList();
		ChildItemEntity entity = items.get(childPosition);

		// Returns only the entry's name, not the ChildItemEntity, so callers of getChild receive a
		// String.
		return entity.getItemName();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so ids repeat across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ZBLog.e("", "------------------1");
		GroupHolder gHolder = null;
		if (convertView == null) {
			gHolder = new GroupHolder();
			convertView = flater.inflate(R.layout.contacts_group_item, null);
			gHolder.groupName = (TextView) convertView
					.findViewById(R.id.group_name);
			gHolder.number = (TextView) convertView
					.findViewById(R.id.numbers_text);
			gHolder.image = (ImageView) convertView
					.findViewById(R.id.tips_image);
			convertView.setTag(gHolder);
		} else {
			gHolder = (GroupHolder) convertView.getTag();
		}
		// The arrow is set on every bind because a recycled group view may come from a group in
		// the other state.
		if (isExpanded) {
			gHolder.image.setBackgroundResource(R.drawable.arrow_down);
		} else {
			gHolder.image.setBackgroundResource(R.drawable.arrow_right);
		}
		SectionEntity section = sectionList.get(groupPosition);
		gHolder.groupName.setText(section.getSectionName());
		// The count shown is the size of the section's child list, the same value getChildrenCount
		// reports.
		gHolder.number.setText(section.getChildItemList().size() + "");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ZBLog.e("", "------------------2");
		ChildHolder cHolder;
		if (convertView == null) {
			cHolder = new ChildHolder();
			convertView = flater.inflate(R.layout.contacts_child_item, null);
			cHolder.name = (TextView) convertView.findViewById(R.id.name_text);
			cHolder.phone = (TextView) convertView.findViewById(R.id.phone_text);
			cHolder.avatarImageView = (CircleImageView) convertView.findViewById(R.id.avator_image);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ChildHolder) convertView.getTag();
		}
		
		SectionEntity section = sectionList.get(groupPosition);
		ArrayList<ChildItemEntity> items = section.getChildItemList();
		ChildItemEntity entity = items.get(childPosition);
		cHolder.name.setText(entity.getItemName());
		cHolder.phone.setText(entity.getPhone());
		// The avatar URL is built from the entry's item id through ImageUrlUtils.getNewUrl.
		ImageLoadUtils.getInstance().loadAvarar(ImageUrlUtils.getNewUrl(context, entity.getItemId()), cHolder.avatarImageView);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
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
		CircleImageView avatarImageView;
	}
}
