/*
 * Shows the contact person of a vacancy loaded by id and turns taps on its rows and social buttons
 * into mail, dial or browser intents. onCreateView loads the app view and the vacancy from the
 * argument ids and finds the views. It calls bindContact only when both the vacancy and its
 * contact exist. bindContact shows or hides each part depending on whether its value is empty, and
 * records an analytics event. onClick opens links and tracks mail and call actions. When starting
 * an activity throws, it copies the address or number to the clipboard instead.
 */
package com.evlalin.steden.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.VacatureContact;
import com.evlalin.steden.data.VacatureDao;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.ClipboardUtils;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.StringUtils;

public class VacatureContactFragment extends BaseFragment<Vacature> implements View.OnClickListener {
	private ImageButton twitterButton;
	private ImageButton linkedInButton;
	private ImageButton facebookButton;
	private SimpleDraweeView photoView;
	private TextView functionView;
	private VacatureContact contact;
	private Vacature vacature;


	/**
	 * Both ids are stored as primitive longs, so a null Long throws on unboxing.
	 */
	public static VacatureContactFragment newInstance(Long vacatureId, Long viewId) {
		VacatureContactFragment fragment = new VacatureContactFragment();
		Bundle args = new Bundle();
		args.putLong("com.evlalin.steden.ExtraVacaId", vacatureId);
		args.putLong("viewId", viewId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Requires contact and vacature to be non-null and the views from onCreateView to be found;
	 * the photo loads at 50dp square, and a missing photo hides its view.
	 */
	public void bindContact(View view){
		if(contact.getPhoto() != null) {
			Image photo = contact.getPhoto();

			DraweeUtils.loadUrlImage(photoView,
									 photo.getImage(),
									 CityApp.dpToPx(50.0F),
									 CityApp.dpToPx(50.0F));

		} else {
			photoView.setVisibility(View.GONE);
		}
		// After the function line, the name is tinted with the app view's tint color, which must
		// be a string that Color.parseColor accepts.
		if(StringUtils.isNotEmpty(contact.getFunction())) {
			functionView.setText(contact.getFunction());
		} else {
			functionView.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.name)).setTextColor(
				Color.parseColor(getAppView().getTintColor()));
		((TextView) view.findViewById(R.id.name)).setText(contact.getName());
		// The email and phone rows are only touched when their value is non-empty; bindContactRow
		// then makes them visible and clickable.
		if(StringUtils.isNotEmpty(contact.getEmail())){
			bindContactRow(view, contact.getEmail(), R.id.email_holder, R.id.email);
		}
		if(StringUtils.isNotEmpty(contact.getPhone())){
			bindContactRow(view, contact.getPhone(), R.id.phone_holder, R.id.phone);
		}
		// The social holder appears when at least one of the three links is non-empty, and inside
		// it only the buttons that have a value are shown.
		if(StringUtils.isNotEmpty(contact.getFacebook()) || StringUtils.isNotEmpty(contact.getTwitter()) || StringUtils.isNotEmpty(
				contact.getLinkedin())){
			view.findViewById(R.id.social_holder).setVisibility(View.VISIBLE);
			if(StringUtils.isNotEmpty(contact.getLinkedin())) {
				linkedInButton.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isNotEmpty(contact.getTwitter())) {
				twitterButton.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isNotEmpty(contact.getFacebook())) {
				facebookButton.setVisibility(View.VISIBLE);
			}
		}
		// The label joins name, title and id with commas, so name "A", title "B" and id 12 give
		// "A,B,12".
		Analytics.trackEvent(getActivity(),
							 "Scherm open",
							 "Contact",
							 String.format("%1$s,%2$s,%3$s",
										   contact.getName(),
										   vacature.getTitle(), vacature.getId()),
							 0L);

	}

	/**
	 * A row that is not found is left alone; the holder row, not its text, is the click target, so
	 * onClick sees the holder id.
	 */
	public void bindContactRow(View view, String text, int viewId, int textId){
		View row = view.findViewById(viewId);
		if(row != null) {
			row.setOnClickListener(this);
			row.setVisibility(View.VISIBLE);
			((TextView) row.findViewById(textId)).setText(text);
		}
	}

	/**
	 * Without a vacancy the label keeps two empty fields, so name "A" gives "A,,"; contact must
	 * still be non-null.
	 */
	public void trackAction(String action){
        if(vacature != null) {
            Analytics.trackEvent(
					getActivity(),
					"Contact",
					action,
					String.format("%1$s,%2$s,%3$s",
								  contact.getName(),
								  vacature.getTitle(), vacature.getId()),
					0L);
        } else {
            Analytics.trackEvent(
					getActivity(),
					"Contact",
					action,
					String.format("%1$s,,",
								  contact.getName()),
					0L);
        }

	}

	/**
	 * The social buttons are matched by identity and open their stored link as a view intent; the
	 * rows are then matched by view id.
	 */
	@Override public void onClick(View v) {
		Intent i;

		if(v.equals(linkedInButton)){
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(contact.getLinkedin()));
			startActivity(i);
		} else if(v.equals(twitterButton)){
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(contact.getTwitter()));
			startActivity(i);
		} else if(v.equals(facebookButton)){
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(contact.getFacebook()));
			startActivity(i);
		}
		switch(v.getId()){
			case R.id.email_holder:
				trackAction("Mailen");
				try {
					// Builds a mailto address and opens a chooser titled with send_mail_to,
					// formatted with the contact name; if this throws, the address is copied and a
					// toast names it.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto", contact.getEmail(), null));
					startActivity(Intent.createChooser(intent, String.format(
							getString(R.string.send_mail_to), contact.getName())));
				} catch (Exception e){
					ClipboardUtils.copyToClipboard(getActivity(), contact.getEmail());
					Toast.makeText(getActivity(), String.format(
							getString(R.string.copied_text), contact.getEmail()),
							   Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.phone_holder:
				trackAction("Bellen");
				try{
					i = new Intent(Intent.ACTION_DIAL);
					// The stored number gets "tel:+" in front, so 3112345 becomes tel:+3112345; on
					// failure the number is copied and shown formatted.
					String p = "tel:+" + contact.getPhone();
					i.setData(Uri.parse(p));
					startActivity(i);
				} catch (Exception ex){
					ClipboardUtils.copyToClipboard(getActivity(), contact.getPhone());
					Toast.makeText(getActivity(), String.format(
							getString(R.string.unsupported_phone),
							contact.getName(),
							PhoneNumberUtils.formatNumber(contact.getPhone())), Toast.LENGTH_LONG).show();
				}
				break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vacature_contact_detail, container, false);
		ButterKnife.bind(this, rootView);
		// A missing argument gives id -1.
		long viewId = getArguments().getLong("viewId", -1);
		setAppView(CityApp.getDaoSession().getAppViewDao().load(viewId));
		VacatureDao vacatureDao = DatabaseHelper.getDaoSession(getActivity()).getVacatureDao();

		linkedInButton = (ImageButton) rootView.findViewById(R.id.btnLinkedIn);
		twitterButton = (ImageButton) rootView.findViewById(R.id.btnTwitter);
		facebookButton = (ImageButton) rootView.findViewById(R.id.btnFacebook);
		photoView = (SimpleDraweeView) rootView.findViewById(R.id.imgProfile);
		functionView = (TextView) rootView.findViewById(R.id.txtFunction);

		linkedInButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);

		// If no vacancy loads, vacature and contact stay null and nothing is bound.
		Vacature vc = vacatureDao.load(getArguments().getLong("com.evlalin.steden.ExtraVacaId", -1));
		if (vc != null) {
			vacature = vc;
			contact = vacature.getContact();
			// A vacancy without a contact person leaves the card empty.
			if (contact != null) {
				bindContact(rootView);
			}
		}
		// When vc is null the title lookup throws, and that exception, like any other here, is
		// swallowed, so the screen is not tracked.
		try {
			Analytics.trackScreen(getContext(),
															   getDisplayTitle()
																	   + ": "
																	   +
															   vc.getTitle());
		} catch (Exception ignored){}
		ButterKnife.bind(this, rootView);
		return rootView;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Pairs with the bind in onCreateView.
		ButterKnife.unbind(this);
	}

}
