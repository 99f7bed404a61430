/*
 * Collects a recharge amount as plain text: the only check before moving on is that the field
 * isn't empty, and the string goes unchanged to ActivityWalletCharge. The shown balance comes only
 * from the extra and is never fetched here.
 */
package com.altelor.location.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

/**
 * Recharge amount: shows the balance passed as "surplus" and hands the amount on as "chargenum".
 */
public class ActivityAccountBalance extends AbsListViewBaseActivity implements View.OnClickListener {

    private EditText mEtAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        mEtAmount = findViewById(R.id.et_amount);
        // A missing or empty surplus is shown as zero, e.g. null gives "0元"; any other value is
        // shown verbatim.
        String surplus = getIntent().getStringExtra("surplus");
        ((TextView) findViewById(R.id.tv_surplus)).setText((StringUtils.isEmpty(surplus) ? "0" : surplus) + "元");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                String amount = mEtAmount.getText().toString();
                // Only emptiness is checked; the text is not parsed, so whatever the input field
                // accepts reaches the next screen.
                if (StringUtils.isEmpty(amount)) {
                    Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                    // Returns without starting anything, leaving the user on this screen.
                    return;
                }
                Intent intent = new Intent(this, ActivityWalletCharge.class);
                intent.putExtra("chargenum", amount);
                // finish() is not called, so going back from the charge screen returns here with
                // the amount still entered.
                startActivity(intent);
                break;
        }
    }
}
