/*
 * A button whose two-argument setTypeface swaps the requested face for a bundled Lato asset, bold
 * for BOLD and regular otherwise, except in the layout editor.
 */
package com.brilarel.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context) {
        super(context);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // In edit mode no asset is read, and the given typeface and style pass through unchanged.
        if(!isInEditMode()) {
            Typeface bold = Typeface.createFromAsset(getContext().getAssets(), "Lato-Bold.ttf");
            Typeface regular = Typeface.createFromAsset(getContext().getAssets(), "Lato-Regular.ttf");
            // Only exactly BOLD matches: ITALIC (2) or BOLD_ITALIC (3) get regular, and tf is
            // ignored outside edit mode.
            if (style == Typeface.BOLD) {
                super.setTypeface(bold);
            } else {
                super.setTypeface(regular);
            }
        }
        else {
            super.setTypeface(tf, style);
        }
    }
}
