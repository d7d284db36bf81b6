/*
 * Builds a timetable list whose rows scroll sideways together with a shared header row. Row data
 * comes from a map keyed by the 1-based row number as a string; each value is a list of at least
 * five comma-separated strings, and the first part of each string is shown in a cell. Each newly
 * inflated row registers its scroll view with the header's scroll view, so the header passes every
 * scroll offset on to the rows. Tapping the first cell opens a popup that lists the second part of
 * that row's first string.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.ZBHScrollView;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimeTableAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	/**
	 * Keys must run from "1" up to the map size without gaps, because getCount uses the size and
	 * each row looks up String.valueOf(position+1).
	 */
	private HashMap<String, List> timeTableLists;

	private PopupWindow pop;

	private RelativeLayout header;
	
	private boolean isTeacher=false;
	
	public TimeTableAdapter(Context context,RelativeLayout header,HashMap<String, List> lists,boolean isTeacher) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.header = header;
		this.timeTableLists = lists;
		this.isTeacher=isTeacher;
	}

    @Override
    public int getCount() {
        return timeTableLists.size();
    }

    @Override
    public Object getItem(int position) {
        return timeTableLists.get(String.valueOf(position+1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	/**
	 * Receives one holder for each row inflated, in creation order; recycled rows add nothing.
	 */
	public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parentView) {
    	final ViewHolder holder;
        if (convertView == null) {
            // Inflation, registration with the header and the append to mHolderList all happen
            // while holding the context's monitor.
            synchronized (context) {
                convertView = mInflater.inflate(R.layout.time_table_list_item, parentView, false);
                holder = new ViewHolder();
                ZBHScrollView horizontalScrollView = (ZBHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
                holder.scrollView = horizontalScrollView;
                holder.txt1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.txt2 = (Button) convertView.findViewById(R.id.btn2);
                holder.txt3 = (TextView) convertView.findViewById(R.id.textView3);
                holder.txt4 = (TextView) convertView.findViewById(R.id.textView4);
                holder.txt5 = (TextView) convertView.findViewById(R.id.textView5);
                holder.txt6 = (TextView) convertView.findViewById(R.id.textView6);
                holder.txt7 = (TextView) convertView.findViewById(R.id.textView7);
                holder.txt8 = (TextView) convertView.findViewById(R.id.textView8);
                holder.layout7=(LinearLayout) convertView.findViewById(R.id.layout6);
                holder.layout8=(LinearLayout) convertView.findViewById(R.id.layout7);
                // keep this row scrolled in step with the header
                ZBHScrollView headSrcrollView = (ZBHScrollView) header.findViewById(R.id.horizontalScrollView1);
                // The listener is added only when a row is first inflated, so a recycled row keeps
                // passing header scrolls to its own scroll view without registering again.
                headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(horizontalScrollView));
                convertView.setTag(holder);
                mHolderList.add(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txt1.setText("" + (position+1));// 序号
        // Position 0 reads key "1", and position 4 reads key "5".
        String key = String.valueOf(position+1);
        ArrayList arrayList = (ArrayList) timeTableLists.get(key);
        // The first string must contain at least one comma, because field0[1] is read when the
        // cell is tapped; for "A,B" the cell shows "A" and the popup lists "B".
        final String[] field0 = arrayList.get(0).toString().split(",");
        final String[] field1 = arrayList.get(1).toString().split(",");
        final String[] field2= arrayList.get(2).toString().split(",");
        final String[] field3 = arrayList.get(3).toString().split(",");
        final String[] field4 = arrayList.get(4).toString().split(",");
        holder.txt2.setText(field0[0]);
        holder.txt3.setText(field1[0]);
        holder.txt4.setText(field2[0]);
        holder.txt5.setText(field3[0]);
        holder.txt6.setText(field4[0]);
        
        // Six entries show only the sixth column and five hide both extra columns; any other size
        // reads entries 5 and 6, so it needs at least seven.
        if (arrayList.size() == 6) {
			holder.layout7.setVisibility(View.VISIBLE);
			holder.layout8.setVisibility(View.GONE);
		} else if(arrayList.size() == 5){
			holder.layout7.setVisibility(View.GONE);
			holder.layout8.setVisibility(View.GONE);
		}
		else {
			holder.layout7.setVisibility(View.VISIBLE);
			holder.layout8.setVisibility(View.VISIBLE);
			String[] field5 = arrayList.get(5).toString().split(",");
			String[] field6 = arrayList.get(6).toString().split(",");
			holder.txt7.setText(field5[0]);
			holder.txt8.setText(field6[0]);
			// These calls are made only for their effect: isNullText tints or clears the
			// background of the two extra cells.
			if (!isNullText(holder.txt7)) {
			}
			if (!isNullText(holder.txt8)) {
				
			}
		}
		// The listener captures this bind's field0, and setting it below replaces any listener a
		// recycled row carried, so the popup always follows the row's current data.
		final View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showPopup(v, field0[1]);
				ZBLog.e("onclick","--------------------------------------------------");
			}
		};
		holder.txt2.setOnClickListener(listener);
		// Tints the remaining non-empty cells of this row and clears the empty ones.
		if (!isNullText(holder.txt3)) {
		}
		if (!isNullText(holder.txt4)) {
		}
		if (!isNullText(holder.txt5)) {
		}
		if (!isNullText(holder.txt6)) {
		}
		return convertView;
	}

	// Tints non-empty cells and clears the tint a recycled row left on empty ones; returns whether
	// the text is empty
	private boolean isNullText(TextView textView) {
		boolean isNull;
		if (textView.getText().length() == 0) {
			isNull = true;
			textView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			isNull=false;
			textView.setBackgroundColor(context.getResources().getColor(R.color.couser_tab_color));
		}

		return isNull;
	}

	/**
	 * Opens a drop-down under the tapped view containing a one-item list with the given text; pop
	 * holds the most recently opened window.
	 */
	private void showPopup(View v, String text) {
		View layoutview = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
		ListView pmListView = (ListView) layoutview.findViewById(R.id.popupmeunList);
		List<String> meuns = new ArrayList<String>();
		meuns.add(text);
		TimeTablePopupMeunAdapter menuAdapter = new TimeTablePopupMeunAdapter(context, meuns);
		pmListView.setAdapter(menuAdapter);
		pop = new PopupWindow(layoutview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// A background drawable is set because, on older Android versions, PopupWindow dismisses
		// on an outside touch only when it has one.
		pop.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		pop.showAsDropDown(v);
	}

    class ViewHolder {
        ZBHScrollView scrollView;
        TextView txt1;
        Button txt2;
        TextView txt3, txt4, txt5, txt6, txt7, txt8;
        LinearLayout layout7,layout8;
    }

    /**
     * Passes the header's scroll offsets on to one row's scroll view by smooth-scrolling it to the
     * same x and y.
     */
    class OnScrollChangedListenerImp implements ZBHScrollView.OnScrollChangedListener {
        ZBHScrollView mScrollViewArg;

        public OnScrollChangedListenerImp(ZBHScrollView scrollViewar) {
            mScrollViewArg = scrollViewar;
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // l and t are the header's new horizontal and vertical offsets.
            mScrollViewArg.smoothScrollTo(l, t);
        }
    }

}
