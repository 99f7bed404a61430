/*
 * Shows the wallet's usable balance and links to the top-up and wallet record screens. The balance
 * is fetched when the screen opens and again when an EventBus PAYFINISH event arrives, such as the
 * one ActivityWalletCharge posts after a successful Alipay payment. The EventBus registration made
 * in initView is dropped in onDestroy, so events reach the screen only while it exists.
 */
package com.altelor.location.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.model.WalletSurplusInfo;
import com.altelor.location.provider.AccountProvider;
import com.xmch.xmcharge.R;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityWallet extends AbsListViewBaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvMoneyDetail;
    private TextView mTvSurplus;
    private TextView mTvCharge;

    /**
     * Last balance string from the server, null until the first successful reply; passed to
     * ActivityAccountBalance as the surplus extra.
     */
    private String surplus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvMoneyDetail = findViewById(R.id.tv_money_detail);
        mTvSurplus = findViewById(R.id.tv_surplus);
        mTvCharge = findViewById(R.id.tv_charge);

        mIvBack.setOnClickListener(this);
        mTvMoneyDetail.setOnClickListener(this);
        mTvCharge.setOnClickListener(this);

        // Must stay paired with the unregister in onDestroy, since EventBus throws when one
        // instance is registered twice.
        EventBus.getDefault().register(this);
        postWalletSurplus();
    }


    private void postWalletSurplus() {
        // Without a member token no request is made and the balance label keeps its layout text.
        if ( AccountProvider.getCurrentUser().memberToken != null) {
            HttpInterface.postWalletSurplus(AccountProvider.getCurrentUser().memberToken, new AbsHttpResponse<WalletSurplusInfo>(WalletSurplusInfo.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, WalletSurplusInfo response) {
                    // Only a non-null reply with code "0" and data updates the field and label;
                    // other replies change nothing, and failures are only logged.
                    if (response != null ) {
                        if ("0".equals(response.getCode())) {
                            if (response.getData() != null) {
                                surplus = response.getData().getUsableMoney();
                                // For example, a usableMoney of 12.50 shows as 12.50 followed by
                                // the currency unit.
                                mTvSurplus.setText(response.getData().getUsableMoney() + "元");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, WalletSurplusInfo response) {
                    Log.e("tag", String.valueOf(responseString));
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_charge:
                Intent intent = new Intent(this, ActivityAccountBalance.class);
                // Null if the balance has not loaded yet.
                intent.putExtra("surplus", surplus);
                startActivity(intent);
                break;
            case R.id.tv_money_detail:
                startActivity(new Intent(this, ActivityWalletRecords.class));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        //使用eventbus在发消息过来
        if (event.getMessage().equals("PAYFINISH")) {
            postWalletSurplus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
