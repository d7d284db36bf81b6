package com.dalvedor.fspackage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list, each under a header row with its caption. Subclasses draw
 * the header rows in getHeaderView; the rows under a header come from that section's adapter.
 * Header rows cannot be tapped, and getItem of a header position returns its caption.
 *
 * Sections may be added after the list has this adapter, so the number of view types is fixed
 * at two (header and row), and every section adapter must use a single view type.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;
	private static final int TYPE_SECTION_ROW = 1;

	private final List<Section> sections = new ArrayList<Section>();

	/**
	 * The header row above the section with this caption; index is the section's number.
	 */
	protected abstract View getHeaderView(String caption, int index, View convertView,
			ViewGroup parent);

	/**
	 * Adds a section at the end of the list.
	 */
	public void addSection(String caption, Adapter adapter) {
		sections.add(new Section(caption, adapter));
	}

	public void removeAllSection() {
		sections.clear();
	}

	@Override
	public Object getItem(int position) {
		for (Section section : sections) {
			if (position == 0) {
				return section.caption;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return section.adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Section section : sections) {
			total += section.adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		for (Section section : sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return TYPE_SECTION_ROW;
			}
			position -= size;
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;
		for (Section section : sections) {
			if (position == 0) {
				return getHeaderView(section.caption, sectionIndex, convertView, parent);
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return section.adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			sectionIndex++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class Section {
		final String caption;
		final Adapter adapter;

		Section(String caption, Adapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
	}
}
