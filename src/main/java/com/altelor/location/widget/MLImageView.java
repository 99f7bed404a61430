/*
 * ImageView subclass that only adds the XML-inflation constructor and changes no behaviour.
 */
package com.altelor.location.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MLImageView extends ImageView {

    public MLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
