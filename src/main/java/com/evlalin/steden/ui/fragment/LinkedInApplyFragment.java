package com.evlalin.steden.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.VacatureDao;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.LinkedInLogin;

public class LinkedInApplyFragment extends BaseFragment implements LinkedInLogin.LoginListener {
    private LinkedInLogin linkedInController;

    public static LinkedInApplyFragment newInstance(Long vacature, Long viewId) {
        LinkedInApplyFragment applyFragment = new LinkedInApplyFragment();
        Bundle b = new Bundle();
        // The vacancy id is stored under this long key string; onCreateView reads it back under
        // exactly the same key.
        b.putLong("com.personato.personato.service.ExtraItemIdVaca", vacature.longValue());
        b.putLong("viewId", viewId.longValue());
        applyFragment.setArguments(b);
        return applyFragment;
    }

    @Override
    public void onLoginCancelled() {
        // NOP
    }

    @Override
    public void onApplySuccess() {
        // The dialog cannot be cancelled, so pressing OK, which opens the drawer, is the only way
        // out.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.apply_success_title)
                .setMessage(R.string.apply_success_action)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Assumes the fragment is still attached to a host when OK is pressed.
                        getManagerCallbacks().showDrawer();
                    }
                }).show();
    }

    @Override
    public void onSessionInvalid() {
    }

    @Override
    public void onApplyError() {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.apply_error_title)
                .setMessage(R.string.apply_error_action)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        getManagerCallbacks().showDrawer();
                    }
                }).show();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_apply_linkedin, viewGroup, false);
        // A missing viewId falls back to -1, which loads no app view.
        setAppView(CityApp.getDaoSession().getAppViewDao().load(Long.valueOf(getArguments().getLong("viewId", -1))));
        
        Analytics.trackScreen(getActivity(), "Solliciteren LinkedIn");

        // The controller keeps its state in the app's named preferences, mode 0 (private).
        this.linkedInController = new LinkedInLogin(getActivity(), (WebView) inflate.findViewById(R.id.webView), this, AppPrefs.getPrefs(getActivity(), CityApp.getConfig().getPreferencesName(), 0));
        VacatureDao vacatureDao = DatabaseHelper.getDaoSession(getActivity().getApplicationContext()).getVacatureDao();
        LinkedInLogin linkedInLogin = this.linkedInController;
        linkedInLogin.setVacature(vacatureDao.load(Long.valueOf(getArguments().getLong("com.personato.personato.service.ExtraItemIdVaca", -1))), getAppView());
        // With no vacancy found, the screen goes off the back stack (a back press here would run
        // inside the transaction that adds it) and OAuth does not start.
        if (this.linkedInController.getVacature() == null) {
            getFragmentManager().popBackStack();
        } else {
            // The event label is "title,id" built from the vacancy.
            Analytics.trackEvent(getActivity(), "Scherm open", "Sollicitatie LinkedIn", String.format("%1$s,%2$s", this.linkedInController.getVacature().getTitle(), this.linkedInController.getVacature().getId()), Long.valueOf(0));
            this.linkedInController.startOAuth();
        }
        return inflate;
    }
}
