/*
 * Detail page for sending one gift. It shows the gift's image and blessing text, lets the user
 * edit the blessing through a dialog, and fixes the recipient either from the passed receiveGift
 * or from the member picker result for request code 100. The sid field set by initWidget or
 * onActivityResult is what giveGift checks and submits. On success a GIFT_DATA_CHANGE broadcast is
 * sent and the page closes after one second.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.chat.activity.ContinuAddGroupMemberActivity;
import com.dalvedor.chat.ui.utils.CreateGroupDialogImp;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.GiftManager;
import com.dalvedor.fspackage.entity.Gift;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;

/**
 * @desc 礼物的详情页面
 */
public class GiftDetalisActivity extends BaseNewActivity implements View.OnClickListener, DataParserComplete {
    private static final String TAG = "GiftDetalisActivity";
    private ImageView gift_img;
    private TextView name_text, bless_text;
    private ImageButton add_people_bto;
    private Gift gift;
    private String sid;
    private ReceiveGift receiveGift;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_details);
        initActionbar();
        // "gift" is required, since initWidget reads its blessing and image URL right away.
        gift = getIntent().getExtras().getParcelable("gift");
        receiveGift = getIntent().getExtras().getParcelable("receiveGift");
        initWidget();
    }

    private void initWidget() {
        add_people_bto = (ImageButton) findViewById(R.id.add_people_bto);
        gift_img = (ImageView) findViewById(R.id.gift_img);
        name_text = (TextView) findViewById(R.id.name_text);
        bless_text = (TextView) findViewById(R.id.bless_text);

        bless_text.setText(gift.getBless());
        bless_text.setOnClickListener(this);

        imageLoader.displayImage(gift.getUrl(), gift_img);

        // With a known recipient, the picker button is hidden (INVISIBLE still keeps its space)
        // and sid is preset to the recipient's pid.
        if (receiveGift != null) {
            add_people_bto.setVisibility(View.INVISIBLE);
            sid = receiveGift.getPid();
            name_text.setText(receiveGift.getPname());
        }
        add_people_bto.setOnClickListener(this);
    }

    private void initActionbar() {
        navNewTitleText.setText("赠送礼物");
        navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftDetalisActivity.this.finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
        });

        navNewRightBtn.setText("赠送");
        navNewRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveGift();
            }
        });
    }

    /**
     * 赠送礼物
     */
    private void giveGift() {
        String bless = bless_text.getText().toString();
        // An empty blessing is sent as an empty string rather than stopping the send.
        if (JudgeConstancUtils.isEmpty(bless)) {
            bless = "";
        }
        // sid stays null until a recipient is preset or picked, so sending is refused until then.
        if (sid == null) {
            AppMsgUtils.showAlert(this, "请选择赠送人！");
        } else {
            LoadDialog.showPressbar(this, "正在努力提交..");
            GiftManager.submitGift(app, sid, gift.getId(), bless, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bless_text:
                // The group-name dialog is reused for the blessing. Input that is empty or shorter
                // than two chars (such as "好") is rejected with an alert, and the old text is
                // kept.
                DialogManager.showCreateGroupNameDialog(GiftDetalisActivity.this, bless_text.getText().toString(), "赠言", "输入您的赠言！", new CreateGroupDialogImp() {

                    @Override
                    public void getGroupName(String groupname) {
                        if (JudgeConstancUtils.isEmpty(groupname)) {
                            AppMsgUtils.showAlert(GiftDetalisActivity.this, "请输入赠言！");
                        } else if (groupname.length() < 2) {
                            AppMsgUtils.showAlert(GiftDetalisActivity.this, "最少两个字符");
                        } else {
                            bless_text.setText(groupname);
                        }

                    }
                });
                break;
            case R.id.add_people_bto:
                Intent intent = new Intent(this, ContinuAddGroupMemberActivity.class);
                ArrayList<String> selectId = new ArrayList<>();
                selectId.add(app.getUser_2().getUserid());
                // The current user's id goes in as "selectId", and the picker runs in single mode
                // with an empty room.
                intent.putStringArrayListExtra("selectId", selectId);
                intent.putExtra("room", "");
                intent.putExtra("isSingle", true);
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave sid and the shown name unchanged; on RESULT_OK, data is
        // assumed to be non-null.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            sid = data.getStringExtra("sid");
            ZBLog.e(TAG, "sid = " + sid);
            String name = data.getStringExtra("name");
            name_text.setText(name);
        }
    }


    @Override
    public void parserCompleteSuccess(Object object) {
        LoadDialog.dissPressbar();
        AppMsgUtils.showConfirm(this, "赠送成功！");
        // Any receiver registered for this action is told that the gift data changed.
        Intent broadcastIntent = new Intent("com.dalvedor.fspackage.GIFT_DATA_CHANGE");
        sendBroadcast(broadcastIntent);
        Handler handler = new Handler();
        // The one-second delay keeps the confirmation visible before the page closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GiftDetalisActivity.this.finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
        }, 1000);
    }

    @Override
    public void parserCompleteFail(int status) {
        LoadDialog.dissPressbar();
        // The status code is ignored and a generic error string is shown.
        AppMsgUtils.showAlert(GiftDetalisActivity.this, getString(R.string.error_alert_string));
    }
}
