/*
 * Shows one cinema venue. onCreateView reads the venue id from the arguments and loads the venue
 * and its app view. loadMovies then reads the venue's movies and images on the app executor and
 * groups upcoming showings by calendar day. It posts to the main thread to fill a pager with one
 * list page per day followed by a detail page, and to set the titles, icon and blurred background.
 * A shared refreshCount tags each load, and a result is applied only if no later load has started,
 * checked on the worker and again on the main thread.
 */
package com.evlalin.steden.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.CinemaMovie;
import com.evlalin.steden.data.CinemaMovieDao;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.ImageRelation;
import com.evlalin.steden.data.MovieRelation;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueDao;
import com.evlalin.steden.ui.adapter.CinemaPagerAdapter;
import com.evlalin.steden.ui.widget.ManualSwipeRefreshLayout;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.DraweeUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

public class CinemaFragment extends BaseFragment {

	@Bind(R.id.content)
	protected LinearLayout content;
	@Bind(R.id.title)
	protected TextView title;
	@Bind(R.id.subtitle)
	protected TextView subtitle;
	@Bind(R.id.cinema_icon)
	protected SimpleDraweeView icon;
	@Bind(R.id.viewpager)
	protected ViewPager viewPager;
	@Bind(R.id.background)
	protected SimpleDraweeView background;
	@Bind(R.id.pager_indicator)
	protected CirclePageIndicator pagerIndicator;
	@Bind(R.id.refresh_layout)
	protected ManualSwipeRefreshLayout refreshLayout;

	/**
	 * Created by the first applied result and reused afterwards, so later loads replace its
	 * fragments instead of swapping adapters.
	 */
	private CinemaPagerAdapter pagerAdapter;

	public static CinemaFragment newInstance(final Long cinemaId) {
		final CinemaFragment f = new CinemaFragment();
		final Bundle args = new Bundle();
		// cinemaId must not be null, because it is unboxed into the bundle.
		args.putLong("cinema.id", cinemaId);
		f.setArguments(args);
		return f;
	}

	// Bumped on every load; results of an older load are dropped
	public int refreshCount = 0;

