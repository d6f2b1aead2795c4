/*
 * Builds one TutorialStepFragment per pager position and moves one page per click on the next
 * button. The click on the last page writes the first-time flag as false, starts LoginActivity and
 * finishes, so the tutorial leaves the back stack.
 */
package com.brilarel.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brilarel.android.R;
import com.brilarel.android.fragments.TutorialStepFragment;
import com.brilarel.android.utils.Preferences;

/**
 * Pages through the tutorial steps; after the last one the first launch is over and login opens.
 */
public class TutorialActivity extends BaseActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        pager = findViewById(R.id.tutorial_pager);
        // Only the visible step is resumed, which lets LaunchTest find the fragment that is shown.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return TutorialStepFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // TUTORIAL_STEP_5 is the last position, so the count is one more: five pages,
                // positions 0 to 4, as LaunchTest expects.
                return TutorialStepFragment.TUTORIAL_STEP_5 + 1;
            }
        });
        findViewById(R.id.tutorial_next).setOnClickListener(v -> {
            if (pager.getCurrentItem() < TutorialStepFragment.TUTORIAL_STEP_5) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                new Preferences(this).setFirstTime(false);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        });
    }
}
