/*
 * Final step of password recovery. Two password fields are checked in turn (they match, they are
 * at least six characters, and they use only allowed characters), then the new password is sent
 * with BasicPareseManager.resetpwd. On success a confirmation is shown and, one second later, the
 * login screen is started; on failure a generic error is shown.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;

public class FindPasswordUpdataPasswordActivity extends BaseFindPasswordActivity implements View.OnClickListener, DataParserComplete {
    private static final String TAG = "FindPasswordUpdataPasswordActivity";
    private EditText new_password, new_password_ok;//新的密码
    private Button updatebto;
    private String mobileStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpws_update_password);
        updatebto = (Button) findViewById(R.id.updatebto);
        new_password = (EditText) findViewById(R.id.new_password);
        new_password_ok = (EditText) findViewById(R.id.new_password_ok);

        // updatebto is the only view given this listener, so onClick doesn't check the view id.
        updatebto.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    private void initActionBar() {
        navNewTitleText.setText("密码修改");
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
        String newpwd = new_password.getText().toString();
        String newpwdok = new_password_ok.getText().toString();

        // If either field is empty, the click does nothing and shows no alert.
        if (!JudgeConstancUtils.isEmpty(newpwd) && !JudgeConstancUtils.isEmpty(newpwdok)) {
            // The mismatch check runs first, so "abc" against "abd" gets the mismatch alert rather
            // than the length alert.
            if (!newpwd.equals(newpwdok)) {
                AppMsgUtils.showAlert(FindPasswordUpdataPasswordActivity.this, getString(R.string.pwd_different));
                return;
            } else if (newpwd.length() < 6) {
                AppMsgUtils.showAlert(FindPasswordUpdataPasswordActivity.this, getString(R.string.pwd_min_length));
                return;
            } else if (!newpwd.matches("[0-9A-Za-z_]*")) {
                AppMsgUtils.showAlert(FindPasswordUpdataPasswordActivity.this, getString(R.string.pwd_rule));
                return;
            }
            KeyboardUtils.showSoftInput(this, new_password_ok);
            // Only the new password is sent; the result comes back to this activity's parser
            // callbacks.
            BasicPareseManager.resetpwd(app, newpwd, this);
        }
    }

    @Override
    public void parserCompleteSuccess(Object object) {
        AppMsgUtils.showConfirm(FindPasswordUpdataPasswordActivity.this, "修改成功");
        // After a 1000 ms delay the login screen is started, and this activity is not finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FindPasswordUpdataPasswordActivity.this, NewLoginActivity.class);
                startActivity(intent);
            }
        }, 1000);
    }


    @Override
    public void parserCompleteFail(int status) {
        // The status code is ignored and a generic error string is shown.
        AppMsgUtils.showAlert(FindPasswordUpdataPasswordActivity.this, getString(R.string.error_alert_string));

    }
}
