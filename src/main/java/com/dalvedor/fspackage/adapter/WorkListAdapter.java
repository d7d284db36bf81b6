/*
 * Lists Work entries, each row showing the subject, the content and either the class name or, when
 * that is empty, the teacher name. A new row is inflated on every call, so the holder stored in
 * the tag is only filled in, never read back. The last row gets the bottom selector and every
 * other row the centre one.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Work;

import java.util.List;

/**
 * 作业ListView的适配器
 * 
 */
public class WorkListAdapter extends BaseAdapter
{
	private Context context;
	private List lists;

	public WorkListAdapter(Context cxt, List list)
	{
		context = cxt;
		lists = list;
	}

	public int getCount()
	{
		return lists.size();
	}

	public Object getItem(int position)
	{
		return lists.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View inflate = LayoutInflater.from(context).inflate(R.layout.work_list_item, parent, false);
		ViewHoler viewHoler = new ViewHoler();
		viewHoler.subjectText = (TextView) inflate.findViewById(R.id.subjectText);
		viewHoler.classOrStudentText = (TextView) inflate.findViewById(R.id.classOrStudentText);
		viewHoler.workContentText = (TextView) inflate.findViewById(R.id.workContentText);
		inflate.setTag(viewHoler);
		// With one item, position 0 is also the last row, and both branches choose the bottom
		// selector.
		if (lists.size() == 1)
		{
			inflate.setBackgroundResource(R.drawable.work_bottom_bg_selector);
		}
		else
		{
			if (position == lists.size() - 1)
			{
				inflate.setBackgroundResource(R.drawable.work_bottom_bg_selector);
			}
			else
			{
				inflate.setBackgroundResource(R.drawable.work_centre_bg_selector);
			}
		}
		Work work = (Work) lists.get(position);
		// An empty class name switches the second line to the teacher name; any other value is
		// shown as it is.
		if (work.getClassname().equals(""))
		{
			viewHoler.classOrStudentText.setText(work.getTeacherName());
		}
		else
		{
			viewHoler.classOrStudentText.setText(work.getClassname());
		}
		viewHoler.workContentText.setText(work.getWorkContent());
		viewHoler.subjectText.setText(work.getSubject());
		return inflate;
	}

	static class ViewHoler
	{
		TextView subjectText;
		TextView classOrStudentText;
		TextView workContentText;
	}
}
