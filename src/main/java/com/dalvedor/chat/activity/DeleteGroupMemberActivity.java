/*
 * Lists a room's cached members, minus the first one with role 2, lets the user toggle members for
 * removal and sends a delete request over XMPP. The room id comes from the launching intent's
 * "room" extra. Members come from DBManager, sorted by GroupMemberPinyinComparator, and selectData
 * is handed to DeleteMemberListAdapter along with them. Confirming turns the selection into
 * member-id JSON and sends it. The DONE or ERROR broadcast then closes the progress dialog, and on
 * success the room's cached members are dropped and the screen closes after one second.
 */
package com.dalvedor.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.chat.adapter.DeleteMemberListAdapter;
import com.dalvedor.chat.entity.GroupMember;
import com.dalvedor.chat.network.utils.XMPPManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseNewActivity;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.GroupMemberPinyinComparator;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DeleteGroupMemberActivity extends BaseNewActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private DeleteMemberListAdapter memberAdapter;
    private List<GroupMember> memberList;
    /**
     * Members picked for removal; contains and remove on it go through GroupMember.equals.
     */
    private List<GroupMember> selectData;
    /**
     * Room id from the launching intent, used for the member query, the delete request and the
     * cache cleanup.
     */
    private String room;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_detalis);

        RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_DONE", myReceiver);
        RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_ERROR", myReceiver);

        initActionbar();
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras; a null bundle would throw here.
        room = bundle.getString("room");
        memberList = new ArrayList<GroupMember>();
        selectData = new ArrayList<GroupMember>();
        // initMemberList replaces the empty list created above, so the sort and the adapter must
        // come after this call to see the queried members.
        initMemberList();
        //对成员list排序
        Collections.sort(memberList, new GroupMemberPinyinComparator());

        listView = (ListView) findViewById(R.id.listview);
        memberAdapter = new DeleteMemberListAdapter(this, memberList, selectData);
        listView.setAdapter(memberAdapter);
        //监听Item选择，组长不可以被删除
        listView.setOnItemClickListener(this);
    }

    private void initMemberList() {

        // Members are read from the local database, keyed by the signed-in user's id and the room.
        memberList = DBManager.getInstance(this).queryGroupMembers(app.getUser_2().getUserid(), room);
        //排除组长
        for (int i = 0; i < memberList.size(); i++) {
            GroupMember tempGroupMember = memberList.get(i);
            // Only the first member with role 2 is removed; the break also keeps the index loop
            // from running on after the list has shrunk.
            if (tempGroupMember.getRole() == 2) {
                memberList.remove(tempGroupMember);
                break;
            }
        }
    }

    private void initActionbar() {
        navNewTitleText.setText("删除群成员");
        navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.push_right_out);
            }
        });
        navNewRightBtn.setText("确定");
        navNewRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows an alert; no request is sent.
                if (selectData.size() == 0) {
                    AppMsgUtils.showAlert(DeleteGroupMemberActivity.this, "请选择群组成员");
                } else {
                    // Keyed by member id, so a member selected twice would still appear once in
                    // the JSON.
                    HashMap<String, String> resultMap = new HashMap<String, String>();
                    for (int i = 0; i < selectData.size(); i++) {
                        GroupMember groupMember = selectData.get(i);
                        String Id = groupMember.getMemberID();
                        resultMap.put(Id, groupMember.getMemberName());
                    }
                    String memberIdJson = HashMapToJsonUtils.createGroupMemberId(resultMap);
                    deleteGroupMember(memberIdJson);
                }

            }
        });
    }

    private void deleteGroupMember(String memberIdJson) {
        // The dialog stays open until the DONE or ERROR broadcast dismisses it.
        LoadDialog.showPressbar(this, "正在删除成员..");
        // The same request call carries the "delete" operation together with the room and the
        // member JSON.
        XMPPManager.getInstance().sendRoomMemberManagerIQ(app, room, "delete", memberIdJson);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list has no header view, so the click position indexes memberList directly; each tap
        // toggles that member in or out of selectData.
        GroupMember tempmMember = memberList.get(position);
        if (selectData.contains(tempmMember)) {
            selectData.remove(tempmMember);
        } else {
            selectData.add(tempmMember);
        }
        memberAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ZBLog.e("DeleteGroupMemberActivity", "接收到广播  action = " + action);
            if (action.equals("com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_DONE")) {
                LoadDialog.dissPressbar();
                AppMsgUtils.showConfirm(DeleteGroupMemberActivity.this, "删除成功");
                // Removes every cached member of the room, not only the deleted ones, keyed by the
                // XMPP user rather than the user id used in the query.
                DBManager.getInstance(DeleteGroupMemberActivity.this)
                        .deleteAllGroupMember(app.xmppapiManager().getUser(), room);
                // The one-second delay lets the success message show before the screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, R.anim.push_right_out);
                    }
                }, 1000);
            } else if (action.equals("com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_ERROR")) {
                LoadDialog.dissPressbar();
                AppMsgUtils.showAlert(DeleteGroupMemberActivity.this, "删除成员失败,请稍后再试!");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate.
        unregisterReceiver(myReceiver);
    }
}
