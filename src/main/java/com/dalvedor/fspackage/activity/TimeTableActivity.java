/*
 * Shows the signed-in user's weekly class timetable as a grid of sections (rows) by weekdays
 * (columns). checkAndLoadListData first fills listHashMap with empty cells, copies cached rows
 * from the curriculum table into it, then asks the server for the schedule. onResponseResult
 * replaces the cache and the grid with the server rows. Both paths widen maxDay and maxSection,
 * hide unused weekday headers and rows, and refresh NTimetableAdapter. The adapter builds one row
 * per section from listHashMap and, for teachers, opens a popup with the course name when a filled
 * cell is tapped. Each bound row's CHScrollView is kept in mHScrollViews so onScrollChanged can
 * scroll all rows and the header together.
 */
package com.dalvedor.fspackage.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CHScrollView;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableActivity extends BaseSunshineActivity implements ResponseCompleted, CHScrollView.CHScrollViewListener {
    private final static String TAG = "FM_TimeTableFragment";
    private ListView mListView;

    /**
     * Number of weekday columns and section rows shown; they start at 5 and 7 and are only ever
     * raised, by cached or server rows with a larger date or section.
     */
    private int maxDay, maxSection;
    private TextView headSix;
    private TextView headSeven;
    private NTimetableAdapter adapter;
    public HorizontalScrollView mTouchView;
    /**
     * Holds the header scroll view first, then the scroll view of every row that getView binds;
     * onScrollChanged scrolls each of them.
     */
    protected List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();
    /**
     * Keys are row indexes "0" to "9"; each value is a list of seven cell strings, one per
     * weekday, where "" means no class. A teacher's cell is "subject,course" and a student's cell
     * is only the subject.
     */
    private HashMap<String, List> listHashMap;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.fragment_ntimetable);
        DBManager.getInstance(this).updateBadgeCount(app.getUser_2().getUserid(), "40001009@127.0.0.1");
        // Defaults to a five-day week with seven sections, so a timetable with no data still shows
        // a 5×7 grid.
        maxDay = 5;
        maxSection = 7;
        listHashMap = new HashMap<String, List>();
        headSix = (TextView)findViewById(R.id.headSix);
        headSeven = (TextView)findViewById(R.id.headSeven);
        initViews();
        // Must run after initViews, because loading ends by calling notifyDataSetChanged on the
        // adapter created there.
        checkAndLoadListData();
    }
    private void initActionBar(){
        this.navTitleText.setText("我的课表");
        this.navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }
    /**
     * 用空字符串填充listHashMap（10节 × 7天）
     */
    private void addNullDataToList() {
        // Appends seven "" cells to each of rows 0–9, so setSectionData can later call set() on
        // any column 0–6. Calling it on a map that already has rows would append seven more cells
        // per row, which is why onResponseResult clears the map first.
        for (int a = 0; a < 10; a++) {
            for (int j = 0; j < 7; j++) {
                if (listHashMap.containsKey(String.valueOf(a))) {
                    listHashMap.get(String.valueOf(a)).add("");
                } else {
                    List list = new ArrayList();
                    list.add("");
                    listHashMap.put(String.valueOf(a), list);
                }
            }
        }
    }

    public void initViews() {
        List datas = new ArrayList();
        // listView滑动
        CHScrollView scrollView1 = (CHScrollView) this.findViewById(R.id.item_scroll_title);
        // The header is registered before any row, so it is always element 0 of mHScrollViews, the
        // view onScrollChanged reads the touched view from.
        mHScrollViews.add(scrollView1);
        mListView = (ListView)this.findViewById(R.id.scroll_list);
        adapter = new NTimetableAdapter(this);
        mListView.setAdapter(adapter);


    }

    /**
     * Maps a 1-based section to row key section-1 (0 or less is clamped to row 0) and a 1-based
     * date to column date-1. Example: date 3, section 2 writes row "1", index 2. Only keys 0–9 and
     * indexes 0–6 exist, so date must be 1–7 and section at most 10. A null text leaves the cell
     * as it was.
     */
    private void setSectionData(int date, int section, String text) {
        String str = text;
        if (str != null) {
            int s = section - 1;
            if (s < 0) {
                s = 0;
            }
            listHashMap.get(String.valueOf(s)).set(date - 1, str);
        }
    }


    private void filterTimeTable(int day) {                                     //隐藏表格table中的星期
        // 5 hides both the headSix and headSeven headers, 6 shows only headSix, and any other
        // value shows both. The row cells are hidden the same way in getView.
        switch (day) {
            case 5:
                headSix.setVisibility(View.GONE);
                headSeven.setVisibility(View.GONE);
                break;
            case 6:
                headSix.setVisibility(View.VISIBLE);
                headSeven.setVisibility(View.GONE);
                break;
            default:
                headSix.setVisibility(View.VISIBLE);
                headSeven.setVisibility(View.VISIBLE);
        }
    }

    private void filterTimeTableSection(int section) {
        // The cases fall through on purpose: 6 drops row keys "7", "8" and "9", 7 drops "8" and
        // "9", 8 drops "9". Other values remove nothing. getCount returns maxSection, so with 7
        // only keys 0–6 are read.
        switch (section) {
            case 6:
                listHashMap.remove("7");
            case 7:
                listHashMap.remove("8");
            case 8:
                listHashMap.remove("9");
                break;
        }
    }


    private void checkAndLoadListData() {
        addNullDataToList();
        // Cached rows for this user are drawn first, so the grid shows something before the server
        // reply arrives.
        Cursor cursor = app.helper.rawQueryquery("select * from curriculum where userid=?", new String[]{app.getUser_2().getUserid()});
        if (cursor.getCount() != 0) {
            //加载缓存课表数据
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int date = cursor.getInt(cursor.getColumnIndex("date"));
                int section = cursor.getInt(cursor.getColumnIndex("section"));
                String title = cursor.getString(cursor.getColumnIndex("coursename"));
                String subjectName = cursor.getString(cursor.getColumnIndex("subject"));
                String listItem = "";

                // Teachers get "subject,course" so getView can show the subject and put the course
                // name in the popup. Students get the subject alone and never get a popup.
                if (app.isTeacher()) {
                    listItem = subjectName + ',' + title;
                } else {
                    listItem = subjectName;
                }
                cursor.moveToNext();
                setSectionData(date, section, listItem);

                if (date > maxDay) {
                    maxDay = date;
                }
                if (section > maxSection) {
                    maxSection = section;
                }
            }
            filterTimeTable(maxDay);
            // Headers and rows are trimmed only after every cached row has been read, because
            // maxDay and maxSection may grow on any row.
            filterTimeTableSection(maxSection);
            this.adapter.notifyDataSetChanged();        //刷新adapter，加入数据
        }
        cursor.close();
        // The last schedule date saved by onResponseResult is sent as the "date" parameter; an
        // empty string is sent when none has been saved yet.
        String date = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "timeTableDate");
        ZBLog.e(TAG, "date = " + date);
        if (date.length() == 0) {
            date = "";
        }
        RequestParams params = new RequestParams();
        params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
        params.put("code", app.getUser_2().getSchoolCode());
        params.put("userid", app.getUser_2().getUserid());
        params.put("type", app.getUser_2().getUserType() + "");
        params.put("date", date);

        // Teachers and students call the same endpoint; the user type parameter is what tells them
        // apart. The reply arrives in onResponseResult.
        if (app.isTeacher()) {
            NetworkDataEngine.getDataFromServer(this, "schedule/nindex?", params, this);
        } else {
            NetworkDataEngine.getDataFromServer(this, "schedule/nindex?", params, this);
        }


    }

    /*
    加载课表列表适配器
     */
    public class NTimetableAdapter extends BaseAdapter {
        private PopupWindow pop;
        private Context context;
        public NTimetableAdapter(Context context){
            this.context = context;
        }
        class ViewHolder{
            CHScrollView scrollView;
            TextView title;
            TextView txt1;
            TextView txt2;
            TextView txt3;
            TextView txt4;
            TextView txt5;
            TextView txt6;
            TextView txt7;
        }
        @Override
        public int getCount() {
            // One list row per section, so raising maxSection adds rows. Each row reads
            // listHashMap with its position as the key.
            return TimeTableActivity.this.maxSection;
        }

        @Override
        public Object getItem(int position) {
            return TimeTableActivity.this.listHashMap.get(String.valueOf(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row layout is inflated only when there is no view to reuse. A reused view
            // brings its holder back through its tag.
            if (convertView == null) {
                synchronized (context) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.ntimetable_list_item, parent, false);
                    holder = new ViewHolder();
                    /** 初始化自定义HorizontalScrollView */
                    holder.scrollView = (CHScrollView) convertView.findViewById(R.id.item_scroll);
                    holder.title = (TextView) convertView.findViewById(R.id.item_title);
                    holder.txt1 = (TextView) convertView.findViewById(R.id.item_data1);
                    holder.txt2 = (TextView) convertView.findViewById(R.id.item_data2);
                    holder.txt3 = (TextView) convertView.findViewById(R.id.item_data3);
                    holder.txt4 = (TextView) convertView.findViewById(R.id.item_data4);
                    holder.txt5 = (TextView) convertView.findViewById(R.id.item_data5);
                    holder.txt6 = (TextView) convertView.findViewById(R.id.item_data6);
                    holder.txt7 = (TextView) convertView.findViewById(R.id.item_data7);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Every bind, including a rebind of a reused view, appends that row's scroll view to
            // mHScrollViews and aligns it to the last registered offset.
            addHViews(holder.scrollView);
            holder.title.setText(""+(position+1));
            String key = String.valueOf(position);
            ArrayList items = (ArrayList) listHashMap.get(key);
            ZBLog.e("position:",""+position);
            // split(",") gives the subject at [0] and, for teachers, the course name at [1]; only
            // [0] is shown in the cell, and [1] is what the popup shows.
            final String[] d1 = items.get(0).toString().split(",");
            final String[] d2 = items.get(1).toString().split(",");
            final String[] d3 = items.get(2).toString().split(",");
            final String[] d4 = items.get(3).toString().split(",");
            final String[] d5 = items.get(4).toString().split(",");

            holder.txt1.setText(d1[0]);
            holder.txt2.setText(d2[0]);
            holder.txt3.setText(d3[0]);
            holder.txt4.setText(d4[0]);
            holder.txt5.setText(d5[0]);


            // Column count follows maxDay: 6 shows the Saturday cell only, 5 hides both weekend
            // cells, and any larger value shows both.
            if (maxDay == 6) {
                final String[] d6 = items.get(5).toString().split(",");
                ZBLog.e("MaxDay:","d-----"+d6[0]);
                holder.txt6.setText(d6[0]);
                holder.txt6.setVisibility(View.VISIBLE);
                holder.txt7.setVisibility(View.GONE);
                // isNullText also clears any click listener left on a reused view, so a listener
                // is attached only when the current cell has a class and the user is a teacher.
                if(!isNullText(holder.txt6)){
                    holder.txt6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopup(v,d6[1]);
                            ZBLog.e("onclick","--------------------------------------------------");
                        }
                    });
                }
            } else if(maxDay == 5){
                holder.txt6.setVisibility(View.GONE);
                holder.txt7.setVisibility(View.GONE);
            }else {
                final String[] d6 = items.get(5).toString().split(",");
                holder.txt6.setText(d6[0]);
                holder.txt6.setVisibility(View.VISIBLE);
                final String[] d7 = items.get(6).toString().split(",");
                holder.txt7.setText(d7[0]);
                holder.txt7.setVisibility(View.VISIBLE);
                if(!isNullText(holder.txt6)){
                    holder.txt6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopup(v,d6[1]);
                            ZBLog.e("onclick","--------------------------------------------------");
                        }
                    });
                }
                if(!isNullText(holder.txt7)){
                    holder.txt7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           showPopup(v,d7[1]);
                            ZBLog.e("onclick","--------------------------------------------------");
                        }
                    });
                }
            }
            // The weekday columns are always shown, so their popups are wired for every row
            // regardless of maxDay.
            if(!isNullText(holder.txt1)){
                holder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(v,d1[1]);
                        ZBLog.e("onclick","---------------"+v.toString());
                    }
                });
            }
            if(!isNullText(holder.txt2))
            holder.txt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v,d2[1]);

                    ZBLog.e("onclick","------------------"+v.toString());

                }
            });
            if(!isNullText(holder.txt3)){
                holder.txt3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(v,d3[1]);
                        ZBLog.e("onclick","------------------"+v.toString());
                    }

                });
            }

            if(!isNullText(holder.txt4)){
                holder.txt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(v,d4[1]);
                        ZBLog.e("onclick","----------------"+v.toString());
                    }
                });
            }
            if(!isNullText(holder.txt5)) {
                holder.txt5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(v,d5[1]);
                        ZBLog.e("onclick","------------------"+v.toString());
                    }
                });
            }



            return convertView;
        }
        /**
         * Points mTouchView at the touched view that this row's scroll view reports, and makes the
         * activity its scroll listener. A new row is aligned to the last registered view's offset;
         * the scroll is posted to mListView so it runs after the row has been laid out, and is
         * skipped when the offset is 0.
         */
        public void addHViews(final CHScrollView hScrollView) {
            TimeTableActivity.this.mTouchView = hScrollView.getmTouchView();
            hScrollView.setScrollViewListener(TimeTableActivity.this);
            if (!TimeTableActivity.this.mHScrollViews.isEmpty()) {
                int size = TimeTableActivity.this.mHScrollViews.size();
                CHScrollView scrollView = TimeTableActivity.this.mHScrollViews
                        .get(size - 1);
                final int scrollX = scrollView.getScrollX();
                if (scrollX != 0) {
                    TimeTableActivity.this.mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            hScrollView.scrollTo(scrollX, 0);
                        }
                    });
                }
            }
            TimeTableActivity.this.mHScrollViews.add(hScrollView);
        }
        /*
        设置td样式
         */
        private boolean isNullText(TextView txt){
            boolean isnull = true;
            // Clearing here stops a listener from an earlier binding of a reused view from firing
            // on an empty or student cell.
            txt.setOnClickListener(null);
            if (!(txt.getTag() instanceof Drawable[])) {
                txt.setTag(new Drawable[]{txt.getBackground()});
            }
            if(txt.getText().length() != 0) {
                if(TimeTableActivity.this.app.isTeacher() ) {
                    isnull = false;
                    txt.setBackgroundResource(R.drawable.timetable_bg_selector);
                }
            }
            if (isnull) {
                txt.setBackgroundDrawable(((Drawable[]) txt.getTag())[0]);
            }
            return isnull;
        }
        /**
         * Opens a popup near the tapped cell showing str, the course name for that cell.
         */
        private void showPopup(View v, String str){
            WindowManager wm = TimeTableActivity.this.getWindowManager();
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            View contentView = LayoutInflater.from(context).inflate(R.layout.center_popup_menu, null);
            LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.tbPopupLayout);
            int coords[] = new int[2];
            v.getLocationOnScreen(coords);
            ZBLog.e("V Position:","X:"+coords[0]+"Y:"+coords[1]+"Width:"+metrics.widthPixels+"View Width:"+v.getWidth());
            // When the cell's right edge reaches the screen width, the popup uses the right-side
            // background. Example: x=600 and width 120 on a 720-pixel screen gives 720 >= 720.
            if (coords[0]+v.getWidth() >= metrics.widthPixels){
                linearLayout.setBackgroundResource(R.drawable.right_popup);
            }
            else
                linearLayout.setBackgroundResource(R.drawable.popup_meun_up_bg);
            TextView textView = (TextView)contentView.findViewById(R.id.popText);
            textView.setText(str);
            pop = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);

            // A background is set so that, together with setOutsideTouchable, a touch outside the
            // popup closes it.
            pop.setBackgroundDrawable(new BitmapDrawable());

            // The popup is placed half a cell width to the left of the cell and two-thirds of its
            // height above it. Example: a 120×90 cell at (600, 400) puts it at (540, 340).
            pop.showAtLocation(v, Gravity.LEFT| Gravity.TOP ,coords[0]-v.getWidth()/2,coords[1] - v.getHeight()*2/3);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // the row being dragged now; addHViews only saw the one touched before the last bind
        mTouchView = mHScrollViews.get(0).getmTouchView();
        // Every other registered view follows the offset of the one being dragged; skipping the
        // dragged view keeps it from being scrolled again by its own event.
        for (CHScrollView scrollView : mHScrollViews) {
            // 防止重复滑动
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    @Override
    public void onResponseResult(JSONObject response) {
        if(response == null)return;
        ZBLog.e(TAG, response.toString());
        try {
            // msg equal to 1 marks a successful reply; anything else is sent as an error report to
            // the analytics service.
            int msg = response.getInt("msg");
            if (msg == 1) {
                JSONObject json = response.getJSONObject("result");
                String newDelDate = json.getString("date");
                ZBLog.e(TAG, "newDelDate = " + newDelDate);
                String oldDelDate = ConfigFileUtils.getConfigInfo(TimeTableActivity.this, app.getUser_2().getUserid(),
                        "timeTableDate");
                // The dates are compared as strings, and the saved date only moves forward. It
                // becomes the "date" parameter of the next request.
                if (newDelDate.compareTo(oldDelDate) > 0) {
                    ConfigFileUtils.save(TimeTableActivity.this, app.getUser_2().getUserid(), "timeTableDate",
                            newDelDate);
                }
                JSONArray datas = json.getJSONArray("data");
                // The cache and the grid are rebuilt only when the server sends rows, so an empty
                // reply keeps the cached timetable on screen.
                if (datas.length() > 0) {
                    Cursor Data = app.helper.rawQueryquery("select * from curriculum where userid=?",
                            new String[]{app.getUser_2().getUserid()});
                    if (Data.getCount() > 0) {
                        app.helper.delete("delete from curriculum where userid='"
                                + app.getUser_2().getUserid().replace("'", "''") + "'");
                        ZBLog.e(TAG,"删除数据库");
                        // 清空缓存的课表后重新填充空数据
                        listHashMap.clear();
                        addNullDataToList();
                    }
                    Data.close();

                }
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject newsJson = datas.getJSONObject(i);
                    int section = newsJson.getInt("section");
                    // The server's "day" field is stored in the "date" column, the column that
                    // checkAndLoadListData reads back on the next launch.
                    int date = newsJson.getInt("day");
                    String title = newsJson.getString("name");
                    String subjectName = newsJson.getString("subject");
                    ContentValues values = new ContentValues();
                    values.put("userid", app.getUser_2().getUserid());
                    values.put("date", date);
                    values.put("subject", subjectName);
                    values.put("section", section);
                    values.put("coursename", title);
                    app.helper.insert("curriculum", values);
                    ZBLog.e(TAG," 插入数据库");
                    String listItem = "";

                    if (app.isTeacher()) {
                        listItem = subjectName + ',' + title;
                    } else {
                        listItem = subjectName;
                    }
                    setSectionData(date, section, listItem);

                    if (date > maxDay) {
                        maxDay = date;
                    }
                    if (section > maxSection) {
                        maxSection = section;
                    }
                }
                // As in checkAndLoadListData, headers and rows are trimmed only once all server
                // rows have raised maxDay and maxSection, and the adapter then rebuilds every row.
                filterTimeTable(maxDay);
                filterTimeTableSection(maxSection);
                adapter.notifyDataSetChanged();
            } else {
                MobclickAgent.reportError(TimeTableActivity.this,"TimeTableFragment onResponseResult:"+response.toString());
                ZBLog.e(TAG, "请求数据失败");
            }
        } catch (JSONException e){
            MobclickAgent.reportError(TimeTableActivity.this,"TimeTableFragment onResponseResult:"+e.toString());
            ZBLog.e(TAG,e.toString());
        }
    }

}
