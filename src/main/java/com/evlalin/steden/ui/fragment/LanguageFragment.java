package com.evlalin.steden.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.LanguageAppData;
import com.evlalin.steden.ui.adapter.LanguageAdapter;
import com.evlalin.steden.util.AppPrefs;

/**
 * Lists the languages of the current city; choosing one stores it as the preferred language and
 * switches to the app of that language.
 */
public class LanguageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private LanguageAdapter adapter;

    public static LanguageFragment newInstance() {
        LanguageFragment fragment = new LanguageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setBackgroundColor(Color.WHITE);

        // Languages are loaded once per view creation. The list does not change until the view is
        // recreated.
        adapter = new LanguageAdapter(getContext(), CityApp.getDaoSession().getLanguageAppDataDao().loadAll());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // Title and colors are set while the view is being created.
        setCustomTitle(getString(R.string.set_language));
        setColors("#FFFFFF", "#000000");

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageAppData language = adapter.getLanguage(position);
        // A position with no language does nothing.
        if (language != null) {
            // Stored first, because the switch that follows takes this fragment off the back
            // stack.
            AppPrefs.savePreferredLanguage(language.getLanguage(), getContext());
            // Selects the language's app, which also takes this fragment off the back stack.
            getManagerCallbacks().openApp(language.getIdentifier());
        }
    }
}
