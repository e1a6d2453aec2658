/*
 * Attached to a text field as its TextWatcher, it ignores the two earlier callbacks and, once each
 * change is applied, writes the current text through AppPrefs under the stored key and activity.
 */
package com.evlalin.steden.util;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves the field's text under the given preference key after every edit.
 */
public class PrefsTextWatcher implements TextWatcher {
    private final String key;
    private final FragmentActivity activity;

    public PrefsTextWatcher(String key, FragmentActivity activity) {
        this.key = key;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is stored, not the changed span, so an emptied field saves an empty
        // string.
        AppPrefs.savePref(key, s.toString(), activity);
    }
}
