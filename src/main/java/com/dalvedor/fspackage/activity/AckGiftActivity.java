/*
 * Displays one received gift, passed in as the Parcelable extra receiveGift: the sender's name and
 * photo, the date, the message text and the gift image. The boolean extra showLayoutTag, false by
 * default, decides whether the reply section is shown. That section's button opens GiftActivity
 * and forwards the same gift object as its extra.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.utils.ImageUrlUtils;

/**
 * ***********************************************************
 * 文件名：  AckGiftActivity.java
 * 说明：    收到礼物详细activity
 ************************************************************
 */
public class AckGiftActivity extends BaseSunshineActivity implements View.OnClickListener{

    private static final String TAG = "GiftDetalisActivity";

    private TextView name_text;//名字
    private TextView date_text;//日期
    private TextView bless_text;
    private CircleImageView head_img;//头像
    private ImageView gift_img;//包装图片

    private Button give_bto;//回赠
    private ReceiveGift receiveGift;
    private LinearLayout record_bto_layout;
    private boolean showLayoutTag;//true显示记录布局

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ack_gift);

        initActionbar();
        //取得数据
        receiveGift = getIntent().getExtras().getParcelable("receiveGift");
        showLayoutTag = getIntent().getBooleanExtra("showLayoutTag",false);
        //初始化控件
        initWidget();


    }

    private void initWidget() {
        gift_img = (ImageView) findViewById(R.id.gift_img);
        name_text = (TextView) findViewById(R.id.name_text);
        date_text = (TextView) findViewById(R.id.date_text);
        bless_text = (TextView) findViewById(R.id.bless_text);
        head_img = (CircleImageView) findViewById(R.id.head_img);
        // The sender's photo URL is built from the sender id by ImageUrlUtils rather than taken
        // from the gift itself.
        imageLoader.displayImage(ImageUrlUtils.getNewUrl(this,receiveGift.getPid()),head_img);
        //设置值
        name_text.setText(receiveGift.getPname());
        date_text.setText("赠与  " +receiveGift.getDate());
        bless_text.setText(receiveGift.getContent());
        // The gift image comes straight from the URL stored on the gift.
        imageLoader.displayImage(receiveGift.getUrl(),gift_img);
        //回赠
        record_bto_layout = (LinearLayout) findViewById(R.id.record_bto_layout);
        // GONE rather than INVISIBLE, so the hidden reply section takes no space in the layout.
        if(!showLayoutTag){
            record_bto_layout.setVisibility(View.GONE);
        }
        give_bto = (Button) findViewById(R.id.give_bto);
        give_bto.setOnClickListener(this);
    }

    private void initActionbar() {
        navTitleText.setText("查看礼物");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AckGiftActivity.this.finish();
                AckGiftActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only give_bto is handled here, and clicks from any other view are ignored.
        switch (v.getId()){
            case R.id.give_bto:
                Intent intent = new Intent(this,GiftActivity.class);
                Bundle bundle = new Bundle();
                // The received gift is forwarded under the same key, so GiftActivity reads it like
                // this screen does.
                bundle.putParcelable("receiveGift",receiveGift);
                intent.putExtras(bundle);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
        }
    }
}
