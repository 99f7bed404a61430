/*
 * Lets a signed-in user scan a QR code and checks for an unfinished charging order. A tap on the
 * scan view checks the camera permission on API level M and above, asking for it with request code
 * 200 if needed. scan() then opens the capture screen, or the login screen when signed out. The
 * scanned text comes back in onActivityResult and goes to ActivityStubDetail as "mac_address".
 * onPageSelected runs the order check on a background executor and hands the outcome to
 * mUIHandler, which opens the order detail or shows the error message.
 */
package com.altelor.location.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mining.app.zxing.view.MipcaActivityCapture;
import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.demo.LocationApplication;
import com.altelor.location.http.OrderHttp;
import com.altelor.location.model.ChargeOrderRealtimeResponse;
import com.altelor.location.model.ReqResult;
import com.altelor.location.provider.AccountProvider;
import com.xmch.xmcharge.R;

/**
 * 扫码页面
 */
public class FragmentScan extends BaseFragment {

    /**
     * Request code for the capture screen; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int SCAN_QR_RESULT = 202;
    private static final int MSG_GET_DATA_FAILED = 0;
    private static final int MSG_GET_ORDER_REALTIME = 1;
    private String permissions[] = {Manifest.permission.CAMERA};

    private View mScanView;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment. The background order check posts here to show toasts and start activities.
     * Messages that arrive once the fragment is no longer added are dropped.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_ORDER_REALTIME:
                    ChargeOrderRealtimeResponse response = (ChargeOrderRealtimeResponse) msg.obj;
                    // Opens the detail only for an actual order. A null response, a missing order
                    // or an id of 0 or less means nothing happens.
                    if (response != null && response.getChargeOrder() != null && response.getChargeOrder().getId() > 0) {
                        Intent intent = new Intent(getActivity(), ActivityOrderDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("charge_order", response.getChargeOrder());
                        bundle.putSerializable("charge_order_realtime", response.getChargeOrderRealtime());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case MSG_GET_DATA_FAILED:
                    ReqResult reqResult = (ReqResult) msg.obj;
                    if (reqResult != null) {
                        Toast.makeText(getActivity(), reqResult.message, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_scan, null, false);
        mScanView = contentView.findViewById(R.id.scan);
        mScanView.setOnClickListener(mOnClickListener);
        return contentView;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Below API level M camera access is granted at install, so the check is skipped. The
            // code 200 must match the case in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCameraPermission()) {
                requestPermissions(permissions, 200);
            } else {
                scan();
            }
        }
    };

    private boolean hasCameraPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // Scanning starts only if grantResults is not empty and no entry was denied.
                // Anything else shows a toast instead.
                boolean hasAllGranted = grantResults.length > 0;
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        hasAllGranted = false;
                        break;
                    }
                }
                if (hasAllGranted) {
                    scan();
                } else {
                    Toast.makeText(getActivity(), "未授权相机权限，无法使用扫描功能，请到系统设置中手动设置", Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void scan() {
        // Signed-out users go to login instead, and nothing here restarts the scan after they log
        // in.
        if(AccountProvider.isLogined()){
            startActivityForResult(new Intent(getActivity(), MipcaActivityCapture.class),SCAN_QR_RESULT);
        }else{
            startActivity(new Intent(getActivity(), ActivityLogin.class));
        }
    }

    /**
     * Public entry point: each call starts a fresh check for an unfinished order.
     */
    public void onPageSelected() {
        checkHasUnfinishedOrder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCAN_QR_RESULT) {
                if(data !=null){
                    Bundle bundle=data.getExtras();
                    // The capture screen returns the decoded text under the "result" extra.
                    String scanResult=bundle.getString("result");
                    Intent intent=new Intent(getActivity(),ActivityStubDetail.class);
                    intent.putExtra("mac_address", scanResult);//String
                    startActivity(intent);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void checkHasUnfinishedOrder() {

        // Does nothing for a signed-out user; without a network it only shows a toast.
        if (!AccountProvider.isLogined()) {
            return;
        }

        if (!ChargingPileCommon.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络异常...", Toast.LENGTH_SHORT).show();
        } else {

            LocationApplication.getInstance().limitedTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The request returns its response directly, so it runs on
                    // limitedTaskExecutor, off the main thread, and reqResult is read after the
                    // call. Code "0" sends the response and any other code sends the ReqResult
                    // itself. Pending messages of the same kind are removed first, so quick repeat
                    // calls deliver only the latest outcome, 100 ms later.
                    ReqResult reqResult = new ReqResult();
                    ChargeOrderRealtimeResponse response = OrderHttp.getInstance().unfinished(reqResult);
                    if ("0".equals(reqResult.code)) {
                        mUIHandler.removeMessages(MSG_GET_ORDER_REALTIME);
                        Message msg = mUIHandler.obtainMessage(MSG_GET_ORDER_REALTIME);
                        msg.obj = response;
                        mUIHandler.sendMessageDelayed(msg, 100);
                    } else {
                        mUIHandler.removeMessages(MSG_GET_DATA_FAILED);
                        Message msg = mUIHandler.obtainMessage(MSG_GET_DATA_FAILED);
                        msg.obj = reqResult;
                        mUIHandler.sendMessageDelayed(msg, 100);
                    }
                }
            });
        }
    }

}
