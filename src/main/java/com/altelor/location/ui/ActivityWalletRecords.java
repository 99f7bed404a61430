/*
 * Lists the signed-in user's wallet transactions and lets the user filter them by trade type.
 * initView wires the views and sends the first request. Each filter label updates tradeType and
 * calls postWalletRecords again, whose success callback replaces the adapter's list. A drop-down
 * panel of labels opens and closes from the title bar, with isShow and the arrow icon kept in
 * step. Each row shows the type name, the time and a signed amount, and a tap on a row opens
 * ActivityRecordDetail for that record.
 */
package com.altelor.location.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.WalletRecordDao;
import com.altelor.location.model.WalletRecordInfo;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ActivityWalletRecords extends AbsListViewBaseActivity implements View.OnClickListener{

    private ImageView mIvBack,mIvType;
    private TextView mTvType,mTvLabel1,mTvLabel2,mTvLabel3,mTvLabel4;
    private ListView mLvRecords;
    private RecordAdapter mRecordAdapter;
    private RelativeLayout mRlLabel;
    private View mViewBg;
    private LinearLayout mLlType;
    /**
     * True while the label panel is open. Every path that shows or hides the panel also sets this
     * flag and the arrow icon, so the next tap on ll_type starts from the right state.
     */
    private boolean isShow;
    /**
     * Filter sent with every request. The labels set "0" for all, "2" for recharge, "1" for
     * spending and "3" for refunds, and the first load uses "0".
     */
    private String tradeType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_records);

        initView();
    }

    private void initView() {
        mIvBack         =   findViewById(R.id.iv_back);
        mLlType         =   findViewById(R.id.ll_type);
        mIvType         =   findViewById(R.id.iv_type);
        mTvType         =   findViewById(R.id.tv_type);
        mLvRecords      =   findViewById(R.id.lv_records);
        mRlLabel        =   findViewById(R.id.rl_label);
        mViewBg         =   findViewById(R.id.view_bg);
        mTvLabel1       =   findViewById(R.id.tv_label1);
        mTvLabel2       =   findViewById(R.id.tv_label2);
        mTvLabel3       =   findViewById(R.id.tv_label3);
        mTvLabel4       =   findViewById(R.id.tv_label4);

        mIvBack.setOnClickListener(this);
        mLlType.setOnClickListener(this);
        mViewBg.setOnClickListener(this);
        mTvLabel1.setOnClickListener(this);
        mTvLabel2.setOnClickListener(this);
        mTvLabel3.setOnClickListener(this);
        mTvLabel4.setOnClickListener(this);

        mRecordAdapter            =   new RecordAdapter();
        mLvRecords.setAdapter(mRecordAdapter);

        // The first load runs here with the default tradeType, before any label is chosen.
        postWalletRecords();
    }

    /**
     * Sends the current tradeType with the user's token. Without a token it returns before any
     * request, so the list keeps what it shows.
     */
    private void postWalletRecords() {
        if(AccountProvider.getCurrentUser().memberToken==null){
            return;
        }
        HttpInterface.postWalletRecords(AccountProvider.getCurrentUser().memberToken, tradeType, 1, 1000,
                new AbsHttpResponse<WalletRecordDao>(WalletRecordDao.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody, WalletRecordDao dao) {
                        // Only a reply whose code is "0" and whose data is present replaces the
                        // list. Any other reply, and onFailure below, leave the rows from the last
                        // successful load on screen.
                        if (dao != null && "0".equals(dao.getCode()) && dao.getData() != null) {
                            mRecordAdapter.setContents(dao.getData());

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, WalletRecordDao dao) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:  finish();               break;

            // Opens the panel when it is closed and closes it when it is open. isShow flips only
            // after the views are set, so the branch reads the state from before the tap.
            case R.id.ll_type:
                if(isShow){

                    mRlLabel.setVisibility(View.GONE);
                    mIvType.setImageResource(R.drawable.icon_down);
                }else{

                    mRlLabel.setVisibility(View.VISIBLE);
                    mIvType.setImageResource(R.drawable.icon_up);
                }
                isShow=!isShow;
                break;
            // A tap on view_bg closes the panel the way a second tap on ll_type would, but leaves
            // tradeType and the list untouched.
            case R.id.view_bg:

                mRlLabel.setVisibility(View.GONE);
                isShow=false;
                mIvType.setImageResource(R.drawable.icon_down);
                break;
            // Labels 1 to 4 set the title, close the panel, store their tradeType and fetch again.
            case R.id.tv_label1:
                mTvType.setText("全部");
                mRlLabel.setVisibility(View.GONE);

                mIvType.setImageResource(R.drawable.icon_down);

                isShow=false;
                tradeType = "0";
                postWalletRecords();
        break;
            case R.id.tv_label2:
                mTvType.setText("充值");
                mRlLabel.setVisibility(View.GONE);
                mIvType.setImageResource(R.drawable.icon_down);

                isShow=false;
                tradeType = "2";
                postWalletRecords();
                break;
            case R.id.tv_label3:
                mTvType.setText("消费");
                mRlLabel.setVisibility(View.GONE);
                mIvType.setImageResource(R.drawable.icon_down);

                isShow=false;
                tradeType = "1";
                postWalletRecords();
                break;
            case R.id.tv_label4:
                mTvType.setText("退款");
                mRlLabel.setVisibility(View.GONE);
                mIvType.setImageResource(R.drawable.icon_down);

                isShow=false;
                tradeType = "3";
                postWalletRecords();
                break;
        }
    }


    /**
     * Adapter over the list last passed to setContents. The list is kept by reference, and each
     * call swaps it in and makes the ListView redraw.
     */
    private class RecordAdapter extends BaseAdapter{

        private List<WalletRecordInfo> objects;
        private void setContents(List<WalletRecordInfo> objects){
            this.objects = objects;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, as before the first successful reply, counts as zero rows.
            return objects == null ? 0 : objects.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for any position at or past the end, for example i = 5 with 5 records.
            if (objects == null || objects.size() <= i) return null;
            return objects.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row brings its ViewHolder in its tag, so findViewById runs only once per
            // inflated row.
            ViewHolder holder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_record_view,viewGroup,false);
                holder = new ViewHolder();
                holder.ll_record_view        = view.findViewById(R.id.ll_record_view);
                holder.tv_record_type        = view.findViewById(R.id. tv_record_type);
                holder.tv_time               = view.findViewById(R.id.tv_time);
                holder.tv_wallet_account     = view.findViewById(R.id.tv_wallet_account);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final WalletRecordInfo info = objects.get(i);
            if(info!= null){
                // An empty name or time clears the field, so a recycled row keeps no old text.
                if(!StringUtils.isEmpty(info.getTradeTypeName())){
                    holder.tv_record_type.setText(info.getTradeTypeName());
                } else {
                    holder.tv_record_type.setText("");
                }
                if(!StringUtils.isEmpty(info.getCreateTime())){
                    holder.tv_time.setText(info.getCreateTime());
                } else {
                    holder.tv_time.setText("");
                }


                // The sign comes from the trade type: 1 gives "-", 2 gives "+", and any other
                // type, such as 3, gets no sign. For a type 2 record the text is "+", then
                // String.valueOf of the fee passed through subZeroAndDot, then "元".
                String str ="";
                switch (info.getTradeType()){ //1_消费，2_充值
                    case  1:
                        str="-";
                        break;
                    case  2:
                        str="+";
                        break;

                }
                str+= StringUtils.subZeroAndDot(String.valueOf(info.getTradeFee()))+"元";
                holder.tv_wallet_account.setText(str);
            }

            // A new listener is set on every bind, so a recycled row opens the record it shows
            // now. The listener sends the trade type as "status" and the record itself as
            // "detail".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(),ActivityRecordDetail.class);
                    intent.putExtra("status",info.getTradeType());
                    intent.putExtra("detail",info);
                    startActivity(intent);
                }
            });


            return view;
        }

        /**
         * Holds a row's child views; it is stored in the row's tag when the row is inflated.
         */
        private class ViewHolder{
            public LinearLayout ll_record_view;
            public TextView tv_wallet_account,tv_record_type,tv_time;
        }
    }
}
