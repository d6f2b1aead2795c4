/*
 * A text view that, through any of its constructors, runs init after the superclass has applied
 * the XML attributes.
 */
package com.brilarel.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brilarel.android.R;

public class BadgeTextView extends AppCompatTextView {

    public BadgeTextView(Context context) {
        super(context);
        init();
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Any background set in XML or by style is replaced here with the badge shape drawable.
     */
    private void init() {
        setBackgroundResource(R.drawable.shape_badge);
    }
}
