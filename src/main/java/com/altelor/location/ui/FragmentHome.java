/*
 * Shows charging stations on a map around the user's position and lets the user filter, search and
 * open them. onCreateView binds the views, routes most taps to one click handler, sets up the map
 * and starts location updates once permissions allow. Each location fix goes to navigateTo, which
 * stores it in the static sLatLng and, on the first fix only, centers the map and calls
 * getChargeList. getChargeList sends the search text and filter fields from a background executor,
 * and mUIHandler turns the reply into markers through addOverlay. Tapping a marker fills the
 * bottom card from the ChargeItem stored on it, and tapping the card opens the station detail
 * screen.
 */
package com.altelor.location.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.mining.app.zxing.view.MipcaActivityCapture;
import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.demo.LocationApplication;
import com.altelor.location.http.UserHttp;
import com.altelor.location.model.ChargeItem;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.model.ReqResult;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Serves as the click listener for every view wired in initClick and for the back-to-location
 * button, and as the drawer listener, whose callbacks do nothing.
 */
public class FragmentHome extends BaseFragment implements View.OnClickListener, DrawerLayout.DrawerListener {


    public MapView mMapView;
    private BaiduMap mBaiduMap;


    private ImageView mIvHeadtop;
    private TextView mTvName;
    private ImageView mIvMe;
    private TextView mTvCity;
    private TextView mTvList;
    private EditText mEtSearch;
    private RelativeLayout mRlBottom;
    private View mViewBg;
    private LinearLayout mLlItem;
    private ImageView mIvMain;//桩图片
    private TextView mTvMarkerName;
    private TextView mTvMarkerAddress;
    private TextView mTvMarkerDirct;
    private TextView mTvMarkerInterflow;
    private TextView mTvMarkerTag2;
    private TextView mTvMarkerTag3;
    private TextView mTvMarkerTag4;
    private TextView mTvMarkerPrice;
    private TextView mTvMarkerOldPrice;
    private TextView mTvMarkerDistance;


    private LinearLayout mLlDistance;
    private LinearLayout mLlPrice;

    private LinearLayout mLlSelects;
    private RelativeLayout mRlPop;
    private View mViewTransparent;

    private LinearLayout mLlDistancePop;
    private LinearLayout mLlPricePop;
    private LinearLayout mLlSelectorPop;

    private TextView mTvDistance;
    private RadioButton mRbDis1;
    private RadioButton mRbDis2;
    private RadioButton mRbDis3;
    private RadioButton mRbDis4;
    private RadioButton mRbDis5;
    private RadioButton mRbDis6;
    private TextView mTvPrice;
    private RadioButton mRbPrice1;
    private RadioButton mRbPrice2;
    private RadioGroup mRgType;
    private RadioButton mRbType1;
    private RadioButton mRbType2;

    private RadioButton mRbType3;
    private RadioGroup mRgFee;//停车费
    private RadioButton mRbFee1;
    private RadioButton mRbFee2;
    private TextView mTvCancle;
    private TextView mTvSure;

    private DrawerLayout mDrawerLayout;
    private LinearLayout mLlOrder;
    private LinearLayout mLlWallet;
    private LinearLayout mLlCustomerService;
    private LinearLayout mLlSetting;
    private RelativeLayout mRlScan;

    /**
     * Used as the request code both for the scanner's activity result and for the call-phone
     * permission request. The two cannot collide because they arrive through onActivityResult and
     * onRequestPermissionsResult respectively. The literal 202 in onRequestPermissionsResult must
     * stay equal to this value.
     */
    private static final int SCAN_QR_RESULT = 202;

    /**
     * Only the first fix of each fragment instance recenters the map and triggers the initial
     * station load; later fixes only move the location dot.
     */
    private boolean isFirstLocation = true;
    public static List activityList = new LinkedList();
    private static final int MSG_GET_DATA_FAILED = 0;
    private static final int MSG_CHARGE_LIST = 1;
    /**
     * Trimmed search text, written by the text watcher after each edit and sent with every station
     * request, including requests made by the filter buttons.
     */
    private String selectValue = "";
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public LocationClient mLocationClient;
    /**
     * Latest fix, written by navigateTo. Being static it outlives the view, so a recreated view
     * can center on it in initMapLocation before a new fix arrives. While it is null, station
     * requests send empty coordinates and the list and detail screens get no lat or lng extras.
     */
    public static LatLng sLatLng;
    /** Opening one panel clears the other two flags, so at most one is true. */
    private boolean isDistancePopShown;
    private boolean isPricePopShown;
    private boolean isSelectorPopShown;

