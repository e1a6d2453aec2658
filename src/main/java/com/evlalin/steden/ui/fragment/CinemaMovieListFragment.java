/*
 * Lists one day's cinema showings. The owner hands over the movies and the app view through
 * setMoviesAndView before the view is created, and onCreateView shows them through a MovieAdapter.
 * Tapping a row opens that film's ticket URL in a web view fragment through the hosting activity.
 */
package com.evlalin.steden.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.CinemaMovie;
import com.evlalin.steden.ui.ActivityHost;
import com.evlalin.steden.ui.adapter.MovieAdapter;

import java.util.ArrayList;
import java.util.List;

public class CinemaMovieListFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Bind(R.id.movieList)
    protected ListView movieList;

    /**
     * Starts empty, so a fragment created without setMoviesAndView still shows an empty list.
     */
    public List<CinemaMovie> movies = new ArrayList<>();
    private AppView appView;

    /**
     * Stores the caller's list itself; it must run before onCreateView for the movies to be shown.
     */
    public void setMoviesAndView(List<CinemaMovie> movies, AppView appView) {
        this.movies = movies;
        this.appView = appView;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_movielist, container, false);
        ButterKnife.bind(this, rootView);
        movieList.setDividerHeight(0);
        movieList.setAdapter(new MovieAdapter(getContext(), movies));
        movieList.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The row is read back from the adapter, so it is the movie shown at that position.
        CinemaMovie movie = (CinemaMovie) movieList.getAdapter().getItem(position);
        if (movie != null) {
            ActivityHost host = (ActivityHost) getActivity();
            // The host activity must implement ActivityHost or the cast throws, and appView must
            // already have been set.
            host.showFragment(WebViewFragment.newInstanceWithItem(movie.getTicketUrl(), movie.getId(), appView.getId(), null, null, "Film"), false);
        }
    }

}
