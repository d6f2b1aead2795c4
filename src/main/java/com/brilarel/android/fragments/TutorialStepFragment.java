/*
 * Displays one tutorial image chosen by a step index from 0 to 4. newInstance stores the step in
 * the fragment arguments, onCreate reads it back, and onCreateView binds the ImageView with
 * ButterKnife before calling setStep to pick the drawable. The binding is released in
 * onDestroyView, so image is usable only between those two calls.
 */
package com.brilarel.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brilarel.android.R;
import com.brilarel.android.utils.Utils;

public class TutorialStepFragment extends Fragment {

    /**
     * Steps are zero-based: TUTORIAL_STEP_1 is index 0 and TUTORIAL_STEP_5 is index 4.
     */
    public static final int TUTORIAL_STEP_1 = 0;
    public static final int TUTORIAL_STEP_2 = 1;
    public static final int TUTORIAL_STEP_3 = 2;
    public static final int TUTORIAL_STEP_4 = 3;
    public static final int TUTORIAL_STEP_5 = 4;

    @BindView(R.id.tutorial_image) ImageView image;

    private int step;

    private Unbinder unbinder;

    /**
     * The step is kept in the arguments Bundle rather than a field, so it survives recreation of
     * the fragment; a null step throws when it is unboxed for putInt.
     */
    public static TutorialStepFragment newInstance(Integer step) {
        TutorialStepFragment fragment = new TutorialStepFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(Utils.EXTRA_TUTORIAL_STEP, step);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // getArguments is dereferenced directly, so the fragment must be built through
        // newInstance; a missing key falls back to the first step.
        step = arguments.getInt(Utils.EXTRA_TUTORIAL_STEP, TUTORIAL_STEP_1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_tutorial_step, container, false);

        unbinder = ButterKnife.bind(this, rootview);

        setStep(step);

        return rootview;
    }

    /**
     * Needs image to be bound, so call it only after onCreateView and before onDestroyView; a step
     * outside 0 to 4 matches no case and leaves the image unchanged.
     */
    public void setStep(int step) {
        switch (step) {
            case TUTORIAL_STEP_1:
                image.setImageResource(R.drawable.tutorial_step_1);
                break;
            case TUTORIAL_STEP_2:
                image.setImageResource(R.drawable.tutorial_step_2);
                break;
            case TUTORIAL_STEP_3:
                image.setImageResource(R.drawable.tutorial_step_3);
                break;
            case TUTORIAL_STEP_4:
                image.setImageResource(R.drawable.tutorial_step_4);
                break;
            case TUTORIAL_STEP_5:
                image.setImageResource(R.drawable.tutorial_step_5);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound image reference so the destroyed view is not kept alive; calling unbind
        // a second time throws.
        unbinder.unbind();
    }
}
