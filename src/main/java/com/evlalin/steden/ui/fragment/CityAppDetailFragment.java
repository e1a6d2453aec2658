/*
 * Shows one app record as a detail screen: icon, name, description, a horizontal strip of
 * screenshots, up to three contact buttons and a button that opens the app. onCreateView finds the
 * views, loads the app view and the app record from the ids in the arguments, and fills the screen
 * through bindAppData; a missing record sends the activity back instead. bindAppData and onClick
 * each query the contact data by the current app view's identifier, so the app view must be set
 * before either runs. onClick hands the work to the host, either opening the app or starting a
 * contact action for the first contact row.
 */
package com.evlalin.steden.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.data.ContactData;
import com.evlalin.steden.data.ContactDataDao;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.ImageRelation;
import com.evlalin.steden.ui.ActivityHost;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.StringUtils;

import java.util.List;

/**
 * Listens to its own four buttons; onClick tells them apart by comparing the clicked view with
 * each field.
 */
public class CityAppDetailFragment extends BaseFragment implements View.OnClickListener {
    protected SimpleDraweeView icon;
    protected TextView name;
    protected TextView description;
    protected HorizontalScrollView imageSlider;
    protected LinearLayout imageSliderContent;
    protected TextView contactHeader;
    protected Button callButton;
    protected Button emailButton;
    protected Button websiteButton;
    protected Button switchButton;
    /**
     * Loaded in onCreateView and replaced by each bindAppData call; onClick reads its identifier
     * when the switch button is pressed.
     */
    private AppData appData;

