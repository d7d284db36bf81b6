/*
 * Lets the user pick group members from two lists, friends from the local database and contacts,
 * and returns the picks to the caller. The ids passed in the "selectId" extra are preselected in
 * both lists. Contacts are shown from local storage at once, then reloaded over the network, and
 * the callback re-sorts and regroups them. Teachers see contacts grouped by department; others see
 * one group. Each keystroke in the search box filters both lists. The confirm button returns an
 * id-to-name map as the result.
 */
package com.dalvedor.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.chat.adapter.SelectUserContactAdapter;
import com.dalvedor.chat.adapter.SelectUserFriendAdapter;
import com.dalvedor.chat.entity.Friends;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseNewActivity;
import com.dalvedor.fspackage.adapter.SectionedAdapter;
import com.dalvedor.fspackage.api.manager.ContactManage;
import com.dalvedor.fspackage.customui.ClearEditText;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.CharacterParser;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.ListviewUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：添加群成员页面
 */
public class AddGroupMemberActivity extends BaseNewActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "AddGroupMemberActivity";
    private ListView friendListview;//好友列表
    private List<Friends> listFriends;//好友数据
    /**
     * The same list object is handed to every SelectUserFriendAdapter built here, so selections
     * survive when the adapter is rebuilt or filtered.
     */
    private List<Friends> selectFriendData;//已选好友数据
    private SelectUserFriendAdapter friendAdapter;
    private SectionedAdapter contactAdapter;//联系人数据
    private ListView contactList;//联系人listview
    /**
     * Full, pinyin-sorted contact list; filtering never changes it, it only regroups a filtered
     * copy into hashMap.
     */
    private List<Contacts_Teacher> allContactData;//所有联系人数据
    /**
     * Shared by every SelectUserContactAdapter section, so a selection stays in place when
     * sections are rebuilt on each click or filter.
     */
    private List<Contacts_Teacher> selectContactData;//已选联系人数据
    /**
     * Maps section caption to its contacts; handleTeacherContactData and handleStudentContactData
     * clear and refill it, and updateAdatper reads it.
     */
    private HashMap<String, ArrayList<Contacts_Teacher>> hashMap;//联系人分类数据
    private Button search_bto;//搜索button
    private ClearEditText search_EditText;//搜索框
    private CharacterParser characterParser;//汉字转拼音
    /**
     * Must be non-null: loadRoster and the contact loaders call contains on it to decide what to
     * preselect.
     */
    private ArrayList<String> selectId;//上一个页面已选的用户

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "selectId" extra is read below before either list is built, because both list
        // loaders consult it.
        initActionBar();
        //注册页面view
        setContentView(R.layout.activity_add_group_member);
        //获取上个页面选择的数据
        selectId = getIntent().getStringArrayListExtra("selectId");
        //初始化好友列表
        initFrieadListview();
        //初始化联系人列表
        initContactListView();
        //初始化搜索匹对工具
        characterParser = CharacterParser.getInstance();
        search_bto = (Button) findViewById(R.id.search_bto);
        search_EditText = (ClearEditText) findViewById(R.id.search_EditText);
        search_bto.setOnClickListener(this);
        //添加搜索框变化监听，实时进行
        search_EditText.addTextChangedListener(new TextWatcher() {
            // Runs on every change, including the clear done in onKeyDown, where the empty text
            // restores both full lists.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //搜索匹配好友
                filterFriendData(s.toString());
                //搜索匹配联系人
                filterConstactData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterFriendData(String filterStr) {
        /****************根据输入值在listFriends中过滤数据显示到界面*******************/
        List<Friends> filterDateList = new ArrayList<Friends>();// 过滤的list
        // Empty input shows listFriends itself, not a copy.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = listFriends;
        } else {
            filterDateList.clear();
            for (Friends sortModel : listFriends) {
                String name = sortModel.getName();
                // A name matches when it contains the typed text or when its pinyin from
                // getSelling starts with it; for example, typing the first letters of a Chinese
                // name's pinyin matches that name.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString()) || name.contains(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // The adapter's list is replaced, which is why onItemClick reads positions from
        // getListfriend rather than from listFriends.
        friendAdapter.updateListView(filterDateList);
    }

    private void filterConstactData(String filterStr) {
        /****************根据输入值在allContactData中过滤数据显示到界面*******************/
        List<Contacts_Teacher> filterDateList = new ArrayList<Contacts_Teacher>();// 过滤的list
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = allContactData;
        } else {
            filterDateList.clear();
            for (Contacts_Teacher sortModel : allContactData) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString()) || name.contains(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // The filtered contacts are regrouped in the same way as at load time, so teachers keep
        // department sections while filtering.
        if (app.isTeacher()) { // 老师
            handleTeacherContactData(filterDateList);
        } else {
            handleStudentContactData(filterDateList);
        }
    }

    /**
     * 初始化好友的数据
     */
    private void initFrieadListview() {
        friendListview = (ListView) findViewById(R.id.frieadList);
        listFriends = new ArrayList<Friends>();
        selectFriendData = new ArrayList<Friends>();
        friendAdapter = new SelectUserFriendAdapter(this, listFriends, selectFriendData);
        friendListview.setAdapter(friendAdapter);
        friendListview.setOnItemClickListener(this);
        //从数据库加载好友列表
        loadRoster();
    }

    /**
     * 从数据库加载好友数据
     */
    private void loadRoster() {
        // With no user id, listFriends stays the empty list created in initFrieadListview.
        if (app.getUser_2().getUserid() != null) {
            listFriends = DBManager.getInstance(this).queryFriendByUser(app.getUser_2().getUserid());
        }
        for (int i = 0; i < listFriends.size(); i++) {
            Friends tempFriend = listFriends.get(i);
            String tempUser = tempFriend.getUser();
            // Friend entries hold a user string, so it is turned into a user id before being
            // compared with the ids in selectId.
            String tempfriendId = JudgeConstancUtils.getUserIdForUser(tempUser);
            if (selectId.contains(tempfriendId)) {
                selectFriendData.add(tempFriend);
            }
        }
        // The query replaced listFriends with a new list, and the adapter built in
        // initFrieadListview still holds the old empty one, so a new adapter is needed.
        friendAdapter = new SelectUserFriendAdapter(this, listFriends, selectFriendData);
        friendListview.setAdapter(friendAdapter);
        //重新绘制计算好友列表的高度
        ListviewUtils.setListViewHeightBasedOnChildren(friendListview);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化联系人的数据
     */
    private void initContactListView() {
        allContactData = new ArrayList<Contacts_Teacher>();
        selectContactData = new ArrayList<Contacts_Teacher>();
        hashMap = new HashMap<String, ArrayList<Contacts_Teacher>>();
        // The sectioned adapter must exist before setAdapter below, and the loaders then fill it
        // through updateAdatper.
        initSectionAdapter();
        contactList = (ListView) findViewById(R.id.contactList);
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(new ContactItemClicImp());

        //加载联系人数据
        if (app.isTeacher()) { // 老师
            loadTeacherContactData();
        } else {
            loadStudentContactData();
        }
    }

    /**
     * 初始化页面的ActionBar
     */
    private void initActionBar() {
        navNewTitleText.setText("添加群成员");
        navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.push_right_out);
            }
        });
        navNewRightBtn.setText("确定");
        navNewRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked, an alert is shown and the page stays open.
                if (selectContactData.size() == 0 && selectFriendData.size() == 0) {
                    AppMsgUtils.showAlert(AddGroupMemberActivity.this, "请选择群组成员");
                } else {
                    //打包已选成员的数据
                    Intent intent = new Intent();
                    // Keys are member ids. A contact id and a friend id that are equal share one
                    // entry, and the friend's name wins because friends are written second.
                    HashMap resultMap = new HashMap<>();
                    for (int i = 0; i < selectContactData.size(); i++) {
                        Contacts_Teacher tempContact = selectContactData.get(i);
                        resultMap.put(tempContact.getId(), tempContact.getName());
                    }
                    for (int i = 0; i < selectFriendData.size(); i++) {
                        Friends tempFriend = selectFriendData.get(i);
                        String key = tempFriend.getUser();
                        if (key.contains("@")) {
                            // A user such as "abc@host" becomes the key "abc".
                            key = key.substring(0, key.indexOf("@"));
                        }
                        resultMap.put(key, tempFriend.getName());
                    }
                    // HashMap is Serializable, so the whole map travels as one extra.
                    intent.putExtra("result", resultMap);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(0, R.anim.push_down_out);
                }
            }
        });
    }

    /**
     * 初始化分组的适配器
     */
    private void initSectionAdapter() {
        contactAdapter = new SectionedAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                TextView result = null;
                // Whatever is assigned here is replaced in both branches below.
                if (convertView == null) {
                    result = (TextView) getLayoutInflater().inflate(R.layout.create_group_section_header, null).findViewById(R.id.headtext);
                }

                View inflate;
                // Both branches inflate a new header layout, and that layout is what is returned;
                // the caption is written to result.
                if (convertView instanceof TextView) {
                    inflate = getLayoutInflater().inflate(R.layout.create_group_section_header, null);
                    TextView tv = (TextView) inflate.findViewById(R.id.headtext);
                    result = (TextView) convertView;
                } else {
                    inflate = getLayoutInflater().inflate(R.layout.create_group_section_header, null);
                    result = (TextView) inflate.findViewById(R.id.headtext);
                }

                result.setText(caption);
                return inflate;
            }
        };
    }

    /**
     * 加载老师的联系人数据
     */
    private void loadTeacherContactData() {
        // Cached contacts are shown first, before the network reload below.
        allContactData.addAll(ContactPersistence.selectAllTeacherConstact(this, app.getUser_2().getUserid()));
        Collections.sort(allContactData, new PinyinComparator());
        for (int i = 0; i < allContactData.size(); i++) {
            Contacts_Teacher tempContact = allContactData.get(i);
            if (selectId.contains(tempContact.getId())) {
                selectContactData.add(tempContact);
            }
        }
        handleTeacherContactData(allContactData);
        // The progress bar appears only when there is no cached data; both callbacks dismiss it.
        if (allContactData.size() == 0) {
            LoadDialog.showPressbar(this);
        }
        // Stored sync markers for this user; an empty delDate falls back to "1900-01-01".
        String newestDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "tContactsNewestDate");
        String delDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "tContactsDelDate");
        ZBLog.e(TAG, "newestDate = " + newestDate);
        ZBLog.e(TAG, "delDate = " + delDate);
        if (0 == newestDate.length()) {
            newestDate = "";
        }
        if (0 == delDate.length()) {
            delDate = "1900-01-01";
        }
        //调用网络接口拉取数据
        ContactManage.loadTeacherContactList(app, allContactData, newestDate, delDate, new TeacherContactImp());
    }

    /**
     * 老师的联系人回调
     */
    public class TeacherContactImp implements DataParserComplete {
        @Override
        public void parserCompleteSuccess(Object object) {
            LoadDialog.dissPressbar();
            Collections.sort(allContactData, new PinyinComparator());
            for (int i = 0; i < allContactData.size(); i++) {
                Contacts_Teacher tempContact = allContactData.get(i);
                // The contains check skips contacts already preselected from the cache, so a
                // reload does not add them twice.
                if (selectId.contains(tempContact.getId()) && !selectContactData.contains(tempContact)) {
                    selectContactData.add(tempContact);
                }
            }
            handleTeacherContactData(allContactData);
        }

        @Override
        public void parserCompleteFail(int status) {
            // On failure the cached contacts shown earlier stay as they are.
            LoadDialog.dissPressbar();
        }
    }

    /**
     * 处理老师的联系人数据
     *
     * @param contacts_Teachers 数据
     */
    private void handleTeacherContactData(List<Contacts_Teacher> contacts_Teachers) {
        hashMap.clear();
        for (int i = 0; i < contacts_Teachers.size(); i++) {
            Contacts_Teacher tempContact = contacts_Teachers.get(i);
            // Contacts are grouped by department, and within a group they keep the input order,
            // which is pinyin order.
            String key = tempContact.getDepartment();
            if (hashMap.containsKey(key)) {
                ArrayList<Contacts_Teacher> arrayList = hashMap.get(key);
                arrayList.add(tempContact);
            } else {
                ArrayList<Contacts_Teacher> arrayList = new ArrayList<Contacts_Teacher>();
                arrayList.add(tempContact);
                hashMap.put(key, arrayList);
            }
        }
        //更新adapter
        updateAdatper();
    }

    /**
     * 加载学生的联系人数据
     */
    private void loadStudentContactData() {
        allContactData.addAll(ContactPersistence.selectAllStudentConstact(this, app.getUser_2().getUserid()));
        Collections.sort(allContactData, new PinyinComparator());
        handleStudentContactData(allContactData);
        if (allContactData.size() == 0) {
            LoadDialog.showPressbar(this);
        }
        String newestDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "sContactsNewestDate");
        String delDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "sContactsDelDate");
        if (0 == newestDate.length()) {
            newestDate = "";
        }
        if (0 == delDate.length()) {
            delDate = "1900-01-01";
        }
        //拉取学生的数据
        ContactManage.loadStudentContactList(app, allContactData, newestDate, delDate, new StudentConstactImp());
    }

    /**
     * 学生的联系人回调
     */
    public class StudentConstactImp implements DataParserComplete {
        @Override
        public void parserCompleteSuccess(Object object) {
            LoadDialog.dissPressbar();
            Collections.sort(allContactData, new PinyinComparator());
            for (int i = 0; i < allContactData.size(); i++) {
                Contacts_Teacher tempContact = allContactData.get(i);
                // Students get their preselection only here, after the network load, because
                // loadStudentContactData does not preselect from the cache.
                if (selectId.contains(tempContact.getId())) {
                    selectContactData.add(tempContact);
                }
            }
            handleStudentContactData(allContactData);
        }

        @Override
        public void parserCompleteFail(int status) {
            LoadDialog.dissPressbar();
            // Unlike the teacher callback, a failure here also shows an alert.
            AppMsgUtils.showAlert(AddGroupMemberActivity.this, "哎呀！出问题了 ");
        }
    }

    /**
     * 处理学生的联系人数据
     */
    private void handleStudentContactData(List<Contacts_Teacher> contacts_Teachers) {
        hashMap.clear();
        for (int i = 0; i < contacts_Teachers.size(); i++) {
            Contacts_Teacher tempContact = contacts_Teachers.get(i);
            // All contacts fall under one caption; the first one creates its list and each later
            // one is appended to it. An empty input leaves no section.
            String key = "我的教师";
            if (0 == i) {
                ArrayList<Contacts_Teacher> arrayList = new ArrayList<Contacts_Teacher>();
                arrayList.add(tempContact);
                hashMap.put(key, arrayList);
            } else {
                ArrayList<Contacts_Teacher> arrayList = hashMap.get(key);
                arrayList.add(tempContact);
            }
        }
        updateAdatper();
    }

    /**
     * 更新Adapter
     */
    private void updateAdatper() {
        // All sections are dropped and rebuilt from hashMap; section order follows HashMap
        // iteration, not department name.
        contactAdapter.removeAllSection();
        List<Map.Entry<String, ArrayList<Contacts_Teacher>>> listEntry = new ArrayList<Map.Entry<String, ArrayList<Contacts_Teacher>>>(hashMap.entrySet());
        for (int i = 0; i < listEntry.size(); i++) {
            String key = listEntry.get(i).getKey();
            ArrayList<Contacts_Teacher> arrayList = listEntry.get(i).getValue();
            // Each section gets its own adapter over that group, all sharing selectContactData.
            SelectUserContactAdapter contactAdapter1 = new SelectUserContactAdapter(AddGroupMemberActivity.this, arrayList, selectContactData, imageLoader, options);
            contactAdapter.addSection(key, contactAdapter1);
        }
        ListviewUtils.setListViewHeightBasedOnChildren(contactList);
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * 联系人点击事件
     */
    public class ContactItemClicImp implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position counts across all sections of the sectioned adapter, and getItem maps it
            // back to a contact.
            Contacts_Teacher contacts_Teacher = (Contacts_Teacher) contactAdapter.getItem(position);
            ZBLog.e("ContactItemClicImp", "contacts_Teacher.getName()" + contacts_Teacher.getName());
            // A tap toggles the contact by equals, and every section is rebuilt so the change is
            // redrawn.
            if (selectContactData.contains(contacts_Teacher)) {
                selectContactData.remove(contacts_Teacher);
            } else {
                selectContactData.add(contacts_Teacher);
            }
            updateAdatper();
        }
    }

    /**
     * 好友列表点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter's current list so the position matches the filtered rows on
        // screen.
        Friends tempFriends = (Friends) friendAdapter.getListfriend().get(position);
        if (selectFriendData.contains(tempFriends)) {
            selectFriendData.remove(tempFriends);
        } else {
            selectFriendData.add(tempFriends);
        }
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only search_bto registers this listener; it swaps the button for the search box and
        // opens the keyboard.
        search_bto.setVisibility(View.GONE);
        search_EditText.setVisibility(View.VISIBLE);
        //弹出软键盘
        KeyboardUtils.showSoftInput(this, search_EditText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while searching only closes the search. Clearing the text refilters both lists
            // to their full contents, and returning true keeps the activity open.
            if (search_EditText.getVisibility() == View.VISIBLE) {
                search_bto.setVisibility(View.VISIBLE);
                search_EditText.setText("");
                search_EditText.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
