/*
 * Shows one wallet record handed over in the intent, as either a spending view or a recharge view
 * chosen by the "status" extra. onCreate sets the layout, initView binds the views and reads both
 * extras, and initData then fills the chosen section from the WalletRecordInfo. For a spending
 * record that carries an order number, getOrderStatusDetail asks the server for that order's
 * charging details and fills the spending fields only when a successful response comes back.
 */
package com.altelor.location.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.OrderItem;
import com.altelor.location.model.OrderItemStatusDao;
import com.altelor.location.model.WalletRecordInfo;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

import cz.msebera.android.httpclient.Header;

public class ActivityRecordDetail extends AbsListViewBaseActivity implements View.OnClickListener{
	private ImageView mIvBack;
	private TextView mTvTitle;
	private int status;
	private LinearLayout mLlIn, mLlOut;
	private TextView mTvInTime, mTvInType, mTvInNum, mTvInOrdernum, mTvStatus, mTvAccount, 
	   					mTvOutStartTime, mTvOutEndTime, mTvOutElect, mTvOutService, mTvOutChargetime;
	private ImageView mIvType;
	private WalletRecordInfo detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		initView();
	}

	private void initView() {
		// A missing "status" extra falls back to 1, so the screen opens as a spending record.
		status = getIntent().getIntExtra("status", 1);
		// May be null when no "detail" extra was sent; initData checks for that before reading it.
		detail = (WalletRecordInfo) getIntent().getSerializableExtra("detail");
		mIvBack = findViewById(R.id.iv_back);
		mTvTitle = findViewById(R.id.tv_title);
		mIvType = findViewById(R.id.iv_type);
		mTvAccount = findViewById(R.id.tv_account);
		mTvStatus = findViewById(R.id.tv_status);
		mLlIn = findViewById(R.id.ll_in);
		mTvInTime = findViewById(R.id.tv_in_time);
		mTvInType = findViewById(R.id.tv_in_type);
		mTvInNum = findViewById(R.id.tv_in_num);
		mTvInOrdernum = findViewById(R.id.tv_in_ordernum);
		mLlOut = findViewById(R.id.ll_out);
		mTvOutStartTime = findViewById(R.id.tv_out_starttime);
		mTvOutEndTime = findViewById(R.id.tv_out_endtime);
		mTvOutElect = findViewById(R.id.tv_out_elect);
		mTvOutService = findViewById(R.id.tv_out_service);
		mTvOutChargetime = findViewById(R.id.tv_out_chargetime);
		mIvBack.setOnClickListener(this);
		initData();
	}

	private void initData() {
		// Only 1 and 2 are handled; any other status leaves both sections, the title and the icon
		// as the layout defines them.
		if (status == 1) {
			mLlOut.setVisibility(View.VISIBLE);
			mLlIn.setVisibility(View.GONE);
			mTvTitle.setText("消费详情");
			mTvStatus.setText("消费成功");
			mIvType.setImageResource(R.drawable.icon_wallet_out);
			if(detail != null) {
				mTvAccount.setText(detail.getTradeFee() + "元");
				// Start time, end time, fees and duration are not read from the wallet record, so
				// they stay empty unless the order lookup succeeds.
				if(!StringUtils.isEmpty(detail.getOrderNo())) {
					getOrderStatusDetail();
				}
			}
		} else if (status == 2) {//充值
			mLlIn.setVisibility(View.VISIBLE);
			mLlOut.setVisibility(View.GONE);
			mTvTitle.setText("充值详情");
			mTvStatus.setText("充值成功");
			mIvType.setImageResource(R.drawable.icon_wallet_in);
			if (detail != null) {
				mTvAccount.setText(detail.getTradeFee() + "元");
				mTvInTime.setText(detail.getCreateTime());
				mTvInType.setText(detail.getPayTypeName() + "");
				mTvInNum.setText(detail.getFlowNo());
				mTvInOrdernum.setText(detail.getTradeNo());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_back) {
			finish();
		}
	}
	
	private void getOrderStatusDetail() {
		// With no member token the request is skipped and the spending fields stay empty.
		if(AccountProvider.getCurrentUser().memberToken != null) {
			HttpInterface.getBoookingOrderStatusDetail(AccountProvider.getCurrentUser().memberToken, 
					detail.getOrderNo(), new AbsHttpResponse<OrderItemStatusDao>(OrderItemStatusDao.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString, OrderItemStatusDao data) {
					// Only the string code "0" counts as success; any other code or a null body
					// leaves the fields untouched.
					if(data != null && "0".equals(data.getCode())) {
						OrderItem item = data.getData();
						if(item != null) {
							mTvOutStartTime.setText("" + item.getStartTime());
							mTvOutEndTime.setText("" + item.getEndTime());
							mTvOutElect.setText(item.getChargeFee() + "元");
							mTvOutService.setText(item.getServiceFee() + "元");
							mTvOutChargetime.setText("" + item.getUseTime());
						}
					} 
				}

				// Failures are ignored, leaving the spending fields as they were.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, OrderItemStatusDao data) {
				}
			});
		} 
	}
}
