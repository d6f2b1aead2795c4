/*
 * Wires the tutorial_image view into TutorialStepFragment.image and clears it again on unbind. The
 * constructor fails if that view is missing from the layout, and unbind may run only once.
 */
package com.brilarel.android.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilarel.android.R;

public class TutorialStepFragment_ViewBinding implements Unbinder {
    private TutorialStepFragment target;

    public TutorialStepFragment_ViewBinding(TutorialStepFragment target, View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.tutorial_image, "field 'image'", ImageView.class);
    }

    @Override
    public void unbind() {
        TutorialStepFragment target = this.target;
        if (target == null) {
            // target is nulled on the first unbind, so a second call lands here and throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.image = null;
    }
}
