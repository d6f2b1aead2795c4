/*
 * Shows the language choice and a link to guest codes. The spinner lists Language.getLanguages
 * with the stored language preselected; choosing another one writes it to Preferences and restarts
 * the app through Utils.restartApp, while the up arrow finishes the screen.
 */
package com.brilarel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.brilarel.android.R;
import com.brilarel.android.adapters.LanguageAdapter;
import com.brilarel.android.classes.Language;
import com.brilarel.android.utils.Preferences;
import com.brilarel.android.utils.Utils;

/**
 * Chooses the app language, which restarts the app in it, and opens the guest codes screen.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        prepareToolbar(getString(R.string.settings));
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Preferences preferences = new Preferences(this);
        final LanguageAdapter adapter = new LanguageAdapter(Language.getLanguages(this), R.layout.item_language, this);
        Spinner languages = findViewById(R.id.language_spinner);
        languages.setAdapter(adapter);
        // Preselects the stored language by its adapter position, without animation, before the
        // listener below is attached.
        languages.setSelection(adapter.getPosition(preferences.getLanguage()), false);
        languages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the stored language when it is first laid out.
                Language language = adapter.getItem(position);
                // Only a language different from the stored one is written and restarts the app,
                // so reselecting the current one does nothing.
                if (!language.equals(preferences.getLanguage())) {
                    preferences.setLanguage(language);
                    Utils.restartApp(SettingsActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.guest_codes).setOnClickListener(v -> startActivity(new Intent(this, GuestCodeViewActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The superclass result is returned even after finish(), so the home item is not reported
        // as handled here.
        return super.onOptionsItemSelected(item);
    }
}
