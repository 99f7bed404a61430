/*
 * Shows one charging station's details. It reads a station id and the user's longitude and
 * latitude from the launching intent, binds the views, and requests the station through
 * HttpInterface. A successful reply is stored, and initData fills the header, the prices, the
 * connector counts and two connector lists, putting the type 1 (直流) list in the adapter. Clicks
 * then switch the adapter between the two lists or open the image pager, the fee breakdown screen
 * or external navigation. A connector row's book button posts a booking, and a successful reply
 * opens the order status screen. Views must be bound before the request starts, because the
 * callback writes into them.
 */
package com.altelor.location.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.ChargeBookDao;
import com.altelor.location.model.ChargeDetailDao;
import com.altelor.location.model.ChargeNewNewDetails;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.MapUtils;
import com.altelor.location.utils.StringUtils;
import com.altelor.location.utils.Utils;
import com.altelor.location.widget.MLImageView;
import com.altelor.location.widget.showimage.ImagePagerActivity;
import com.xmch.xmcharge.R;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ActivityChargeDetail extends AbsListViewBaseActivity implements View.OnClickListener {
    //	界面元素绑定
    private ImageView mIvBack;
    private TextView mTvName;
    private TextView mTvTag1;
    private TextView mTvTag2;
    private TextView mTvTag3;
    private MLImageView mIvCover;
    private TextView mTvMultiPicTag;
    private TextView mTvAddress;
    private TextView mTvAddressAround;
    private TextView mTvDistance;
    private TextView mTvNavigation;
    private TextView mTvPrice;
    private TextView mTvOldPrice;
    private TextView mTvCurrentTime;
    private TextView mTvFeeDetail;
    private TextView mTvDirect;
    private TextView mTvInterflow;
    private ListView mLvDetail;

    private String id;//查询的充电站id
    private ChargeNewNewDetails chargeDetail;
    private String currenttime = "";//当前时段
    private String serviceFee = "";//服务费
    private String price = "";//电费
    private String lng;//经度
    private String lat;//纬度

    //	充电站数据
    List<ChargeNewNewDetails.EquipmentTypeListBean> chargeType1List = new ArrayList<>();
    /**
     * Together with the list above, these hold the type 1 (直流) and type 2 (交流) connectors.
     * initData clears and refills these same instances, so the adapter's reference to one of them
     * stays valid.
     */
    List<ChargeNewNewDetails.EquipmentTypeListBean> chargeType2List = new ArrayList<>();

    /**
     * Destination coordinates are set by initData and read by the navigation click; they stay 0.0
     * until the station has loaded.
     */
    private double desLat;
    private double desLng;
    private String desAddr = "";
    /**
     * The per-period price list from the response, handed unchanged to the fee detail screen.
     */
    private List<ChargeNewNewDetails.StationPriceListBean> priceDetail;
    private double totalFee;
    private ChargeItemAdapter mChargeItemAdapter;
    /**
     * Station picture URLs split from the comma-separated pictures string. The cover image and the
     * image pager both use this list, and it is rebuilt on each initData.
     */
    List<String> pics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_detail);
        // initView reads the intent and starts the request, so it must run after setContentView;
        // otherwise findViewById has no layout to search.
        initView();
    }


    private void initView() {
        // Each extra is read as a string and a missing one comes back as null; the request
        // receives these values without any check.
        id = getIntent().getStringExtra("id");
        lng = getIntent().getStringExtra("lng");
        lat = getIntent().getStringExtra("lat");

        mIvBack = findViewById(R.id.iv_back);
        mTvName = findViewById(R.id.tv_name);
        mTvTag1 = findViewById(R.id.tv_tag1);
        mTvTag2 = findViewById(R.id.tv_tag2);
        mTvTag3 = findViewById(R.id.tv_tag3);
        mIvCover = findViewById(R.id.iv_cover);
        mTvMultiPicTag = findViewById(R.id.tv_multipic_tag);
        mTvAddress = findViewById(R.id.tv_address);
        mTvAddressAround = findViewById(R.id.tv_address_around);
        mTvDistance = findViewById(R.id.tv_distance);
        mTvNavigation = findViewById(R.id.tv_navigation);
        mTvPrice = findViewById(R.id.tv_price);
        mTvOldPrice = findViewById(R.id.tv_old_price);
        mTvCurrentTime = findViewById(R.id.tv_current_time);
        mTvFeeDetail = findViewById(R.id.tv_fee_detail);
        mTvDirect = findViewById(R.id.tv_direct);
        mTvInterflow = findViewById(R.id.tv_interflow);
        mLvDetail = findViewById(R.id.lv_detail);

        mIvBack.setOnClickListener(this);
        mIvCover.setOnClickListener(this);
        mTvNavigation.setOnClickListener(this);
        mTvFeeDetail.setOnClickListener(this);
        mTvDirect.setOnClickListener(this);
        mTvInterflow.setOnClickListener(this);

        // The adapter starts with no list, so getCount returns 0 and the list stays empty until
        // initData supplies connectors.
        mChargeItemAdapter = new ChargeItemAdapter();
        mLvDetail.setAdapter(mChargeItemAdapter);
        // The request starts last, once every view the callback writes to is bound and the adapter
        // exists.
        getChargeDetail(id, lng, lat);
    }


    private void getChargeDetail(String stationId, String lng, final String lat) {
        HttpInterface.getChargeDetail(stationId, lng, lat, new AbsHttpResponse<ChargeDetailDao>(ChargeDetailDao.class) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body, ChargeDetailDao object) {
                // Only a non-null reply whose code is the string "0" is applied. Any other code
                // leaves the screen as first inflated and shows no message.
                if (object != null && "0".equals(object.getCode())) {
                    chargeDetail = object.getData();
                    initData(chargeDetail);
                }
            }

            // Failures are ignored here, so chargeDetail stays null and the fee detail click does
            // nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String body, ChargeDetailDao object) {
            }
        });
    }

    /**
     * Fills every header view from the response and loads the connector lists. A null argument
     * returns before any field or view changes.
     */
    private void initData(ChargeNewNewDetails chargeDetailData) {
        if (chargeDetailData == null) {
            return;
        }
        price = chargeDetailData.getElecPrice() + "";
        serviceFee = chargeDetailData.getServicePrice() + "";
        currenttime = chargeDetailData.getCurrentStationPrice() + "";
        desLng = chargeDetailData.getStationLng();
        desLat = chargeDetailData.getStationLat();
        desAddr = chargeDetailData.getAddress();

        mTvName.setText(chargeDetailData.getStationName());
        // The first tag is always hidden. The second and third tags show only when the parking fee
        // type or the business hours text is non-empty.
        mTvTag1.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(chargeDetailData.getParkFeeTypeName())) {
            mTvTag2.setVisibility(View.VISIBLE);
            mTvTag2.setText(chargeDetailData.getParkFeeTypeName());
        } else {
            mTvTag2.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(chargeDetailData.getBusinessHours())) {
            mTvTag3.setVisibility(View.VISIBLE);
            mTvTag3.setText(chargeDetailData.getBusinessHours());
        } else {
            mTvTag3.setVisibility(View.GONE);
        }
        // Clearing first keeps a repeated call from appending to the previous station's pictures.
        if (pics != null) {
            pics.clear();
        }
        if (chargeDetailData.getPictures() != null && chargeDetailData.getPictures().length() > 0) {
            // For example "a.jpg,b.jpg" gives two URLs and shows the multi-picture tag. A leading
            // comma, as in ",a.jpg", gives an empty first entry, which is why the cover fallback
            // checks pics.get(0) for emptiness.
            String[] picture = chargeDetailData.getPictures().split(",");
            for (int i = 0; i < picture.length; i++) {
                pics.add(picture[i]);
            }
        }
        if (pics != null && pics.size() > 1) {
            mTvMultiPicTag.setVisibility(View.VISIBLE);
        } else {
            mTvMultiPicTag.setVisibility(View.GONE);
        }
        // The main picture wins. The first gallery picture is used only when no main picture is
        // set; with neither, nothing is loaded into the cover.
        if (!StringUtils.isEmpty(chargeDetailData.getMainPicture())) {
            Glide.with(this).load(chargeDetailData.getMainPicture()).into(mIvCover);
        } else if (pics != null && pics.size() > 0) {
            if (!StringUtils.isEmpty(pics.get(0)))
                Glide.with(this).load(pics.get(0)).into(mIvCover);
        }
        mTvAddress.setText(chargeDetailData.getAddress());
        mTvAddressAround.setText(chargeDetailData.getRemark());
        mTvDistance.setText(chargeDetailData.getDistance());
        // The shown price is energy plus service per kWh, e.g. 1.0 + 0.5 gives "1.5元/度", added
        // as decimals so that 0.8 + 0.1 shows 0.9.
        totalFee = BigDecimal.valueOf(chargeDetailData.getElecPrice()).add(BigDecimal.valueOf(chargeDetailData.getServicePrice())).doubleValue();
        mTvPrice.setText(totalFee + "元/度");
        mTvOldPrice.setText(chargeDetailData.getCostPrice() + "元/度");
        // OR-ing in the strike-through flag draws the cost price crossed out while keeping the
        // paint's other flags.
        mTvOldPrice.getPaint().setFlags(mTvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mTvCurrentTime.setText("当前时段：" + chargeDetailData.getCurrentStationPrice());

        priceDetail = chargeDetailData.getStationPriceList();
        // Each total is usable plus unusable, so 3 free and 2 unusable type 1 connectors read "直流
        // 空闲3/共5".
        int countDirect = chargeDetailData.getEquipmentType1UnusableCount() + chargeDetailData.getEquipmentType1UsableCount();
        int countInter = chargeDetailData.getEquipmentType2UnusableCount() + chargeDetailData.getEquipmentType2UsableCount();
        mTvDirect.setText("直流  空闲" + chargeDetailData.getEquipmentType1UsableCount() + "/共" + countDirect);
        mTvInterflow.setText("交流  空闲" + chargeDetailData.getEquipmentType2UsableCount() + "/共" + countInter);

        // A null equipment list in the response leaves the matching list empty after the clear.
        if (chargeType1List != null)
            chargeType1List.clear();
        if (chargeType2List != null)
            chargeType2List.clear();
        if (chargeDetailData.getEquipmentType1List() != null)
            chargeType1List.addAll(chargeDetailData.getEquipmentType1List());
        if (chargeDetailData.getEquipmentType2List() != null)
            chargeType2List.addAll(chargeDetailData.getEquipmentType2List());
        //获取充电站详情成功，显示网络请求后刷新的界面
        mChargeItemAdapter.setContents(chargeType1List);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all six views registered in initView, dispatched by view id.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cover:
                // The pager opens at the first picture. The cast holds because pics is created as
                // an ArrayList and is only cleared and refilled.
                if (pics != null && pics.size() > 0) {
                    imageBrower(0, (ArrayList<String>) pics);
                }
                break;
            case R.id.tv_navigation:
                // Navigation goes through the map app whose package name is checked here; when
                // that app is absent, the user is sent to install it. Before the station loads,
                // the destination is 0.0, 0.0.
                if (Utils.isAvilible(this, "com.baidu.BaiduMap")) {
                    MapUtils.startNaviBaidu(this, String.valueOf(desLat), String.valueOf(desLng));
                } else {
                    MapUtils.installBaiduMap(this);
                }
                break;
            case R.id.tv_fee_detail:
                // chargeDetail is set only by a successful reply, so before that the click does
                // nothing. priceDetail travels as the Serializable extra "priceDetail", which
                // ActivityChargeFeeDetail reads back.
                if (chargeDetail != null) {
                    Intent intent = new Intent(this, ActivityChargeFeeDetail.class);
                    intent.putExtra("priceDetail", (Serializable) priceDetail);
                    startActivity(intent);
                }
                break;
            case R.id.tv_direct:
                // The chosen tab takes the primary colour and the other tab the grey one, then the
                // adapter is pointed at the matching list.
                mTvDirect.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                mTvInterflow.setTextColor(ContextCompat.getColor(this, R.color.color_66));
                if (mChargeItemAdapter != null && chargeType1List != null) {
                    mChargeItemAdapter.setContents(chargeType1List);
                }
                break;
            case R.id.tv_interflow:
                mTvInterflow.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                mTvDirect.setTextColor(ContextCompat.getColor(this, R.color.color_66));
                if (mChargeItemAdapter != null && chargeType2List != null) {
                    mChargeItemAdapter.setContents(chargeType2List);
                }
                break;
        }

    }


    /**
     * Books one connector for the current member, but only when a member token exists. A reply
     * with code "0" and a non-empty order number opens the order status screen with status 10 and
     * that order number. Any other reply shows its message when it has one, and a request failure
     * shows a network error toast.
     */
    private void postBookCharge(String connectorId) {
        if(AccountProvider.getCurrentUser().memberToken!=null){
            HttpInterface.postBookCharge(AccountProvider.getCurrentUser().memberToken, connectorId, new AbsHttpResponse<ChargeBookDao>(ChargeBookDao.class) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String body, ChargeBookDao object) {
                    if (object != null && "0".equals(object.getCode())) {
                        if (object.getData() != null && !StringUtils.isEmpty(object.getData().getOrderNo())) {
                            Intent intent = new Intent(getApplicationContext(), ActivityOrderStatus.class);
                            intent.putExtra("status", 10);
                            intent.putExtra("orderId", object.getData().getOrderNo());
                            startActivity(intent);
                        }
                    } else {
                        if (object != null && !StringUtils.isEmpty(object.getMsg())) {
                            Toast.makeText(getApplicationContext(), object.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, String body, ChargeBookDao object) {
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opens the image pager on the given URLs at the given index, with image type 0. The extra
     * keys must match the ones ImagePagerActivity reads.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
        intent.putExtra("image_urls",
                urls);
        intent.putExtra("image_index", position);
        intent.putExtra("image_type", 0);
        startActivity(intent);
    }

    /**
     * Lists the connectors of whichever list setContents last received. It keeps the caller's list
     * object rather than a copy, so changes to that list appear after the next notify.
     */
    private class ChargeItemAdapter extends BaseAdapter {
        private List<ChargeNewNewDetails.EquipmentTypeListBean> objects;

        private void setContents(List<ChargeNewNewDetails.EquipmentTypeListBean> objects) {
            this.objects = objects;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no list yet the count is 0, which also keeps getView from reading a null list.
            return objects == null ? 0 : objects.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a missing list both give null instead of throwing.
            return objects != null && objects.size() > position ? objects.get(position) :
                    null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder
            // tag once, and a reused row takes its holder back from the tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_detail_charge, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iv_main = view.findViewById(R.id.iv_main);
                viewHolder.tv_available = view.findViewById(R.id.tv_available);
                viewHolder.tv_name = view.findViewById(R.id.tv_name);
                viewHolder.tv_numb = view.findViewById(R.id.tv_numb);
                viewHolder.tv_des = view.findViewById(R.id.tv_des);
                viewHolder.tv_process = view.findViewById(R.id.tv_process);
                viewHolder.tv_time = view.findViewById(R.id.tv_time);
                viewHolder.tv_book = view.findViewById(R.id.tv_book);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final ChargeNewNewDetails.EquipmentTypeListBean item = objects.get(position);
            // Status 1 marks an available connector and gets the theme background; any other
            // status gets the grey one.
            if(item.getStatus()==1){//可用
                viewHolder.tv_book.setClickable(true);
                viewHolder.tv_book.setBackgroundResource(R.drawable.shape_bg_theme_r4);
            }else {//不可用
                viewHolder.tv_book.setClickable(false);
                viewHolder.tv_book.setBackgroundResource(R.drawable.shape_bg_e6_r4);
            }
            viewHolder.tv_available.setText(item.getStatusName() + "");
            viewHolder.tv_name.setText(item.getEquipmentName() + "  " + item.getConnectorName());
            viewHolder.tv_numb.setText(item.getParkNo() + "");
            viewHolder.tv_des.setText(item.getPower() + "KW   " + item.getEquipmentTypeName() + "   " + item.getNationalStandardName());
            // A new listener is set on every bind and captures this row's item, so a recycled row
            // books the connector it now shows. A user who is not logged in is sent to login; a
            // logged-in user without a token gets no action.
            viewHolder.tv_book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AccountProvider.isLogined()) {
                        if (AccountProvider.getCurrentUser().memberToken != null)
                            postBookCharge(item.getConnectorId());
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                        startActivity(intent);
                    }
                }
            });
            // setOnClickListener makes the view clickable again, so availability is applied after it.
            viewHolder.tv_book.setClickable(item.getStatus() == 1);
            return view;
        }

        /**
         * Holds the row views found once at inflation, so recycled rows skip the lookups.
         */
        private class ViewHolder {
            public ImageView iv_main;
            public TextView tv_available;
            public TextView tv_name;
            public TextView tv_numb;
            public TextView tv_des;
            public TextView tv_process;
            public TextView tv_time;
            public TextView tv_book;
        }
    }

}
