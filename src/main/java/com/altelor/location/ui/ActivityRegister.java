/*
 * Runs one of three account screens chosen by the "pwd_model" extra: registering, resetting a
 * password or changing it. Requesting a verification code and confirming both validate the form on
 * the UI thread, run the HTTP call on the application's limited executor and send the ReqResult
 * back as a Message to mUIHandler, which is the only place the outcome touches views. A successful
 * code request starts the TimeCount countdown that disables the resend label until it finishes. A
 * successful confirm returns RESULT_OK with "result_code" 0 to the caller and closes the screen.
 */
package com.altelor.location.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.demo.LocationApplication;
import com.altelor.location.http.UserHttp;
import com.altelor.location.model.ReqResult;
import com.altelor.location.utils.LogUtils;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

/**
 *
 * "pwd_model", 0 is register;  1 is reset password; 2 is modify password;
 */
public class ActivityRegister extends AbsListViewBaseActivity implements View.OnClickListener{
    private static final String TAG = "ActivityRegister";

    private EditText mAccountEt;
    private EditText mPasswordEt;
    private EditText mVerifyCodeEt;
    private Button mRegisterBtn;
    private TextView mGetVerifyCodeTv;
    private View mShowProtocolView;
    /**
     * Holds the "pwd_model" extra; it is read once in onCreate and decides every later branch.
     */
    private int model ;

    /**
     * These message codes tell mUIHandler which request a result belongs to.
     */
    private static final int MSG_REGISTER_RESULT = 10001;
    private static final int MSG_RESET_PWD_RESULT = 10002;
    private static final int MSG_SEND_CODE_RESULT = 10003;
    private TimeCount mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already finds the
        // content view in place.
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
        mAccountEt = findViewById(R.id.account_et);
        mPasswordEt = findViewById(R.id.password_et);
        mVerifyCodeEt = findViewById(R.id.verify_et);
        mRegisterBtn = findViewById(R.id.confirm_btn);
        mGetVerifyCodeTv = findViewById(R.id.verify_code_get);
        mShowProtocolView = findViewById(R.id.show_protocol);
        // A missing extra defaults to 0, so the screen opens in register mode.
        model = getIntent().getIntExtra("pwd_model", 0);

        if(model == 0){
            mShowProtocolView.setVisibility(View.VISIBLE);
            mPasswordEt.setHint(getResources().getString(R.string.password));
        }else {
            mShowProtocolView.setVisibility(View.GONE);
            // Any non-zero model other than 1 gets the modify hint, not only 2.
            if(model == 1){
                mPasswordEt.setHint(getResources().getString(R.string.reset_pwd));
            }else {
                mPasswordEt.setHint(getResources().getString(R.string.modify_pwd));
            }
        }

