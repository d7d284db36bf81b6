/*
 * Shows the signed-in user's contacts in an expandable list, with a search header that opens
 * SearchContactActivity and child taps that open ContactDetalisActivity. Teacher users see
 * contacts grouped by department; other users see every contact under one fixed group. Each load
 * first shows cached contacts from ContactPersistence, then asks ContactManage for updates since
 * stored dates, passing filterLists in. The success callback re-sorts and regroups that same list.
 * groupData and childData are shared with ExAdapter and rebuilt in place by the tidy methods
 * before updateListView is called.
 */
package com.dalvedor.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dalvedor.chat.adapter.ExAdapter;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.activity.SearchContactActivity;
import com.dalvedor.fspackage.api.manager.ContactManage;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;
import com.dalvedor.fspackage.utils.StringPinYingComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DouXinContactActivity extends BaseSunshineActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    public static final String TAG = "AddChatObjectActivity";
    private ExpandableListView exList;
    private List<String> groupData;
    private List<List<Contacts_Teacher>> childData;
    private Button search_bto;
    private ExAdapter adapter;
    /**
     * Flat, pinyin-sorted contact list; the source for grouping and the data handed to search.
     */
    private List<Contacts_Teacher> filterLists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.add_chat_object_main);

        groupData = new ArrayList<>();
        childData = new ArrayList<>();
        filterLists = new ArrayList<>();
        // The adapter gets the same list objects, so the tidy methods clear and refill them
        // instead of assigning new lists.
        adapter = new ExAdapter(this, app, groupData, childData);

        View headerView = LayoutInflater.from(this).inflate(R.layout.listview_header_search_layout, null, false);
        search_bto = (Button) headerView.findViewById(R.id.search_bto);

        exList = (ExpandableListView) findViewById(R.id.list);
        // The header holds the search button that opens SearchContactActivity.
        exList.addHeaderView(headerView, null, true);
        exList.setAdapter(adapter);
        //去除group标签的indicator,默认会在最左侧显示一个group 的indicator
        exList.setGroupIndicator(null);
        exList.setOnChildClickListener(this);

        // The user's role picks both the data source and the grouping: by department for teachers,
        // one group otherwise.
        if (app.isTeacher()) {
            loadTeacherContactData();
        } else {
            loadStudentContactData();
        }

        search_bto.setOnClickListener(this);


    }

    private void loadTeacherContactData() {

       // Cached teacher contacts are shown at once, before the server load below returns.
       filterLists.addAll(ContactPersistence.selectAllTeacherConstact(this, app.getUser_2().getUserid()));
        //汉字转换成拼音

        Collections.sort(filterLists, new PinyinComparator());
        tidyTeacherContactData(filterLists);
        // The progress dialog shows only when the cache is empty; either callback dismisses it.
        if (filterLists.size() == 0)
            LoadDialog.showPressbar(this);

        // Both dates are stored per user id, and teacher and student data use separate keys.
        String newestDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "tContactsNewestDate");
        String delDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "tContactsDelDate");
        ZBLog.e(TAG, "newestDate = " + newestDate);
        ZBLog.e(TAG, "delDate = " + delDate);

        if (newestDate.length() == 0)
            newestDate = "";
        // With no stored deletion date, "1900-01-01" is sent as the lower bound.
        if (delDate.length() == 0)
            delDate = "1900-01-01";
        // filterLists is passed in; TeacherContactImp later re-sorts and regroups that same list.
        ContactManage.loadTeacherContactList(app, filterLists, newestDate, delDate, new TeacherContactImp());
    }


    private void loadStudentContactData() {

      // Cached student contacts are sorted and grouped right away, then regrouped after the
      // server load succeeds and tidyStudentContactData runs again.
      filterLists.addAll(ContactPersistence.selectAllStudentConstact(this, app.getUser_2().getUserid()));
        Collections.sort(filterLists, new PinyinComparator());
        tidyStudentContactData(filterLists);
        if (filterLists.size() == 0)
            LoadDialog.showPressbar(this);

        String newestDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "sContactsNewestDate");
        String delDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "sContactsDelDate");

        if (newestDate.length() == 0)
            newestDate = "";
        if (delDate.length() == 0)
            delDate = "1900-01-01";
        // StudentConstactImp re-sorts and regroups filterLists when this load succeeds.
        ContactManage.loadStudentContactList(app, filterLists, newestDate, delDate, new StudentConstactImp());
    }

    /**
     * Builds one group per distinct department and one child list per group. Example: contacts A
     * (dept X), B (dept Y), C (dept X) give two groups; after sorting the names, X's child list is
     * [A, C] and Y's is [B], in filterData's order.
     */
    private void tidyTeacherContactData(List<Contacts_Teacher> filterData) {


        groupData.clear();
        childData.clear();
        //这一步是将数据整理成可用数据 ，将数据进行分组
        for (int i = 0; i < filterData.size(); i++) {
            Contacts_Teacher tempData = filterData.get(i);
            String depa = tempData.getDepartment();
            // contains drops repeated department names, so each department becomes one group.
            if (!groupData.contains(depa)) {

                groupData.add(depa);
            }
        }
        Collections.sort(groupData, new StringPinYingComparator());

        // Every group scans the whole contact list, so cost grows with groups times contacts.
        for (int i = 0; i < groupData.size(); i++) {
            List<Contacts_Teacher> listContacts_Teachers = new ArrayList<>();
            for (int j = 0; j < filterData.size(); j++) {
                Contacts_Teacher tempData = filterData.get(j);
                if (tempData.getDepartment().equals(groupData.get(i)))
                    listContacts_Teachers.add(tempData);
            }
            childData.add(listContacts_Teachers);

        }
        adapter.updateListView(groupData, childData);

    }

    /**
     * Puts every contact under one fixed group: three contacts give groupData of size 1 and
     * childData.get(0) of size 3; an empty list leaves both empty, so no group is shown.
     */
    private void tidyStudentContactData(List<Contacts_Teacher> filterData) {

        groupData.clear();
        childData.clear();
        //这一步是将数据整理成可用数据 ，将数据进行分组
        for (int i = 0; i < filterData.size(); i++) {
            Contacts_Teacher tempData = filterData.get(i);
            // The first contact creates the group and its child list; every later contact is
            // appended to that list.
            if (i == 0) {
                groupData.add("我的教师");
                List<Contacts_Teacher> listContacts_Teachers = new ArrayList<>();
                listContacts_Teachers.add(tempData);
                childData.add(listContacts_Teachers);

            } else {
                childData.get(0).add(tempData);
            }

        }
        adapter.updateListView(groupData, childData);

    }


    /**
     * Ignores the parsed object and regroups filterLists.
     */
    public class TeacherContactImp implements DataParserComplete {

        @Override
        public void parserCompleteSuccess(Object object) {
            LoadDialog.dissPressbar();
            //汉字转换成拼音

            Collections.sort(filterLists, new PinyinComparator());
            tidyTeacherContactData(filterLists);
        }

        @Override
        public void parserCompleteFail(int status) {
            LoadDialog.dissPressbar();
        }
    }

    public class StudentConstactImp implements DataParserComplete {

        @Override
        public void parserCompleteSuccess(Object object) {
            LoadDialog.dissPressbar();
            //汉字转换成拼音
            Collections.sort(filterLists, new PinyinComparator());
            tidyStudentContactData(filterLists);
        }

        @Override
        public void parserCompleteFail(int status) {
            LoadDialog.dissPressbar();
            // Unlike the teacher callback, a failed student load also shows an alert.
            AppMsgUtils.showAlert(DouXinContactActivity.this, "哎呀！出问题了 ");
        }
    }

    private void initActionBar() {
        navTitleText.setText("通讯录");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.push_right_out);
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group and child positions index the same childData the adapter displays.
        Contacts_Teacher contacts_Teacher = childData.get(groupPosition).get(childPosition);
        Intent intent = new Intent(this, ContactDetalisActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("contacts_Teacher", contacts_Teacher);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SearchContactActivity.class);
        Bundle bundle = new Bundle();
        // filterLists is wrapped as the single element of a new list and sent under the key
        // "list".
        ArrayList list = new ArrayList();
        list.add(filterLists);
        bundle.putParcelableArrayList("list", list);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