    /**
     * Both ids are unboxed here, so a null argument throws NullPointerException; the two keys must
     * match the ones onCreateView reads back.
     */
    public static CityAppDetailFragment newInstance(Long viewId, Long appDataId) {
        CityAppDetailFragment fragment = new CityAppDetailFragment();
        Bundle b = new Bundle();
        b.putLong("viewId", viewId.longValue());
        b.putLong("CityAppDetailFragment.appDataId", appDataId.longValue());
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Needs the views from onCreateView and a set app view. A null record is stored but leaves
     * every view as it was.
     */
    public void bindAppData(AppData appData) {
        this.appData = appData;
        if (appData != null) {
            // Contact data is matched on the app view's identifier, not on the app record, and
            // only the first row is used.
            List<ContactData> contactDatas = DatabaseHelper.getDaoSession(getContext()).getContactDataDao().queryBuilder().where(ContactDataDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier())).list();
            // With no contact row, the header and all three buttons are hidden.
            if (contactDatas.isEmpty()) {
                this.contactHeader.setVisibility(View.GONE);
                this.callButton.setVisibility(View.GONE);
                this.emailButton.setVisibility(View.GONE);
                this.websiteButton.setVisibility(View.GONE);
            } else {
                ContactData contactData = contactDatas.get(0);
                // Each button is hidden on its own when its field is empty, while the header
                // stays. Nothing here sets a button back to visible.
                if (!StringUtils.isNotEmpty(contactData.getPhone())) {
                    this.callButton.setVisibility(View.GONE);
                }
                if (!StringUtils.isNotEmpty(contactData.getWebsite())) {
                    this.websiteButton.setVisibility(View.GONE);
                }
                if (!StringUtils.isNotEmpty(contactData.getEmail())) {
                    this.emailButton.setVisibility(View.GONE);
                }
            }

            // An empty name keeps whatever text the view already had.
            if (StringUtils.isNotEmpty(appData.getName())) {
                name.setText(appData.getName());
            }
            // Old screenshots and spacers are removed first, so binding again does not duplicate
            // the strip.
            this.imageSliderContent.removeAllViews();
            if (appData.getImageRelations().isEmpty()) {
                this.imageSlider.setVisibility(View.GONE);
            } else {
                this.imageSlider.setVisibility(View.VISIBLE);
                // i counts every relation, including those without an image. That keeps it in step
                // with the size test below.
                int i = 0;
                for (ImageRelation imageRelation : appData.getImageRelations()) {
                    i++;
                    Image image = imageRelation.getImage();
                    if (image != null) {
                        SimpleDraweeView screenshot = (SimpleDraweeView) LayoutInflater.from(getActivity()).inflate(R.layout.appscreenshot, null);
                        // The same dimension is passed as width and height.
                        int height = (int) getActivity().getResources().getDimension(R.dimen.city_app_screenshot_slider_height);
                        DraweeUtils.loadUrlImage(screenshot, image.getImage(), height, height);
                        this.imageSliderContent.addView(screenshot);

                        LinearLayout.LayoutParams layoutParams;
                        Space space = new Space(getActivity());
                        // Spacers are 5dp wide between screenshots and 250dp after the last
                        // relation, always 5dp high. With three relations, i is 1 and 2 for the
                        // 5dp spacers and 3 for the 250dp one. If the last relation has no image,
                        // the final screenshot keeps a 5dp spacer.
                        if (i < appData.getImageRelations().size()) {
                            layoutParams = new LinearLayout.LayoutParams(
                                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics()),
                                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics()));
                        } else {
                            layoutParams = new LinearLayout.LayoutParams(
                                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0f, getResources().getDisplayMetrics()),
                                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics()));
                        }
                        space.setLayoutParams(layoutParams);
                        this.imageSliderContent.addView(space);
                    }
                }

            }
            if (StringUtils.isNotEmpty(appData.getDescription())) {
                description.setText(appData.getDescription());
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }

            // The icon is loaded at 50dp square. With no image it is cleared, so an icon from an
            // earlier bind does not stay.
            if (appData.getImage() != null) {
                DraweeUtils.loadUrlImage(icon,
                        appData.getImage().getImage()
                        , CityApp.dpToPx(50.0f), CityApp.dpToPx(50.0F));
            } else {
                DraweeUtils.clearImage(icon);
            }


            // The switch button is shown with the change-city label whenever a record is bound.
            switchButton.setText(R.string.change_city);

            switchButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View view) {
        // If the host is null, the switch click does nothing.
        if (view.equals(switchButton)) {
            ActivityHost host = getManagerCallbacks();
            if (host != null) {
                host.openApp(appData.getIdentifier());
                host.showContent();
            }
        } else {
            // The contact row is looked up again at click time, through CityApp's session and
            // limited to one row, rather than kept from bindAppData.
            List<ContactData> contactDatas = CityApp
                    .getDaoSession()
                    .getContactDataDao()
                    .queryBuilder()
                    .where(ContactDataDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier()))
                    .limit(1)
                    .list();
            if (!contactDatas.isEmpty()) {
                ContactData contactData = contactDatas.get(0);
                // The numbers 2, 1 and 3 pick call, email and website in the host's openContactAction.
                if (view.equals(this.callButton)) {
                    getManagerCallbacks().openContactAction(2, contactData.getId().longValue());
                } else if (view.equals(this.emailButton)) {
                    getManagerCallbacks().openContactAction(1, contactData.getId().longValue());
                } else if (view.equals(this.websiteButton)) {
                    getManagerCallbacks().openContactAction(3, contactData.getId().longValue());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_cityapp_detail, null);
        this.icon = (SimpleDraweeView) rootView.findViewById(R.id.icon);
        this.name = (TextView) rootView.findViewById(R.id.name);

        this.switchButton = (Button) rootView.findViewById(R.id.switch_button);
        this.description = (TextView) rootView.findViewById(R.id.description);
        this.imageSlider = (HorizontalScrollView) rootView.findViewById(R.id.image_slider);
        this.imageSliderContent = (LinearLayout) rootView.findViewById(R.id.image_slider_content);
        this.contactHeader = (TextView) rootView.findViewById(R.id.contact_header);
        this.callButton = (Button) rootView.findViewById(R.id.call);
        // The email button is found by the email id from the Google Play services R class, not the
        // app's own R.
        this.emailButton = (Button) rootView.findViewById(com.google.android.gms.R.id.email);
        this.websiteButton = (Button) rootView.findViewById(R.id.website);
        // The app view is set before any bind, because the contact query reads its identifier.
        setAppView(CityApp.getDaoSession().getAppViewDao().load(Long.valueOf(getArguments().getLong("viewId"))));
        // A missing id key falls back to -1.
        this.appData = DatabaseHelper.getDaoSession(getActivity()).getAppDataDao().load(Long.valueOf(getArguments().getLong("CityAppDetailFragment.appDataId", -1)));
        bindAppData(appData);
        this.callButton.setOnClickListener(this);
        this.emailButton.setOnClickListener(this);
        this.websiteButton.setOnClickListener(this);
        this.switchButton.setOnClickListener(this);
        // Without a record the screen is left through the activity's back press.
        if (appData != null) {
            bindAppData(this.appData);
        } else {
            getActivity().onBackPressed();
        }
        return rootView;
    }

}
