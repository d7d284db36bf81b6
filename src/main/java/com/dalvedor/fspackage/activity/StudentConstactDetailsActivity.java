/*
 * Shows one student's contact details and the student's parents' phone numbers. onCreate reads the
 * "id" extra, then inntwidget binds the views, loads the avatar and requests "contact/sdetail?"
 * for that id. onResponseResult fills the text views and adds one inflated row per parent, each
 * with its own call/SMS click handler. The student's own phone and email rows act on whatever text
 * phonetv and emailtv show at click time. Both phone paths open showPhoneDialog, which offers SMS
 * or a call.
 */
package com.dalvedor.fspackage.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.Common;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯详情页
 *
 */
public class StudentConstactDetailsActivity extends BaseSunshineActivity implements View.OnClickListener,
        ResponseCompleted {
    private static final String TAG = "AddStudentsActivity";
    private View layout;

    /**
     * Filled from the response; phonetv and emailtv also supply the values for the click handlers.
     */
    private TextView nametv, emailtv, addrsstv, codetv,
            phonetv;
    /**
     * patriarch_list receives one row per parent; phoneLayout and emailLayout are the student's
     * own clickable rows.
     */
    private LinearLayout patriarch_list, phoneLayout,
            emailLayout;
    private List<Map<String, String>> listdata;
    /**
     * Latest dialog from showPhoneDialog, kept so its button listeners can dismiss it; each call
     * replaces it.
     */
    private Dialog phoneDialog;
    private ImageView teacherHeaderImage;
    /**
     * Student id from the intent extra "id" (null if absent); used for both the avatar URL and the
     * detail request.
     */
    private String id;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.contacts_teach_student_activity);
        // Must be read before inntwidget, which uses it for the avatar and the request.
        id = getIntent().getStringExtra("id");
        inntwidget();
        // Listeners are attached after inntwidget because the layouts are looked up there.
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
    }

    //初始化actionbar
    private void initActionBar() {
        navTitleText.setText("通讯详情");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentConstactDetailsActivity.this.finish();
                StudentConstactDetailsActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * Binds every view before starting the avatar load and the detail request, so the response
     * always finds its views.
     */
    private void inntwidget() {
        nametv = (TextView) findViewById(R.id.studentname);
        emailtv = (TextView) findViewById(R.id.studentemail);
        addrsstv = (TextView) findViewById(R.id.studentaddrss);
        codetv = (TextView) findViewById(R.id.studentclass);
        phonetv = (TextView) findViewById(R.id.studentphone);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
        patriarch_list = (LinearLayout) findViewById(R.id.listview_linear);
        teacherHeaderImage = (ImageView) findViewById(R.id.teacherHeaderImage);
        //加载头像
        imageLoader.displayImage(ImageUrlUtils.getUrl(this, app
                        .getUser_2().getSchoolCode(), id, 1), teacherHeaderImage,
                options, animateFirstListener);
        listdata = new ArrayList<Map<String, String>>();
        loadSdetailData(id);
    }

    /**
     * Request params are a key from KeyUtils over the id, the user's school code, and the id as
     * "sid"; the progress dialog shown here is dismissed in onResponseResult.
     */
    private void loadSdetailData(String m_id) {
        LoadDialog.showPressbar(this);
        RequestParams param = new RequestParams();
        param.put("key", new KeyUtils().getKey(m_id));
        param.put("code", app.getUser_2().getSchoolCode());
        param.put("sid", m_id);
        NetworkDataEngine.getDataFromServer(this, "contact/sdetail?", param,
                this);
    }

    /**
     * Only msg == 1 fills the screen; any other value leaves the views as they were and just
     * dismisses the dialog.
     */
    public void onResponseResult(JSONObject result) {
        if (result != null) {
            ZBLog.e(TAG, result.toString());
            try {
                int msg = result.getInt("msg");
                if (msg == 1) {
                    JSONObject jsObject = result.getJSONObject("data");
                    // All five strings are read before any setText, so a missing key throws to the
                    // catch and leaves every text view unchanged.
                    String name = jsObject.getString("name");
                    String address = jsObject.getString("address");
                    String phone = jsObject.getString("phone");
                    String email = jsObject.getString("email");
                    String code = jsObject.getString("code");
                    nametv.setText(name);
                    addrsstv.setText(address);
                    emailtv.setText(email);
                    codetv.setText(code);
                    phonetv.setText(phone);

                    JSONArray jsonArray = jsObject.getJSONArray("parents");
                    // One row per parent entry in order: two entries add two rows below each
                    // other.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Final so the click listener can read "fphone" from this entry when
                        // tapped.
                        final JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // Inflated with no parent, so its layout params are set explicitly below.
                        LinearLayout linearlayout = (LinearLayout) LayoutInflater
                                .from(StudentConstactDetailsActivity.this)
                                .inflate(R.layout.patriarch_list_item, null);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        // Margins are in pixels: 10 above each row separates it from the one
                        // before.
                        params.setMargins(0, 10, 0, 0);
                        linearlayout.setLayoutParams(params);
                        linearlayout.setLayoutParams(params);
                        // Looked up inside the row, so this is the row's own phoneLayout, not the
                        // activity-level one with the same id that onClick handles.
                        LinearLayout phonelinear = (LinearLayout) linearlayout
                                .findViewById(R.id.phoneLayout);
                        phonelinear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The number is read from the kept JSON entry at click time,
                                    // not from the row's text.
                                    showPhoneDialog(jsonObject1.getString("fphone"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    MobclickAgent.reportError(StudentConstactDetailsActivity.this,
                                            "ContactsTeachStudentFragment onResponseResult setOnClickListener:" + e.toString());
                                }
                            }
                        });

                        TextView patPhone = (TextView) linearlayout.findViewById(R.id.patriarchphone);
                        TextView patName = (TextView) linearlayout.findViewById(R.id.studentpatriarch);
                        // A missing "relation" or "fphone" throws, ending the loop; rows already
                        // added stay on screen.
                        patName.setText(jsonObject1.getString("relation"));
                        patPhone.setText(jsonObject1.getString("fphone"));
                        patriarch_list.addView(linearlayout);
                    }
                }
            } catch (JSONException e) {
                MobclickAgent.reportError(this, "ContactsTeachStudentFragment onResponseResult:" + e.toString());
                LoadDialog.dissPressbar();
                e.printStackTrace();
            }
            // Reached after success, a non-1 msg or a caught exception.
            LoadDialog.dissPressbar();

        }
    }

    @Override
    public void onClick(View v) {
        // Only the activity-level phoneLayout and emailLayout use this listener; parent rows have
        // their own anonymous listeners.
        switch (v.getId()) {
            case R.id.phoneLayout:
                showPhoneDialog(phonetv.getText().toString());
                break;
            case R.id.emailLayout:
                System.out.println("R.id.emailLayout");
                Common.sendEmail(this, emailtv.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * The first button sends an SMS and the second dials; each dismisses the dialog before
     * starting its action.
     */
    public void showPhoneDialog(final String phone) {
        phoneDialog = DialogManager.showCommonDialog(this, "", "发送信息", "拨打电话", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneDialog.dismiss();
                Common.sendSMS(StudentConstactDetailsActivity.this, phone);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneDialog.dismiss();
                Common.dail(StudentConstactDetailsActivity.this, phone);

            }
        });

    }
}
