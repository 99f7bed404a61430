/*
 * ViewPager subclass that only adds the XML-inflation constructor, so it behaves like ViewPager.
 */
package com.altelor.location.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ControlScrollViewPager extends ViewPager {

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