	/**
	 * Only the spinner and the counter are touched on the caller's thread; all database reads
	 * happen on the executor.
	 */
	private void loadMovies() {
		refreshLayout.setRefreshingSafe(true);
		refreshCount++;
		// Captured copy compared against the live counter later; any load started after this one
		// makes the two differ.
		final int requestedRefresh = refreshCount;
		CityApp.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<CinemaMovie> cinemaMovies = new ArrayList<>();
				List<Image> cinemaImages = new ArrayList<>();
				CinemaMovieDao movieDao = DatabaseHelper.getDaoSession(getContext())
						.getCinemaMovieDao();
				final Venue venue = (Venue) getItem();
				if (venue != null) {

					// Relations whose movie row does not load are skipped rather than added as
					// null.
					for (MovieRelation mRelation : venue.getMovieRelations()) {
						CinemaMovie movie = movieDao.load(mRelation.getMovieId());
						if (movie != null) {
							cinemaMovies.add(movie);
						}
					}

					for (ImageRelation mRelation : venue.getImageRelations()) {
						cinemaImages.add(mRelation.getImage());
					}

					// If a newer load has started, this run stops without posting anything; the
					// newer run reports its own result.
					if (refreshCount == requestedRefresh) {
						final HashMap<Date, List<CinemaMovie>> cinemaMoviesPerDay = new HashMap<>();
						for (CinemaMovie cinema : cinemaMovies) {
							// Keeps showings that start no earlier than one hour ago, so a film
							// that began 45 minutes ago is still listed.
							if (cinema.getDate().after(new DateTime(new Date()).minusHours(1).toDate())) {
								// The key is midnight of the showing's date. A showing at 14:30
								// and one at 20:00 on the same day share one key, so each day gets
								// a single list.
								Date time = new Date(cinema.getDate().getYear(),
										cinema.getDate().getMonth(), cinema
										.getDate().getDate());
								List<CinemaMovie> movies = cinemaMoviesPerDay.get(time);
								if (movies == null) {
									movies = new LinkedList<>();
								}
								movies.add(cinema);
								cinemaMoviesPerDay.put(time, movies);
							}
						}

						for (Date day : cinemaMoviesPerDay.keySet()) {
							List<CinemaMovie> movies = cinemaMoviesPerDay.get(day);

							// Orders each day's showings by start time, and showings at the same
							// time by title.
							Collections.sort(movies, new Comparator<CinemaMovie>() {
								public int compareMovies(CinemaMovie mov1, CinemaMovie mov2) {
									int c = mov1.getDate().compareTo(mov2.getDate());
									if (c == 0) {
										c = mov1.getTitle().compareTo(mov2.getTitle());
									}
									return c;
								}

								@Override
								public int compare(CinemaMovie lhs, CinemaMovie rhs) {
									return compareMovies(lhs, rhs);
								}
							});
							cinemaMoviesPerDay.put(day, movies);
						}

						CityApp.log("Cinema: " + cinemaMovies.size() + " movies and " + cinemaImages.size() + " images");

						// Views may only be touched on the main thread, so the UI update is posted
						// to the main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// The spinner is stopped before the staleness check, so it goes
								// off even when this result is dropped.
								refreshLayout.setRefreshingSafe(false);
								if (refreshCount == requestedRefresh) {
									if (getActivity() != null) {
										// The first image relation serves as the background,
										// blurred to the window's size.
										Image backgroundImage = venue.getImageRelations().isEmpty() ? null : venue.getImageRelations().get(0).getImage();
										if (backgroundImage != null) {
											View decorView = getActivity().getWindow().getDecorView();
											DraweeUtils.loadBlurredImage(background, Uri.parse(backgroundImage
													.getImage()), decorView.getWidth(), decorView.getHeight(), null);
										}
										// The page index is saved before the fragments are
										// replaced and restored afterwards, so a reload keeps the
										// user on the same page.
										int page = viewPager.getCurrentItem();

										if (pagerAdapter == null) {
											pagerAdapter = new CinemaPagerAdapter(
													getChildFragmentManager());
											viewPager.setAdapter(pagerAdapter);
										}

										List<Date> keys = new ArrayList<>(cinemaMoviesPerDay.keySet());
										Collections.sort(keys);

										Date now = new Date();
										Date timeCheck = new DateTime(now).minusHours(1).toDate();
										// Today is taken from one hour ago. At 00:30 it is still
										// the previous day, so that day's list, which may hold
										// showings from 23:30 on, remains a page.
										Date today = new Date(timeCheck.getYear(), timeCheck.getMonth(), timeCheck.getDate());

										List<Fragment> cinemaMovieFragments = new LinkedList<>();
										for (Date key : keys) {
											if (key.after(today) || key.equals(today)) {
												List<CinemaMovie> movies = cinemaMoviesPerDay.get(key);
												CinemaMovieListFragment movieList = new CinemaMovieListFragment();
												movieList.setMoviesAndView(movies, getAppView());
												cinemaMovieFragments.add(movieList);
											}
										}
										// The venue detail page is always last, even when no day
										// has showings.
										cinemaMovieFragments.add(CinemaDetailFragment.newInstance(getAppView().getId(), venue.getId()));
										pagerAdapter.setFragments(cinemaMovieFragments.toArray(new Fragment[cinemaMovieFragments.size()]));
										viewPager.setCurrentItem(page);
										content.setVisibility(View.VISIBLE);
										title.setText(venue.getName());
										subtitle.setText(venue.getAddress() + ", " + venue.getZipcode() + " " + venue
												.getCity());
										if (venue.getIcon() != null) {
											DraweeUtils.loadUrlImage(icon, venue.getIcon().getImage(), CityApp
													.dpToPx(50.0F), CityApp.dpToPx(50.0F));
										}
										pagerIndicator.setViewPager(viewPager);
										pagerAdapter.notifyDataSetChanged();
									}
								}
							}
						});
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_cinema, container, false);
		ButterKnife.bind(this, rootView);
		Long id = getArguments().getLong("cinema.id", -1);
		Venue venue = DatabaseHelper.getDaoSession(getContext())
		                                            .getVenueDao()
		                                            .queryBuilder()
		                                            .where(VenueDao.Properties.Id.eq(id))
		                                            .unique();
		// The app view and item must be set before loadMovies, because the worker reads getItem
		// and the posted task reads getAppView.
		setAppView(CityApp.getDaoSession().getAppViewDao()
				.queryBuilder()
				.where(AppViewDao.Properties.Identifier.eq(venue.getViewIdentifier()))
				.unique());

		setItem(venue);

		content.setVisibility(View.GONE);
		loadMovies();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.trackScreen(getContext(), getDisplayTitle());
	}
}
