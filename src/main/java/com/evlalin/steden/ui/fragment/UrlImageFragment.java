/*
 * Shows a single image from a URL in a zoomable view. newInstance puts the URL and the ids of an
 * app view and a venue into the arguments. onCreateView binds the views and loads the app view and
 * venue records by those ids for the base fragment. It also starts the image load and hides the
 * spinner once the final image is set.
 */
package com.evlalin.steden.ui.fragment;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.ui.widget.zoomable.ZoomableDraweeView;
import com.evlalin.steden.util.DraweeUtils;

public class UrlImageFragment extends BaseFragment {
	
	public static String EXTRA_IMAGE_URL = "extra.imageUrl";
	public static String EXTRA_VIEW_ID = "extra.view";
    public static String EXTRA_VENUE_ID = "extra.venue";

	@Bind(R.id.image)
	protected ZoomableDraweeView imageView;
	@Bind(R.id.loadingIndicator)
	protected ProgressBar loadingIndicator;
	
	public static UrlImageFragment newInstance(String imageUrl, Long viewId, Long venueId) {
		
        final UrlImageFragment f = new UrlImageFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_URL, imageUrl);
        // Both ids are unboxed by putLong, so callers must pass non-null values or a
        // NullPointerException is thrown here.
        args.putLong(EXTRA_VIEW_ID, viewId);
        args.putLong(EXTRA_VENUE_ID, venueId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_image, container, false);
        ButterKnife.bind(this, v);

        // A missing id argument falls back to -1, and the record is then loaded with that key.
        setAppView(CityApp.getDaoSession().getAppViewDao().load(getArguments().getLong(EXTRA_VIEW_ID, -1l)));

        String imageUrl = getArguments().getString(EXTRA_IMAGE_URL, null);
        // Only onFinalImageSet is overridden, so the spinner is hidden on success but stays
        // visible if the load fails.
        DraweeUtils.loadUrlImage(imageView, imageUrl, -1, -1, new BaseControllerListener(){
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                loadingIndicator.setVisibility(View.GONE);
            }
        });

        setItem(CityApp.getDaoSession().getVenueDao().load(getArguments().getLong(EXTRA_VENUE_ID, -1l)));


        return v;
    }


}
