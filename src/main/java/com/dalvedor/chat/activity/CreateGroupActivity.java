/*
 * Collects a group name and a member selection, sends a create-room request over XMPP and reports
 * the outcome. The grid shows the picked members plus a trailing entry that opens
 * AddGroupMemberActivity, and that screen's result rebuilds the grid, selectId and memberIdJson.
 * createGroupMethod checks the name and members, sends the request, starts a 15-second TimeCount
 * and shows a progress dialog. The outcome then arrives as one of three broadcasts handled by
 * myReceiver, and the timer reports failure if no WAITING broadcast came first. The receiver is
 * registered in onCreate and, like the timer, torn down in onDestroy.
 */
package com.dalvedor.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvedor.chat.network.utils.XMPPManager;
import com.dalvedor.chat.ui.utils.CreateGroupDialogImp;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseNewActivity;
import com.dalvedor.fspackage.adapter.CreateGroupGridviewAdapter;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CreateGroupActivity extends BaseNewActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private final static String TAG = "CreateGroupActivity";
    /**
     * Links the member-picker result in onActivityResult to the request made in onItemClick.
     */
    private final static int REQUESTCODE = 99;
    private GridView gridView;
    /**
     * Grid contents; the last element is always the add-member entry, which onItemClick finds by
     * position.
     */
    private List<Contacts_Teacher> data;
    /**
     * Ids of the chosen members, handed to the picker each time it opens and rebuilt from its
     * result.
     */
    private ArrayList<String> selectId;
    private CreateGroupGridviewAdapter gridviewAdapter;
    /**
     * Member JSON built by HashMapToJsonUtils from the picker result; it stays empty until a
     * result arrives.
     */
    private String memberIdJson = "";
    private TextView groupname_text;
    private LinearLayout groupname_layout;
    /**
     * Becomes true once the WAITING broadcast arrives. After that, the timer's onFinish no longer
     * reports a failure. It is reset before each send, so every attempt gets its own timeout
     * alert.
     */
    private boolean crateTag = false;
    /**
     * Created once in onCreate and started again for each send in createGroupMethod.
     */
    private TimeCount timeCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        initActionbar();

        // All three create-room actions go to the same receiver, which tells them apart by action
        // string.
        RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_DONE", myReceiver);
        RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_WAITING", myReceiver);
        RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_ERROR", myReceiver);

        gridView = (GridView) findViewById(R.id.group_gridview);
        groupname_layout = (LinearLayout) findViewById(R.id.groupname_layout);
        groupname_text = (TextView) findViewById(R.id.groupname_text);

        data = new ArrayList<Contacts_Teacher>();
        selectId = new ArrayList<String>();
        // The grid starts with only the add-member entry, so the first tap at position 0 opens the
        // picker.
        data.add(new Contacts_Teacher("", "99999999", "添加成员", "", "", ""));
        gridviewAdapter = new CreateGroupGridviewAdapter(CreateGroupActivity.this, data, imageLoader, options);
        gridView.setAdapter(gridviewAdapter);
        gridView.setOnItemClickListener(this);
        groupname_layout.setOnClickListener(this);

        // Runs 15000 ms in total with 1000 ms ticks; only onFinish does any work.
        timeCount = new TimeCount(15000, 1000);
    }

    private void initActionbar() {
        navNewTitleText.setText("创建群组");
        navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.push_down_out);
            }
        });
        navNewRightBtn.setText("确定");
        navNewRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroupMethod();
            }
        });
    }

    /**
     * Name is checked before members, so only one alert shows per tap, and nothing is sent unless
     * both checks pass and XMPP is connected.
     */
    private void createGroupMethod() {
        String groupnameStr = groupname_text.getText().toString();
        if (JudgeConstancUtils.isEmpty(groupnameStr)) {
            AppMsgUtils.showAlert(CreateGroupActivity.this, "请输入群组名称！");
        } else if (memberIdJson.length() <= 5) {
            AppMsgUtils.showAlert(CreateGroupActivity.this, "请添加组成员！");
        } else {
            if (app.xmppapiManager().isConnect()) {
                ZBLog.e(TAG, "memberIdJson = " + memberIdJson);
                // Cleared before the send so a WAITING broadcast from this attempt, not an earlier
                // one, is what stops the timeout alert.
                crateTag = false;
                XMPPManager.getInstance().sendCreateCustomRoomIQ(app, app.getUser_2().getUserid(),
                        app.getUser_2().getUsername(), groupnameStr, memberIdJson);
                // Started after the request is sent; the ERROR branch cancels it so the user does
                // not get a second failure alert.
                timeCount.start();
                LoadDialog.showPressbar(this, "准备创建");
            } else {
                Toast.makeText(this, "即时消息未连接！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the trailing add-member entry reacts; taps on member cells are ignored.
        if (position == data.size() - 1) {

            Intent intent = new Intent(CreateGroupActivity.this, AddGroupMemberActivity.class);
            intent.putStringArrayListExtra("selectId", selectId);
            startActivityForResult(intent, REQUESTCODE);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
        }
    }

    @Override
    public void onClick(View v) {

        DialogManager.showCreateGroupNameDialog(CreateGroupActivity.this,
                groupname_text.getText().toString(),
                "设置群名称", "输入组名，限20字", new CreateGroupDialogImp() {
                    @Override
                    public void getGroupName(String groupname) {
                        if (JudgeConstancUtils.isEmpty(groupname)) {
                            AppMsgUtils.showAlert(CreateGroupActivity.this, "请输入组名");
                        } else if (groupname.length() < 2) {
                            AppMsgUtils.showAlert(CreateGroupActivity.this, "请输入正确的组名,最少两个字符");
                        } else {
                            groupname_text.setText(groupname);
                        }
                    }
                });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            // The result is a map from member id to member name.
            HashMap<String, String> hashMap = (HashMap<String, String>) intent.getExtras().get("result");
            // The JSON replaces the previous selection entirely rather than adding to it.
            memberIdJson = HashMapToJsonUtils.createGroupMemberId(hashMap);
            Iterator iterator = hashMap.keySet().iterator();
            // Both lists are cleared so the picker's result replaces the grid instead of being
            // merged into it.
            data.clear();
            selectId.clear();
            // HashMap iteration order is not defined, so members may appear in a different order
            // from the picker.
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String name = hashMap.get(key);
                data.add(new Contacts_Teacher("", key, name, "", "", ""));
                selectId.add(key);
            }
            // Re-appended last so the position check in onItemClick still finds it.
            data.add(new Contacts_Teacher("", "99999999", "添加成员", "", "", ""));
            gridviewAdapter.notifyDataSetChanged();
        }
    }


    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ZBLog.e(TAG, "接收到广播  action = " + action);
            // WAITING only retitles the dialog and disarms the timeout; the dialog stays until
            // DONE or ERROR.
            if (action.equals("com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_WAITING")) {

                LoadDialog.setTitle("创建中..");
                crateTag = true;
            } else if (action.equals("com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_DONE")) {
                LoadDialog.dissPressbar();
                AppMsgUtils.showConfirm(CreateGroupActivity.this, "创建群组成功");
                // The one-second delay lets the success message show before the screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, R.anim.push_right_out);
                    }
                }, 1000);
            } else if (action.equals("com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_ERROR")) {
                // Cancelling stops onFinish from raising a second failure alert for the same
                // attempt.
                timeCount.cancel();
                LoadDialog.dissPressbar();
                AppMsgUtils.showAlert(CreateGroupActivity.this, "创建失败 ,请稍后再试!");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        // Cancelling here keeps onFinish from showing an alert on a destroyed activity.
        timeCount.cancel();

    }
    /**
     * Reads the activity's crateTag when it expires, so it must stay an inner, non-static class.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            if (!crateTag) {

                LoadDialog.dissPressbar();
                AppMsgUtils.showAlert(CreateGroupActivity.this, "创建失败 ,请稍后再试!");

            }
        }

        /**
         * Ticks are ignored; only the expiry matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

}
