/*
 * Shows the contact list of teachers for a student, cached rows first and server updates after.
 * loadData fills the shared teacherLists from ContactPersistence. It then calls
 * ContactManage.loadStudentContactList with that list, two dates from the user's config file and
 * this activity as the callback. On success the list is sorted by PinyinComparator and the adapter
 * refreshed; on failure an alert is shown and the cached rows remain.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ContactsStudAdapter;
import com.dalvedor.fspackage.api.manager.ContactManage;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 学生通讯录界面
 */
public class StudentContactActivity extends BaseSunshineActivity implements DataParserComplete {
    private static final String TAG = "FM_ContactsStudFragment";
    private ListView contactsStudList;
    /**
     * Shared by the adapter, the cache read and ContactManage, so all three work on one list.
     */
    private List<Contacts_Teacher> teacherLists;
    private ContactsStudAdapter studAdapter;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.fragment_contacts_stud);
        contactsStudList = (ListView) findViewById(R.id.contactsStudList);
        contactsStudList.setEmptyView(findViewById(android.R.id.empty));
        emptyText = (TextView) findViewById(R.id.stdConEmptyText);
        // When online, the empty view says there are no teacher numbers rather than that data is
        // loading.
        if (NetworkUtils.isNetworkAvailable(this)) {
            emptyText.setText(R.string.not_teacher_num_alert);
        } else {
            emptyText.setText(R.string.not_network_alert);
        }
        // Child views of the rows do not take focus.
        contactsStudList.setItemsCanFocus(false);
        teacherLists = new ArrayList<Contacts_Teacher>();
        studAdapter = new ContactsStudAdapter(app, this, teacherLists,
                imageLoader, animateFirstListener, options);
        contactsStudList.setAdapter(studAdapter);
        loadData();
    }

    //初始化actionbar
    private void initActionBar() {
        navTitleText.setText("通讯录");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentContactActivity.this.finish();
                StudentContactActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    private void loadData() {
        // 每次读取数据先从本地 读取数据并解析显示，之后根据时间请求服务器数据

        teacherLists.addAll(ContactPersistence.selectAllStudentConstact(this,
                app.getUser_2().getUserid()));

        // The progress dialog appears only when the cache is empty; both callbacks still dismiss
        // it.
        if (teacherLists.size() == 0) {
            LoadDialog.showPressbar(this);
        }
        // Both dates are read per user id from the config file, under the keys
        // "sContactsNewestDate" and "sContactsDelDate".
        String st = ConfigFileUtils.getConfigInfo(this, app.getUser_2()
                .getUserid(), "sContactsNewestDate");
        String st2 = ConfigFileUtils.getConfigInfo(this, app.getUser_2()
                .getUserid(), "sContactsDelDate");
        if (st.length() == 0) {
            st = "";
        }
        // An empty delete date is sent as "1900-01-01".
        if (st2.length() == 0) {
            st2 = "1900-01-01";
        }
        ContactManage.loadStudentContactList(app, teacherLists, st,
                st2, this);
    }

    @Override
    public void parserCompleteSuccess(Object object) {
        LoadDialog.dissPressbar();
        // Sorted in place by pinyin before the notify, so the adapter redraws in that order.
        Collections.sort(teacherLists, new PinyinComparator());
        studAdapter.notifyDataSetChanged();
    }

    @Override
    public void parserCompleteFail(int status) {
        LoadDialog.dissPressbar();
        // Failure leaves teacherLists as it was, so cached rows stay visible.
        AppMsgUtils.showAlert(this, "哎呀！出问题了 ");
    }
}
