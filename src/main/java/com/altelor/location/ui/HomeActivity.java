/*
 * Runs the home map screen of a charging-station app: a Baidu map tracks the device location,
 * loads nearby stations from the server with the user's search and filter choices, and plots one
 * marker per station. The location listener stores each fix in LocationApplication.sLatLng, which
 * the station query, the list and detail screens and the back-to-location button all read; the
 * first fix centres the map and triggers the first station load. Tapping a marker fills a bottom
 * panel from the ChargeItem stored on it, and that panel opens the station detail screen. A drawer
 * and a single onClick dispatcher lead to the other screens, while runtime permission results gate
 * QR scanning, which books a charge, and dialing the service phone. EventBus messages refresh the
 * drawer's user header.
 */
package com.altelor.location.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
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
import com.altelor.location.demo.LocationApplication;
import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.ChargeBookDao;
import com.altelor.location.model.ChargeItem;
import com.altelor.location.model.MapModelListDao;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.model.StringDao;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every registered view shares this activity as its click listener, and onClick tells them apart
 * by view id.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

    private static final int MSG_CHARGE_LIST = 1;
    private static final int MSG_GET_DATA_FAILED = 0;
    /**
     * Used twice: as the request code for the QR capture screen, which onActivityResult checks,
     * and as the permission request code for CALL_PHONE, which onRequestPermissionsResult matches
     * as the literal 202.
     */
    private static final int SCAN_QR_RESULT = 202;

    private ImageView mIvMe;
    private TextView mTvCity;
    private TextView mTvList;
    private TextView mTvName;
    private ImageView mIvHeadtop;
    private EditText mEtSearch;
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
    private TextView mTvPrice;
    private RadioButton mRbPrice1;
    private RadioButton mRbPrice2;
    private RadioButton mRbDis6;
    private RadioGroup mRgType;
    private RadioButton mRbType1;
    private RadioButton mRbType2;
    private RadioButton mRbType3;
    private RadioGroup mRgFee;
    private RadioButton mRbFee1;
    private RadioButton mRbFee2;
    private TextView mTvCancle;
    private TextView mTvSure;
    private LinearLayout mLlOrder;
    private LinearLayout mLlWallet;
    private LinearLayout mLlCustomerService;
    private LinearLayout mLlSetting;
    private DrawerLayout mDrawerLayout;
    /**
     * At most one of these three flags is true. Each mirrors whether its popup is open inside
     * mRlPop, so a second tap on the same tab closes that popup.
     */
    private boolean isDistancePopShown;
    private boolean isPricePopShown;
    private boolean isSelectorPopShown;
    private RelativeLayout mRlScan;

    private LocationClient mLocClient;
    public LocationClient mLocationClient;

    private ImageView mBackToLocation;
    private RelativeLayout mRlBottom;
    private View mViewBg;
    private LinearLayout mLlItem;
    private ImageView mIvMain;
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
    private BaiduMap mBaiduMap;

    /**
     * Request code for the location and storage permission batch; its result restarts location and
     * recentres the map.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;
    private MapView mMapView;
    /**
     * Receives fixes from mLocClient once it is registered in initView.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Cleared by the first fix, so only that fix centres the map and triggers the first station
     * load.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    private boolean isFirstLocation = true;
    /**
     * Search text kept in sync by watcher; when it is empty, getChargeList leaves the selectValue
     * parameter out of the query.
     */
    private String selectValue = "";
    /**
     * Filter values sent as request parameters. distanceType holds the radius in km picked in the
     * distance popup, with "0" for the 全部 (all) option; equipmentType and parkFeeType hold "1",
     * "2" or the reset value "0". None of them is ever set to an empty string, so all three go
     * into every query.
     */
    private String distanceType = "0";
    private String equipmentType = "0";
    private String parkFeeType = "0";
    private TextView mtvSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up any view.
        setContentView(R.layout.activity_new_home);
        initView();
    }

    /**
     * Order matters here: views are looked up before listeners are attached, EventBus registration
     * pairs with the unregister in onDestroy, and the location client is created only after the
     * map is configured, because its listener writes into mBaiduMap.
     */
    private void initView() {
        initWidget();
        initClick();
        EventBus.getDefault().register(this);
        // Fetched early so that call() has a saved number by the time the customer service entry
        // is tapped; until the response arrives, call() does nothing.
        getServicePhone();


        // Fills the drawer header from the stored user. onMessageEvent repeats this later and adds
        // a login label and a default avatar as fallbacks.
        if (AccountProvider.isLogined()) {
            if (AccountProvider.getCurrentUser().nickName != null) {
                mTvName.setText(AccountProvider.getCurrentUser().nickName);
            }
            if (AccountProvider.getCurrentUser().headImage != null) {
                Glide.with(this).load(AccountProvider.getCurrentUser().headImage).into(mIvHeadtop);
            }
        }

        // Typing only updates selectValue. The search runs when the keyboard's search action
        // fires, or when another filter calls getChargeList with the current text.
        mEtSearch.addTextChangedListener(watcher);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; any other action falls through to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getChargeList();
                    return true;
                }
                return false;
            }
        });

        // Dims the content behind an open drawer with black at alpha 0xcc, which is about 80%
        // opaque.
        mDrawerLayout.setScrimColor(Color.parseColor("#cc000000"));


        // The permission request is asynchronous, so requestLocation below still runs now and runs
        // again from onRequestPermissionsResult once the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissions();
        }

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showZoomControls(false);
        // Drops the map view's child at index 1, which assumes the MapView holds at least two
        // children at this point.
        mMapView.removeViewAt(1);
        // NORMAL mode draws the location dot without moving the map, true turns on the direction
        // arrow, and null keeps the SDK's default location icon.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        mBaiduMap.setMyLocationEnabled(true);
        // Removing the listener before setting it keeps the shared listener registered only once.
        mBaiduMap.removeMarkerClickListener(onMarkerClickListener);
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);

        // Created after mBaiduMap is ready because onReceiveLocation writes to it; requestLocation
        // returns early while this client is null.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        requestLocation();
    }

    /**
     * Every id looked up here must exist in activity_new_home, or the matching field stays null
     * and the first call on it in initClick or initView throws.
     */
    private void initWidget() {
        mIvHeadtop = findViewById(R.id.iv_headtop);
        mTvName = findViewById(R.id.tv_name);
        mMapView = findViewById(R.id.mapview);
        mIvMe = findViewById(R.id.iv_me);
        mTvCity = findViewById(R.id.tv_city);
        mTvList = findViewById(R.id.tv_list);
        mEtSearch = findViewById(R.id.et_search);
        mRlBottom = findViewById(R.id.rl_bottom);
        mViewBg = findViewById(R.id.view_bg);
        mLlItem = findViewById(R.id.ll_item);
        mIvMain = findViewById(R.id.iv_main);
        mTvMarkerName = findViewById(R.id.tv_marker_name);
        mTvMarkerAddress = findViewById(R.id.tv_marker_address);
        mTvMarkerDirct = findViewById(R.id.tv_marker_direct);
        mTvMarkerInterflow = findViewById(R.id.tv_marker_interflow);
        mTvMarkerTag2 = findViewById(R.id.tv_marker_tag2);
        mTvMarkerTag3 = findViewById(R.id.tv_marker_tag3);
        mTvMarkerTag4 = findViewById(R.id.tv_marker_tag4);
        mTvMarkerPrice = findViewById(R.id.tv_marker_price);
        mTvMarkerOldPrice = findViewById(R.id.tv_marker_old_price);
        mTvMarkerDistance = findViewById(R.id.tv_marker_distance);
        mLlDistance = findViewById(R.id.ll_distance);
        mLlPrice = findViewById(R.id.ll_price);
        mLlSelects = findViewById(R.id.ll_selects);
        mRlPop = findViewById(R.id.rl_pop);
        mViewTransparent = findViewById(R.id.view_transparent);
        mLlDistancePop = findViewById(R.id.ll_distance_pop);
        mLlPricePop = findViewById(R.id.ll_price_pop);
        mLlSelectorPop = findViewById(R.id.ll_selector_pop);
        mTvDistance = findViewById(R.id.tv_distance);
        mRbDis1 = findViewById(R.id.rb_dis1);
        mRbDis2 = findViewById(R.id.rb_dis2);
        mRbDis3 = findViewById(R.id.rb_dis3);
        mRbDis4 = findViewById(R.id.rb_dis4);
        mRbDis5 = findViewById(R.id.rb_dis5);
        mRbDis6 = findViewById(R.id.rb_dis6);
        mTvPrice = findViewById(R.id.tv_price);
        mRbPrice1 = findViewById(R.id.rb_price1);
        mRbPrice2 = findViewById(R.id.rb_price2);
        mRgType = findViewById(R.id.rg_type);
        mRbType1 = findViewById(R.id.rb_type1);
        mRbType2 = findViewById(R.id.rb_type2);
        mRbType3 = findViewById(R.id.rb_type3);
        mRgFee = findViewById(R.id.rg_fee);
        mRbFee1 = findViewById(R.id.rb_fee1);
        mRbFee2 = findViewById(R.id.rb_fee2);
        mTvCancle = findViewById(R.id.tv_cancle);
        mTvSure = findViewById(R.id.tv_sure);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mLlOrder = findViewById(R.id.ll_order);
        mLlWallet = findViewById(R.id.ll_wallet);
        mLlCustomerService = findViewById(R.id.ll_customer_service);
        mLlSetting = findViewById(R.id.ll_setting);

        mBackToLocation = findViewById(R.id.back_to_location);
        mRlScan = findViewById(R.id.rl_scan);

    }

    /**
     * Must run after initWidget, which fills every field used here; all of these taps are routed
     * to onClick.
     */
    private void initClick() {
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
        mBackToLocation.setOnClickListener(this);
        mRlScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_headtop: {
                // The drawer is closed before leaving. Guests are sent to the login screen instead
                // of ActivityZone.
                mDrawerLayout.closeDrawers();
                if (!AccountProvider.isLogined()) {
                    startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), ActivityZone.class));
                }
            }
            break;
            case R.id.iv_me: {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
            break;
            case R.id.view_transparent: {
                // The transparent backdrop closes whichever popup is open and clears all three
                // flags.
                isDistancePopShown = false;
                isPricePopShown = false;
                isSelectorPopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mLlSelectorPop.setVisibility(View.GONE);

            }
            break;
            case R.id.tv_list: {
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mLlSelectorPop.setVisibility(View.GONE);
                Intent intent = new Intent(getApplicationContext(), ActivityChargeList.class);
                // Passes the displayed city and, once a fix exists, the location as decimal
                // strings. Before the first fix the list screen gets no lat or lng extras.
                intent.putExtra("city", mTvCity.getText().toString().trim() + "");
                if (LocationApplication.getInstance().sLatLng != null) {
                    intent.putExtra("lng", LocationApplication.getInstance().sLatLng.longitude + "");
                    intent.putExtra("lat", LocationApplication.getInstance().sLatLng.latitude + "");
                }
                startActivity(intent);
            }
            break;
            case R.id.view_bg: {
                // Tapping the dim background hides the marker detail panel.
                mRlBottom.setVisibility(View.GONE);
            }
            break;
            case R.id.ll_distance: {
                // Opening one popup hides the other two and clears their flags. Example: with
                // distance open, tapping price sets isDistancePopShown to false, finds
                // isPricePopShown false, shows the price layer, hides the distance layer and then
                // flips isPricePopShown to true.
                isPricePopShown = false;
                isSelectorPopShown = false;
                if (isDistancePopShown) {
                    mRlPop.setVisibility(View.GONE);
                    mLlDistancePop.setVisibility(View.GONE);
                } else {
                    mRlPop.setVisibility(View.VISIBLE);
                    mLlDistancePop.setVisibility(View.VISIBLE);
                    mLlPricePop.setVisibility(View.GONE);
                    mLlSelectorPop.setVisibility(View.GONE);
                }
                // Flipped after the branch so that the flag describes the state just set.
                isDistancePopShown = !isDistancePopShown;
            }
            break;
            case R.id.ll_price: {
                isDistancePopShown = false;
                isSelectorPopShown = false;
                if (isPricePopShown) {
                    mRlPop.setVisibility(View.GONE);
                    mLlPricePop.setVisibility(View.GONE);
                } else {
                    mRlPop.setVisibility(View.VISIBLE);
                    mLlPricePop.setVisibility(View.VISIBLE);
                    mLlDistancePop.setVisibility(View.GONE);
                    mLlSelectorPop.setVisibility(View.GONE);
                }
                isPricePopShown = !isPricePopShown;
            }
            break;
            case R.id.ll_selects: {
                isDistancePopShown = false;
                isPricePopShown = false;
                if (isSelectorPopShown) {
                    mRlPop.setVisibility(View.GONE);
                    mLlSelectorPop.setVisibility(View.GONE);
                } else {
                    mRlPop.setVisibility(View.VISIBLE);
                    mLlSelectorPop.setVisibility(View.VISIBLE);
                    mLlDistancePop.setVisibility(View.GONE);
                    mLlPricePop.setVisibility(View.GONE);
                }
                isSelectorPopShown = !isSelectorPopShown;
            }
            break;
            case R.id.rb_dis1: {
                // Each distance option closes the popup, shows its label (距离 plus the radius) and
                // reloads with that radius in km; the rb_dis6 case shows 全部 and sends "0".
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离5km");
                distanceType = "5";
                getChargeList();
            }
            break;
            case R.id.rb_dis2: {
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离10km");
                distanceType = "10";
                getChargeList();
            }
            break;
            case R.id.rb_dis3: {
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离20km");
                distanceType = "20";
                getChargeList();
            }
            break;
            case R.id.rb_dis4: {
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离30km");
                distanceType = "30";
                getChargeList();
            }
            break;
            case R.id.rb_dis5: {
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离50km");
                distanceType = "50";
                getChargeList();
            }
            break;
            case R.id.rb_dis6: {
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("全部");
                distanceType = "0";
                getChargeList();
            }
            break;
            case R.id.rb_price1: {
                // The two sort options only relabel the price tab, as 离我最近 (nearest) or 价格最低
                // (lowest price). Neither one changes a request parameter or reloads.
                isPricePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mTvPrice.setText("离我最近");
            }
            break;
            case R.id.rb_price2: {
                isPricePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mTvPrice.setText("价格最低");
            }
            break;
            case R.id.rb_type1: {
                // Type and fee options reload at once and leave the selector popup open. rb_type3
                // has no case here, so its choice takes effect only through tv_sure.
                equipmentType = "1";
                getChargeList();
            }
            break;
            case R.id.rb_type2: {
                equipmentType = "2";
                getChargeList();
            }
            break;
            case R.id.rb_fee1: {
                parkFeeType = "1";
                getChargeList();
            }
            break;
            case R.id.rb_fee2: {
                parkFeeType = "2";
                getChargeList();
            }
            break;
            case R.id.tv_cancle: {
                // Unchecks both groups, resets equipmentType and parkFeeType to "0" and reloads.
                // The popup layers keep their current visibility.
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
            }
            break;
            case R.id.tv_sure: {
                // Reads the checked boxes as the popup closes. The checks run in order, so a later
                // checked box overrides an earlier one in the same field.
                isSelectorPopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlSelectorPop.setVisibility(View.GONE);
                // With no box checked, the earlier equipmentType and parkFeeType stay as they
                // were, set either by a direct tap or by the cancel reset.
                if(mRbType1.isChecked()){
                    equipmentType = "1";
                }
                if(mRbType2.isChecked()){
                    equipmentType = "2";
                }
                // The third option, 不限, means every type.
                if(mRbType3.isChecked()){
                    equipmentType = "0";
                }
                if(mRbFee1.isChecked()){
                    parkFeeType = "1";
                }
                if(mRbFee2.isChecked()){
                    parkFeeType = "2";
                }
                getChargeList();
            }
            break;
            case R.id.ll_order: {
                // The order and wallet screens need a login; guests are sent to the login screen
                // instead.
                mDrawerLayout.closeDrawers();
                if (!AccountProvider.isLogined()) {
                    startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), ActivityNewOrderList.class));
                }
            }
            break;
            case R.id.ll_wallet: {
                mDrawerLayout.closeDrawers();
                if (!AccountProvider.isLogined()) {
                    startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), ActivityWallet.class));
                }
            }
            break;
            case R.id.ll_customer_service: {
                mDrawerLayout.closeDrawers();

                // On M and later without CALL_PHONE, this asks for the permission with request
                // code 202, and that result branch dials once it is granted. Earlier versions, and
                // cases where it is already granted, dial at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCallPermission()) {
                    requestPermissions(callPhonePermission, SCAN_QR_RESULT);
                } else {
                    call();
                }
            }
            break;
            case R.id.ll_setting: {
                // Settings opens without a login check and leaves the drawer as it is.
                startActivity(new Intent(getApplicationContext(), ActivitySetting.class));
            }
            break;
            case R.id.back_to_location: {
                // Animates back to the last stored fix at zoom 15, one step closer than the zoom
                // of 14 used for the first fix.
                MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
                mapStatusBuilder.target(LocationApplication.getInstance().sLatLng).zoom(15f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
            }
            break;
            case R.id.rl_scan: {
                // On M and later, camera access is requested with code 201, and that result branch
                // calls scan() when it is granted. Older versions scan at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(!hasScanPermission()){
                        requestPermissions(cameraPermission, 201);
                    }else{
                        scan();
                    }
                }else{
                    scan();
                }
            }
            break;
        }
    }

    private void getChargeList() {
        // Builds the query for the first page of up to 200 stations. Example: after searching
        // "abc", picking 10 km and the first type, the map holds page=1, limit=200,
        // selectValue=abc, distanceType=10, equipmentType=1 and parkFeeType=0, plus localLng and
        // localLat once a fix exists.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", "1");
        parmas.put("limit", "200");
        // Without a fix, the location keys are left out rather than sent empty.
        if (LocationApplication.getInstance().sLatLng != null) {
            parmas.put("localLng", LocationApplication.getInstance().sLatLng.longitude + "");
            parmas.put("localLat", LocationApplication.getInstance().sLatLng.latitude + "");
        }

        if (!StringUtils.isEmpty(selectValue)) {
            parmas.put("selectValue", selectValue);
        }

        if (!StringUtils.isEmpty(distanceType)) {
            parmas.put("distanceType", distanceType);
        }

        if (!StringUtils.isEmpty(equipmentType)) {
            parmas.put("equipmentType", equipmentType);
        }

        if (!StringUtils.isEmpty(parkFeeType)) {
            parmas.put("parkFeeType", parkFeeType);
        }


        HttpInterface.getHome(parmas, new AbsHttpResponse<MapModelListDao>(MapModelListDao.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStr, MapModelListDao responseData) {
                if (responseData != null) {
                    if ("0".equals(responseData.getCode())) {
                        addOverlay(responseData.getData());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String responseStr, MapModelListDao responseData) {

            }
        });

    }

    private void getServicePhone() {
        HttpInterface.getServicePhone(new AbsHttpResponse<StringDao>(StringDao.class) {
            // The number is stored through AccountProvider, where call() later reads it. Other
            // codes and failures leave the stored value as it was.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStr, StringDao responseData) {
                if (responseData != null) {
                    if ("0".equals(responseData.getCode())) {
                        AccountProvider.saveServicePhone(responseData.getData());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String responseStr, StringDao responseData) {

            }
        });
    }

    private void addOverlay(List<ChargeItem> data) {
        // Clearing first replaces the previous result, so markers do not pile up across filter
        // changes; it also removes every other overlay on the map.
        mBaiduMap.clear();
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_stub_group);
        // One shared icon serves every marker. Each station becomes one marker that carries its
        // ChargeItem under the "info" key, which onMarkerClickListener reads back.
        for (ChargeItem item : data) {
            try {
                // Coordinates arrive as strings. A station whose latitude or longitude fails to
                // parse throws here, and the empty catch skips just that station.
                LatLng point = new LatLng(Double.parseDouble(item.getStationLat()), Double.parseDouble(item.getStationLng()));
                MarkerOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);
                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", item);
                marker.setExtraInfo(bundle);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Shared listener, attached to the map in initView.
     */
    BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        /**
         * 地图 Marker 覆盖物点击事件监听函数
         *
         * @param marker 被点击的 marker
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The ChargeItem was attached in addOverlay. If a marker's bundle has no "info" entry,
            // nothing is shown, but the click is still consumed.
            final ChargeItem chargeItem = (ChargeItem) marker.getExtraInfo().getSerializable("info");
            if (chargeItem != null) {
                mRlBottom.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(chargeItem.getMainPicture()).into(mIvMain);
                mTvMarkerName.setText(chargeItem.getStationName());
                mTvMarkerAddress.setText(chargeItem.getAddress());

                // Shown as usable/total for each current kind. Example: 3 usable and 2 unusable DC
                // points give 直流3/5, and the same sum is then computed for AC (交流).
                int total = chargeItem.getEquipmentType1UnusableCount() + chargeItem.getEquipmentType1UsableCount();
                mTvMarkerDirct.setText("直流" + chargeItem.getEquipmentType1UsableCount() + "/" + total);
                total = chargeItem.getEquipmentType2UnusableCount() + chargeItem.getEquipmentType2UsableCount();
                mTvMarkerInterflow.setText("交流" + chargeItem.getEquipmentType2UsableCount() + "/" + total);

                // Each tag view is hidden when its text is empty, so tags left over from a station
                // tapped earlier do not remain on screen.
                if (!StringUtils.isEmpty(chargeItem.getStationTypeName())) {
                    mTvMarkerTag2.setVisibility(View.VISIBLE);
                    mTvMarkerTag2.setText(chargeItem.getStationTypeName());
                } else {
                    mTvMarkerTag2.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(chargeItem.getParkFeeTypeName())) {
                    mTvMarkerTag3.setVisibility(View.VISIBLE);
                    mTvMarkerTag3.setText(chargeItem.getParkFeeTypeName());
                } else {
                    mTvMarkerTag3.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(chargeItem.getBusinessHours())) {
                    mTvMarkerTag4.setVisibility(View.VISIBLE);
                    mTvMarkerTag4.setText(chargeItem.getBusinessHours());
                } else {
                    mTvMarkerTag4.setVisibility(View.GONE);
                }

                try {
                    // The price is the electricity price plus the service fee, added as BigDecimal
                    // so that no binary rounding creeps in. Example: "0.8" and "0.6" give ¥1.4. If
                    // either value is null or not a number, the constructor throws and the price
                    // text is cleared.
                    BigDecimal elecPrice = new BigDecimal(chargeItem.getElecPrice());
                    BigDecimal servicePrice = new BigDecimal(chargeItem.getServicePrice());
                    mTvMarkerPrice.setText("¥" + elecPrice.add(servicePrice));
                } catch (Exception e) {
                    mTvMarkerPrice.setText("");

                }
                // The cost price is shown as it arrives, with a strike-through. OR-ing the flag
                // keeps the paint's other flags.
                mTvMarkerOldPrice.setText("¥" + chargeItem.getCostPrice());
                mTvMarkerOldPrice.getPaint().setFlags(mTvMarkerOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTvMarkerDistance.setText(chargeItem.getDistance());

                // Each marker tap replaces the panel's click listener, so the panel opens the
                // station tapped last. It passes that station's id and the current location as
                // strings, then hides the panel.
                mLlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ActivityChargeDetail.class);
                        if (!StringUtils.isEmpty(chargeItem.getStationId())) {
                            intent.putExtra("id", chargeItem.getStationId() + "");
                        }
                        if (LocationApplication.getInstance().sLatLng != null) {
                            intent.putExtra("lng", LocationApplication.getInstance().sLatLng.longitude + "");
                            intent.putExtra("lat", LocationApplication.getInstance().sLatLng.latitude + "");
                        }

                        startActivity(intent);
                        mRlBottom.setVisibility(View.GONE);
                    }
                });

            }
            // Returning true marks the click as handled.
            return true;
        }
    };


    /***
     * 定位SDK监听函数
     */
    public class MyLocationListenner extends BDAbstractLocationListener {

        private String lastFloor = null;


        @Override
        public void onConnectHotSpotMessage(String message, int state) {

        }


        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is set to null in onDestroy, so a fix delivered after destruction is
            // ignored here.
            if (location == null || mMapView == null) {
                return;
            }
            // Feeds the fix and its accuracy radius to the map's location layer, which initView
            // turned on.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            LatLng latLng = new LatLng(location.getLatitude(),
                    location.getLongitude());

            // Shared through the application object so that the query, list and detail screens
            // read the newest fix.
            LocationApplication.getInstance().sLatLng = latLng;
            // Only the first fix moves the camera (zoom 14) and loads stations. Later fixes update
            // the dot and the stored location without reloading.
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(14);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                getChargeList();
            }

            // City names are available because initLocation asks for addresses. The label changes
            // only when the reported city differs from the text shown.
            if (location.getCity() != null && !location.getCity().equals(mTvCity.getText().toString().trim())) {
                mTvCity.setText(location.getCity());
            }
        }
    }

    /**
     * Only afterTextChanged has an effect; the other two callbacks just log.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.i("onTextChanged", s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Log.i("beforeTextChanged", s.toString());

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("afterTextChanged", s.toString());
            // Trimmed, so input made only of whitespace becomes an empty string.
            selectValue = s.toString().trim();
        }
    };

    /**
     * The options are applied before each start, so a second call after a permission grant starts
     * with the same settings.
     */
    public void requestLocation() {
        if (mLocClient == null) {
            return;
        }
        initLocation();
        mLocClient.start();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // Asks for a fix every 1000 ms, so onReceiveLocation keeps firing after the first fix.
        option.setScanSpan(1000);
        option.setOpenGps(true);// 设置是否使用gps
        option.setNeedDeviceDirect(true);// 设置是否需要设备方向结果

        // bd09ll is the Baidu map's own latitude and longitude system, so the dot and the camera
        // targets line up with the map.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
    }

    @Override
    protected void onPause() {
        // Forwards the activity's pause and resume to the MapView, as the Baidu map SDK expects.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    //退出时销毁定位
    @Override
    protected void onDestroy() {
        // The client is stopped before the map is destroyed so that no further fixes reach
        // mBaiduMap; mMapView is then nulled so that a late callback returns early.
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        // Pairs with the registration in initView so that no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 需要进行检测的权限数组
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

    /**
     * Single-entry permission arrays, passed to requestPermissions with codes 201 for the camera
     * and 202 for calls.
     */
    private String[] cameraPermission = new String[]{
            Manifest.permission.CAMERA
    };

    private String[] callPhonePermission = new String[]{
            Manifest.permission.CALL_PHONE
    };

    /**
     * Asks only for what is missing: fine and coarse location, plus storage when addPermission
     * adds it to the list.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissionsList = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // addPermission returns true when storage is already granted or a rationale should be
            // shown. In both cases storage is not requested and a note is appended to
            // permissionInfo.
            if (addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }

            // Nothing is requested when the list is empty, and then onRequestPermissionsResult is
            // not called for this code.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission))
                return true;
            else
                permissionsList.add(permission);
            return false;
        } else
            return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Restarts location whatever the user chose, then animates to the stored fix at zoom 15.
        if (requestCode == SDK_PERMISSION_REQUEST) {
            requestLocation();
            MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
            mapStatusBuilder.target(LocationApplication.getInstance().sLatLng).zoom(15f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
        } else if (requestCode == 200) {
            // For code 200, location restarts when every permission is granted; otherwise a toast
            // says that location access is missing.
            boolean isAllGrant = true;
            // Passes only if every entry is PERMISSION_GRANTED. An empty grantResults, as after a
            // cancelled request, leaves isAllGrant true.
            for (int grantResult : grantResults) {
                isAllGrant = isAllGrant && grantResult == PackageManager.PERMISSION_GRANTED;
                if (!isAllGrant) {
                    break;
                }
            }
            if (isAllGrant) {
                requestLocation();
            } else {
                Toast.makeText(getApplicationContext(), "未授权定位权限，请到系统设置中手动设置", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 201) {
            boolean isAllGrant = true;
            for (int grantResult : grantResults) {
                isAllGrant = isAllGrant && grantResult == PackageManager.PERMISSION_GRANTED;
                if (!isAllGrant) {
                    break;
                }
            }
            // The extra hasScanPermission() check still blocks scanning when grantResults came
            // back empty and isAllGrant stayed true.
            if (isAllGrant && hasScanPermission()) {
                scan();
            } else {
                Toast.makeText(getApplicationContext(), "未授权相机权限，无法使用扫描功能，请到系统设置中手动设置", Toast.LENGTH_SHORT).show();
            }

        }else if (requestCode == 202) {
            boolean isAllGrant = true;
            for (int grantResult : grantResults) {
                isAllGrant = isAllGrant && grantResult == PackageManager.PERMISSION_GRANTED;
                if (!isAllGrant) {
                    break;
                }
            }
            // Dialing also rechecks the live permission, so an empty result array does not dial.
            if (isAllGrant && hasCallPermission()) {
                call();
            } else {
                Toast.makeText(getApplicationContext(), "未授权拨打电话权限，无法拨打", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void scan() {
        // Scanning needs a login. The capture screen's result comes back to onActivityResult under
        // SCAN_QR_RESULT.
        if (AccountProvider.isLogined()) {
            startActivityForResult(new Intent(getApplicationContext(), MipcaActivityCapture.class), SCAN_QR_RESULT);
        } else {
            startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
        }
    }

    private boolean hasCallPermission() {
        // Uses the compat check so that it works on every API level.
        return ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasScanPermission() {
        return ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void call() {
        // Does nothing until getServicePhone has saved a non-empty number. ACTION_DIAL opens the
        // dialer with the number filled in for the user to confirm.
        String servicePhone = AccountProvider.getServicePhone();
        if (!StringUtils.isEmpty(servicePhone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        // Cancelled or failed captures are ignored, and super still runs below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SCAN_QR_RESULT:
                    if (data != null) {
                        String result = data.getExtras().getString("result");
                        // Text that doesn't start with "hlht" gets a toast. Text that starts with
                        // it but has no '.' at index 7 or later is dropped with no message.
                        if(result.startsWith("hlht")){
                            if(result.indexOf(".") >= 7){
                                // Takes the text from index 7 up to the first '.'. Example:
                                // "hlhtABC12345.XYZ" has its '.' at 12, so bookCode is "12345".
                                String bookCode = result.substring(7, result.indexOf("."));
                                postBookCharge(bookCode);
                            }
                        }else {
                            Toast.makeText(getApplicationContext(), "该二维码不正确，请换一个再试", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread because it touches views. Any MessageEvent refreshes the drawer
     * header from the current user, with the 登录 (log in) label and the default avatar as
     * fallbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (!StringUtils.isEmpty(AccountProvider.getCurrentUser().nickName))
            mTvName.setText(AccountProvider.getCurrentUser().nickName);
        else
            mTvName.setText("登录");
        if (!StringUtils.isEmpty(AccountProvider.getCurrentUser().headImage)) {
            Glide.with(this).load(AccountProvider.getCurrentUser().headImage).into(mIvHeadtop);
        } else {
            mIvHeadtop.setImageResource(R.drawable.icon_avatar);
        }
    }

    private void postBookCharge(String bookCode) {
        // With no member token, the request is skipped and no message is shown.
        if (AccountProvider.getCurrentUser().memberToken != null) {
            HttpInterface.postBookCharge(AccountProvider.getCurrentUser().memberToken, bookCode, new AbsHttpResponse<ChargeBookDao>(ChargeBookDao.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseStr, ChargeBookDao responseData) {
                    if (responseData != null) {
                        // Success opens the order status screen with status 10 and the new order
                        // number; a success that has no order number does nothing.
                        if ("0".equals(responseData.getCode())) {
                            if(responseData.getData() != null && !StringUtils.isEmpty(responseData.getData().getOrderNo())){
                                Intent intent = new Intent(getApplicationContext(), ActivityOrderStatus.class);
                                intent.putExtra("status", 10);
                                intent.putExtra("orderId", responseData.getData().getOrderNo());
                                startActivity(intent);
                            }

                        } else if (responseData != null && !StringUtils.isEmpty(responseData.getMsg())) {
                            // For any other code, the server's message is shown when it has one.
                            Toast.makeText(getApplicationContext(), responseData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, String responseStr, ChargeBookDao responseData) {
                    // A failure callback always shows 网络异常 (network error).
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

}
