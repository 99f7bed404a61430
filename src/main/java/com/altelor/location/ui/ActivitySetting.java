/*
 * Shows the installed version and, if sVersion was set before this screen opened, a newer-version
 * line. sVersion is read once in onCreate, so a version found later shows only after the screen is
 * reopened. The modify-password row opens ActivityRegister without expecting a result.
 */
package com.altelor.location.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altelor.location.common.ChargingPileCommon;
import com.xmch.xmcharge.R;

/**
 * Settings: the app's version, the newer one when the splash found one, and modify password.
 */
public class ActivitySetting extends AbsListViewBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.tv_version)).setText("V" + ChargingPileCommon.getVersionName());
        // null keeps tv_new_version in its layout's default state.
        if (sVersion != null) {
            TextView newVersion = findViewById(R.id.tv_new_version);
            // E.g. versionName "1.2" shows "新版本 V1.2".
            newVersion.setText("新版本 V" + sVersion.versionName);
            newVersion.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_modify_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_modify_pwd:
                Intent intent = new Intent(this, ActivityRegister.class);
                // Mode 2 is modify, next to 0 and 1 sent by ActivityLogin; started without a
                // result, so nothing here reacts to the outcome.
                intent.putExtra("pwd_model", 2);
                startActivity(intent);
                break;
        }
    }
}
