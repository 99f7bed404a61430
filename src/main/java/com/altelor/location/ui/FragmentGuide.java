/*
 * Shows a single guide image whose drawable id is given through setGuideImgRes before the view is
 * built.
 */
package com.altelor.location.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xmch.xmcharge.R;

public class FragmentGuide extends BaseFragment {

    private ImageView mGuidImageView;
    private int guideImgRes;

    public void setGuideImgRes(int res) {
        guideImgRes = res;
        // Kept in the arguments too, which a recreated fragment gets back.
        Bundle args = new Bundle();
        args.putInt("guideImgRes", res);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_guide, null, false);
        mGuidImageView = contentView.findViewById(R.id.guide_view);
        // The id stored in the arguments wins over the field. If neither was set, guideImgRes
        // stays 0 and setImageResource receives 0.
        if (getArguments() != null) {
            guideImgRes = getArguments().getInt("guideImgRes");
        }
        mGuidImageView.setImageResource(guideImgRes);
        return contentView;
    }
}
