/*
 * Settings screen for message notifications. A do-not-disturb label stored in the AlertSetting
 * config is shown on a text view. Tapping it opens a three-item dialog, and the choice sets the
 * JPush silence window and saves the chosen label. Three slide switches load their states from
 * secure boolean preferences. The group-sound and sound switches only save the new value. The
 * message switch first sends the new setting to the server through ApnsPushManager, saves it only
 * on success, and flips the switch back on failure.
 */
package com.dalvedor.fspackage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.ApnsPushManager;
import com.dalvedor.fspackage.customui.SlideSwitch;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息提醒设置
 *
 */
public class PushMsgAlertActivity extends BaseSunshineActivity {

    private SlideSwitch msg_Switch;
    private SlideSwitch sound_Switch;
    private SlideSwitch group_sound_Switch;
    private boolean msg_tag;
    private boolean sound_tag;
    private boolean group_tag;
    TextView openStatusText;

    /**
     * Config file name and key under which the chosen do-not-disturb label is saved and read back.
     */
    private static String alertSetting = "AlertSetting";
    private static String setting_key = "alert_setting_distrub";

    /**
     * Dialog labels. The index of the chosen item selects the silence window, and its text is what
     * gets saved and displayed.
     */
    private final String[] items = {"开启", "只在夜间开启", "关闭"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.fragment_push_msg_alert);
        String setting = ConfigFileUtils.getConfigInfo(this, alertSetting, setting_key);
        openStatusText = (TextView) findViewById(R.id.distrubText);
        initSwitch();
        // An empty stored value leaves the layout's own text in place.
        if (setting.length() > 0) {
            openStatusText.setText(setting);
        }
        openStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one map per label under key "id", which SimpleAdapter binds to
                // R.id.txtItem in each dialog row.
                List<Map<String, String>> filemenu = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    Map<String, String> m = new HashMap<String, String>();
                    m.put("id", items[i]);
                    filemenu.add(m);
                }
                //  使用适配器来适配
                SimpleAdapter adapter = new SimpleAdapter(PushMsgAlertActivity.this, filemenu, R.layout.custom_list_dailog,
                        new String[]{"id"}, new int[]{R.id.txtItem});
                //  动态创建一个View
                View customView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                TextView title = (TextView) customView.findViewById(R.id.dialogTitle);
                title.setText("请选择时间段");
                //  建造用于显示Dialog的Builder并显示Dialog
                new AlertDialog.Builder(PushMsgAlertActivity.this).setCustomTitle(customView).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // setSilenceTime takes the start hour and minute, then the end hour and
                        // minute. Index 0 silences 00:00 to 23:59, index 1 silences 22:00 to
                        // 08:00, and index 2 sets a zero-length window.
                        if (i == 0) {
                            JPushInterface.setSilenceTime(PushMsgAlertActivity.this, 0, 0, 23, 59);
                        } else if (i == 1) {
                            JPushInterface.setSilenceTime(PushMsgAlertActivity.this, 22, 0, 8, 0);
                        } else if (i == 2) {
                            JPushInterface.setSilenceTime(PushMsgAlertActivity.this, 0, 0, 0, 0);
                        }
                        openStatusText.setText(items[i]);
                        // Saves the label text itself, so onCreate can display it directly on the
                        // next visit.
                        ConfigFileUtils.save(PushMsgAlertActivity.this, alertSetting, setting_key, items[i]);
                    }
                }).show();
            }
        });
    }


    private void initActionBar() {
        navTitleText.setText("消息提醒设置");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    private void initSwitch() {
        msg_Switch = (SlideSwitch) findViewById(R.id.msg_Switch);
        sound_Switch = (SlideSwitch) findViewById(R.id.sound_Switch);
        group_sound_Switch = (SlideSwitch) findViewById(R.id.group_sound_Switch);

        // Defaults when nothing is stored: message and sound reminders are on, group sound is off.
        msg_tag = ConfigFileUtils.readSecureBoolean(this, "msg_tag", true);
        sound_tag = ConfigFileUtils.readSecureBoolean(this, "sound_tag", true);
        group_tag = ConfigFileUtils.readSecureBoolean(this, "group_tag", false);

        msg_Switch.setStatus(msg_tag);
        sound_Switch.setStatus(sound_tag);
        group_sound_Switch.setStatus(group_tag);
        // Listeners are attached only after setStatus, so applying the stored states runs no
        // change handler.
        msg_Switch.setOnSwitchChangedListener(new MsgSwitchChangeImp());
        sound_Switch.setOnSwitchChangedListener(new SoundSwitchChangeImp());
        group_sound_Switch.setOnSwitchChangedListener(new GroupSoundswitchChangeImp());

    }

    /**
     * 群聊声音提醒开关
     *
     */
    class GroupSoundswitchChangeImp implements SlideSwitch.OnSwitchChangedListener {

        @Override
        public void onSwitchChanged(SlideSwitch obj, int status) {
            // Status 1 means on; any other value is saved as off.
            if (status == 1) {
                ConfigFileUtils.saveSecureBoolean(PushMsgAlertActivity.this, "group_tag", true);
            } else {
                ConfigFileUtils.saveSecureBoolean(PushMsgAlertActivity.this, "group_tag", false);
            }

        }
    }


    /**
     * 开启声音提醒开关
     *
     */
    class SoundSwitchChangeImp implements SlideSwitch.OnSwitchChangedListener {
        @Override
        public void onSwitchChanged(SlideSwitch obj, int status) {
            if (status == 1) {
                ConfigFileUtils.saveSecureBoolean(PushMsgAlertActivity.this, "sound_tag", true);
            } else {
                ConfigFileUtils.saveSecureBoolean(PushMsgAlertActivity.this, "sound_tag", false);
            }
        }
    }

    /**
     * 开启消息提醒开关
     *
     */
    class MsgSwitchChangeImp implements SlideSwitch.OnSwitchChangedListener {

        @Override
        public void onSwitchChanged(SlideSwitch obj, int status) {
            // Strips everything from "@" onward before the id is sent, e.g. "u100@host/res"
            // becomes "u100". Ids without "@" are sent unchanged.
            String user = app.xmppapiManager().getUser();
            ZBLog.e("app.xmppapiManager().getUser()=", "user=" + user);
            if (user.contains("@")) {
                user = user.substring(0, user.indexOf("@"));
                ZBLog.e("app.xmppapiManager().getUser()=", "user=" + user);
            }
            // The server is sent "1" to enable pushes and "0" to disable them. The preference is
            // written only in the success callback.
            if (status == 1) {
                ApnsPushManager.setting(user, "1", new DataParserComplete() {
                    @Override
                    public void parserCompleteSuccess(Object object) {
                        AppMsgUtils.showConfirm(PushMsgAlertActivity.this, "设置成功");
                        ConfigFileUtils.saveSecureBoolean(PushMsgAlertActivity.this, "msg_tag", true);
                    }

                    @Override
                    public void parserCompleteFail(int status) {
                        // The enable request failed, so the switch goes back to off.
                        msg_Switch.setStatus(false);
                        AppMsgUtils.showAlert(PushMsgAlertActivity.this, getString(R.string.error_alert_string));
                    }
                });

            } else {
                ApnsPushManager.setting(user, "0", new DataParserComplete() {
                    @Override
                    public void parserCompleteSuccess(Object object) {
                        AppMsgUtils.showConfirm(PushMsgAlertActivity.this, "设置成功");
                        ConfigFileUtils.saveSecureBoolean(PushMsgAlertActivity.this, "msg_tag", false);
                    }

                    @Override
                    public void parserCompleteFail(int status) {
                        // The disable request failed, so the switch goes back to on.
                        msg_Switch.setStatus(true);
                        AppMsgUtils.showAlert(PushMsgAlertActivity.this, getString(R.string.error_alert_string));
                    }
                });
            }
        }
    }
}
