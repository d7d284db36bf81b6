/*
 * Fills a ListView with one row for each lesson period of a day timetable, and shows at least
 * seven periods whenever any data exists. getCount sets the row count from the SchoolTable list.
 * getView treats row position p as period p+1 and scans the list for the entry whose pno parses to
 * that number. A matching row shows that entry's class name and number, and gets a tap target that
 * opens NewAttanceActivity with the entry's fields. Unmatched rows show only the period number.
 * The background shows whether the row is first, last or in between.
 */
package com.dalvedor.fspackage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NewAttanceActivity;
import com.dalvedor.fspackage.entity.SchoolTable;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.Date;
import java.util.List;

/**
 * 解释：当日课程表
 */
public class TodayTimeTableAdapter extends BaseAdapter {

  private static final String TAG = "TodayTimeTableAdapter";

  private Context context;
  private List<SchoolTable> data;

  public TodayTimeTableAdapter(Context context, List<SchoolTable> data) {
    this.context = context;
    this.data = data;
  }

  /**
   * Example: an empty list gives 0 rows, 3 entries give 7 rows (periods 1 to 7), and 9 entries
   * give 9 rows, so the count is never 1 to 6.
   */
  @Override public int getCount() {
    int count = 0;
    if (data.size() == 0) {
      count = 0;
    } else if (data.size() >= 7) {
      count = data.size();
    } else {
      count = 7;
    }
    return count;
  }

  /**
   * Index i follows list order, not period order, and must be below data.size() even when getCount
   * reports padded rows.
   */
  @Override public Object getItem(int i) {
    return data.get(i);
  }

  @Override public long getItemId(int i) {
    return i;
  }

  @Override public View getView(int position, View view, ViewGroup viewGroup) {
    final ViewHolder holder;
    // Each recycled row is inflated only once, and its child views are kept in the tag so later
    // binds skip findViewById.
    if (view == null) {
      holder = new ViewHolder();
      view = LayoutInflater.from(context)
          .inflate(R.layout.today_timetable_list_item, viewGroup, false);
      holder.sectionText = (TextView) view.findViewById(R.id.todaySectionText);
      holder.courseNameText = (TextView) view.findViewById(R.id.todayCourseNameText);
      holder.edithImageView = (ImageView) view.findViewById(R.id.attanceEditImage);
      holder.rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    int temp = position + 1; //记录当前显示课程节数
    boolean isShow = false; //是否显示课程名
    int currentIndex = 100; //当前显示课程索引
    // The first entry whose pno equals position+1 wins, so row 2 binds the entry with pno "3".
    // Every pno must be an integer string, or parseInt throws.
    for (int i = 0; i < data.size(); i++) {
      if (temp == Integer.parseInt(data.get(i).getPno())) {
        isShow = true;
        currentIndex = i;
        break;
      }
    }
    if (isShow) {
      // currentIndex keeps 100 only when nothing matched, and isShow is then false, so inside this
      // branch it always holds a real index.
      if (currentIndex != 100) {
        SchoolTable table = data.get(currentIndex);
        final String classid = table.getClassid();
        final String classname = table.getClassname();
        final String pid = table.getAttid();
        final String date = table.getDate();
        final String pno = table.getPno();
        // The date check compares strings exactly, so the entry's date must use the same format
        // DateUtils.dateToString produces.
        String todayData = DateUtils.dateToString(new Date());
        ZBLog.e("date", "date = " + date);
        ZBLog.e("date", "todayData = " + todayData);
        holder.courseNameText.setText(table.getClassname());
        holder.sectionText.setText(table.getPno());
        // The icon is reset to visible before the date check because a recycled view may still be
        // hidden from an earlier row.
        holder.edithImageView.setVisibility(View.VISIBLE);
        if (!date.equals(todayData)) {
          holder.edithImageView.setVisibility(View.INVISIBLE);
        }
        // The listener captures this row's final values and replaces any listener left from an
        // earlier bind of the same view.
        holder.edithImageView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent = new Intent(context, NewAttanceActivity.class);
            //传递参数
            intent.putExtra("pid", pid);
            intent.putExtra("classid", classid);
            intent.putExtra("classname", classname);
            intent.putExtra("date", date);
            intent.putExtra("pno", pno);
            // The context passed to the constructor must be an Activity, because it is cast to one
            // to set the slide transition.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          }
        });
      }
    } else {
      // The name is cleared and the icon hidden so that a recycled view shows nothing from the
      // course it last displayed.
      holder.sectionText.setText(temp + "");
      holder.courseNameText.setText("");
      holder.edithImageView.setVisibility(View.INVISIBLE);
    }

    // getCount is either 0 or at least 7, so the top and bottom backgrounds always fall on
    // different rows.
    if (position == 0) {
      holder.rootLayout.setBackgroundResource(R.drawable.today_timetable_top_bg);
    } else if (position == getCount() - 1) {
      holder.rootLayout.setBackgroundResource(R.drawable.today_timetable_bottom_bg);
    } else {
      holder.rootLayout.setBackgroundResource(R.drawable.today_timetable_middle_bg);
    }

    return view;
  }

  static class ViewHolder {
    TextView sectionText;
    TextView courseNameText;
    ImageView edithImageView;
    LinearLayout rootLayout;
  }
}
