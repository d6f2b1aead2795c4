/*
 * Checks where InitActivity leads on launch. A first launch shows the tutorial and then login
 * after its five steps, a launch without a session shows login, and one with a session shows main.
 * When storage is refused, a permission prompt either asks again or closes the screen.
 */
package com.brilarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brilarel.android.activities.InitActivity;
import com.brilarel.android.activities.LoginActivity;
import com.brilarel.android.activities.MainActivity;
import com.brilarel.android.activities.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestCase {

    private InitActivity launch() {
        return Robolectric.buildActivity(InitActivity.class).setup().get();
    }

    @Test
    public void firstLaunchShowsTheFiveTutorialStepsThenLogin() {
        preferences.setFirstTime(true);
        TutorialActivity tutorial = startNext(launch(), TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        int[] steps = {R.drawable.tutorial_step_1, R.drawable.tutorial_step_2, R.drawable.tutorial_step_3,
                R.drawable.tutorial_step_4, R.drawable.tutorial_step_5};
        for (int step = 0; step < steps.length; step++) {
            assertEquals(step, pager.getCurrentItem());
            // Only the visible step is resumed, so the first resumed fragment is the one shown.
            Fragment shown = tutorial.getSupportFragmentManager().getFragments().stream().filter(Fragment::isResumed).findFirst().get();
            ImageView image = shown.getView().findViewById(R.id.tutorial_image);
            assertEquals(steps[step], shadowOf(image.getDrawable()).getCreatedFromResId());
            tutorial.findViewById(R.id.tutorial_next).performClick();
            // idle lets the pager settle before the next round; the fifth click opens login
            // instead of paging.
            idle();
        }
        assertFalse(preferences.isFirstTime());
        startNext(tutorial, LoginActivity.class);
    }

    @Test
    public void withoutSessionLoginOpens() {
        startNext(launch(), LoginActivity.class);
    }

    @Test
    public void withSessionMainOpensAndTheDeviceIsUploaded() {
        // Logging in stores the session and uploads the device once, so the count starts at 1.
        tryLogIn("ana@example.com", "ana-pass");
        assertEquals(1, server.devices("ana@example.com").size());
        startNext(launch(), MainActivity.class);
        // Launching with a session uploads the device again, which makes 2 for this user.
        waitFor(() -> server.devices("ana@example.com").size() == 2);
    }

    @Test
    public void refusedPermissionsAskAgainOrClose() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InitActivity init = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(init).getLastRequestedPermission();
        // The results below reuse code 1000 so InitActivity takes them as answers to its request.
        assertEquals(1000, request.requestCode);
        String[] asked = request.requestedPermissions;
        // One denial per requested permission, in the order asked.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        init.onRequestPermissionsResult(1000, asked, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button asks again, so a new request replaces the first and the screen stays
        // open.
        idle();
        assertNotSame(request, shadowOf(init).getLastRequestedPermission());
        assertFalse(init.isFinishing());

        init.onRequestPermissionsResult(1000, asked, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button on a second refusal finishes the screen instead.
        idle();
        assertTrue(init.isFinishing());
    }
}
