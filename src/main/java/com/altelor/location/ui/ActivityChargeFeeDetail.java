/*
 * Lists a station's price periods, which ActivityChargeDetail passes in the serializable extra
 * "priceDetail". initView inflates one row per period into a container and shows the time range,
 * the total, the energy price and the service price, and it marks the current period. The back
 * icon is the only click handled.
 */
package com.altelor.location.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelor.location.model.ChargeNewNewDetails;
import com.xmch.xmcharge.R;

import java.util.List;

public class ActivityChargeFeeDetail extends AbsListViewBaseActivity implements View.OnClickListener {

	private ImageView mIvBack;
	private List<ChargeNewNewDetails.StationPriceListBean> priceDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_fee_detail);
		initView();
	}
	private void initView() {
		priceDetail = (List<ChargeNewNewDetails.StationPriceListBean>) getIntent().getSerializableExtra("priceDetail");
		mIvBack = findViewById(R.id.iv_back);
		LinearLayout llItem = findViewById(R.id.ll_item);
		mIvBack.setOnClickListener(this);
		// The container is emptied first, so it holds exactly one row per period in list order.
		llItem.removeAllViews();
		for (int i = 0; i <priceDetail.size(); i++) {
			ChargeNewNewDetails.StationPriceListBean period = priceDetail.get(i);
			LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R
					.layout.item_elect_view,null);
			TextView tvTime = item.findViewById(R.id.tv_time);
			TextView tvPrice = item.findViewById(R.id.tv_price);
			TextView tvTag = item.findViewById(R.id.tv_tag);
			TextView tvBaseFee = item.findViewById(R.id.tv_base_fee);
			TextView tvServiceFee = item.findViewById(R.id.tv_service_fee);
			tvTime.setText(period.getStartTime() + " - " + period.getEndTime());
			// The current-period tag shows only where isCurrent is 1.
			if (period.getIsCurrent()==1) {
				tvTag.setVisibility(View.VISIBLE);
			} else {
				tvTag.setVisibility(View.GONE);
			}
			tvPrice.setText(period.getElecPrice() + period.getServicePrice() + "元/度");
			tvBaseFee.setText("电费：" + period.getElecPrice() + "元/度");
			tvServiceFee.setText("服务费：" + period.getServicePrice() + "元/度");
			llItem.addView(item);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}


}
