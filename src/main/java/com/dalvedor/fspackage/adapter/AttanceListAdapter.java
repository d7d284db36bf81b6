/*
 * Renders Attance records and picks one of two row layouts for each record. An empty subject
 * selects a layout showing class name, name and coloured status, while a non-empty subject selects
 * one showing subject, coloured status and class name. A new view is inflated on every call and
 * the passed-in view is ignored, so rows with different layouts can share one list without view
 * types. Only the last row gets the bottom background.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Attance;

import java.util.List;

public class AttanceListAdapter extends BaseAdapter{
	
	private Context context;
	
	/**
	 * Untyped list; getView casts each element to Attance.
	 */
	private List itemLists;
	
	public AttanceListAdapter(Context context,List itemLists) {
		this.context=context;
		this.itemLists = itemLists;
	}
	
	@Override
	public int getCount() {
		return itemLists.size();
	}

	@Override
	public Object getItem(int i) {
		return itemLists.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
				
		ViewHolder viewHolder = null;
		Attance attance = (Attance) itemLists.get(i);
		// getSubject() must not be null here, or equals throws; the same test is repeated below to
		// decide which fields fill which views.
		if(attance.getSubject().equals("")){
				view = LayoutInflater.from(context).inflate(R.layout.attance_list_item, viewGroup, false);
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.attance_list_item_std, viewGroup, false);
		}
		viewHolder = new ViewHolder();
		viewHolder.couserNameText = (TextView)view.findViewById(R.id.courseNameText);
		viewHolder.sectionNameText = (TextView)view.findViewById(R.id.sectionNameText);
		viewHolder.attanceContentText = (TextView)view.findViewById(R.id.attanceContentText);
		viewHolder.attributeText = (TextView)view.findViewById(R.id.attributText);
		// The holder is stored in the tag, but getView never reads it back because every view is
		// newly inflated.
		view.setTag(viewHolder);
		
		// The last row gets bottom_bg and every other row gets centre_bg, so a one-item list shows
		// only bottom_bg.
		if(i == itemLists.size()-1){
			view.setBackgroundResource(R.drawable.bottom_bg);
		}else{
			view.setBackgroundResource(R.drawable.centre_bg);
		}
		viewHolder.sectionNameText.setText(attance.getSessionName());
		if(attance.getSubject().equals("")){
			viewHolder.couserNameText.setText(attance.getClassName());
			viewHolder.attanceContentText.setText(attance.getName());
			viewHolder.attributeText.setText(attance.getAttanceStatus());
			// The status colour goes to whichever view holds the status text: attributeText in
			// this layout, attanceContentText in the other.
			viewHolder.attributeText.setTextColor(attance.attenceStatusColor());
		}else{
			viewHolder.couserNameText.setText(attance.getSubject());
			viewHolder.attanceContentText.setText(attance.getAttanceStatus());
			viewHolder.attributeText.setText(attance.getClassName());
			viewHolder.attanceContentText.setTextColor(attance.attenceStatusColor());
		}
		
		return view;
	}

	static class ViewHolder{
		TextView couserNameText,sectionNameText,attanceContentText,attributeText;
	}
}
