/*
 * Shows one charging order as it moves through booking, charging, settling and paid, and keeps the
 * screen in step with the server by polling. The order id and a starting status come from the
 * launching intent, and initView picks the matching detail request. Each successful response
 * overwrites the shared status field; initLayout then swaps the visible panels, and initData fills
 * the texts and schedules the next request for that status. The start, stop and cancel buttons
 * post actions to the server, and on success start and stop move status forward themselves before
 * polling resumes. Polling ends when a response reports status 50, when a response carries an
 * error code, or when the activity is destroyed.
 */
package com.altelor.location.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.model.OrderItem;
import com.altelor.location.model.OrderItemStatusDao;
import com.altelor.location.model.SuperInfo;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.altelor.location.widget.CustomDialogFragment;
import com.xmch.xmcharge.R;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单状态
 */
public class ActivityOrderStatus extends AbsListViewBaseActivity implements View.OnClickListener {
    private int STAYTIME = 48 * 60 * 60 * 1000;
    /**
     * Delay in milliseconds between polls in the booking and charging stages, and before a failed
     * booking or charging request is sent again.
     */
    private int INTERVALTIME = 1000;
    /**
     * Delay in milliseconds between polls while status is 30. It is not used for retries, because
     * a failed settling request is not sent again.
     */
    private int PAYINTERVALTIME = 1000;
    // 10 预约中, 20 充电中, 30 结算中, 50 支付成功
    private int status;
    /**
     * Order id read from the intent in initView and passed unchanged with every detail and action
     * request.
     */
    private String orderId;
    private CountDownTimer timer;

    //标题
    private ImageView mIvBack;
    private TextView mTvTitle;

