/*
 * Logs in with a phone number and SMS code in two server calls: getVerifyCode asks for the code,
 * then login sends phone and code, saves the returned user through AccountProvider, posts a
 * "SUCCESS" MessageEvent on EventBus and closes the screen. Both calls count a response code of
 * "0" as success and otherwise toast the server's msg. Register and forgot-password open
 * ActivityRegister for a result, and a successful result only shows a toast.
 */
package com.altelor.location.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.model.SuperInfo;
import com.altelor.location.model.UserInfoDao;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

/**
 * Login with phone and SMS code; entries to register (pwd_model 0) and reset password (pwd_model 1).
 */
public class ActivityLogin extends AbsListViewBaseActivity implements View.OnClickListener {

    /**
     * One request code serves both register and reset, since both go through openRegister.
     */
    private static final int REQUEST_REGISTER = 1;
    private EditText mEtPhone, mEtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEtPhone = findViewById(R.id.et_phone);
        mEtCode = findViewById(R.id.et_code);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
    }

    private void getVerifyCode() {
        String phone = mEtPhone.getText().toString();
        // Only emptiness is checked; the number's format is left to the server.
        if (StringUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The callback may run after the user has left this screen, so toasts use the application
        // context, not the activity.
        HttpInterface.getVerifyCode(phone, new AbsHttpResponse<SuperInfo>(SuperInfo.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body, SuperInfo data) {
                // Code "0" means the code was sent; any other code shows the server's msg, and a
                // null body shows nothing.
                if (data != null && "0".equals(data.getCode())) {
                    Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                } else if (data != null) {
                    Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            // Network or HTTP failures are silent here: no toast, and the user can simply tap
            // again.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String body, SuperInfo data) {
            }
        });
    }

    private void login() {
        String phone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Not cancelable, so a second login can't start while this one runs; both callbacks close
        // it.
        showProgressBar("登录中...", false);
        HttpInterface.getLogin(phone, code, new AbsHttpResponse<UserInfoDao>(UserInfoDao.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body, UserInfoDao data) {
                closeProgressBar();
                // Success also needs a user object: a "0" code with null data falls through to the
                // else branch and toasts the msg.
                if (data != null && "0".equals(data.getCode()) && data.getData() != null) {
                    // Saving a user that carries a memberToken makes AccountProvider.isLogined()
                    // true for every other screen.
                    AccountProvider.saveLoginInfo(data.getData());
                    // Posted before finish() so subscribers learn of the login;
                    // ActivityNewOrderList ignores this message.
                    EventBus.getDefault().post(new MessageEvent("SUCCESS"));
                    finish();
                } else if (data != null) {
                    Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String body, UserInfoDao data) {
                // Unlike getVerifyCode, a failed login always clears the dialog and shows a fixed
                // message.
                closeProgressBar();
                Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * model goes out as pwd_model: 0 from the register link, 1 from forgot password, while
     * ActivitySetting sends 2.
     */
    private void openRegister(int model) {
        Intent intent = new Intent(this, ActivityRegister.class);
        intent.putExtra("pwd_model", model);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityRegister answers RESULT_OK with result_code 0 after a register or reset.
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("result_code", -1) == 0) {
            // Only a toast follows; the user still logs in by hand. A missing result_code reads as
            // -1 and, like a cancel, is ignored.
            Toast.makeText(this, "操作成功，请登录", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: finish(); break;
            case R.id.tv_get_code: getVerifyCode(); break;
            case R.id.btn_login: login(); break;
            case R.id.tv_register: openRegister(0); break;
            case R.id.tv_forget_pwd: openRegister(1); break;
        }
    }
}
