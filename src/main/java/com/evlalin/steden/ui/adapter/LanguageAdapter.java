/*
 * Lists language entries, one row per LanguageAppData, in a single row type. Each row shows an
 * icon chosen by LocaleUtils for the language code, the language's display name in the device
 * locale, and an arrow on the entry whose identifier equals the chosen city identifier from
 * AppPrefs, or the config's default identifier when none is saved. The superclass gets no data;
 * the count and the items come from the languages field. setLanguages only swaps that list, so a
 * caller must also call notifyDataSetChanged for the list to redraw.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.LanguageAppData;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.LocaleUtils;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends ArrayAdapter {

    private List<LanguageAppData> languages;

    public LanguageAdapter(Context context, List<LanguageAppData> languages) {
        super(context, 0);
        this.languages = languages;
    }

    public LanguageAppData getLanguage(int position) {
        // Negative or too-large positions give null instead of throwing.
        return position >= 0 && position < languages.size() ? languages.get(position) : null;
    }

    public void setLanguages(List<LanguageAppData> languages) {
        this.languages = languages;
    }

    @Override
    public Object getItem(int position) {
        return this.getLanguage(position);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (getItemViewType(position) == 0) {

            LanguageAppData language = getLanguage(position);

            if (convertView == null) {
                // Views are looked up with findViewById on every bind; no holder is stored in the
                // tag.
                convertView = inflater.inflate(R.layout.list_item_language, parent, false);
            }

            // tag currently chosen language by showing the arrow

            String chosenIdentifier = AppPrefs.getChosenCityIdentifier(convertView.getContext());

            // With no saved choice, the config's default identifier decides which row gets the
            // arrow.
            if (chosenIdentifier == null) {
                chosenIdentifier = CityApp.getConfig().getDefaultIdentifier();
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.language_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.language);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
            // INVISIBLE rather than GONE keeps the arrow's space in the layout on every row.
            arrow.setVisibility(language.getIdentifier().equals(chosenIdentifier) ? View.VISIBLE : View.INVISIBLE);

            // -1 is passed as the fallback, so only a non-negative result is used as a drawable
            // resource, and the icon is hidden otherwise.
            int icon = LocaleUtils.getDrawableId(language.getLanguage(), -1);

            if (icon >= 0) {
                imageView.setImageResource(icon);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            Locale locale = LocaleUtils.parseLocale(language.getLanguage());

            // If the code cannot be parsed, the text is cleared, so a recycled view does not
            // show the previous language's name.
            if (locale != null) {
                textView.setText(locale.getDisplayLanguage());
            } else {
                textView.setText("");
            }
        }

        return convertView;
    }
}
