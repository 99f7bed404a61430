/*
 * Shows the signed-in user's profile and offers sign-out. initView reads the head image, nickname
 * and phone from AccountProvider's current user once, when the screen is created. Sign-out clears
 * the stored login, posts a MessageEvent("SUCCESS") on the default EventBus and closes the screen.
 */
package com.altelor.location.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.utils.StringUtils;
import com.xmch.xmcharge.R;

import org.greenrobot.eventbus.EventBus;

public class ActivityZone extends AbsListViewBaseActivity implements View.OnClickListener {

    private ImageView mIvBack,mIvHeadimg;
    private TextView mTvNickname,mTvPhone,mTvExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone);

        initView();
    }

    private void initView() {
        mIvBack         =   findViewById(R.id.iv_back);
        mIvHeadimg      =   findViewById(R.id.iv_headimg);
        mTvNickname     =   findViewById(R.id.tv_nickname);
        mTvPhone        =   findViewById(R.id.tv_phone);
        mTvExit         =   findViewById(R.id.tv_exit);

        mIvBack.setOnClickListener(this);
        mTvExit.setOnClickListener(this);


        // Glide loads the head image only when that value is non-empty; it decodes it as a bitmap
        // and crops it to a circle. Otherwise the ImageView keeps what the layout gives it.
        if(!StringUtils.isEmpty(AccountProvider.getCurrentUser().headImage)) {
            RequestOptions options = new RequestOptions()
                    .optionalTransform(new MultiTransformation(new CircleCrop()));
            Glide.with(this)
                    .asBitmap()
                    .load(AccountProvider.getCurrentUser().headImage)
                    .apply(options)
                    .into(mIvHeadimg);
        }
        mTvNickname.setText(AccountProvider.getCurrentUser().nickName);
        mTvPhone.setText(AccountProvider.getCurrentUser().telephone);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_exit:
                // Clears the login, then posts the event, then hides the button and finishes, in
                // that order.
                AccountProvider.clearLoginInfo();
                EventBus.getDefault().post(new MessageEvent("SUCCESS"));
                mTvExit.setVisibility(View.GONE);
                finish();
                break;
        }
    }
}
