/*
 * Shows an about screen as a list whose header carries a code image. The image is first loaded
 * from the URL saved in the per-user config, then refreshed when CommonManager.loadAboutScan
 * replies. The request sends the last saved date, and the success callback stores the returned
 * share URL, code URL and date under the user id before showing the image again. The right nav
 * button shares the saved share URL, and list rows 2 and 3 open the guide screen or dial the phone
 * number held in resources.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.AboutListAdapter;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.Common;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.ShareSDKUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

/**
 * ***********************************************************
 * 文件名：  AboutActivity.java
 * 说明：    关于activity
 ************************************************************
 */
public class AboutActivity extends BaseSunshineActivity implements View.OnClickListener ,AdapterView.OnItemClickListener, DataParserComplete {

    private static final String TAG = "AboutActivity";

    private ListView about_list;
    private AboutListAdapter adapter;

    private View listHeadView;//listview的头
    private ImageView sacn_icon;

    // 图片装载
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.fragment_about);
        //初始化控件
        about_list = (ListView) findViewById(R.id.about_list);
        adapter = new AboutListAdapter(this);

        listHeadView = LayoutInflater.from(this).inflate(R.layout.about_list_head_layout,null,false);
        sacn_icon = (ImageView) listHeadView.findViewById(R.id.sacn_icon);

        // Shows the code URL cached from an earlier response, so the image can appear before the
        // network reply.
        String codeUrl = ConfigFileUtils.getConfigInfo(this,app.getUser_2().getUserid(),"aboutcodeurl");
        imageLoader.displayImage(codeUrl,sacn_icon,options,animateFirstListener);

        // The header is added before setAdapter because older Android versions reject
        // addHeaderView after an adapter is set.
        about_list.addHeaderView(listHeadView);

        about_list.setAdapter(adapter);
        about_list.setOnItemClickListener(this);
        loadScanData();

    }

    private void loadScanData() {
        String lastDate = ConfigFileUtils.getConfigInfo(this,app.getUser_2().getUserid(),"aboutscanlastDate");
        // With no saved date, the first request sends the fixed early date 1900-01-01 instead of
        // an empty value.
        if(JudgeConstancUtils.isEmpty(lastDate))
            lastDate = "1900-01-01";
        CommonManager.loadAboutScan(this,lastDate,this);
    }

    private void initActionBar() {
        navTitleText.setText("关于");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
                AboutActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
        navRightBtn.setVisibility(View.VISIBLE);
        navRightBtn.setImageResource(R.drawable.share_bto_select);
        navRightBtn.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header counts as position 0, so 2 and 3 are the second and third adapter rows.
        if(position == 2){
            app.isEnterGuideFromAbout = true;
            Intent intent = new Intent(this,GuideActivity.class);
            startActivity(intent);
        }else if(position == 3){
            // Dashes are stripped before dialing, so a string written as 12-34 reaches Common.dail
            // as 1234.
            String phone = getString(R.string.company_phone).replace("-","");
            ZBLog.e(TAG,phone);
            Common.dail(this,phone);
        }
    }

    @Override
    public void onClick(View v) {//分享
        // The URL is read at click time, so it reflects the latest response saved by
        // parserCompleteSuccess.
        String url = ConfigFileUtils.getConfigInfo(this,app.getUser_2().getUserid(),"aboutshareurl");
        ShareSDKUtils.showShare(this,"",url);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void parserCompleteSuccess(Object object) {
        HashMap<String,String> result = (HashMap<String,String>)object;
        String lastData   = result.get("lastdate");
        String codeurl    = result.get("codeurl");
        String shareurl   = result.get("shareurl");
        //保存数据
        ConfigFileUtils.save(this,app.getUser_2().getUserid(),"aboutshareurl",shareurl);
        ConfigFileUtils.save(this,app.getUser_2().getUserid(),"aboutcodeurl",codeurl);
        ConfigFileUtils.save(this,app.getUser_2().getUserid(),"aboutscanlastDate",lastData);

        imageLoader.displayImage(codeurl,sacn_icon,options,animateFirstListener);
    }

    @Override
    public void parserCompleteFail(int status) {

    }
}