    /**
     * Sent as a string; the distance buttons set it to 5, 10, 20, 30 or 50, and the all button
     * resets it to 0.
     */
    private String distanceType = "0";//0 全部，其余为距离公里数
    private String equipmentType = "0";//0 全部
    private String parkFeeType = "0"; // 0 全部

    /**
     * Receives request results posted from the executor thread and handles them on the looper of
     * the thread that built the fragment, so view and map calls happen there. msg.obj carries the
     * ReqResult in both cases.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_GET_DATA_FAILED:{
                    ReqResult result = (ReqResult) msg.obj;
                    if (result != null){
                        // Shows the server's message as a toast; a null result shows nothing.
                        Toast.makeText(getActivity(),result.message,Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case MSG_CHARGE_LIST:{
                    if (msg.obj instanceof ReqResult){
                        ReqResult reqResult = (ReqResult) msg.obj;
                        if (reqResult != null && StringUtils.isEqual(reqResult.code,"0")){
                            try {
                                // reqResult.data is parsed as a JSON array of stations, and the
                                // whole list is built before addOverlay runs. A malformed entry
                                // anywhere throws into the empty catch, so nothing is drawn and
                                // the markers already on the map stay as they were.
                                JSONArray array = new JSONArray(reqResult.data);

                                List<ChargeItem> list = new ArrayList<>();
                                for (int i = 0,size = array.length();i < size;i++){
                                    list.add(new ChargeItem(array.getJSONObject(i)));
                                }
                                addOverlay(list);
                            }catch (Exception e){
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    BitmapDescriptor bitmapDescriptor;

    /**
     * Consumes every marker tap by returning true and fills the bottom card from the station
     * stored on the marker.
     */
    BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // 站点信息在 addOverlay 中放入 marker 的 extraInfo
            final ChargeItem item = (ChargeItem) marker.getExtraInfo().getSerializable("info");
            // With no item the tap is still consumed and the card keeps whatever it showed before.
            if (item == null) return true;
            mRlBottom.setVisibility(View.VISIBLE);
            mTvMarkerName.setText(item.getStationName());
            mTvMarkerAddress.setText(item.getAddress());
            // Type 1 counts go under 直流 and type 2 under 交流, as usable over total. For example, 3
            // usable and 1 unusable type 1 points give total 4 and the text 直流3/4.
            int directTotal = item.getEquipmentType1UnusableCount() + item.getEquipmentType1UsableCount();
            mTvMarkerDirct.setText("直流"+item.getEquipmentType1UsableCount() + "/" + directTotal);
            int interflowTotal = item.getEquipmentType2UnusableCount() + item.getEquipmentType2UsableCount();
            mTvMarkerInterflow.setText("交流"+item.getEquipmentType2UsableCount() + "/" + interflowTotal);
            // Each optional tag is hidden when its text is empty, so a tag from the previously
            // tapped station does not linger.
            if (!StringUtils.isEmpty(item.getStationTypeName())){
                mTvMarkerTag2.setVisibility(View.VISIBLE);
                mTvMarkerTag2.setText(item.getStationTypeName());
            }else {
                mTvMarkerTag2.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(item.getParkFeeTypeName())){
                mTvMarkerTag3.setVisibility(View.VISIBLE);
                mTvMarkerTag3.setText(item.getParkFeeTypeName());
            }else {
                mTvMarkerTag3.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(item.getBusinessHours())){
                mTvMarkerTag4.setVisibility(View.VISIBLE);
                mTvMarkerTag4.setText(item.getBusinessHours());
            }else {
                mTvMarkerTag4.setVisibility(View.GONE);
            }
            // BigDecimal adds the two price strings exactly, so "0.8" plus "2.3" shows as "¥3.1"
            // rather than a binary rounding such as 3.0999999999999996. If either price fails to
            // parse, the price view is cleared so it shows no earlier station's price.
            try {
                BigDecimal elecPrice = new BigDecimal(item.getElecPrice());
                BigDecimal servicePrice = new BigDecimal(item.getServicePrice());
                mTvMarkerPrice.setText("¥" + elecPrice.add(servicePrice));//电费+服务费
            }catch (Exception e){mTvMarkerPrice.setText("");}
            // The cost price is shown as given, struck through. The strike flag is OR-ed into the
            // existing paint flags so other flags on the view are kept.
            mTvMarkerOldPrice.setText("¥" + item.getCostPrice());
            mTvMarkerOldPrice.getPaint().setFlags(mTvMarkerOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mTvMarkerDistance.setText(item.getDistance());
            // A new listener replaces the previous one on each tap, so the card always opens the
            // station tapped last.
            mLlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(),ActivityChargeDetail.class);
                    intent.putExtra("id",item.getStationId()+"");
                    // These are the user's own coordinates from the latest fix, not the station's,
                    // and are left out before the first fix.
                    if (FragmentHome.sLatLng != null) {
                        intent.putExtra("lng",FragmentHome.sLatLng.longitude+"");
                        intent.putExtra("lat",FragmentHome.sLatLng.latitude+"");
                    }
                    startActivity(intent);
                    // Hiding the card after launching means it is gone when the user returns.
                    mRlBottom.setVisibility(View.GONE);
                }
            });
            return true;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built from the application context so the client does not keep the activity. The
        // listener is registered before anything can start the client, so no fix is missed.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(new MyLocationListener());
        View rootView = inflater.inflate(R.layout.fragment_home,null,false);

        // initWidget must run first, since initClick and every step below use the fields it fills.
        initWidget(rootView);
        initClick();
        // Registered here and unregistered in onDestroyView, so a recreated view registers again.
        EventBus.getDefault().register(this);
        // Only a logged-in user's name and avatar are shown, and each is skipped when null so the
        // layout's defaults stay.
        if (AccountProvider.isLogined()){
            if (AccountProvider.getCurrentUser().nickName != null) {
                mTvName.setText(AccountProvider.getCurrentUser().nickName);
            }

            if (AccountProvider.getCurrentUser().headImage != null) {
                Glide.with(getContext()).load(AccountProvider.getCurrentUser().headImage).into(mIvHeadtop);
            }
        }

        mEtSearch.addTextChangedListener(watcher);

        // Only the keyboard's search action sends a request; typing alone just updates selectValue
        // through the watcher.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    getChargeList();
                    return true;
                }
                return false;
            }
        });

        // The scrim is black with alpha 0xcc, 204 of 255 or about 80 percent opaque, drawn over
        // the map while the drawer is open.
        mDrawerLayout.setScrimColor(Color.parseColor("#cc000000"));
        mDrawerLayout.addDrawerListener(this);
        // mBaiduMap must be assigned before initMapLocation and before location starts, because
        // navigateTo draws every fix through it.
        mBaiduMap = mMapView.getMap();

        mMapView.showZoomControls(false);
        mMapView.removeViewAt(1);
        // NORMAL mode shows the location dot without making the map follow it; true enables the
        // direction arrow and null keeps the default icon.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, null));
        mBaiduMap.setMyLocationEnabled(true);
        // Removing before setting keeps a single registration of the listener on this map.
        mBaiduMap.removeMarkerClickListener(onMarkerClickListener);
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
        initMapLocation();

        initDirs();

        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_stub_group);

        rootView.findViewById(R.id.back_to_location).setOnClickListener(this);
        // Runtime permissions exist only from API 23; on older versions they are granted at
        // install, so location starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkHasLocationPermissions();
        }else {
            requestLocation();
        }
        return rootView;
    }

    /**
     * Fills the view fields from the fragment_home layout. These lookups must happen before
     * initClick or any listener touches the fields.
     */
    private void initWidget(View rootView){
        mIvHeadtop = rootView.findViewById(R.id.iv_headtop);
        mTvName = rootView.findViewById(R.id.tv_name);
        mMapView = rootView.findViewById(R.id.bmapView);
        mIvMe = rootView.findViewById(R.id.iv_me);
        mTvCity = rootView.findViewById(R.id.tv_city);
        mTvList = rootView.findViewById(R.id.tv_list);
        mEtSearch = rootView.findViewById(R.id.et_search);
        mRlBottom = rootView.findViewById(R.id.rl_bottom);
        mViewBg = rootView.findViewById(R.id.view_bg);
        mLlItem = rootView.findViewById(R.id.ll_item);
        mIvMain = rootView.findViewById(R.id.iv_main);
        mTvMarkerName = rootView.findViewById(R.id.tv_marker_name);
        mTvMarkerAddress = rootView.findViewById(R.id.tv_marker_address);//地址
        mTvMarkerDirct = rootView.findViewById(R.id.tv_marker_direct);//直流
        mTvMarkerInterflow = rootView.findViewById(R.id.tv_marker_interflow);//交流
        mTvMarkerTag2 = rootView.findViewById(R.id.tv_marker_tag2);
        mTvMarkerTag3 = rootView.findViewById(R.id.tv_marker_tag3);//停车费
        mTvMarkerTag4 = rootView.findViewById(R.id.tv_marker_tag4);
        mTvMarkerPrice = rootView.findViewById(R.id.tv_marker_price);//￥0.8+2.3
        mTvMarkerOldPrice = rootView.findViewById(R.id.tv_marker_old_price);//￥0.8+2.3
        mTvMarkerDistance = rootView.findViewById(R.id.tv_marker_distance);//0.06km
        mLlDistance = rootView.findViewById(R.id.ll_distance);
        mLlPrice = rootView.findViewById(R.id.ll_price);
        mLlSelects = rootView.findViewById(R.id.ll_selects);
        mRlPop = rootView.findViewById(R.id.rl_pop);
        mViewTransparent = rootView.findViewById(R.id.view_transparent);
        mLlDistancePop = rootView.findViewById(R.id.ll_distance_pop);
        mLlPricePop = rootView.findViewById(R.id.ll_price_pop);
        mLlSelectorPop = rootView.findViewById(R.id.ll_selector_pop);

        mTvDistance = rootView.findViewById(R.id.tv_distance);
        mRbDis1 = rootView.findViewById(R.id.rb_dis1);
        mRbDis2 = rootView.findViewById(R.id.rb_dis2);
        mRbDis3 = rootView.findViewById(R.id.rb_dis3);
        mRbDis4 = rootView.findViewById(R.id.rb_dis4);
        mRbDis5 = rootView.findViewById(R.id.rb_dis5);
        mRbDis6 = rootView.findViewById(R.id.rb_dis6);

        mTvPrice = rootView.findViewById(R.id.tv_price);
        mRbPrice1 = rootView.findViewById(R.id.rb_price1);
        mRbPrice2 = rootView.findViewById(R.id.rb_price2);

        mRgType = rootView.findViewById(R.id.rg_type);
        mRbType1 = rootView.findViewById(R.id.rb_type1);
        mRbType2 = rootView.findViewById(R.id.rb_type2);
        mRbType3 = rootView.findViewById(R.id.rb_type3);

        mRgFee = rootView.findViewById(R.id.rg_fee);
        mRbFee1 = rootView.findViewById(R.id.rb_fee1);
        mRbFee2 = rootView.findViewById(R.id.rb_fee2);

        mTvCancle = rootView.findViewById(R.id.tv_cancle);
        mTvSure = rootView.findViewById(R.id.tv_sure);

        mDrawerLayout = rootView.findViewById(R.id.drawerLayout);
        mLlOrder = rootView.findViewById(R.id.ll_order);
        mLlWallet = rootView.findViewById(R.id.ll_wallet);
        mLlCustomerService = rootView.findViewById(R.id.ll_customer_service);
        mLlSetting = rootView.findViewById(R.id.ll_setting);
        mRlScan = rootView.findViewById(R.id.rl_scan);
    }

    /**
     * Routes taps on these views to onClick. mRbType3 gets no listener here, so choosing it only
     * takes effect when tv_sure is pressed.
     */
    private void initClick(){
        mIvHeadtop.setOnClickListener(this);
        mIvMe.setOnClickListener(this);
        mTvList.setOnClickListener(this);
        mViewBg.setOnClickListener(this);
        mLlDistance.setOnClickListener(this);
        mLlPrice.setOnClickListener(this);
        mLlSelects.setOnClickListener(this);
        mViewTransparent.setOnClickListener(this);

        mRbDis1.setOnClickListener(this);
        mRbDis2.setOnClickListener(this);
        mRbDis3.setOnClickListener(this);
        mRbDis4.setOnClickListener(this);
        mRbDis5.setOnClickListener(this);
        mRbDis6.setOnClickListener(this);

        mRbPrice1.setOnClickListener(this);
        mRbPrice2.setOnClickListener(this);

        mRbType1.setOnClickListener(this);
        mRbType2.setOnClickListener(this);
        mRbType3.setOnClickListener(this);

        mRbFee1.setOnClickListener(this);
        mRbFee2.setOnClickListener(this);

        mTvCancle.setOnClickListener(this);
        mTvSure.setOnClickListener(this);
        mDrawerLayout.setOnClickListener(this);
        mLlOrder.setOnClickListener(this);
        mLlWallet.setOnClickListener(this);
        mLlCustomerService.setOnClickListener(this);
        mLlSetting.setOnClickListener(this);
        mRlScan.setOnClickListener(this);
    }

    /**
     * Replaces all overlays on the map with one marker per station. Each marker carries its
     * ChargeItem under the key info, which onMarkerClick reads back. A station whose latitude or
     * longitude does not parse as a number throws inside the loop and is skipped, while the others
     * are still added.
     */
    private void addOverlay(List<ChargeItem> list){
        // Clearing first keeps markers from an earlier search or filter off the map.
        mBaiduMap.clear();

        //给图标加图片背景
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_stub_group);
        for (int i = 0 ; i < list.size(); i++){
            ChargeItem item = list.get(i);
            try {
                double lat = Double.parseDouble(item.getStationLat());
                double lng = Double.parseDouble(item.getStationLng());
                LatLng latLng = new LatLng(lat,lng);
                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.icon(icon);
                options.zIndex(9);
                options.draggable(true);
                // The marker exists only after addOverlay returns, so the station bundle is
                // attached to it afterwards rather than through the options.
                Marker marker = (Marker) mBaiduMap.addOverlay(options);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", item);
                marker.setExtraInfo(bundle);
            }catch (Exception e){

            }
        }
    }

    /**
     * One switch serves every registered view. Cases that need a logged-in user open ActivityLogin
     * and return instead of opening their own screen.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()){
            case R.id.iv_headtop:
                if (!AccountProvider.isLogined()){
                    intent = new Intent(getActivity(), ActivityLogin.class);
                    startActivity(intent);
                    return;
                }
                intent = new Intent(getActivity(), ActivityZone.class);
                startActivity(intent);
                break;
            case R.id.iv_me:
                // Toggles the start-side drawer; closeDrawers closes any open drawer.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                }else{
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                break;
            // Hides the filter panels before leaving, and passes the city text and, once a fix
            // exists, the coordinates as strings.
            case R.id.tv_list:
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mLlSelectorPop.setVisibility(View.GONE);

                intent = new Intent(getActivity(),ActivityChargeList.class);
                intent.putExtra("city",""+mTvCity.getText().toString().trim());
                if (sLatLng != null) {
                    intent.putExtra("lng",""+sLatLng.longitude);
                    intent.putExtra("lat",""+sLatLng.latitude);
                }
                startActivity(intent);
                break;
            case R.id.view_bg:
                mRlBottom.setVisibility(View.GONE);
                break;
            // The three panel headers share one pattern: a tap clears the other two flags, then
            // toggles its own panel. For example, with the distance panel open a price tap finds
            // isPricePopShown false, so it shows the price panel, hides the distance panel and
            // leaves only isPricePopShown true.
            case R.id.ll_distance:
                isPricePopShown = false;
                isSelectorPopShown = false;
                if (isDistancePopShown){
                    mRlPop.setVisibility(View.GONE);
                    mLlDistancePop.setVisibility(View.GONE);
                }else {
                    mRlPop.setVisibility(View.VISIBLE);
                    mLlDistancePop.setVisibility(View.VISIBLE);
                    mLlPricePop.setVisibility(View.GONE);
                    mLlSelectorPop.setVisibility(View.GONE);
                }
                isDistancePopShown = !isDistancePopShown;
                break;
            case R.id.ll_price:
                isDistancePopShown = false;
                isSelectorPopShown = false;
                if (isPricePopShown){
                    mRlPop.setVisibility(View.GONE);
                    mLlPricePop.setVisibility(View.GONE);
                }else {
                    mRlPop.setVisibility(View.VISIBLE);
                    mLlPricePop.setVisibility(View.VISIBLE);
                    mLlDistancePop.setVisibility(View.GONE);
                    mLlSelectorPop.setVisibility(View.GONE);
                }
                isPricePopShown = !isPricePopShown;
                break;
            case R.id.ll_selects:
                isDistancePopShown = false;
                isPricePopShown = false;
                if (isSelectorPopShown){
                    mRlPop.setVisibility(View.GONE);
                    mLlSelectorPop.setVisibility(View.GONE);
                }else {
                    mRlPop.setVisibility(View.VISIBLE);
                    mLlSelectorPop.setVisibility(View.VISIBLE);
                    mLlDistancePop.setVisibility(View.GONE);
                    mLlPricePop.setVisibility(View.GONE);
                }
                isSelectorPopShown = !isSelectorPopShown;
                break;
            case R.id.view_transparent:
                isDistancePopShown = false;
                isPricePopShown = false;
                isSelectorPopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mLlSelectorPop.setVisibility(View.GONE);
                break;
            // Each distance choice closes the panel, relabels the header and reloads at once with
            // the new radius, keeping the current type, fee and search text.
            case R.id.rb_dis1://5km
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离5km");
                distanceType = "5";
                getChargeList();
                break;
            case R.id.rb_dis2://10km
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离10km");
                distanceType = "10";
                getChargeList();
                break;
            case R.id.rb_dis3://20km
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离20km");
                distanceType = "20";
                getChargeList();
                break;
            case R.id.rb_dis4://30km
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离30km");
                distanceType = "30";
                getChargeList();
                break;
            case R.id.rb_dis5://50km
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离50km");
                distanceType = "50";
                getChargeList();
                break;
            case R.id.rb_dis6://全部
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("全部");
                distanceType = "0";
                getChargeList();
                break;
            // The two sort choices only close the panel and relabel the header; the sort order is
            // not among the values getChargeList sends.
            case R.id.rb_price1://离我最近
                isPricePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mTvPrice.setText("离我最近");
                break;
            case R.id.rb_price2://价格最低
                isPricePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mTvPrice.setText("价格最低");
                break;
            // Picking a type or fee button reloads at once, and pressing tv_sure afterwards
            // reloads again with the same values.
            case R.id.rb_type1:
                equipmentType = "1";
                getChargeList();
                break;
            case R.id.rb_type2:
                equipmentType = "2";
                getChargeList();
                break;
            case R.id.rb_fee1:
                parkFeeType = "1";
                getChargeList();
                break;
            case R.id.rb_fee2:
                parkFeeType = "2";
                getChargeList();
                break;
            // Unchecks every type and fee button, resets both fields to 0 and reloads with no type
            // or fee filter, keeping the distance and search text.
            case R.id.tv_cancle:
                mRbType1.setChecked(false);
                mRbType2.setChecked(false);
                mRbFee1.setChecked(false);
                mRbFee2.setChecked(false);
                mRgType.clearCheck();
                mRgFee.clearCheck();
                isSelectorPopShown = false;
                equipmentType = "0";
                parkFeeType = "0";
                getChargeList();
                break;
            // Reads the checked buttons in order, with type 3 mapping to 0. A group with nothing
            // checked keeps the value it already had.
            case R.id.tv_sure:
                isSelectorPopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlSelectorPop.setVisibility(View.GONE);
                if (mRbType1.isChecked()){
                    equipmentType = "1";
                }
                if (mRbType2.isChecked()){
                    equipmentType = "2";
                }
                if (mRbType3.isChecked()){
                    equipmentType = "0";
                }
                if (mRbFee1.isChecked()){
                    parkFeeType = "1";
                }
                if (mRbFee2.isChecked()){
                    parkFeeType = "2";
                }
                getChargeList();
                break;
            case R.id.ll_order:
                if (!AccountProvider.isLogined()){
                    intent = new Intent(getActivity(), ActivityLogin.class);
                    startActivity(intent);
                    return;
                }
                intent = new Intent(getActivity(), ActivityNewOrderList.class);
                startActivity(intent);
                break;
            case R.id.ll_wallet:
                Toast.makeText(getActivity(),"敬请期待！",Toast.LENGTH_SHORT).show();
                break;
            // Below API 23, or with the permission already held, the dialer opens at once;
            // otherwise the request uses SCAN_QR_RESULT as its code and call() runs later from
            // onRequestPermissionsResult.
            case R.id.ll_customer_service:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCallPermission() ){
                    requestPermissions(callPhonePermission,SCAN_QR_RESULT);
                    return;
                }
                call();
                break;
            case R.id.ll_setting: {
                intent = new Intent(getActivity(), ActivitySetting.class);
                startActivity(intent);
                break;
            }
            // Camera permission is requested under code 201, and a grant resumes scan() from
            // onRequestPermissionsResult.
            case R.id.rl_scan: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasScanPermission()){
                    requestPermissions(cameraPermission,201);
                    return;
                }
                scan();
                break;
            }
            // Animates back to the last fix at zoom 15, the same level used when first centering.
            case R.id.back_to_location: {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(sLatLng).zoom(15.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                break;
            }
        }
    }

    /**
     * Requests the whole permissions array under code 200 when any one is missing; otherwise
     * starts location directly.
     */
    private void checkHasLocationPermissions(){
        if (!hasLocationPermission()){
            requestPermissions(permissions,200);
        }else{
            requestLocation();
        }
    }

    /**
     * The scanner opens only for a logged-in user, and its result comes back under SCAN_QR_RESULT.
     * Otherwise the login screen opens and the scan is not resumed afterwards.
     */
    private void scan() {
        if (AccountProvider.isLogined()){
            startActivityForResult(new Intent(getActivity(), MipcaActivityCapture.class),SCAN_QR_RESULT);
        } else{
            startActivity(new Intent(getActivity(), ActivityLogin.class));
        }
    }

    private boolean hasCallPermission(){
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * True only when each of the seven permissions in the permissions array is granted; a single
     * denial makes it false.
     */
    private boolean hasLocationPermission(){
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private boolean hasScanPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Dispatches on the request code: 200 for location, 201 for the camera and 202 for the phone
     * call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200){
            boolean isAllGrant = true;

            for (int grantResult : grantResults){
                if (grantResult != PackageManager.PERMISSION_GRANTED){
                    isAllGrant = false;
                    break;
                }
            }
            if (isAllGrant){
                requestLocation();
            }else{
                // After a refusal no fix arrives, so there is no location dot and no automatic
                // station load; only the filter and search actions still send requests.
                Toast.makeText(getActivity(),"未授权定位权限，请到系统设置中手动设置",Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 201){
            // Starting from whether any result arrived makes an empty array, as returned when the
            // request is interrupted, count as refused.
            boolean isAllGrant = grantResults.length > 0;
            for (int grantResult : grantResults){
                if (grantResult != PackageManager.PERMISSION_GRANTED){
                    isAllGrant = false;
                    break;
                }
            }
            if (isAllGrant){
                scan();
            }else{
                Toast.makeText(getActivity(),"未授权相机权限，无法使用扫描功能，请到系统设置中手动设置",Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 202){
            boolean isAllGrant = true;
            for (int grantResult : grantResults){
                if (grantResult != PackageManager.PERMISSION_GRANTED){
                    isAllGrant = false;
                    break;
                }
            }
            // The permission is checked again as well as the results, so an empty result array
            // does not reach call().
            if (isAllGrant && hasCallPermission()){
                call();
            }else{
                Toast.makeText(getActivity(),"未授权拨打电话权限，无法拨打",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the dialer with the service number filled in; an empty number does nothing.
     */
    private void call() {
        String phone = AccountProvider.getServicePhone();
        if (!StringUtils.isEmpty(phone)){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone ));
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan that returned data opens ActivityStubDetail, passing the
        // scanner's result string as mac_address. Every result is then passed on to the
        // superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_RESULT) {
            if (data != null) {
                String result = data.getExtras().getString("result");
                //转到输入界面
                Intent intent = new Intent(getActivity(), ActivityStubDetail.class);
                intent.putExtra("mac_address",result);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化并启动定位
     */
    public void requestLocation() {
        if (mLocationClient == null) {
            return;
        }

        //启动定位
        initLocation();
        mLocationClient.start();
    }

    /**
     * Undoes onCreateView: unregistering from EventBus stops events reaching a destroyed view,
     * stopping the client stops fixes reaching navigateTo, and the map view is released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mLocationClient.stop();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each fix, arriving about once per second, goes through navigateTo. Because the coordinates
     * are requested as bd09ll, they are used by the map and sent by getChargeList without
     * conversion.
     */
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        //定位间隔 1 秒
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setNeedDeviceDirect(true);
        //百度经纬度坐标
        option.setCoorType("bd09ll");
        //返回地址信息
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * Centers on the static fix at zoom 15 without animation when one is known, so a recreated
     * view starts at the last position; otherwise nothing changes until the first fix.
     */
    private void initMapLocation() {
        if (sLatLng != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(sLatLng)
                    .zoom(15.0f).build()));
        }
    }

    /**
     * Runs for every fix: it stores the position in sLatLng and moves the location dot using the
     * fix's accuracy radius and direction. On the first fix only it animates there at zoom 15 and
     * loads stations, so the first automatic request already carries coordinates.
     */
    private void navigateTo(BDLocation location) {
        if (location == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        sLatLng = latLng;
        MyLocationData locationData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(location.getDirection())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locationData);
        if (isFirstLocation) {
            // Cleared before the load so later fixes skip this branch.
            isFirstLocation = false;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(15.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            getChargeList();
        }
    }

    /**
     * Requested together under code 200 and checked one by one in hasLocationPermission, so the
     * two must list the same permissions.
     */
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] cameraPermission = new String[]{
            Manifest.permission.CAMERA
    };
    private String[] callPhonePermission = new String[]{
            Manifest.permission.CALL_PHONE
    };

    private static final String APP_FOLDER_NAME = "intvehapp";

    private String mSDCardPath = null;
    String authinfo = null;

    /**
     * Creates the folder named by APP_FOLDER_NAME under the directory from getSdcardDir when it is
     * missing. Returns false when that directory is null or mkdir throws, and true when the folder
     * already exists or mkdir returns normally.
     */
    private boolean initDirs() {
        mSDCardPath = ChargingPileCommon.getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Any MessageEvent refreshes the name and avatar from the current user; the event's own
     * contents are not read. MAIN thread mode lets it update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (AccountProvider.getCurrentUser().nickName != null) {
            mTvName.setText(AccountProvider.getCurrentUser().nickName);
        }

        if (AccountProvider.getCurrentUser().headImage != null) {
            Glide.with(getContext()).load(AccountProvider.getCurrentUser().headImage).into(mIvHeadtop);
        }
    }

    /**
     * Runs the request on the application's limited executor so the network call stays off the
     * main thread. sLatLng, selectValue and the three filter fields are read when the task runs,
     * not when it is queued. Code 0 sends MSG_CHARGE_LIST and any other code sends
     * MSG_GET_DATA_FAILED, both carrying the ReqResult.
     */
    private void getChargeList(){
        LocationApplication.getInstance().limitedTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Before the first fix both coordinates go out as empty strings.
                String lng = sLatLng == null ? "" : sLatLng.longitude + "";
                String lat = sLatLng == null ? "" : sLatLng.latitude + "";
                ReqResult result = UserHttp.getInstance().getChargeList("1", "200", lng, lat, selectValue, distanceType, equipmentType, parkFeeType);
                mUIHandler.obtainMessage(StringUtils.isEqual(result.code, "0") ? MSG_CHARGE_LIST : MSG_GET_DATA_FAILED, result).sendToTarget();
            }
        });
    }

    /**
     * Only afterTextChanged has an effect: it stores the trimmed text in selectValue for the next
     * request. The other two callbacks only log.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            Log.i("onTextChanged",s.toString());
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Log.i("beforeTextChanged",s.toString());
        }
        @Override
        public void afterTextChanged(Editable s) {
            Log.i("afterTextChanged",s.toString());
            selectValue = s.toString().trim();
        }
    };

    /**
     * Relays each fix from the location client to navigateTo; an instance is registered in
     * onCreateView.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            navigateTo(location);
        }
    }

    /**
     * The DrawerListener callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
