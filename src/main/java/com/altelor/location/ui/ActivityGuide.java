/*
 * Shows a four-page introduction before the main screen. onCreate builds the pages, attaches them
 * to the pager and listens for page changes. onPageSelected moves the highlighted ring among the
 * four indicator images and shows the start view only on the last page. Tapping start opens
 * MainActivity, stores showGuide as "1" through ChargingPileCommon, and finishes this screen.
 */
package com.altelor.location.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.demo.MainActivity;
import com.altelor.location.widget.ControlScrollViewPager;
import com.altelor.location.widget.FragmentAdapter;
import com.xmch.xmcharge.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityGuide extends AbsListViewBaseActivity implements ViewPager.OnPageChangeListener {

    ControlScrollViewPager mViewPager;
    LinearLayout mBottomLy;
    private FragmentGuide guide1;
    private FragmentGuide guide2;
    private FragmentGuide guide3;
    private FragmentGuide guide4;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;

    /**
     * The start control, made visible only while the last page is selected.
     */
    private View startView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mViewPager = findViewById(R.id.view_pager);
        List<BaseFragment> fragments = getFragments();
        mViewPager.setAdapter(new FragmentAdapter(fragments, getSupportFragmentManager()));
        // The listener runs on page changes only; it is not called for the first page when the
        // adapter is set.
        mViewPager.setOnPageChangeListener(this);

        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);

        startView = findViewById(R.id.start);
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity is started before finish(), so this screen is removed from the back
                // stack once the next one is launched.
                startActivity(new Intent(ActivityGuide.this, MainActivity.class));
                ChargingPileCommon.saveSharedPrefer("showGuide", "1");
                finish();
            }
        });
    }

    /**
     * Each page receives this activity and an image resource before it is added. List order is
     * page order, so index i here is case i in onPageSelected. All four pages use the same splash
     * image.
     */
    private List<BaseFragment> getFragments() {
        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        guide1 = new FragmentGuide();
        guide1.setBaseActivity(this);
        guide1.setGuideImgRes(R.drawable.splash);
        guide2 = new FragmentGuide();
        guide2.setBaseActivity(this);
        guide2.setGuideImgRes(R.drawable.splash);
        guide3 = new FragmentGuide();
        guide3.setBaseActivity(this);
        guide3.setGuideImgRes(R.drawable.splash);
        guide4 = new FragmentGuide();
        guide4.setBaseActivity(this);
        guide4.setGuideImgRes(R.drawable.splash);
        fragmentList.add(guide1);
        fragmentList.add(guide2);
        fragmentList.add(guide3);
        fragmentList.add(guide4);
        return fragmentList;
    }

    /**
     * Required by the listener interface; scroll progress and scroll state are not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // Exactly one indicator gets the free ring for the selected page and the rest get the
        // total ring. For example, selecting page 2 highlights img3 and keeps start hidden.
        switch (i) {
            case 0:
                img1.setImageResource(R.drawable.icon_free_ring);
                img2.setImageResource(R.drawable.icon_total_ring);
                img3.setImageResource(R.drawable.icon_total_ring);
                img4.setImageResource(R.drawable.icon_total_ring);

                startView.setVisibility(View.GONE);
                break;

            case 1:
                img1.setImageResource(R.drawable.icon_total_ring);
                img2.setImageResource(R.drawable.icon_free_ring);
                img3.setImageResource(R.drawable.icon_total_ring);
                img4.setImageResource(R.drawable.icon_total_ring);

                startView.setVisibility(View.GONE);
                break;

            case 2:
                img1.setImageResource(R.drawable.icon_total_ring);
                img2.setImageResource(R.drawable.icon_total_ring);
                img3.setImageResource(R.drawable.icon_free_ring);
                img4.setImageResource(R.drawable.icon_total_ring);

                startView.setVisibility(View.GONE);
                break;

            // Only the last page shows the start view; swiping back to an earlier page hides it
            // again.
            case 3:

                img1.setImageResource(R.drawable.icon_total_ring);
                img2.setImageResource(R.drawable.icon_total_ring);
                img3.setImageResource(R.drawable.icon_total_ring);
                img4.setImageResource(R.drawable.icon_free_ring);

                startView.setVisibility(View.VISIBLE);
                break;
            // Indexes beyond 3 change nothing.
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
