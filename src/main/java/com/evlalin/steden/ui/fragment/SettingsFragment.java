/*
 * Queries the active top-level views in default order, drops the unsupported ones, and hands the
 * rest to MenuEditorAdapter inside a white ListView. It uses the same filters as the home screen
 * except for the home flags, so every top-level view is listed. The list is built once each time
 * the view is created.
 */
package com.evlalin.steden.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.ui.adapter.MenuEditorAdapter;
import com.evlalin.steden.util.ViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the active top-level views in the menu editor, where push messages are switched on or off
 * per view; the adapter stores each change and sends the push configuration.
 */
public class SettingsFragment extends BaseFragment {

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setBackgroundColor(Color.WHITE);

        List<AppView> views = new ArrayList<>();
        // Unlike the home screen, no DefaultOnHome or OnlyOnHome condition applies here.
        for (AppView view : CityApp.getDaoSession().getAppViewDao().queryBuilder()
                .where(AppViewDao.Properties.ViewIsActive.eq(true))
                .where(AppViewDao.Properties.IsChildViewOf.isNull())
                .orderAsc(AppViewDao.Properties.DefaultOrder)
                .list()) {
            // Views of unsupported types are left out, so they get no push setting row.
            if (ViewType.isSupportedView(view)) {
                views.add(view);
            }
        }
        // The adapter gets a fresh list; database changes only appear after the view is recreated.
        list.setAdapter(new MenuEditorAdapter(getContext(), views));

        setCustomTitle(getString(R.string.settings));
        setColors("#FFFFFF", "#000000");

        return list;
    }
}
