/*
 * Shows a swipeable full-screen gallery. onCreate reads the URL list and the start index from the
 * intent and gives a ViewPager an inline adapter that builds one ImageView per page and has Glide
 * load the URL into it. A page-change listener and the closing lines of onCreate keep the title
 * text in step with the page shown. Page count, adapter and title all use the same total captured
 * once from the list, so the list must not change after the screen opens.
 */
package com.altelor.location.widget.showimage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.location.ui.AbsListViewBaseActivity;
import com.bumptech.glide.Glide;
import com.xmch.xmcharge.R;

import java.util.List;

/**
 * Full-screen gallery of "image_urls" (a Serializable list of URLs) starting at "image_index";
 * the title shows "n/total".
 */
public class ImagePagerActivity extends AbsListViewBaseActivity {

    private TextView mIndicator;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // The cast is unchecked: the extra has to be a serialized List of String, or the cast
        // fails when a page is built.
        final List<String> urls = (List<String>) getIntent().getSerializableExtra("image_urls");
        // A missing extra gives zero pages rather than a crash, because every later use of the
        // list sits behind getCount.
        final int total = urls == null ? 0 : urls.size();
        ViewPager pager = findViewById(R.id.pager);
        mIndicator = findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The count is fixed at creation, so instantiateItem is only asked for positions 0
                // to total - 1.
                return total;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is represented by its own ImageView, so the view returned by
                // instantiateItem is the key that the pager compares against.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                // The image loads asynchronously into a view that has just been created; the view
                // is added to the container at once and fills in when Glide delivers the image.
                Glide.with(ImagePagerActivity.this).load(urls.get(position)).into(image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view undoes the addView in instantiateItem, so pages the pager
                // discards do not pile up in the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the title is one higher than the position: position
                // 0 of 5 reads "1/5".
                mIndicator.setText((position + 1) + "/" + total);
            }
        });
        // Without the extra the gallery opens at the first image.
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        // The starting title is set directly here. An empty list reads "0/0" instead of "1/0";
        // index 2 of 5 reads "3/5".
        mIndicator.setText((total == 0 ? 0 : index + 1) + "/" + total);
    }
}