    //预约中
    private LinearLayout mLlBookingStatus;
    private TextView mTvEndtime;
    private TextView mTvCountdowntime;
    private LinearLayout mLlAttention;
    //充电中
    private LinearLayout mLlFeeStatus;
    private TextView mTvFee;
    private LinearLayout mLlChargingStatus;
    private TextView mTvStartTime;
    private TextView mTvChargingTime;
    private TextView mTvElectFee;
    private TextView mTvServiceFee;
    //结算中
    private LinearLayout mLlFinishStatus;
    private TextView mTvTotalTime;
    private TextView mTvFinishStartTime;
    private TextView mTvFinishEndTime;
    private TextView mTvBackHome;
    //底部
    private LinearLayout mLlBooking;
    private TextView mTvCancle;
    private TextView mTvStart;
    private TextView mTvFinish;
    //支付
    private TextView mTvPay;
    private RelativeLayout mRlPay;
    private View mViewBg;
    private TextView mTvAliPay;
    private TextView mTvWechatPay;
    private TextView mTvCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);

        initView();
    }

    private void initView() {
        // Status falls back to 10 (booking) when the intent carries no "status" extra. Any value
        // other than 10, 20 or 30 starts no request; with 50, initLayout still shows the paid
        // panels, but their texts stay unfilled.
        status = getIntent().getIntExtra("status", 10);
        orderId = getIntent().getStringExtra("orderId");
        // Views are looked up first because initLayout, and every later callback, writes to these
        // fields.
        initWidget();
        initLayout();

        // Picks only the endpoint for the first request. After the first response, the status
        // returned by the server decides which endpoint initData polls next.
        switch (status) {
            case 10:
                getBoookingOrderStatusDetail();
                break;
            case 20:
                getChargeingOrderStatusDetail();
                break;
            case 30:
                getWaitPayOrderStatusDetail();
                break;
            default:
                break;
        }

    }

    /**
     * 获取预约中订单状态详情
     */
    private void getBoookingOrderStatusDetail(){
        // No request is made when the current user has no member token. The screen then keeps its
        // initial layout and no polling starts; the same check guards every request below.
        if (AccountProvider.getCurrentUser().memberToken!=null) {
            HttpInterface.getBoookingOrderStatusDetail(AccountProvider.getCurrentUser().memberToken,orderId, new AbsHttpResponse<OrderItemStatusDao>(OrderItemStatusDao.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, OrderItemStatusDao data) {
                    // Only code "0" counts as success. Any other code shows the server message if
                    // there is one and schedules no further poll, so the loop stops here.
                    if (data!=null&&"0".equals(data.getCode())){
                        OrderItem info = data.getData();
                        // The panels, the texts and the next poll all follow the status the server
                        // just returned.
                        status = info.getOrderStatus();
                        // Example: a booking poll that returns orderStatus 20 makes initLayout
                        // hide the booking panel and show the fee and charging panels. initData
                        // then schedules getChargeingOrderStatusDetail instead of another booking
                        // fetch.
                        initLayout();
                        initData(info);
                    } else if (data != null&&!StringUtils.isEmpty(data.getMsg())) {
                        Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                // A failed request is tried again INTERVALTIME later, so polling goes on.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, OrderItemStatusDao data) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isDestroyed()) getBoookingOrderStatusDetail();
                        }
                    }, INTERVALTIME);
                }
            });
        }
    }


    /**
     * 获取充电中订单状态详情
     */
    private void getChargeingOrderStatusDetail(){
        if (AccountProvider.getCurrentUser().memberToken!=null) {
            // Same flow as the booking request. A success updates status and panels, and initData
            // for status 20 schedules the next charging poll. Once the server reports 30, the loop
            // moves to the settling endpoint by itself.
            HttpInterface.getChargeingOrderStatusDetail(AccountProvider.getCurrentUser().memberToken,orderId, new AbsHttpResponse<OrderItemStatusDao>(OrderItemStatusDao.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, OrderItemStatusDao data) {
                    if (data!=null&&"0".equals(data.getCode())){
                        OrderItem info = data.getData();
                        status = info.getOrderStatus();
                        initLayout();
                        initData(info);
                    } else if (data != null&&!StringUtils.isEmpty(data.getMsg())) {
                        Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, OrderItemStatusDao data) {
                    // Failures are sent again after INTERVALTIME, as in the booking request, so
                    // the charging loop keeps going through network errors.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isDestroyed()) getChargeingOrderStatusDetail();
                        }
                    }, INTERVALTIME);
                }
            });
        }
    }

    /**
     * 获取待支付订单状态详情
     */
    private void getWaitPayOrderStatusDetail(){
        if (AccountProvider.getCurrentUser().memberToken!=null) {
            HttpInterface.getWaitPayOrderStatusDetail(AccountProvider.getCurrentUser().memberToken,orderId, new AbsHttpResponse<OrderItemStatusDao>(OrderItemStatusDao.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, OrderItemStatusDao data) {
                    // A success with status 30 polls again after PAYINTERVALTIME. A success with
                    // status 50 shows the paid panels and schedules nothing more.
                    if (data!=null&&"0".equals(data.getCode())){
                        OrderItem info = data.getData();
                        status = info.getOrderStatus();
                        initLayout();
                        initData(info);
                    } else if (data != null&&!StringUtils.isEmpty(data.getMsg())) {
                        // Here an error code with a message also posts a "FINISH" event on the
                        // default EventBus and closes the screen. The booking and charging
                        // requests only show the message.
                        Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new MessageEvent("FINISH"));
                        finish();
                    }
                }

                // A failed settling request is not sent again, so the settling loop ends on its
                // first network failure.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, OrderItemStatusDao data) {
                }
            });
        }
    }

    /**
     * 取消订单
     */
    private void postOrderCancled(){
        if (AccountProvider.getCurrentUser().memberToken!=null) {
            HttpInterface.postCancleCharge(AccountProvider.getCurrentUser().memberToken,orderId, new AbsHttpResponse<SuperInfo>(SuperInfo.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, SuperInfo data) {
                    // A success and an error code with a message both post "CANCLE" and close the
                    // screen; only the success path adds its fixed toast. An error code without a
                    // message leaves the screen open and posts nothing.
                    if (data!=null&&"0".equals(data.getCode())){
                        Toast.makeText(getApplicationContext(), "订单取消成功！", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new MessageEvent("CANCLE"));
                        finish();
                    } else if (data != null&&!StringUtils.isEmpty(data.getMsg())) {
                        Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new MessageEvent("CANCLE"));
                        finish();

                    }
                }

                // A network failure only shows a toast. The order and the layout stay as they
                // were, so cancelling can be tried again from the same dialog button.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SuperInfo data) {
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 开始充电
     */
    private void postStartCharge(){
        if (AccountProvider.getCurrentUser().memberToken!=null) {
            HttpInterface.postStartCharge(AccountProvider.getCurrentUser().memberToken,orderId, new AbsHttpResponse<SuperInfo>(SuperInfo.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, SuperInfo data) {
                    // On success the screen switches to the charging layout at once by setting
                    // status to 20 itself, without waiting for the server, and then starts the
                    // charging poll. It also posts a "CANCLE" event on the default EventBus, the
                    // same event the cancel path sends.
                    if (data!=null&&"0".equals(data.getCode())){
                        EventBus.getDefault().post(new MessageEvent("CANCLE"));
                        status = 20;
                        initLayout();
                        getChargeingOrderStatusDetail();
                    } else if (data != null&&!StringUtils.isEmpty(data.getMsg())) {
                        Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                // A network failure is silent: status stays 10, and any booking poll already
                // scheduled carries on.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SuperInfo data) {
                }
            });
        }
    }

    /**
     * 停止充电
     */
    private void postFinishCharge(){
        if (AccountProvider.getCurrentUser().memberToken!=null) {
            HttpInterface.postFinishCharge(AccountProvider.getCurrentUser().memberToken,orderId, new AbsHttpResponse<SuperInfo>(SuperInfo.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, SuperInfo data) {
                    // Sets status to 30 locally and shows the settling panels before the first
                    // settling response arrives. getWaitPayOrderStatusDetail then takes over
                    // polling through initData.
                    if (data!=null&&"0".equals(data.getCode())){
                        status = 30;
                        initLayout();
                        getWaitPayOrderStatusDetail();
                    } else if (data != null&&!StringUtils.isEmpty(data.getMsg())) {
                        Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                // A network failure is silent: status stays 20, and any charging poll already
                // scheduled carries on.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SuperInfo data) {
                }
            });
        }
    }


    /**
     * Fills the texts for the current status, which every caller sets and lays out first. The
     * electricity and service fee texts are written for every status, each followed by 元. For 10,
     * 20 and 30 it also schedules the next detail request, which is what keeps the polling loop
     * alive.
     */
    private void initData(OrderItem info) {
        mTvElectFee.setText(info.getChargeFee()+"元");
        mTvServiceFee.setText(info.getServiceFee()+"元");
        switch (status) {
            case 10:
                mTvEndtime.setText("请于"+info.getExpiryTime()+"前开始充电");
                mTvCountdowntime.setText(info.getCountDown());
                // The start button is clickable and coloured colorPrimary only when the server
                // sets the show-start flag to 1. Any other value greys it with color_cc and turns
                // clicks off, so the server decides when charging may begin.
                if (info.getShowStartCharge()==1) {
                    mTvStart.setClickable(true);
                    mTvStart.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                } else {
                    mTvStart.setClickable(false);
                    mTvStart.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.color_cc));
                }
                // Polling loop: each successful booking response schedules the next fetch
                // INTERVALTIME (1000 ms) later, until an error code or the screen is destroyed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!isDestroyed()) getBoookingOrderStatusDetail();
                    }
                }, INTERVALTIME);
                break;
            case 20:
                // A missing total fee shows as "¥ 0", and an empty use time shows as zero minutes,
                // so the charging panel has values even right after charging starts.
                if (info.getTotalFee()!=null) {
                    mTvFee.setText("¥ "+info.getTotalFee());
                } else {
                    mTvFee.setText("¥ 0");
                }
                mTvStartTime.setText(info.getStartTime());
                if (!StringUtils.isEmpty(info.getUseTime())) {
                    mTvChargingTime.setText(info.getUseTime());
                } else {
                    mTvChargingTime.setText("0分钟");
                }

                // Schedules the charging poll again. Because the next response may carry a new
                // status, the loop moves on to settling when the server reports 30.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!isDestroyed()) getChargeingOrderStatusDetail();
                    }
                }, INTERVALTIME);
                break;
            case 30:
                mTvTitle.setText("结算中，请稍等");
                if (info.getTotalFee()!=null) {
                    mTvFee.setText("¥ "+info.getTotalFee());
                } else {
                    mTvFee.setText("¥ 0");
                }
                if (!StringUtils.isEmpty(info.getUseTime())) {
                    mTvTotalTime.setText(info.getUseTime());
                } else {
                    mTvTotalTime.setText("0分钟");
                }
                // Start and end times fall back to an empty string, while the fee and duration
                // texts fall back to zero values.
                if (!StringUtils.isEmpty(info.getStartTime())) {
                    mTvFinishStartTime.setText(info.getStartTime());
                } else {
                    mTvFinishStartTime.setText("");
                }
                if (!StringUtils.isEmpty(info.getEndTime())) {
                    mTvFinishEndTime.setText(info.getEndTime());
                } else {
                    mTvFinishEndTime.setText("");
                }
                // Settling polls use PAYINTERVALTIME. The loop ends once a response reports 50,
                // because that case schedules nothing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!isDestroyed()) getWaitPayOrderStatusDetail();
                    }
                }, PAYINTERVALTIME);
                break;
            // Final state: this case only fills texts and schedules no poll. It makes the
            // back-home link visible here as well as in initLayout.
            case 50:
                mTvTitle.setText("支付成功");
                mTvBackHome.setVisibility(View.VISIBLE);
                if (info.getTotalFee()!=null) {
                    mTvFee.setText("¥ "+info.getTotalFee());
                } else {
                    mTvFee.setText("¥ 0");
                }

                if (!StringUtils.isEmpty(info.getStartTime())) {
                    mTvFinishStartTime.setText(info.getStartTime());
                } else {
                    mTvFinishStartTime.setText("");
                }
                if (!StringUtils.isEmpty(info.getEndTime())) {
                    mTvFinishEndTime.setText(info.getEndTime());
                } else {
                    mTvFinishEndTime.setText("");
                }
                if (!StringUtils.isEmpty(info.getUseTime())) {
                    mTvTotalTime.setText(info.getUseTime());
                } else {
                    mTvTotalTime.setText("0分钟");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the title and shows only the panels for the current status, hiding the rest. For an
     * unknown status nothing changes. Example: status 20 shows the fee panel, the charging panel
     * and the stop button, and hides the booking button row.
     */
    private void initLayout() {
        switch (status) {
            case 10:
                mTvTitle.setText("预约中");
                mIvBack.setVisibility(View.VISIBLE);
                mLlBookingStatus.setVisibility(View.VISIBLE);
                mLlFeeStatus.setVisibility(View.GONE);
                mLlChargingStatus.setVisibility(View.GONE);
                mLlFinishStatus.setVisibility(View.GONE);
                mLlBooking.setVisibility(View.VISIBLE);
                mTvFinish.setVisibility(View.GONE);
                break;
            case 20:
                mTvTitle.setText("充电中");
                mIvBack.setVisibility(View.VISIBLE);
                mLlBookingStatus.setVisibility(View.GONE);
                mLlFeeStatus.setVisibility(View.VISIBLE);
                mLlChargingStatus.setVisibility(View.VISIBLE);
                mLlFinishStatus.setVisibility(View.GONE);
                mTvFinish.setVisibility(View.VISIBLE);
                mLlBooking.setVisibility(View.GONE);
                break;
            case 30:
                mTvTitle.setText("结算中，请稍等");
                // The back arrow is hidden while settling and after payment. The back-home link
                // shows only at 50.
                mIvBack.setVisibility(View.GONE);
                mLlBookingStatus.setVisibility(View.GONE);
                mLlChargingStatus.setVisibility(View.GONE);
                mLlFeeStatus.setVisibility(View.VISIBLE);
                mLlFinishStatus.setVisibility(View.VISIBLE);
                mTvBackHome.setVisibility(View.GONE);
                mLlBooking.setVisibility(View.GONE);
                mTvFinish.setVisibility(View.GONE);
                break;
            case 50:
                mTvTitle.setText("支付成功");
                mIvBack.setVisibility(View.GONE);
                mLlBookingStatus.setVisibility(View.GONE);
                mLlChargingStatus.setVisibility(View.GONE);
                mLlFeeStatus.setVisibility(View.VISIBLE);
                mLlFinishStatus.setVisibility(View.VISIBLE);
                mTvBackHome.setVisibility(View.VISIBLE);
                mLlBooking.setVisibility(View.GONE);
                mTvFinish.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Binds every view field to its layout id and registers this activity as click listener for
     * all tappable views. onClick then dispatches on the view id.
     */
    private void initWidget() {
        mIvBack =findViewById(R.id.iv_back);
        mTvTitle =findViewById(R.id.tv_title);
        mLlBookingStatus  =findViewById(R.id.ll_booking_status);
        mTvEndtime =findViewById(R.id.tv_endtime);
        mTvCountdowntime =findViewById(R.id.tv_countdowntime);
        mLlAttention=findViewById(R.id.ll_attention);
        mLlFeeStatus =findViewById(R.id.ll_fee_status);
        mTvFee =findViewById(R.id.tv_fee);
        mLlChargingStatus =findViewById(R.id.ll_charging_status);
        mTvStartTime =findViewById(R.id.tv_start_time);
        mTvChargingTime =findViewById(R.id.tv_charging_time);
        mTvElectFee =findViewById(R.id.tv_electfee);
        mTvServiceFee =findViewById(R.id.tv_servicefee);
        mLlFinishStatus =findViewById(R.id.ll_finish_status);
        mTvTotalTime = findViewById(R.id.tv_total_time);
        mTvFinishStartTime =findViewById(R.id.tv_finish_start_time);
        mTvFinishEndTime =findViewById(R.id.tv_finish_end_time);
        mTvBackHome =findViewById(R.id.tv_backhome);
        mLlBooking =findViewById(R.id.ll_booking);
        mTvCancle = findViewById(R.id.tv_cancle);
        mTvStart = findViewById(R.id.tv_start);
        mTvFinish = findViewById(R.id.tv_finish);
        //支付
        mTvPay = findViewById(R.id.tv_pay);
        mRlPay =findViewById(R.id.rl_pay);
        mViewBg = findViewById(R.id.view_bg);
        mTvAliPay =findViewById(R.id.tv_alipay);
        mTvWechatPay =findViewById(R.id.tv_wechat_pay);
        mTvCancel = findViewById(R.id.tv_cancel);

        mIvBack.setOnClickListener(this);
        mTvBackHome.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);
        mTvStart.setOnClickListener(this);
        mTvFinish.setOnClickListener(this);
        mTvPay.setOnClickListener(this);
        mViewBg.setOnClickListener(this);
        mTvAliPay.setOnClickListener(this);
        mTvWechatPay.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stop and cancel first ask for confirmation, and call the server only when the confirm
        // button is pressed. Start charging posts at once without a dialog.
        switch (v.getId()) {
            case R.id.tv_finish://停止充电
                CustomDialogFragment stopDialog = new CustomDialogFragment();
                stopDialog.setData("温馨提示", "确定停止充电吗？", "再充一会", "立即停止", new CustomDialogFragment.lisn() {
                    @Override
                    public void now() {
                        postFinishCharge();
                    }

                    @Override
                    public void deny() {
                    }
                });
                // Not cancelable, so the dialog closes only through one of its two buttons. The
                // deny button does nothing, so charging simply goes on.
                stopDialog.setCancelable(false);
                stopDialog.show(getFragmentManager(), "dlg");

                break;
            case R.id.iv_back:
                // When leaving from the settling stage, other activities are cleared through
                // clearAllActivityExceptOne before this one finishes. From any other stage only
                // this screen closes.
                if (status == 30) {
                    clearAllActivityExceptOne(ActivityOrderStatus.class);
                }
                finish();
                break;
            case R.id.tv_backhome:
                // The back-home link always clears other activities before finishing, whatever the
                // status.
                clearAllActivityExceptOne(ActivityOrderStatus.class);
                finish();
                break;
            case R.id.tv_cancle://取消订单
                CustomDialogFragment cancelDialog = new CustomDialogFragment();
                cancelDialog.setData("温馨提示", "确定取消当前订单吗？", "再想一下", "立即取消", new CustomDialogFragment.lisn() {
                    @Override
                    public void now() {
                        postOrderCancled();
                    }

                    @Override
                    public void deny() {
                    }
                });
                cancelDialog.setCancelable(false);
                cancelDialog.show(getFragmentManager(), "dlg");
                break;
            case R.id.tv_start://开始充电
                postStartCharge();
                break;
        }
    }

}
