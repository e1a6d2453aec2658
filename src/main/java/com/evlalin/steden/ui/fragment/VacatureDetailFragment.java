/*
 * Shows one job vacancy loaded by id from the database. onCreateView reads the app view config and
 * the vacancy using the ids that newInstance stored, styles the buttons with the config colors,
 * and then populateViews fills the title, subtitle and a run of HTML text sections, optionally
 * embedding a YouTube player. The share, contact and apply buttons send a text intent or open the
 * contact or apply screen. The player, the fullscreen flag and the saved orientation are shared
 * between the player callbacks, the scroll listener, onFullscreen and onBackPressed.
 */
package com.evlalin.steden.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.VacatureDao;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.ButtonStyler;
import com.evlalin.steden.util.ColorUtils;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.StringUtils;

public class VacatureDetailFragment extends BaseFragment<Vacature> implements View.OnClickListener,YouTubePlayer.OnFullscreenListener {
    @Bind(R.id.title)
    protected TextView title;

    @Bind(R.id.subtitle)
    protected TextView subtitle;

    @Bind(R.id.btnContactpersoon)
    protected Button btnContactpersoon;

    @Bind(R.id.btnShare)
    protected ImageButton btnShare;

    @Bind(R.id.btnSolliciteren)
    protected Button btnSolliciteren;

    /**
     * Set only when the id matches a row in onCreateView; populateViews, and the click listeners
     * it installs, run only after that.
     */
    private Vacature vacature;

    /**
     * Assigned in onInitializationSuccess and stays null until then, which the scroll listener and
     * onBackPressed check for.
     */
    private YouTubePlayer videoPlayer = null;
    /**
     * Mirrors the player's last reported fullscreen state; onBackPressed uses it to decide whether
     * back only leaves fullscreen.
     */
    private boolean fullscreen = false;
    private int savedOrientation;

    private YouTubePlayerFragment playerFragment = null;

    /**
     * putLong unboxes both ids, so a null argument throws NullPointerException; the keys must
     * match the ones onCreateView reads, where a missing key yields -1.
     */
    public static VacatureDetailFragment newInstance(Long vacatureId, Long viewId) {
        VacatureDetailFragment f = new VacatureDetailFragment();
        Bundle args = new Bundle();
        args.putLong("com.evlalin.steden.ExtraVacaId", vacatureId);
        args.putLong("viewId", viewId);
        f.setArguments(args);
        return f;
    }