        mGetVerifyCodeTv.setOnClickListener(this);
        mShowProtocolView.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        // With 100000 ms in one-second steps, the resend label counts down from about 100 seconds.
        // Creating the timer here means onDestroy always has a timer to cancel.
        mTime = new TimeCount(100000,1000);
    }

    /**
     * Checks run in a fixed order: account, password present, password rule, verification code,
     * then network. The first one that fails shows a toast, marks the field where there is one,
     * and returns without sending anything.
     */
    private void confirmClicked(){

        final String userName = mAccountEt.getText().toString();
        if(StringUtils.isEmpty(userName)){
            Toast.makeText(ActivityRegister.this,"账号名不能为空",Toast.LENGTH_SHORT).show();
            mAccountEt.setError(Html.fromHtml("<font color='black'>账号名不能为空</font>"));
            return;
        }

        final String pwd = mPasswordEt.getText().toString();
        if(StringUtils.isEmpty(pwd)){
            Toast.makeText(ActivityRegister.this,"密码不能为空",Toast.LENGTH_SHORT).show();
            mPasswordEt.setError(Html.fromHtml("<font color='black'>密码不能为空</font>"));
            return;
        }
        // The rule itself lives in ChargingPileCommon.validPwd; the message text only describes it
        // to the user.
        if(!ChargingPileCommon.validPwd(pwd)){
            Toast.makeText(ActivityRegister.this, "密码至少6位，且包含特殊字符", Toast.LENGTH_SHORT).show();
            mPasswordEt.setError(Html.fromHtml("<font color='black'>密码至少6位，且包含特殊字符</font>"));
            return;
        }
        final String verifyCode = mVerifyCodeEt.getText().toString();
        if(StringUtils.isEmpty(verifyCode)){
            Toast.makeText(ActivityRegister.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
            mVerifyCodeEt.setError(Html.fromHtml("<font color='black'>验证码不能为空</font>"));
            return;
        }

        if(!ChargingPileCommon.isNetworkAvailable(ActivityRegister.this)){
            Toast.makeText(ActivityRegister.this,"Network is unavailable！Please check it.",Toast.LENGTH_SHORT).show();
            return;
        }

        if(model == 0){
            showProgressBar("注册中...",false);
            // The network call runs on the application's limited executor, off the UI thread. The
            // result comes back as a Message, so views are touched only in mUIHandler.
            LocationApplication.getInstance().limitedTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ReqResult result = UserHttp.getInstance().register(userName,pwd,verifyCode);
                    // obtainMessage binds the message to mUIHandler, so sendToTarget hands the
                    // result from the executor thread to the handler's thread.
                    Message msg = mUIHandler.obtainMessage(MSG_REGISTER_RESULT);
                    msg.obj = result;
                    msg.sendToTarget();
                }
            });
        }
        else if(model == 2 || model == 1){
            showProgressBar("修改中...",false);
            LocationApplication.getInstance().limitedTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ReqResult result = UserHttp.getInstance().resetPwd(userName,pwd,verifyCode);
                    Message msg = mUIHandler.obtainMessage(MSG_RESET_PWD_RESULT);
                    msg.obj = result;
                    msg.sendToTarget();
                }
            });
        }

    }

    /**
     * Only the account and the network are checked here; the password and code may still be empty
     * when a code is requested.
     */
    private void getVerifyCode(){
        final String userName = mAccountEt.getText().toString();
        if(StringUtils.isEmpty(userName)){
            Toast.makeText(ActivityRegister.this,"账号名不能为空",Toast.LENGTH_SHORT).show();
            mAccountEt.setError(Html.fromHtml("<font color='black'>账号名不能为空</font>"));
            return;
        }

        if(!ChargingPileCommon.isNetworkAvailable(ActivityRegister.this)){
            Toast.makeText(ActivityRegister.this,"Network is unavailable！Please check it.",Toast.LENGTH_SHORT).show();
            return;
        }

        LocationApplication.getInstance().limitedTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Register mode sends type 1, and every other model sends type 3.
                int type = ( model == 0) ? 1 : 3;

                ReqResult result = UserHttp.getInstance().sendCode(userName, type);
                Message msg = mUIHandler.obtainMessage(MSG_SEND_CODE_RESULT);
                msg.obj = result;
                msg.sendToTarget();
            }
        });
    }

    /**
     * Created as a field with no looper argument, so it handles messages on the thread that built
     * the activity, the main thread, where views may be changed.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_REGISTER_RESULT:{
                    closeProgressBar();
                    // A null result fails this instanceof test, so it is only logged and no toast
                    // is shown.
                    if(msg.obj  instanceof ReqResult){
                        ReqResult result = (ReqResult) msg.obj;
                        // Only the string code "0" counts as success; otherwise the server's
                        // message is shown.
                        if(result!= null && StringUtils.isEqual(result.code,"0")){ // success
                            Intent intent = new Intent();
                            intent.putExtra("result_code", 0);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }else {
                            Toast.makeText(ActivityRegister.this,"Register Failed: " + (result!= null?result.message:"null"),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        LogUtils.e(TAG,"Register result is bad!");
                    }
                    break;
                }
                case MSG_SEND_CODE_RESULT:{
                    // Unlike the other two cases, no progress bar was shown for the code request,
                    // so none is closed here.
                    if(msg.obj  instanceof ReqResult){
                        final ReqResult result = (ReqResult) msg.obj;
                       if(result != null && StringUtils.isEqual(result.code,"0")){ // success
                            // 倒计时，重新发送
                            if(mTime == null){
                                mTime = new TimeCount(60000, 1000);
                            }
                            // The countdown starts only after the server accepts the request, so
                            // the label stays enabled while the request is pending.
                            mTime.start();
                        }else {
                            Toast.makeText(ActivityRegister.this,"Get verify code failed: " + (result != null?result.message:"null"),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        LogUtils.e(TAG,"Send code result is bad!");
                    }
                    break;
                }
                case MSG_RESET_PWD_RESULT:{
                    closeProgressBar();
                    if(msg.obj  instanceof ReqResult){
                        final ReqResult result = (ReqResult) msg.obj;
					    if(result != null && StringUtils.isEqual(result.code,"0")){ // success
                            Intent intent = new Intent();
                            intent.putExtra("result_code", 0);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }else {
                            Toast.makeText(ActivityRegister.this,"Reset password failed: " + (result != null?result.message:"null"),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        LogUtils.e(TAG,"Rest password result is bad!");
                    }
                    closeProgressBar();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_btn:{
               confirmClicked();
                break;
            }
            case R.id.show_protocol:{

                break;
            }
            case R.id.verify_code_get:{
                getVerifyCode();
                break;
            }
        }
    }



    @Override
    protected void onDestroy() {
        // The resend countdown must not outlive the screen.
        mTime.cancel();
        super.onDestroy();
    }

    /**
     * An inner class so it can reach mGetVerifyCodeTv; it keeps the label disabled while ticking
     * and re-enables it at the end.
     */
    protected class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label's text and re-enables it so another code can be requested.
            if(mGetVerifyCodeTv != null){
                mGetVerifyCodeTv.setEnabled(true);
                mGetVerifyCodeTv.setText("发送验证码");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if(mGetVerifyCodeTv != null){
                mGetVerifyCodeTv.setEnabled(false);
                // The division truncates to whole seconds, so 59500 ms left shows 59 in the label.
                mGetVerifyCodeTv.setText("重新发送("+millisUntilFinished/1000+")");
            }
        }
    }
}
