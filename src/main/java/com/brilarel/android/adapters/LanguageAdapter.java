/*
 * Shows a list of Language objects in a drop-down selector. Both the closed view and each
 * drop-down row are one item_language row showing the language name. Count, items and positions
 * come from the list passed in, not from the ArrayAdapter's own storage.
 */
package com.brilarel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilarel.android.R;
import com.brilarel.android.classes.Language;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<Language> {

    private List<Language> languages;

    public LanguageAdapter(List<Language> languages, int textViewResourceId, Context context) {
        // The superclass gets no items, so its internal list stays empty. That is why getCount,
        // getItem and getPosition are overridden to read the held list instead.
        super(context, textViewResourceId);
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return this.languages.size();
    }

    @Override
    public Language getItem(int position) {
        return this.languages.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setView(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setView(position, convertView);
    }

    /**
     * Reuses convertView when one is given, otherwise inflates item_language with no parent. It
     * then writes the name of the language at this position into the language_name text. The same
     * row serves both the closed and drop-down states.
     */
    private View setView(int position, View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_language, null);
        }
        Language language = languages.get(position);
        ((TextView) convertView.findViewById(R.id.language_name)).setText(language.getName());
        return convertView;
    }

    @Override
    public int getPosition(Language item) {
        return languages.indexOf(item);
    }
}