    public void populateViews(View content) {
        content.findViewById(R.id.btnContactpersoon).setOnClickListener(this);
        content.findViewById(R.id.btnShare).setOnClickListener(this);
        btnSolliciteren.setOnClickListener(this);

        // Location and start date must be non-null; for example, a start date three days ago gives
        // "<city> - 3 days ago" in an English locale, at day granularity.
        String sub = vacature.getLocation().getCity();
        String timeDiff = DateUtils.getRelativeTimeSpanString(vacature.getStartDate().getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, 0).toString();
        sub += " - " + timeDiff;
        title.setText(vacature.getTitle());
        subtitle.setText(sub);

        final LinearLayout contentHolder = (LinearLayout) content.findViewById(R.id.contentHolder);
        final FrameLayout videoHolder = (FrameLayout) contentHolder.findViewById(R.id.video_holder);

        if (vacature.getShortDescription() != null) {
            addSection(getString(R.string.vacature_detail_functieomschrijving_kort), vacature.getShortDescription(), contentHolder);
        }

        if (vacature.getCompany() != null) {
            if (vacature.getCompany().getProfile() != null) {
                addSection(getString(R.string.vacature_detail_bedrijfsprofiel),
                        vacature.getCompany().getProfile(), contentHolder);
            }

            if (vacature.getCompany().getCulture() != null) {
                addSection(getString(R.string.vacature_detail_bedrijfscultuur),
                        vacature.getCompany().getCulture(), contentHolder);
            }
        }

		/* Youtube setup */
        contentHolder.removeView(videoHolder);
        // The holder was removed just above and is added back only when the video id and key are
        // non-empty, which places it after the short description and company sections instead of
        // at its spot in the layout.
        if (StringUtils.isNotEmpty(vacature.getYoutubeVideoId()) && StringUtils.isNotEmpty("YOUR_YOUTUBE_API_KEY")) {

            contentHolder.addView(videoHolder);
            final YouTubePlayerFragment ypf = YouTubePlayerFragment.newInstance();
            // The player fragment goes through the activity's fragment manager into the
            // video_holder container, so it stays attached until onDestroyView removes it.
            getActivity().getFragmentManager().beginTransaction().add(R.id.video_holder, ypf).commit();
            // Removed again in onDestroyView.
            playerFragment = ypf;
            // Initialization reports back through the listener: on failure the holder is hidden,
            // and on success the player loads the video and reports fullscreen changes to
            // onFullscreen.
            ypf.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult err) {
                    // Hide the player fragment holder, as we can't show it!
                    videoHolder.setVisibility(View.GONE);
                }

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    // Kept so onBackPressed can leave fullscreen later.
                    videoPlayer = player;
                    player.loadVideo(vacature.getYoutubeVideoId());
                    // Track fullscreen changes
                    player.setOnFullscreenListener(VacatureDetailFragment.this);
                }
            });

            // Pause the player whenever the view scrolls
            final ScrollView scrollView = (ScrollView)content.findViewById(R.id.scrollView);
            if (scrollView != null) {
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Before initialization videoPlayer is null, so scrolling does nothing.
                        if (videoPlayer != null) {
                            videoPlayer.pause();
                        }
                    }
                });
            }
        }

        if (vacature.getDescription() != null) {
            addSection(getString(R.string.vacature_detail_functieomschrijving), vacature.getDescription(), contentHolder);
        }

        if (vacature.getCriteria() != null) {
            addSection(getString(R.string.vacature_detail_criteria), vacature.getCriteria(), contentHolder);
        }

        if (vacature.getSalaryBenefits() != null) {
            addSection(getString(R.string.vacature_detail_salaris_indicatie), vacature.getSalaryBenefits(), contentHolder);
        }

        DatabaseHelper.getDaoSession(getActivity()).getVacatureDao().update(vacature);

        // The event label joins title and id with a comma; for example, a vacancy titled Chef with
        // id 7 gives "Chef,7".
        Analytics.trackEvent(getActivity(), "Scherm open", "Vacature",
                String.format("%1$s,%2$s",vacature.getTitle(),vacature.getId()), 0L);
    }

    /**
     * Appends one titled block to contentView, so sections appear in call order. Content must be
     * non-null because it is trimmed, which is why the callers check first. Newlines become <br/>
     * before Html.fromHtml because HTML collapses plain line breaks, so "a\nb" shows on two lines.
     */
    public void addSection(String title, String content, LinearLayout contentView) {
        View sectionView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_vacature_detail, null);

        TextView titleTV = (TextView) sectionView.findViewById(R.id.title);
        // The tint color string must be one that Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        titleTV.setTextColor(Color.parseColor(getAppView().getTintColor()));

        // A null title hides the title view and leaves only the content; the callers in this class
        // pass resource strings.
        if (title == null) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(title.trim());
        }

        ((TextView) sectionView.findViewById(R.id.content)).setText(
                Html.fromHtml(content.trim().replace("\n", "<br/>")));

        contentView.addView(sectionView);
    }

    @Override
    public void onClick(View v) {
        // The shared text is the share text and the URL joined by a space, sent as plain text
        // through a chooser titled with the delen string.
        if (v.getId() == R.id.btnShare){
            String text = vacature.getShareText() + " " + vacature.getShareUrl();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, getContext().getString(R.string.delen)));
        } else if (v.getId() == R.id.btnContactpersoon) {
            // The contact and apply screens get the same vacancy id and app view id this screen
            // uses.
            getManagerCallbacks().showFragment(VacatureContactFragment.newInstance(vacature.getId(), getAppView().getId()), false);
        } else if (v.getId() == R.id.btnSolliciteren) {
            getManagerCallbacks().showFragment(VacatureApplyFragment.newInstance(vacature.getId(), getAppView().getId()), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vacature_detail, container, false);
        ButterKnife.bind(this, view);

        // Load the view configuration from the database
        setAppView(CityApp.getDaoSession().getAppViewDao().load(getArguments().getLong("viewId", -1)));

        VacatureDao vacatureDao = DatabaseHelper.getDaoSession(getActivity()).getVacatureDao();

        // These colors come from the app view loaded above, so the viewId argument must name an
        // existing row.
        int tintColor = Color.parseColor(getAppView().getTintColor());
        int titleColor = Color.parseColor(getAppView().getTitleColor());
        ButtonStyler.applyButtonStyle(btnContactpersoon, tintColor, titleColor);
        ButtonStyler.applyButtonStyle(btnShare, tintColor, titleColor);
        // The apply button takes apply_job_green as its first and third colors and the darkened
        // tint as its fourth and sixth, with the title color for the rest.
        ButtonStyler.applyButtonStyleColors(btnSolliciteren,
                getResources().getColor(R.color.apply_job_green), titleColor, getResources().getColor(R.color.apply_job_green),
                ColorUtils.darkenColor(tintColor), titleColor, ColorUtils.darkenColor(tintColor));
        title.setTextColor(Color.parseColor(getAppView().getTintColor()));

        // Get the data
        Vacature vacature = vacatureDao.load(getArguments().getLong("com.evlalin.steden.ExtraVacaId", -1));
        // If no row matches, the views stay unfilled and no click listeners are set.
        if (vacature != null) {
            this.vacature = vacature;
            populateViews(view);
        }

        try {
            // With no vacancy loaded, vacature is null here, so getTitle throws and the catch
            // skips screen tracking; any other tracking exception is dropped the same way.
            Analytics.trackScreen(getContext(), getDisplayTitle() + ": " + vacature.getTitle());
        } catch (Exception ignored) {
        }

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views so they are not held after the view is gone, and removes the
        // player fragment added for them.
        ButterKnife.unbind(this);
        if (playerFragment != null) {
            // commitAllowingStateLoss lets the removal go through after the activity has saved its
            // state, where commit would throw IllegalStateException.
            getActivity().getFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
            playerFragment = null;
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        // Once the fragment is detached, getActivity() is null, and both the orientation and the
        // flag stay unchanged.
        if (getActivity() != null) {
            if (!isFullscreen) {
                getActivity().setRequestedOrientation(savedOrientation);
            } else {
                // The requested orientation is captured on entering fullscreen and requested again
                // on leaving it.
                savedOrientation = getActivity().getRequestedOrientation();
            }
            fullscreen = isFullscreen;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when back only takes the video out of fullscreen; otherwise the base class
        // decides.
        boolean consumed = false;

        // Exit from fullscreen mode if we are currently in it
        if (videoPlayer != null && fullscreen) {
            videoPlayer.setFullscreen(false);
            consumed = true;
        } else {
            consumed = super.onBackPressed();
        }

        return consumed;
    }
}
