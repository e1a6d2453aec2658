/*
 * Renders one venue action as a styled button: label and colours come from the VenueButton and
 * AppView passed to the constructor, an optional icon is fetched asynchronously with Picasso and
 * placed to the left of the text, and a click dispatches on the parsed action type. Depending on
 * that type, a click opens an email or dialer chooser, pushes an in-app web fragment through the
 * host, or opens a share sheet. setVenue must be called before a share click, since only that
 * branch reads the venue.
 */
package com.evlalin.steden.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueButton;
import com.evlalin.steden.ui.ActivityHost;
import com.evlalin.steden.ui.fragment.WebViewFragment;
import com.evlalin.steden.util.ButtonStyler;
import com.evlalin.steden.util.ContactType;
import com.evlalin.steden.util.ShareHelper;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class VenueButtonView extends Button implements View.OnClickListener{
    private VenueButton venueButton;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, so a local
     * anonymous target could be collected before onBitmapLoaded runs.
     */
    private Target loadingTarget;
    private AppView appView;
    private ActivityHost host;
    private Venue venue;

    /**
     * Leaves every field null; init is not run and no click listener is set, so this form shows a
     * plain button that does nothing on click.
     */
    public VenueButtonView(Context context) {
        super(context);
    }

    public VenueButtonView(Context context, VenueButton venueButton, AppView appView, ActivityHost host) {
        super(context);

        this.venueButton = venueButton;
        this.appView = appView;
        this.host = host;

        // The fields must be assigned before init, which reads appView and venueButton.
        init();
        setOnClickListener(this);
    }

    private void init() {
        // Color.parseColor throws IllegalArgumentException on an unrecognised colour string, so a
        // bad AppView colour fails construction.
        ButtonStyler.applyButtonStyle(this, Color.parseColor(appView.getTintColor()), Color.parseColor(appView.getTitleColor()));
        setText(venueButton.getLabel());
        // Without an icon URL no request is made and the button stays text-only.
        if (StringUtils.isNotEmpty(venueButton.getIcon())) {

            loadingTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    if (VenueButtonView.this.getContext() != null) {
                        // The icon goes on the left edge at its intrinsic size; the top, right and
                        // bottom slots stay empty.
                        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bitmap), null, null, null);
                    }
                }

                // A failed load leaves the button text-only.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            ContentApi.getPicasso().load(venueButton.getIcon()).into(loadingTarget);
        }

    }

    @Override
    public void onClick(View v) {
        // A parsed type that matches none of the five branches makes the click do nothing.
        ContactType type = ContactType.parseContactType(venueButton.getAction());

        if (type == ContactType.EMAIL) {
            // The button value is the address; fromParts encodes it as the scheme-specific part of
            // a mailto URI.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", venueButton.getValue(), null));
            ((Activity) host).startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));

        } else if (type == ContactType.WEB) {
            // The button value is the page to open, tagged with the venue id and the owning
            // AppView id.
            WebViewFragment venueFragment = WebViewFragment.newInstanceWithItem(venueButton.getValue(), venueButton.getVenueId(), appView.getId(), null, null, "Web");
            host.showFragment(venueFragment, false);

        } else if (type == ContactType.PHONE) {
            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", venueButton.getValue(), null));
            ((Activity) host).startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));

        } else if (type == ContactType.PUBLIC_TRANSIT) {

            // Prefers the id of a view whose subview type is public transit, falling back to this
            // button's AppView when none is found.
            AppView publicTransitAppView = ViewDataUtils.findViewBySubviewType(ViewType.SubviewType.PUBLIC_TRANSIT);

            // Here the page address is fixed, and the button value goes into a later argument
            // instead of the URL slot.
            WebViewFragment venueFragment = WebViewFragment.newInstanceWithItem("http://m.9292.nl/", venueButton.getVenueId(), (publicTransitAppView != null) ? publicTransitAppView.getId() : appView.getId(), null, venueButton.getValue(), "Web");
            host.showFragment(venueFragment, false);
        } else if (type == ContactType.SHARE) {
            // Reads the venue stored by setVenue; the button value is passed as the last share
            // argument.
            ShareHelper.share(getContext(), venue.getName(), venue.getShareText(), venueButton.getValue());
        }
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }
}
