/*
 * Shows a list of charging stations fetched from the server, filtered by search text, distance,
 * equipment type and parking fee, and adds a side drawer for account pages, a QR scan that books a
 * charge, and a customer-service dialer. The filter fields are state shared between the click
 * handlers, the text watcher and getChargeList, which sends them with the intent's coordinates and
 * passes a successful result to ChargeAdapter. The scan path runs from the scan button through a
 * camera permission check, scan(), onActivityResult and postBookCharge to the order status screen.
 * The activity registers with EventBus in initViews and unregisters in onDestroy, so a
 * MessageEvent refreshes the drawer header.
 */
package com.altelor.location.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mining.app.zxing.view.MipcaActivityCapture;
import com.altelor.location.demo.LocationApplication;
import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.ChargeBookDao;
import com.altelor.location.model.ChargeItem;
import com.altelor.location.model.MapModelListDao;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.altelor.location.widget.ScrollSwipeRefreshLayout;
import com.altelor.location.widget.SmartScrollView;
import com.xmch.xmcharge.R;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every view wired in initOnClick and as the pull-to-refresh
 * listener, so one onClick switch dispatches all taps by view id.
 */
public class ActivityChargeList extends AbsListViewBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView mTvMap;
    private TextView mTvCity;
    private EditText mEtSearch;
    private ImageView mIvMe;
    private ImageView mIvListHeadtop;
    private TextView mTvName;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mLlOrder;
    private LinearLayout mLlWallet;
    private LinearLayout mLlCustomerService;
    private LinearLayout mLlSetting;
    private LinearLayout mLlDistance;
    private LinearLayout mLlPrice;
    private LinearLayout mLlSelects;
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
    private RadioGroup mRgFee;
    private RadioButton mRbFee1;
    private RadioButton mRbFee2;
    private TextView mTvCancle;
    private TextView mTvSure;
    private RelativeLayout mRlPop;
    private View mViewTransparent;
    private LinearLayout mLlDistancePop;
    private LinearLayout mLlPricePop;
    private LinearLayout mLlSelectorPop;
    private SmartScrollView mSmartScrollView;
    private ListView mChargeList;
    /**
     * Requested with code 200 before scanning, and onRequestPermissionsResult matches that same
     * code to resume scan().
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA
    };
    /**
     * Pull-to-refresh container whose spinner is stopped from both request callbacks in
     * getChargeList.
     */
    private ScrollSwipeRefreshLayout refreshLayout = null;
    /** Whether each panel is open: the next click on its header closes it. */
    private boolean isDistancePopShown;
    private boolean isPricePopShown;
    private boolean isSelectorPopShown;
    /**
     * Trimmed search text, written on each edit by the watcher, and sent as a filter only when it
     * is non-empty.
     */
    private String selectValue = "";
    /**
     * Distance filter in km as text, where "0" means all distances; the distance radio buttons set
     * it to "5", "10", "20", "30" or "50".
     */
    private String distanceType = "0";
    /**
     * "0" for any type, "1" or "2" for the type chosen in the selector panel; Cancel resets it to
     * "0".
     */
    private String equipmentType = "0";
    /**
     * "0" for any fee, "1" or "2" once a fee option is chosen; Cancel resets it to "0".
     */
    private String parkFeeType = "0";
    /**
     * Read once from the launching intent's extras; each of these three is null if the intent left
     * it out.
     */
    private String city;
    private String lat;
    private String lng;
    private RelativeLayout mRlScan;

    /**
     * Request code that links startActivityForResult in scan() to onActivityResult; the same value
     * is also passed as the request code for the call permission.
     */
    private static final int SCAN_QR_RESULT = 0xca;
    private static final int MSG_GET_DATA_FAILED = 0;
    private static final int MSG_GET_ORDER_REALTIME = 1;
    private static final int MSG_CHARGE_LIST = 10001;
    private ChargeAdapter mChargeAdapter;
    /**
     * Requested before dialing customer service on API 23 and above.
     */
    private String[] callPhonePermission = new String[]{
            Manifest.permission.CALL_PHONE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_list);
        initViews();
    }

    /**
     * Reads the intent extras, finds every view, and then wires the listeners, because initOnClick
     * would dereference null fields if it ran before the lookups. It then registers with EventBus,
     * fills the drawer header, creates the adapter before the first fetch so the success callback
     * has a target, and configures the refresh layout.
     */
    private void initViews() {
        city = getIntent().getStringExtra("city");
        lng = getIntent().getStringExtra("lng");
        lat = getIntent().getStringExtra("lat");
        mIvMe = this.findViewById(R.id.iv_me);
        mTvCity = this.findViewById(R.id.tv_city);
        mEtSearch = this.findViewById(R.id.et_search);
        mTvMap = this.findViewById(R.id.tv_map);
        refreshLayout = this.findViewById(R.id.refresh_layout);
        mSmartScrollView = this.findViewById(R.id.smart_scrollview);
        mDrawerLayout = this.findViewById(R.id.drawerLayout);
        mLlOrder = this.findViewById(R.id.ll_order);
        mLlWallet = this.findViewById(R.id.ll_wallet);
        mLlCustomerService = this.findViewById(R.id.ll_customer_service);
        mLlSetting = this.findViewById(R.id.ll_setting);
        mIvListHeadtop = this.findViewById(R.id.iv_list_headtop);
        mTvName = this.findViewById(R.id.tv_name);
        mLlDistance = this.findViewById(R.id.ll_distance);
        mLlPrice = this.findViewById(R.id.ll_price);
        mLlSelects = this.findViewById(R.id.ll_selects);
        mRlPop = this.findViewById(R.id.rl_pop);
        mViewTransparent = this.findViewById(R.id.view_transparent);
        mLlDistancePop = this.findViewById(R.id.ll_distance_pop);
        mLlPricePop = this.findViewById(R.id.ll_price_pop);
        mLlSelectorPop = this.findViewById(R.id.ll_selector_pop);
        mTvDistance = this.findViewById(R.id.tv_distance);
        mRbDis1 = this.findViewById(R.id.rb_dis1);
        mRbDis2 = this.findViewById(R.id.rb_dis2);
        mRbDis3 = this.findViewById(R.id.rb_dis3);
        mRbDis4 = this.findViewById(R.id.rb_dis4);
        mRbDis5 = this.findViewById(R.id.rb_dis5);
        mRbDis6 = this.findViewById(R.id.rb_dis6);
        mTvPrice = this.findViewById(R.id.tv_price);
        mRbPrice1 = this.findViewById(R.id.rb_price1);
        mRbPrice2 = this.findViewById(R.id.rb_price2);
        mRgType = this.findViewById(R.id.rg_type);
        mRbType1 = this.findViewById(R.id.rb_type1);
        mRbType2 = this.findViewById(R.id.rb_type2);
        mRgFee = this.findViewById(R.id.rg_fee);
        mRbFee1 = this.findViewById(R.id.rb_fee1);
        mRbFee2 = this.findViewById(R.id.rb_fee2);
        mTvCancle = this.findViewById(R.id.tv_cancle);
        mTvSure = this.findViewById(R.id.tv_sure);
        mChargeList = this.findViewById(R.id.charge_list);
        mRlScan = findViewById(R.id.rl_scan);
        initOnClick();
        // Must stay paired with the unregister in onDestroy; onMessageEvent receives posted
        // MessageEvents on the main thread.
        EventBus.getDefault().register(this);
        if (!StringUtils.isEmpty(city)) {
            // Without a city extra, the label keeps its layout text.
            mTvCity.setText(city);
        }
        // Only a logged-in user's name and avatar are shown here; onMessageEvent later covers the
        // empty and logged-out cases.
        if (AccountProvider.isLogined()) {
            if (AccountProvider.getCurrentUser().nickName != null) {
                mTvName.setText(AccountProvider.getCurrentUser().nickName);
            }
            if (AccountProvider.getCurrentUser().headImage != null) {
                Glide.with(this).load(AccountProvider.getCurrentUser().headImage).into(mIvListHeadtop);
            }
        }
        mChargeAdapter = new ChargeAdapter();
        mChargeList.setAdapter(mChargeAdapter);
        getChargeList();
        refreshLayout.setListViewAndScrollView(mChargeList, mSmartScrollView);
        refreshLayout.setOnRefreshListener(this);
        // Loading and the footer are turned off because the list is always fetched as a single
        // page.
        refreshLayout.setLoading(false);
        refreshLayout.setShowFooter(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The watcher only records the text; a fetch starts on the keyboard's search action below.
        mEtSearch.addTextChangedListener(watcher);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getChargeList();
                    // Returning true consumes the search action; other actions return false and
                    // get the keyboard's default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fetches page 1 with a limit of 200 and the current filters, with no further paging. On
     * success with code "0" it replaces the whole adapter list; on failure or any other code the
     * shown list stays as it was. Either way the refresh spinner is stopped.
     */
    private void getChargeList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("limit", "200");
        // Concatenation turns a missing coordinate into the text "null" rather than leaving the
        // parameter out.
        params.put("localLng", "" + lng);
        params.put("localLat", "" + lat);
        if (!StringUtils.isEmpty(selectValue)) {
            params.put("selectValue", selectValue);
        }
        // The three type filters start as "0", which is non-empty, so they are sent on every
        // request unless they are cleared to empty.
        if (!StringUtils.isEmpty(distanceType)) {
            params.put("distanceType", distanceType);
        }
        if (!StringUtils.isEmpty(equipmentType)) {
            params.put("equipmentType", equipmentType);
        }
        if (!StringUtils.isEmpty(parkFeeType)) {
            params.put("parkFeeType", parkFeeType);
        }
        HttpInterface.getHome(params, new AbsHttpResponse<MapModelListDao>(MapModelListDao.class) {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseBody, final MapModelListDao dao) {
                // post queues the spinner stop on the layout's message queue, which runs on the UI
                // thread.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                // A null data list is accepted; the adapter then reports zero rows.
                if (dao != null && "0".equals(dao.getCode())) {
                    mChargeAdapter.setContents(dao.getData());
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final Throwable error, final String responseBody, final MapModelListDao dao) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        getChargeList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each distance option closes the overlay and its panel, updates the header label,
            // stores the radius and reloads; for example rb_dis3 sets distanceType to "20", and
            // rb_dis6 resets it to "0" and shows the all-distances label.
            case R.id.rb_dis1:
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离5km");
                distanceType = "5";
                getChargeList();
                break;
            case R.id.rb_dis2:
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离10km");
                distanceType = "10";
                getChargeList();
                break;
            case R.id.rb_dis3:
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离20km");
                distanceType = "20";
                getChargeList();
                break;
            case R.id.rb_dis4:
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离30km");
                distanceType = "30";
                getChargeList();
                break;
            case R.id.rb_dis5:
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("距离50km");
                distanceType = "50";
                getChargeList();
                break;
            case R.id.rb_dis6:
                isDistancePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mTvDistance.setText("全部");
                distanceType = "0";
                getChargeList();
                break;
            // The two sort options only relabel the header and close the panel; they change no
            // field and send no request.
            case R.id.rb_price1:
                isPricePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mTvPrice.setText("离我最近");
                break;
            case R.id.rb_price2:
                isPricePopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mTvPrice.setText("价格最低");
                break;
            // Cancel unchecks every type and fee button, clears both groups, resets both filters
            // to "0" and reloads, while keeping the search text and distance.
            case R.id.tv_cancle:
                mRbType1.setChecked(false);
                mRbType2.setChecked(false);
                mRbFee1.setChecked(false);
                mRbFee2.setChecked(false);
                mRgType.clearCheck();
                mRgFee.clearCheck();
                isSelectorPopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlSelectorPop.setVisibility(View.GONE);
                equipmentType = "0";
                parkFeeType = "0";
                getChargeList();
                break;
            // Confirm reads the checks in order, so a later match overrides an earlier one, and
            // rb_type3 maps back to "0". If no fee button is checked, parkFeeType keeps its
            // previous value. For example, with rb_type2 and rb_fee1 checked, the request carries
            // equipmentType "2" and parkFeeType "1".
            case R.id.tv_sure:
                isSelectorPopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlSelectorPop.setVisibility(View.GONE);
                if (mRbType1.isChecked()) {
                    equipmentType = "1";
                }
                if (mRbType2.isChecked()) {
                    equipmentType = "2";
                }
                if (((RadioButton) findViewById(R.id.rb_type3)).isChecked()) {
                    equipmentType = "0";
                }
                if (mRbFee1.isChecked()) {
                    parkFeeType = "1";
                }
                if (mRbFee2.isChecked()) {
                    parkFeeType = "2";
                }
                getChargeList();
                break;
            case R.id.tv_map:
                // Closes this list and returns to the screen below it in the back stack.
                finish();
                break;
            // The three filter headers share mRlPop. Opening one panel hides the other two and
            // clears their flags, so at most one of them is shown. A second click on the same
            // header closes its panel.
            case R.id.ll_distance:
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
                // The flag is flipped after the views change, so it records whether this panel is
                // now open.
                isDistancePopShown = !isDistancePopShown;
                break;
            case R.id.ll_price:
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
                break;
            case R.id.ll_selects:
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
                break;
            case R.id.iv_me:
                // The avatar icon toggles the start drawer.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.iv_list_headtop:
                // The drawer closes before navigating; a user who is not logged in is sent to
                // login instead of the profile page.
                mDrawerLayout.closeDrawers();
                if (!AccountProvider.isLogined()) {
                    startActivity(new Intent(this, ActivityLogin.class));
                } else {
                    startActivity(new Intent(this, ActivityZone.class));
                }
                break;
            // Tapping the dimmed backdrop closes the overlay and all three panels and clears every
            // open flag.
            case R.id.view_transparent:
                isDistancePopShown = false;
                isPricePopShown = false;
                isSelectorPopShown = false;
                mRlPop.setVisibility(View.GONE);
                mLlDistancePop.setVisibility(View.GONE);
                mLlPricePop.setVisibility(View.GONE);
                mLlSelectorPop.setVisibility(View.GONE);
                break;
            case R.id.ll_order:
                mDrawerLayout.closeDrawers();
                if (!AccountProvider.isLogined()) {
                    startActivity(new Intent(this, ActivityLogin.class));
                } else {
                    startActivity(new Intent(this, ActivityNewOrderList.class));
                }
                break;
            case R.id.ll_wallet:
                mDrawerLayout.closeDrawers();
                if (!AccountProvider.isLogined()) {
                    startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), ActivityWallet.class));
                }
                break;
            case R.id.ll_customer_service:
                mDrawerLayout.closeDrawers();
                // Runtime permission is requested only on API 23 and above; older versions grant
                // it at install, so they dial directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasCallPermission()) {
                        requestPermissions(callPhonePermission, 0xca);
                    } else {
                        call();
                    }
                } else {
                    call();
                }
                break;
            case R.id.ll_setting:
                startActivity(new Intent(this, ActivitySetting.class));
                break;
            case R.id.rl_scan:
                // Same API gate as the dialer; with the camera permission granted, scan() runs at
                // once, otherwise the request's result is handled in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasCameraPermission()) {
                        requestPermissions(permissions, 200);
                    } else {
                        scan();
                    }
                } else {
                    scan();
                }
                break;
            // These type and fee buttons apply and reload at once, before Confirm or Cancel is
            // tapped.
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
        }
    }

    /**
     * Scanning needs a logged-in user; otherwise login opens, and no scan result will come back.
     */
    private void scan() {
        if (AccountProvider.isLogined()) {
            Intent intent = new Intent(this, MipcaActivityCapture.class);
            startActivityForResult(intent, SCAN_QR_RESULT);
        } else {
            startActivity(new Intent(this, ActivityLogin.class));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SCAN_QR_RESULT:
                    if (data != null) {
                        String scanResult = data.getExtras().getString("result");
                        if (scanResult.startsWith("hlht")) {
                            // A string with the right prefix but an earlier dot or no dot at all
                            // is dropped without any message.
                            if (scanResult.indexOf(".") >= 7) {
                                int dotIndex = scanResult.indexOf(".");
                                scanResult = scanResult.substring(7, dotIndex);
                                postBookCharge(scanResult);
                            }
                        } else {
                            // Only strings without the prefix get this toast.
                            Toast.makeText(getApplicationContext(), "该二维码不正确，请换一个再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
        // Called for every request code, whether or not the switch handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (!StringUtils.isEmpty(AccountProvider.getCurrentUser().nickName)) {
            mTvName.setText(AccountProvider.getCurrentUser().nickName);
        } else {
            mTvName.setText("登录");
        }
        if (!StringUtils.isEmpty(AccountProvider.getCurrentUser().headImage)) {
            Glide.with(this).load(AccountProvider.getCurrentUser().headImage).into(mIvListHeadtop);
        } else {
            mIvListHeadtop.setImageResource(R.drawable.icon_avatar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the default bus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every view listed here routes to onClick; a view with no matching case, such as the search
     * field, falls through the switch and does nothing.
     */
    private void initOnClick() {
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
        mRbFee1.setOnClickListener(this);
        mRbFee2.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);
        mTvSure.setOnClickListener(this);
        mIvMe.setOnClickListener(this);
        mIvListHeadtop.setOnClickListener(this);
        mEtSearch.setOnClickListener(this);
        mTvMap.setOnClickListener(this);
        mLlDistance.setOnClickListener(this);
        mLlPrice.setOnClickListener(this);
        mLlSelects.setOnClickListener(this);
        mViewTransparent.setOnClickListener(this);
        mLlOrder.setOnClickListener(this);
        mLlWallet.setOnClickListener(this);
        mLlCustomerService.setOnClickListener(this);
        mLlSetting.setOnClickListener(this);
        mRlScan.setOnClickListener(this);
    }

    private boolean hasCameraPermission() {
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Granted only for a non-empty grantResults with every result granted.
            boolean isAllGrant = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGrant = false;
                    break;
                }
            }
            if (isAllGrant) {
                scan();
            } else {
                Toast.makeText(this, "未授权相机权限，无法使用扫描功能，请到系统设置中手动设置", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean hasCallPermission() {
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; an empty
     * service number does nothing.
     */
    private void call() {
        String servicePhone = AccountProvider.getServicePhone();
        if (!StringUtils.isEmpty(servicePhone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
            startActivity(intent);
        }
    }

    /**
     * Only afterTextChanged stores state; the other two callbacks just log the text.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.i("onTextChanged", charSequence.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.i("beforeTextChanged", charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.i("afterTextChanged", editable.toString());
            // Trimming means a query of only spaces is empty and is left out of the request.
            selectValue = editable.toString().trim();
        }
    };

    /**
     * Does nothing without a member token. On code "0" with an order number it opens the order
     * status screen with status 10 and that order id; on another code it toasts the server's
     * message if there is one, and on a transport failure it toasts a network error.
     */
    private void postBookCharge(String qrcode) {
        if (AccountProvider.getCurrentUser().memberToken != null) {
            HttpInterface.postBookCharge(AccountProvider.getCurrentUser().memberToken, qrcode, new AbsHttpResponse<ChargeBookDao>(ChargeBookDao.class) {
                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final String responseBody, final ChargeBookDao dao) {
                    if (dao != null && "0".equals(dao.getCode())) {
                        if (dao.getData() != null && !StringUtils.isEmpty(dao.getData().getOrderNo())) {
                            Intent intent = new Intent(getApplicationContext(), ActivityOrderStatus.class);
                            intent.putExtra("status", 10);
                            intent.putExtra("orderId", dao.getData().getOrderNo());
                            startActivity(intent);
                        }
                    } else {
                        if (dao != null && !StringUtils.isEmpty(dao.getMsg())) {
                            Toast.makeText(getApplicationContext(), dao.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(final int statusCode, final Header[] headers, final Throwable error, final String responseBody, final ChargeBookDao dao) {
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Holds the list passed to setContents as given and replaces it wholesale on each successful
     * fetch; a null list means zero rows.
     */
    private class ChargeAdapter extends BaseAdapter {
        private List<ChargeItem> objects;

        private void setContents(List<ChargeItem> objects) {
            // notifyDataSetChanged makes the ListView call getCount and getView again against the
            // new list.
            this.objects = objects;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return objects == null ? 0 : objects.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a missing list or an index past the end instead of throwing.
            return objects != null && objects.size() > position ? objects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Always 0, so row ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_charge, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iv_main = convertView.findViewById(R.id.iv_main);
                viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
                viewHolder.tv_address = convertView.findViewById(R.id.tv_address);
                viewHolder.tv_direct = convertView.findViewById(R.id.tv_direct);
                viewHolder.tv_interflow = convertView.findViewById(R.id.tv_interflow);
                viewHolder.tv_tag1 = convertView.findViewById(R.id.tv_tag1);
                viewHolder.tv_tag2 = convertView.findViewById(R.id.tv_tag2);
                viewHolder.tv_tag3 = convertView.findViewById(R.id.tv_tag3);
                viewHolder.tv_price = convertView.findViewById(R.id.tv_price);
                viewHolder.tv_old_price = convertView.findViewById(R.id.tv_old_price);
                viewHolder.tv_distance = convertView.findViewById(R.id.tv_distance);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // position stays below getCount, which is the list size, so this get stays in range.
            final ChargeItem item = objects.get(position);
            Glide.with(getApplicationContext()).load(item.getMainPicture()).into(viewHolder.iv_main);
            viewHolder.tv_name.setText(item.getStationName());
            viewHolder.tv_address.setText(item.getAddress());
            // Shows usable over total per equipment type; for example 3 usable and 1 unusable
            // gives "3/4" after the label.
            int countDirect = item.getEquipmentType1UnusableCount() + item.getEquipmentType1UsableCount();
            viewHolder.tv_direct.setText("直流" + item.getEquipmentType1UsableCount() + "/" + countDirect);
            int countInter = item.getEquipmentType2UnusableCount() + item.getEquipmentType2UsableCount();
            viewHolder.tv_interflow.setText("交流" + item.getEquipmentType2UsableCount() + "/" + countInter);
            try {
                // The shown price is electricity price plus service price, added as BigDecimal so
                // decimal strings keep their scale, e.g. "0.80" + "0.40" gives "1.20". If either
                // string fails to parse, tv_price is cleared so a recycled row shows no other
                // station's price.
                BigDecimal totalPrice = new BigDecimal(item.getElecPrice()).add(new BigDecimal(item.getServicePrice()));
                viewHolder.tv_price.setText("¥" + totalPrice);
            } catch (Exception e) {
                viewHolder.tv_price.setText("");

            }
            // The strike-through flag is OR'd into the existing paint flags, so setting it again
            // on a recycled row changes nothing.
            viewHolder.tv_old_price.setText("¥" + item.getCostPrice());
            viewHolder.tv_old_price.getPaint().setFlags(viewHolder.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tv_distance.setText(item.getDistance());
            // Each tag is hidden when its text is empty, so a recycled row never keeps a tag from
            // another station.
            if (!StringUtils.isEmpty(item.getStationTypeName())) {
                viewHolder.tv_tag1.setVisibility(View.VISIBLE);
                viewHolder.tv_tag1.setText(item.getStationTypeName());
            } else {
                viewHolder.tv_tag1.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(item.getParkFeeTypeName())) {
                viewHolder.tv_tag2.setVisibility(View.VISIBLE);
                viewHolder.tv_tag2.setText(item.getParkFeeTypeName());
            } else {
                viewHolder.tv_tag2.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(item.getBusinessHours())) {
                viewHolder.tv_tag3.setVisibility(View.VISIBLE);
                viewHolder.tv_tag3.setText(item.getBusinessHours());
            } else {
                viewHolder.tv_tag3.setVisibility(View.GONE);
            }
            // A new listener is set on each bind so the click opens the station captured for this
            // position, not the one the recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ActivityChargeDetail.class);
                    // The id and coordinates are sent only when present; the detail screen
                    // receives them as text.
                    if (item.getStationId() != null) {
                        intent.putExtra("id", "" + item.getStationId());
                    }
                    // Uses the application-wide location instead of the lat and lng extras this
                    // screen was started with.
                    if (LocationApplication.getInstance().sLatLng != null) {
                        intent.putExtra("lng", "" + LocationApplication.getInstance().sLatLng.longitude);
                        intent.putExtra("lat", "" + LocationApplication.getInstance().sLatLng.latitude);
                    }
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the child views of one row, stored as the row's tag so findViewById runs only
         * when the row is inflated.
         */
        private class ViewHolder {
            public ImageView iv_main;
            public TextView tv_name;
            public TextView tv_address;
            public TextView tv_direct;
            public TextView tv_interflow;
            public TextView tv_tag1;
            public TextView tv_tag2;
            public TextView tv_tag3;
            public TextView tv_price;
            public TextView tv_old_price;
            public TextView tv_distance;
        }
    }
}
