/*
 * Customer-service chat screen for a fixed service contact. On open it resets that contact's badge
 * count, then loads the stored messages, sorts them and shows them. Send posts the typed text
 * through CommonManager.feedback along with the screen size; only on success is an outgoing
 * ChatEntity built, saved, appended and scrolled to, and the input cleared. The text is read again
 * inside the success callback, so what gets recorded is the field's content at that moment.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.utils.MsgPresistener;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.JXBServiceChatAdapter;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ChatEntityComparator;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @desc 家校宝客服
 */
public class JXBServiceActivity extends BaseSunshineActivity implements View.OnClickListener, DataParserComplete {
    private ListView listview;
    private JXBServiceChatAdapter adapter;
    private List<ChatEntity> chatEntities;
    private EditText content_edit;
    private Button btn_send;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.chat_activity);
        //把客服聊天的记录的消息不提醒的属性改为0
        DBManager.getInstance(JXBServiceActivity.this).updateBadgeCount(app.getUser_2().getUserid(), "40001008@127.0.0.1");
        //查询出当前客服的聊天记录，并在存入聊天缓存集合中
        chatEntities = DBManager.getInstance(JXBServiceActivity.this).queryMessages(app.getUser_2().getUserid(), "40001008@127.0.0.1", 1);
        // The sort is done in place before the adapter gets the list, and later messages are
        // appended to this same list.
        Collections.sort(chatEntities, new ChatEntityComparator());
        adapter = new JXBServiceChatAdapter(this, app.getUser_2().getUserid(), chatEntities, imageLoader);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);

        content_edit = (EditText) findViewById(R.id.content_edit);
        btn_send = (Button) findViewById(R.id.btn_send);
        // btn_send is the only view given this listener, so onClick doesn't check the view id.
        btn_send.setOnClickListener(this);

    }

    private void initActionBar() {
        navTitleText.setText("家校平台客服");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JXBServiceActivity.this.finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void onClick(View v) {
        String content = content_edit.getText().toString();
        // The screen size is worked out on each click, for example "1080X1920".
        String screen = getPhoneScreen();
        if (JudgeConstancUtils.isEmpty(content)) {
            AppMsgUtils.showInfo(this, "请输入内容 !");
        } else {
            LoadDialog.showPressbar(this, "正在提交");
            // The first argument is sent as an empty string; the screen size and the content
            // follow.
            CommonManager.feedback(app, "", screen, content, this);
        }
    }

    //用来获取屏幕宽高
    public String getPhoneScreen() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // Width and height come from the default display's metrics in pixels; 720 and 1280 give
        // "720X1280".
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int w = mDisplayMetrics.widthPixels;
        int h = mDisplayMetrics.heightPixels;
        return w + "X" + h;
    }

    @Override
    public void parserCompleteSuccess(Object object) {
        LoadDialog.dissPressbar();
        //把内容显示到聊天框后然后清空文本框
        String content = content_edit.getText().toString();
        // The message is marked "OUT" and stamped with the current time through
        // DateUtils.detaildateToLong.
        ChatEntity messages = new ChatEntity("40001008@127.0.0.1", "家校平台客服", "40001008@127.0.0.1", content, DateUtils.detaildateToLong(new Date()), "OUT");
        messages.setMsgType(MsgEntity.MsgType.chat);
        messages.setNickname(app.getUser_2().getUsername());
        messages.setUserName("家校平台客服");
        messages.setContentType(0);
        messages.setStatus(ChatEntity.SEND_STATUS.sended);
        // It is saved under the current user id, so it appears in the list the next time the
        // screen opens.
        MsgPresistener.savedMessageToDB(this,app.getUser_2().getUserid(),messages,"0");
        chatEntities.add(messages);
        adapter.notifyDataSetChanged();
        // Selecting index size-1 scrolls to the newly appended message.
        listview.setSelection(chatEntities.size()-1);
        content_edit.setText("");
        KeyboardUtils.dissJianPan(this,content_edit);

    }

    @Override
    public void parserCompleteFail(int status) {
        // On failure only the progress bar is closed; the typed text stays so the user can send it
        // again.
        LoadDialog.dissPressbar();

    }
}
