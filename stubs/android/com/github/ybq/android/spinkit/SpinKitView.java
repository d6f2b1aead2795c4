/*
 * Stand-in for Android-SpinKit's SpinKitView, which no registry here serves: a plain
 * indeterminate ProgressBar whose setColor tints it. It is compiled with the app.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    /**
     * The SpinKit style and color attributes are ignored here, unlike the library, which reads
     * them.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
