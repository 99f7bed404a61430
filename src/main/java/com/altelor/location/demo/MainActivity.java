/*
 * Main screen that shows the home, nearby and scan fragments in a swipeable pager. Each fragment
 * receives this activity before the list goes to the adapter, and the scan fragment is notified
 * each time its page is selected.
 */
package com.altelor.location.demo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.altelor.location.ui.AbsListViewBaseActivity;
import com.altelor.location.ui.BaseFragment;
import com.altelor.location.ui.FragmentHome;
import com.altelor.location.ui.FragmentNearby;
import com.altelor.location.ui.FragmentScan;
import com.altelor.location.widget.ControlScrollViewPager;
import com.altelor.location.widget.FragmentAdapter;
import com.xmch.xmcharge.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AbsListViewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final FragmentScan scan = new FragmentScan();
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        fragments.add(new FragmentHome());
        fragments.add(new FragmentNearby());
        fragments.add(scan);
        // The activity reference is set before the fragments are handed to the adapter.
        for (BaseFragment f : fragments) {
            f.setBaseActivity(this);
        }
        ControlScrollViewPager pager = findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every page alive from any position, so no fragment
        // is destroyed by swiping.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentAdapter(fragments, getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 2 is the scan fragment's index in the order the fragments were added above.
                // Reordering the list means changing this check.
                if (position == 2) {
                    // Runs on every selection of the scan page, including returns to it, not only
                    // the first one.
                    scan.onPageSelected();
                }
            }
        });
    }
}
