/*
 * A ScrollView subclass that adds no behaviour: its one constructor passes context and XML
 * attributes straight to ScrollView, so it can be inflated from a layout.
 */
package com.altelor.location.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SmartScrollView extends ScrollView {

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
