/*
 * Walks the settings screens through the real activities. The first test opens Settings from the
 * drawer and picks a language in the spinner. That choice is saved and restarts the app from
 * InitActivity in a fresh task, now in that language. The test then reaches the guest-code screen.
 * The second test lists one guest code per child and checks that a tap copies the code to the
 * clipboard and shows a toast.
 */
package com.brilarel.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilarel.android.activities.GuestCodeViewActivity;
import com.brilarel.android.activities.InitActivity;
import com.brilarel.android.activities.MainActivity;
import com.brilarel.android.activities.SettingsActivity;
import com.brilarel.android.classes.Language;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

    /**
     * This is the language the activity's resources were built with, so it shows which locale the
     * activity was actually started in.
     */
    private static String language(android.app.Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void aChosenLanguageIsSavedAndRestartsTheAppInIt() {
        MainActivity main = openMain("ana@example.com", "ana-pass");
        ListView menu = main.findViewById(R.id.left_drawer);
        shadowOf(menu).populateItems();
        // The second-to-last drawer row is the one that opens Settings.
        menu.getChildAt(menu.getChildCount() - 2).performClick();
        SettingsActivity settings = startNext(main, SettingsActivity.class);
        assertEquals("es", language(settings));
        assertEquals("Ajustes", ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());
        // The screen title is shown in the toolbar's own TextView, while the action bar's title
        // stays empty so it does not appear twice.
        assertEquals("", settings.getSupportActionBar().getTitle().toString());

        Spinner languages = settings.findViewById(R.id.language_spinner);
        assertEquals("Castellano", ((Language) languages.getSelectedItem()).getName());
        // Position 3 of the spinner is the Basque entry, saved as code "eu".
        languages.setSelection(3);
        // Spinner selection callbacks are posted, so the looper must run before the preference is
        // changed.
        idle();
        assertEquals("eu", preferences.getLanguage().getCode());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // The flags must be exactly these two, so the restart clears the old task instead of
        // stacking on it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The recorded intent is started for real, to check that the saved language is applied
        // from the first screen on.
        InitActivity restarted = Robolectric.buildActivity(InitActivity.class, restart).setup().get();
        assertEquals("eu", language(restarted));
        assertEquals("Ezarpenak", restarted.getString(R.string.settings));

        settings.findViewById(R.id.guest_codes).performClick();
        startNext(settings, GuestCodeViewActivity.class);
    }

    @Test
    public void guestCodesAreListedAndATapCopiesOne() {
        tryLogIn("ana@example.com", "ana-pass");
        GuestCodeViewActivity codes = Robolectric.buildActivity(GuestCodeViewActivity.class).setup().get();
        LinearLayout list = codes.findViewById(R.id.child_codes_list);
        // One row per child of the account. Row 1 is the second child, whose code is "PABLO-102".
        assertEquals(2, list.getChildCount());
        TextView pablo = list.getChildAt(1).findViewById(R.id.child_guest_code);
        assertEquals("PABLO-102", pablo.getText().toString());

        pablo.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PABLO-102", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(codes.getString(R.string.guest_code_copied), ShadowToast.getTextOfLatestToast());
    }
}
