/*
 * Displays data handed over as Serializable extras, with nothing fetched: each value is written
 * into its TextView with a label prefix through setText. The realtime block is made visible only
 * when its extra exists, and otherwise keeps the layout's default visibility.
 */
package com.altelor.location.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altelor.location.model.ChargeOrder;
import com.altelor.location.model.ChargeOrderRealtime;
import com.xmch.xmcharge.R;

/**
 * Shows the "charge_order" and, when given, its "charge_order_realtime" figures.
 */
public class ActivityOrderDetail extends AbsListViewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ChargeOrder order = (ChargeOrder) getIntent().getSerializableExtra("charge_order");
        // Without an order the texts keep their layout defaults.
        if (order != null) {
            // Getter values are joined as is, so a null prints as the text "null".
            setText(R.id.tv_order_no, "订单号：" + order.getOrderNo());
            setText(R.id.tv_stub_name, "充电桩：" + order.getStubName());
            setText(R.id.tv_charge_type, "充电方式：" + order.getChargeTypeDesc());
            setText(R.id.tv_gun_num, "枪号：" + order.getGunNum());
            setText(R.id.tv_status, "状态：" + order.getStatusName());
            setText(R.id.tv_create_time, "创建时间：" + order.getCreateTime());
        }
        ChargeOrderRealtime realtime = (ChargeOrderRealtime) getIntent().getSerializableExtra("charge_order_realtime");
        // ll_realtime is only ever shown here, never hidden.
        if (realtime != null) {
            findViewById(R.id.ll_realtime).setVisibility(View.VISIBLE);
            setText(R.id.tv_power, "功率：" + realtime.getPower());
            setText(R.id.tv_total_fee, "费用：" + realtime.getTotalFee() + "元");
            setText(R.id.tv_use_time, "时长：" + realtime.getUseTime());
        }
    }

    /**
     * Casts to TextView, so every id passed must be a TextView in activity_order_detail.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
