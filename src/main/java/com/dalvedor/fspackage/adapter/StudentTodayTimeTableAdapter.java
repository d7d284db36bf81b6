/*
 * Shows today's timetable as a column of at least seven periods, one row per period number. Each
 * row looks up the entry whose period number equals its position plus one. A match fills in the
 * course name; an empty period shows only its number. Backgrounds mark the first row as top, the
 * last row as bottom and the rest as middle.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.SchoolTable;

import java.util.List;

/**
 * 学生今日课表listView的Adapter
 */
public class StudentTodayTimeTableAdapter extends BaseAdapter {
    private static final String TAG = "StudentTodayTimeTableAdapter";
    private Context context;
    private List<SchoolTable> data;

    public StudentTodayTimeTableAdapter(Context context, List<SchoolTable> lists) {
        this.context = context;
        this.data = lists;

    }

    @Override
    public int getCount() {
        // Empty data gives no rows; otherwise there are at least 7. For example, 3 lessons still
        // give 7 rows and 9 lessons give 9.
        return data.size() == 0 ? 0 : (data.size() >= 7 ? data.size() : 7);
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.today_timetable_list_item_student, parent, false);
            viewHolder.sectionText = (TextView) convertView.findViewById(R.id.todaySectionText);
            viewHolder.courseNameText = (TextView) convertView.findViewById(R.id.todayCourseNameText);
            viewHolder.attanceTeacherNanmeTextView = (TextView) convertView.findViewById(R.id.attanceTeacherNanmeTextView);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.rootLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        boolean flag = false;
        // Period numbers start at 1, so row 0 shows period 1.
        int po = position + 1;
        // curri starts at 100 and is replaced by the index of the matching entry.
        int curri = 100;
        // Each period number is parsed with Integer.parseInt, so non-numeric text throws
        // NumberFormatException. When two entries share a period, the first one wins because of
        // the break.
        for (int i = 0; i < data.size(); i++) {
            if (po == Integer.parseInt(data.get(i).getPno())) {
                flag = true;
                curri = i;
                break;
            }
        }
        if (flag) {
            // 有课程
            if (curri != 100) {
                SchoolTable schoolTable = data.get(curri);
                viewHolder.courseNameText.setText(schoolTable.getClassname());
                viewHolder.sectionText.setText(schoolTable.getPno());
                // The classid is written into the teacher view, but that view stays invisible in
                // both branches.
                viewHolder.attanceTeacherNanmeTextView.setVisibility(View.INVISIBLE);
                viewHolder.attanceTeacherNanmeTextView.setText(schoolTable.getClassid());
            }
        } else {
            // 无课程
            viewHolder.sectionText.setText("" + po);
            viewHolder.courseNameText.setText("");
            viewHolder.attanceTeacherNanmeTextView.setVisibility(View.INVISIBLE);
        }

        // The bottom background goes to row getCount() - 1. With 3 lessons that is row 6, and rows
        // 1 to 5 get the middle background. A single entry gets the top background,
        // since position 0 is checked first.
        if (position == 0) {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.today_timetable_top_bg);
        } else if (position == getCount() - 1) {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.today_timetable_bottom_bg);

        } else {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.today_timetable_middle_bg);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView sectionText;
        TextView courseNameText;
        TextView attanceTeacherNanmeTextView;
        LinearLayout rootLayout;
    }
}
