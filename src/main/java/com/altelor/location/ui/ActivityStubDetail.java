/*
 * Shows one charging stub, looked up by the MAC address passed in the launching intent, and lets a
 * logged-in user create a charge order on it. onCreate reads the address, binds the views and
 * starts a background detail request. The reply comes back through mUIHandler, which stores mStub
 * and calls setViewData. That fills the labels, shows only the charge modes the stub supports and
 * enables only guns whose status is 1. Mode panels record choosedChargeType and gun panels toggle
 * their checkboxes. The start button runs startCharge, which validates these before a background
 * order request; its outcome also returns through mUIHandler and opens the order screen on
 * success.
 */
package com.altelor.location.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.demo.LocationApplication;
import com.altelor.location.http.OrderHttp;
import com.altelor.location.http.StubHttp;
import com.altelor.location.model.ChargeOrder;
import com.altelor.location.model.ReqResult;
import com.altelor.location.model.Stub;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

public class ActivityStubDetail extends AbsListViewBaseActivity implements View.OnClickListener {
	
	/**
	 * Message codes shared by the two background requests and mUIHandler; each branch there casts
	 * msg.obj to a different type, so a code must be sent with its matching object.
	 */
	private static final int MSG_GET_DATA_FAILED = 0;
	private static final int MSG_GET_STUB_DETAIL = 1;
	private static final int MSG_CREATED_ORDER_SUCCESS = 2;
	
	private String mStubMacAddress;
	private Stub mStub;
	private TextView mStubNameTv, mStubPowerTypeTv, mStubNumberTv, mStubHasCarLock, mStubHasGunLock, mStubChargeModel;
	private TextView mChargeAGunStatusTv, mChargeBGunStatusTv;
	private View mChargeToFullPanel, mChargeByAmountPanel, mChargeByPowerPanel, mChargeByTimePanel,
		mChargeByGunAPanel, mChargeByGunBPanel, mStartChargeBtn;
	private CheckBox mChargeToFullCb, mChargeByAmountCb, mChargeByPowerCb, mChargeByTimeCb,
		mChargeByGunACb, mChargeByGunBCb;
	private EditText mChargeAmountInput, mChargeByPowerInput, mChargeByTimeInput;
	
