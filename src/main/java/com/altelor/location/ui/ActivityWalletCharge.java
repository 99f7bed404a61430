/*
 * Lets the user pay a top-up amount, received as the chargenum intent extra, by Alipay or WeChat.
 * The two option rows set paytype, and the confirm button hands the amount to PayUtils. Alipay's
 * result arrives in mAliPayCallback, which waits two seconds before acting. On success mUIHandler
 * posts a PAYFINISH event and closes the screen; otherwise it shows the result's memo. The screen
 * also closes whenever a PAYFINISH event reaches it.
 */
package com.altelor.location.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelor.location.PayUtils;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.model.PayResult;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityWalletCharge extends AbsListViewBaseActivity implements View.OnClickListener {
	private static final int MSG_GET_DATA_FAILED = 0;
	private static final int MSG_PAY_SUCCESS = 4;

	private ImageView mIvBack;
	private TextView mTvTotalFee;
	private TextView mTvChargeAccount;
	private RelativeLayout mRlAlipay;
	private RelativeLayout mRlWechat;
	private TextView mTvChargeconfirm;
	private ImageView mIvAliPay;
	private ImageView mIvWechatPay;
	/**
	 * Amount as text, shown as is and sent to the payment calls without being parsed.
	 */
	private String chargenum;
	/**
	 * 0 selects Alipay and 1 WeChat; it starts at 0, so Alipay is used if no row is tapped.
	 */
	private int paytype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_charge);
		initView();
	}

	private void initView() {
		chargenum = getIntent().getStringExtra("chargenum");
		mIvBack = findViewById(R.id.iv_back);
		mTvTotalFee = findViewById(R.id.tv_total_fee);
		mTvChargeAccount = findViewById(R.id.tv_charge_account);
		mRlAlipay = findViewById(R.id.rl_alipay);
		mIvAliPay = findViewById(R.id.iv_ali_pay);
		mRlWechat = findViewById(R.id.rl_wechat);
		mIvWechatPay = findViewById(R.id.iv_wechat_pay);
		mTvChargeconfirm = findViewById(R.id.tv_charge_confirm);

		EventBus.getDefault().register(this);

		mIvBack.setOnClickListener(this);
		mRlAlipay.setOnClickListener(this);
		mRlWechat.setOnClickListener(this);
		mTvChargeconfirm.setOnClickListener(this);

		mTvTotalFee.setText(chargenum + "元");
		// The account line keeps its layout text when the user has no telephone.
		if (!StringUtils.isEmpty(AccountProvider.getCurrentUser().telephone)) {
			mTvChargeAccount.setText("充值账号"
					+ AccountProvider.getCurrentUser().telephone);
		}
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_alipay:
			mIvAliPay.setImageResource(R.drawable.checkbox_selected);
			mIvWechatPay.setImageResource(R.drawable.checkbox_unselected);
			paytype = 0;
			break;
		case R.id.rl_wechat:
			mIvWechatPay.setImageResource(R.drawable.checkbox_selected);
			mIvAliPay.setImageResource(R.drawable.checkbox_unselected);
			paytype = 1;
			break;
		case R.id.tv_charge_confirm:

			// Only emptiness is checked here; the amount's format is not validated on this screen.
			if (StringUtils.isEmpty(chargenum)) {
				Toast.makeText(getApplicationContext(), "请确认充值金额是否正确！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (paytype == 1) {
				// No callback is passed for WeChat, so this screen closes only if a PAYFINISH
				// event arrives later.
				PayUtils.weChatPay(this, 2, chargenum);
			} else {
				PayUtils.aliPay(this, 1, chargenum, mAliPayCallback);
			}
			break;
		}
	}

	/**
	 * Bound to the main looper, so the payment callback can reach the UI through it whatever
	 * thread it runs on.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_PAY_SUCCESS) {
				// Tells ActivityWallet to reload its balance; this screen's own subscriber
				// receives the same event.
				EventBus.getDefault().post(new MessageEvent("PAYFINISH"));
				finish();
			} else if (msg.what == MSG_GET_DATA_FAILED) {
				String text = (String) msg.obj;
				if (text != null) {
					Toast.makeText(getApplicationContext(), text,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	private PayUtils.PayCallback mAliPayCallback = new PayUtils.PayCallback() {

		@Override
		public void afterAliPay(PayResult result) {
			result.getResult();

			String resultStatus = result.getResultStatus();

			// Only the status 9000 takes the success path; any other status shows the memo
			// instead.
			if (StringUtils.isEqual(resultStatus, "9000")) {
				// Both outcomes wait two seconds before the UI reacts.
				mUIHandler.sendEmptyMessageDelayed(MSG_PAY_SUCCESS, 2000);
			} else {
				Message msg = mUIHandler.obtainMessage(MSG_GET_DATA_FAILED);
				msg.obj = result.getMemo();
				mUIHandler.sendMessageDelayed(msg, 2000);
			}
		}
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		//使用eventbus在发消息过来
		if (event.getMessage().equals("PAYFINISH")) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
