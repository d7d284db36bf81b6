/*
 * Second step of password recovery. It takes the mobile number from the intent, asks the server
 * for an SMS code, and runs a 60-second countdown that blocks the resend button. It then checks
 * the typed code against the code the server returned and opens the password-update screen.
 * parserCompleteSuccess writes the code into per-user config storage, and the next-button branch
 * of onClick reads it back from there, so the check only passes after a successful load.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BindPhoneManager;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.GetResponseErrorStr;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.ZBLog;

public class FindPasswordDeepActivity extends BaseFindPasswordActivity implements View.OnClickListener, DataParserComplete {
    private static final String TAG = "FindPasswordDeepActivity";
    private TextView phonetv;
    private Button nextBtn, countdownBto;
    private EditText verifyEdittext;
    private TimeCount timeCount;
    private String mobileStr, verifycode;//验证码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number must be read before loadDataFromServer runs; if the extra is missing, no SMS
        // request is made.
        mobileStr = getIntent().getStringExtra("mobile");
        setContentView(R.layout.find_password_deep_activity);
        // The request goes out before the views are bound; its callbacks only store the code or
        // show an alert, so they don't need the widgets.
        loadDataFromServer();//加载短信验证码
        inntWidget();//初始化组件
    }

    private void inntWidget() {
        countdownBto = (Button) findViewById(R.id.countdownBto);
        phonetv = (TextView) findViewById(R.id.phonetv);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        verifyEdittext = (EditText) findViewById(R.id.verifyEdittext);

        phonetv.setText(mobileStr);
        countdownBto.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        //初始化计时器，显示计时board
        timeCount = new TimeCount(60000, 1000);
        timeCount.start();
        //在倒数的过程中停止倒数按钮点击事件
        countdownBto.setClickable(false);
        countdownBto.setTextColor(getResources().getColor(R.color.gray));
    }

    private void loadDataFromServer() {
        // If the number is empty or app is null, nothing is requested, and the next button
        // compares against whatever code is already stored for this user.
        if (!JudgeConstancUtils.isEmpty(mobileStr) && app != null) {
            BindPhoneManager.loadSMSVerify(app, mobileStr, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    private void initActionBar() {
        navNewTitleText.setText("输入验证码");
        navNewLeftBto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.countdownBto) {
            if (timeCount != null) {
                // CountDownTimer.start restarts the count from the full 60 seconds before the new
                // request is sent.
                timeCount.start();
                //在倒数的过程中停止倒数按钮点击事件
                countdownBto.setClickable(false);
                countdownBto.setTextColor(getResources().getColor(R.color.gray));
                loadDataFromServer();
            }
        } else if (v.getId() == R.id.nextBtn) {
            // The code is read from config storage under the current user id at click time, not
            // from the verifycode field.
            verifycode = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "verifycode");
            String verifyStr = verifyEdittext.getText().toString();
            // Only whether a code exists is logged, never its value.
            ZBLog.e(TAG, "verifycode loaded = " + (verifycode != null));

            if (JudgeConstancUtils.isEmpty(verifyStr)) {
                AppMsgUtils.showAlert(this, "请输入短信验证码！");
                return;
            } else if (!verifyStr.equals(verifycode)) {
                AppMsgUtils.showAlert(this, "验证码输入不正确！");
                return;
            }
            KeyboardUtils.showSoftInput(this, verifyEdittext);
            // No extras are passed to the update screen.
            Intent intent = new Intent(this, FindPasswordUpdataPasswordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }


    /**
     * 验证码成功
     *
     * @param object
     */
    @Override
    public void parserCompleteSuccess(Object object) {
        // The result is cast to String and overwrites any earlier code saved for this user.
        verifycode = (String) object;
        ConfigFileUtils.save(this, app.getUser_2().getUserid(), "verifycode", verifycode);

    }

    /**
     * 验证码失败
     *
     * @param status
     */
    @Override
    public void parserCompleteFail(int status) {
        // The status is turned into a message by GetResponseErrorStr.
        AppMsgUtils.showAlert(FindPasswordDeepActivity.this, GetResponseErrorStr.getVerifyRrrorResult(status));

    }


    /**
     * As an inner class it can reach countdownBto and the activity's resources.
     */
    class TimeCount extends CountDownTimer {

        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countdownBto.setText("重新验证");
            // When the countdown ends, resending is allowed again and the text turns black instead
            // of gray.
            countdownBto.setClickable(true);
            countdownBto.setTextColor(getResources().getColor(R.color.black));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 45500 ms shows "45秒后重新获取".
            countdownBto.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }

}
