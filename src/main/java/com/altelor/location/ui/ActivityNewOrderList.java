/*
 * Lists the current user's orders, fetched as page 1 with the stored memberToken and shown through
 * an inner BaseAdapter. The activity registers on EventBus in onCreate and unregisters in
 * onDestroy, refetching whenever a MessageEvent says "CANCLE" or "FINISH". Tapping a row opens
 * ActivityOrderStatus with the order number and a status value that picks that screen's mode.
 */
package com.altelor.location.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.model.OrderItem;
import com.altelor.location.model.OrderItemDao;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The current user's orders (page 1); a row opens ActivityOrderStatus. Reloads when an order is
 * cancelled, started or finished ("CANCLE"/"FINISH" events from ActivityOrderStatus).
 */
public class ActivityNewOrderList extends AbsListViewBaseActivity {

    private OrderAdapter mOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_list);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mOrderAdapter = new OrderAdapter();
        ((ListView) findViewById(R.id.lv_orders)).setAdapter(mOrderAdapter);
        // Must stay paired with unregister in onDestroy, or the bus keeps delivering events to a
        // closed activity.
        EventBus.getDefault().register(this);
        getOrderLists();
    }

    private void getOrderLists() {
        // Only a null token skips the fetch; an empty token is still sent, unlike isLogined(),
        // which treats empty as logged out.
        if (AccountProvider.getCurrentUser().memberToken == null) {
            return;
        }
        // Only page 1 is ever requested here; later pages are not loaded.
        HttpInterface.getOrderLists(AccountProvider.getCurrentUser().memberToken, 1, new AbsHttpResponse<OrderItemDao>(OrderItemDao.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody, OrderItemDao dao) {
                // A failed or non-"0" response keeps the previous list, so a refresh never empties
                // the screen.
                if (dao != null && "0".equals(dao.getCode()) && dao.getData() != null) {
                    mOrderAdapter.setContents(dao.getData());
                }
            }

            // Failures are silent and leave the list as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, OrderItemDao dao) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Exact, case-sensitive match; "SUCCESS" and any other message are ignored.
        if ("CANCLE".equals(event.getMessage()) || "FINISH".equals(event.getMessage())) {
            getOrderLists();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class OrderAdapter extends BaseAdapter {

        private List<OrderItem> objects;

        private void setContents(List<OrderItem> objects) {
            // Keeps the caller's list itself, not a copy; notifyDataSetChanged makes the ListView
            // redraw every row.
            this.objects = objects;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero rows until the first successful fetch, while objects is still null.
            return objects == null ? 0 : objects.size();
        }

        @Override
        public Object getItem(int i) {
            return objects.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row shares id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates only when no recycled row is offered; a recycled row brings its ViewHolder
            // in its tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_new_order, viewGroup, false);
                holder = new ViewHolder();
                holder.tv_order_no = view.findViewById(R.id.tv_order_no);
                holder.tv_status = view.findViewById(R.id.tv_status);
                holder.tv_station = view.findViewById(R.id.tv_station);
                holder.tv_time = view.findViewById(R.id.tv_time);
                holder.tv_fee = view.findViewById(R.id.tv_fee);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // final so the listener below captures this row's item; a recycled row gets a fresh
            // listener bound to its new item.
            final OrderItem item = objects.get(i);
            holder.tv_order_no.setText("订单号：" + item.getOrderNo());
            holder.tv_status.setText(item.getOrderStatusName());
            holder.tv_station.setText("充电站：" + item.getStationName());
            holder.tv_time.setText("时间：" + item.getCreateTime());
            // An empty or null fee shows as zero, e.g. "费用：0元"; other values appear verbatim.
            holder.tv_fee.setText("费用：" + (StringUtils.isEmpty(item.getTotalFee()) ? "0" : item.getTotalFee()) + "元");
            // Booking (10) and charging (20) open as they are; settling (30) and paid (50) open
            // as 30, which fetches the settlement detail; a cancelled order opens nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int status = item.getOrderStatus();
                    if (status != 10 && status != 20 && status != 30 && status != 50) {
                        return;
                    }
                    Intent intent = new Intent(ActivityNewOrderList.this, ActivityOrderStatus.class);
                    intent.putExtra("orderId", item.getOrderNo());
                    // Traced: status 50 is sent as 30, while 10 and 20 pass through unchanged.
                    intent.putExtra("status", status == 10 || status == 20 ? status : 30);
                    startActivity(intent);
                }
            });
            return view;
        }

        private class ViewHolder {
            public TextView tv_order_no, tv_status, tv_station, tv_time, tv_fee;
        }
    }
}