	/**
	 * Charge mode picked by the user: 1 amount, 2 power, 3 time, 4 full, -1 nothing picked yet; it
	 * is sent unchanged as the order's charge type.
	 */
	private int choosedChargeType = -1;
	/**
	 * Gun bitmask from getChooseChargeGun, taken at the moment startCharge runs.
	 */
	private int	choosedGunNum;
	private int choosedChargeGun = -1;
	/**
	 * Order limit scaled from the chosen mode's input by startCharge: amount times 100, time times
	 * 60, power times 100.
	 */
	private int limit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_stub_detail);
		super.onCreate(savedInstanceState);
		// Passed unchanged to the detail request in stubDetail.
		mStubMacAddress = getIntent().getStringExtra("mac_address");
		initView();
		// Runs after initView, so the views are bound before the detail reply reaches setViewData.
		stubDetail();
	}

	private void initView() {
		mStubNameTv = findViewById(R.id.stub_name);
		mStubPowerTypeTv = findViewById(R.id.stub_power_type);
		mStubNumberTv = findViewById(R.id.stub_number);
		mStubHasCarLock = findViewById(R.id.car_lock);
		mStubHasGunLock = findViewById(R.id.gun_lock);
		mStubChargeModel = findViewById(R.id.charge_model);
		
		mChargeToFullPanel = findViewById(R.id.charge_to_full);
		mChargeToFullCb = findViewById(R.id.charge_to_full_check);
		
		mChargeByAmountPanel = findViewById(R.id.charge_by_amount);
		mChargeByAmountCb = findViewById(R.id.charge_by_amount_check);
		mChargeAmountInput = findViewById(R.id.charge_amount_input);
		
		mChargeByPowerPanel = findViewById(R.id.charge_by_power);
		mChargeByPowerCb = findViewById(R.id.charge_by_power_check);
		mChargeByPowerInput = findViewById(R.id.charge_power_input);
		
		mChargeByTimePanel = findViewById(R.id.charge_by_time);
		mChargeByTimeCb = findViewById(R.id.charge_by_time_check);
		mChargeByTimeInput = findViewById(R.id.charge_time_input);
		
		mChargeByGunAPanel = findViewById(R.id.gun_a_panel);
		mChargeByGunACb = findViewById(R.id.gun_a_check);
		mChargeAGunStatusTv = findViewById(R.id.gun_a_status);
		
		mChargeByGunBPanel = findViewById(R.id.gun_b_panel);
		mChargeByGunBCb = findViewById(R.id.gun_b_check);
		mChargeBGunStatusTv = findViewById(R.id.gun_b_status);
		
		mStartChargeBtn = findViewById(R.id.start_charge);
		
		mChargeToFullPanel.setOnClickListener(this);
		mChargeByAmountPanel.setOnClickListener(this);
		mChargeByPowerPanel.setOnClickListener(this);
		mChargeByTimePanel.setOnClickListener(this);
		mChargeByGunAPanel.setOnClickListener(this);
		mChargeByGunBPanel.setOnClickListener(this);
		mStartChargeBtn.setOnClickListener(this);
		
		// mStub is still null at this point, so this returns at once; the real fill happens when
		// the detail message arrives.
		setViewData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Each mode case checks only its own box, shows only its own input and clears the hidden
		// inputs' text, so a value typed for an earlier mode is not carried over after switching.
		case R.id.charge_to_full:
			choosedChargeType = 4;
			mChargeAmountInput.setVisibility(View.GONE);
			mChargeAmountInput.setText("");
			mChargeByPowerInput.setVisibility(View.GONE);
			mChargeByPowerInput.setText("");
			mChargeByTimeInput.setVisibility(View.GONE);
			mChargeByTimeInput.setText("");
			mChargeToFullCb.setChecked(true);
			mChargeByAmountCb.setChecked(false);
			mChargeByTimeCb.setChecked(false);
			mChargeByPowerCb.setChecked(false);
			mChargeToFullCb.requestFocus();
			break;
		case R.id.charge_by_amount:
			choosedChargeType = 1;
			mChargeAmountInput.setVisibility(View.VISIBLE);
			mChargeByPowerInput.setVisibility(View.GONE);
			mChargeByPowerInput.setText("");
			mChargeByTimeInput.setVisibility(View.GONE);
			mChargeByTimeInput.setText("");
			mChargeToFullCb.setChecked(false);
			mChargeByAmountCb.setChecked(true);
			mChargeByTimeCb.setChecked(false);
			mChargeByPowerCb.setChecked(false);
			mChargeByAmountCb.requestFocus();
			break;
		case R.id.charge_by_power:
			choosedChargeType = 2;
			mChargeAmountInput.setVisibility(View.GONE);
			mChargeAmountInput.setText("");
			mChargeByPowerInput.setVisibility(View.VISIBLE);
			mChargeByTimeInput.setVisibility(View.GONE);
			mChargeByTimeInput.setText("");
			mChargeToFullCb.setChecked(false);
			mChargeByAmountCb.setChecked(false);
			mChargeByTimeCb.setChecked(false);
			mChargeByPowerCb.setChecked(true);
			mChargeByPowerCb.requestFocus();
			break;
		case R.id.charge_by_time:
			choosedChargeType = 3;
			mChargeAmountInput.setVisibility(View.GONE);
			mChargeAmountInput.setText("");
			mChargeByPowerInput.setVisibility(View.GONE);
			mChargeByPowerInput.setText("");
			mChargeByTimeInput.setVisibility(View.VISIBLE);
			mChargeToFullCb.setChecked(false);
			mChargeByAmountCb.setChecked(false);
			mChargeByTimeCb.setChecked(true);
			mChargeByPowerCb.setChecked(false);
			mChargeByTimeCb.requestFocus();
			break;
		// Gun panels toggle independently, so both guns can be chosen; a panel disabled by
		// setViewData delivers no clicks, so its box stays as it is.
		case R.id.gun_a_panel:
			mChargeByGunACb.setChecked(!mChargeByGunACb.isChecked());
			break;
		case R.id.gun_b_panel:
			mChargeByGunBCb.setChecked(!mChargeByGunBCb.isChecked());
			break;
		case R.id.start_charge:
			// Without a login, or before the stub has loaded, the tap does nothing and gives no
			// feedback.
			if(AccountProvider.isLogined() && mStub != null) {
				startCharge();
			}
			break;
		}
	}

	/**
	 * Builds a bitmask from the gun checkboxes, A adding 1 and B adding 2: nothing gives 0, A
	 * alone 1, B alone 2, both 3.
	 */
	private int getChooseChargeGun() {
		int gun = 0;
		if(mChargeByGunACb.isChecked()) {
			gun += 1;
		}
		
		if(mChargeByGunBCb.isChecked()) {
			gun += 2;
		}
		
		return gun;
	}

	/**
	 * Checks run in a fixed order (gun, then mode, then the chosen mode's input) and only the
	 * first failing message is kept; an empty message means every check passed, and mode 4 passes
	 * with no input at all.
	 */
	private void startCharge() {
		choosedGunNum = getChooseChargeGun();
		String message = "";
		if(choosedGunNum == 0) {
			message = "请至少选择一个充电枪";
		} else if(choosedChargeType == -1) {
			message = "请选择一种充电方式";
		} else if(choosedChargeType == 1) {
			int amount = 0;
			try {
				// Empty or non-numeric text throws, is logged and leaves amount at 0, which the
				// next check turns into an error message.
				amount = Integer.valueOf(mChargeAmountInput.getText().toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if(amount == 0) {
				message = "请输入正确格式的充电金额";
			}
			// Computed even when the input was rejected, but then message is set and no request is
			// made; for example 50 becomes 5000.
			limit = amount * 100;
		} else if(choosedChargeType == 3) {
			int time = 0;
			try {
				time = Integer.valueOf(mChargeByTimeInput.getText().toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if(time == 0) {
				message = "请输入正确格式的充电时间";
			}
			
			// For example 90 becomes 5400.
			limit = time * 60;
		} else if(choosedChargeType == 2) {
			int power = 0;
			try {
				power = Integer.valueOf(mChargeByPowerInput.getText().toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if(power == 0) {
				message = "请输入正确格式的充电电量";
			}
			// For example 12 becomes 1200.
			limit = power * 100;
		}
		
		if(StringUtils.isEmpty(message)) {
			// mUIHandler closes this progress bar whichever reply message arrives.
			showProgressBar("创建订单中...", false);
			LocationApplication.getInstance().limitedTaskExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					ReqResult result = new ReqResult();
					// Runs off the main thread; the call fills result, and only the code "0"
					// counts as success.
					ChargeOrder order = OrderHttp.getInstance().create(mStub.getId(), choosedChargeType, choosedGunNum, limit, result);
					if("0".equals(result.code)) {
						Message msg = mUIHandler.obtainMessage(MSG_CREATED_ORDER_SUCCESS);
						msg.obj = order;
						msg.sendToTarget();
					} else {
						Message msg = mUIHandler.obtainMessage(MSG_GET_DATA_FAILED);
						msg.obj = result;
						msg.sendToTarget();
					}
				}
			});
		} else {
			// On a failed check, only the first message is shown in a dialog with a single dismiss
			// button, and the chosen mode and guns are left as they were.
			ChargingPileCommon.getWhiteThemDialogBuilder(this)
			.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * Returns at once while mStub is null, which covers the first call from initView and a detail
	 * reply that carried no stub.
	 */
	private void setViewData() {
		if(mStub == null) {
			return;
		}
		mStubNameTv.setText(mStub.getName());
		mStubPowerTypeTv.setText(mStub.getPowerTypeDesc());
		mStubNumberTv.setText(mStub.getMacAddress());
		// A lock flag equal to 1 shows as present; any other value shows as absent.
		mStubHasCarLock.setText(mStub.getParkingLock() == 1?"有":"无");
		mStubHasGunLock.setText(mStub.getGunLock() == 1?"有":"无");
		mStubChargeModel.setText(mStub.getChargeTypeDesc());
		
		mChargeToFullPanel.setVisibility(mStub.supportedChargeToFull()?View.VISIBLE:View.GONE);
		mChargeByAmountPanel.setVisibility(mStub.supportedChargeByAmount()?View.VISIBLE:View.GONE);
		mChargeByPowerPanel.setVisibility(mStub.supportedChargeByPower()?View.VISIBLE:View.GONE);
		mChargeByTimePanel.setVisibility(mStub.supportedChargeByTime()?View.VISIBLE:View.GONE);
		
		// Gun counts other than 0, 1 or 2 leave both gun panels with their layout visibility.
		if(mStub.getGunNumber() == 0) {
			mChargeByGunBPanel.setVisibility(View.GONE);	
			mChargeByGunAPanel.setVisibility(View.GONE);
		} else if(mStub.getGunNumber() == 1) {
			mChargeByGunBPanel.setVisibility(View.GONE);
			mChargeByGunAPanel.setVisibility(View.VISIBLE);
		} else if(mStub.getGunNumber() == 2) {
			mChargeByGunBPanel.setVisibility(View.VISIBLE);
			mChargeByGunAPanel.setVisibility(View.VISIBLE);
		}
		
		mChargeAGunStatusTv.setText(mStub.getGunStatusDesc(mStub.getGunAStatus()));
		// Only status 1 enables a gun panel with the normal background; any other status disables
		// it and uses the pressed colour, so that gun cannot be chosen.
		if(mStub.getGunAStatus() == 1) {
			mChargeByGunAPanel.setEnabled(true);
			mChargeByGunAPanel.setBackgroundColor(getResources().getColor(R.color.content_color));
		} else {
			mChargeByGunAPanel.setEnabled(false);
			mChargeByGunAPanel.setBackgroundColor(getResources().getColor(R.color.content_pressed_color));
		}
		
		mChargeBGunStatusTv.setText(mStub.getGunStatusDesc(mStub.getGunBStatus()));
		if(mStub.getGunBStatus() == 1) {
			mChargeByGunBPanel.setEnabled(true);
			mChargeByGunBPanel.setBackgroundColor(getResources().getColor(R.color.content_color));
		} else {
			mChargeByGunBPanel.setEnabled(false);
			mChargeByGunBPanel.setBackgroundColor(getResources().getColor(R.color.content_pressed_color));
		}
	}

	private void stubDetail() {
		// With no network a toast is shown and no request starts, leaving the screen unfilled and
		// the start button inert.
		if(!ChargingPileCommon.isNetworkAvailable(ActivityStubDetail.this)) {
			Toast.makeText(ActivityStubDetail.this, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		
		LocationApplication.getInstance().limitedTaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ReqResult result = new ReqResult();
				// The returned stub, which may be null, is always sent as MSG_GET_STUB_DETAIL and
				// never through the failure code.
				Stub stub = StubHttp.getInstance().detailWithMacAddress(mStubMacAddress, result);
				Message msg = mUIHandler.obtainMessage(MSG_GET_STUB_DETAIL);
				msg.obj = stub;
				msg.sendToTarget();
			}
		});

		
	}
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so it runs on
	 * the main looper; the background runnables reach the views only through it.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Closes the progress bar for every message type, whatever opened it.
			closeProgressBar();
			if(msg.what == MSG_GET_STUB_DETAIL) {
				mStub = (Stub)msg.obj;
				setViewData();
			} else if(msg.what == MSG_CREATED_ORDER_SUCCESS) {
				ChargeOrder order = (ChargeOrder)msg.obj;
				Intent intent = new Intent(ActivityStubDetail.this, ActivityOrderDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("charge_order", order);
				intent.putExtras(bundle);
				startActivity(intent);
				// Closes this screen after passing the order to ActivityOrderDetail under the key
				// charge_order, so going back does not return here.
				finish();
			} else if(msg.what == MSG_GET_DATA_FAILED) {
				ReqResult result = (ReqResult)msg.obj;
				// Only the order request sends this code, and always with a ReqResult, whose
				// message is shown as given.
				if(result != null) {
					Toast.makeText(ActivityStubDetail.this, result.message, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
}
