/*
 * Feeds a list view with one date header row followed by one row per cinema movie. Every position
 * is shifted by one: position 0 is the header, and position p maps to movie p - 1 through
 * getMovieAt, which both getItem and getView use. Two view types keep header and movie rows in
 * separate recycling pools, so a recycled view always has the layout of the row it is reused for.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.CinemaMovie;
import com.evlalin.steden.util.DraweeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MovieAdapter extends ArrayAdapter {


	/**
	 * Held by reference, not copied; the header takes its date from the first entry.
	 */
	private List<CinemaMovie> movies;


	/**
	 * Creates the adapter for the given movies; position 0 shows a date header.
	 */
	public MovieAdapter(Context context, List<CinemaMovie> movieList) {

		// Resource id 0 is passed because getView inflates every row itself, so the base class
		// never uses a layout of its own.
		super(context,0);
		movies = movieList;

	}

	@Override
	public int getCount() {
		return movies.size() + 1; // +1 for header
	}

	public CinemaMovie getMovieAt(int pos) {
		// Example: with 3 movies the count is 4, and position 2 gives index 1; position 0, the
		// header, gives -1 and so null.
		int i = pos - 1;
		// Skip header item
		if(i >= 0 && i < movies.size()) {
			return movies.get(i);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getMovieAt(position);
	}


	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int viewType = getItemViewType(position);

		if(viewType == 0) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_movie_header, parent, false);
			}

			// With no movies the header text is left as inflated, or as the recycled view last
			// held it.
			if(!movies.isEmpty()) {
				// Relative phrase for the first movie's date against now, with days as the
				// smallest unit shown.
				CharSequence dateTime = DateUtils.getRelativeTimeSpanString(movies.get(0).getDate().getTime(), new Date().getTime(), DateUtils.DAY_IN_MILLIS, 0);
				// Force first capital letter
				dateTime = Character.toUpperCase(dateTime.charAt(0)) + dateTime.subSequence(1, dateTime.length()).toString();

				TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(dateTime);
			}

		} else if(viewType == 1) {

			CinemaMovie movie = getMovieAt(position);

			if(convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_movie, parent, false);
			}

			LinearLayout starsLayout = (LinearLayout) convertView.findViewById(R.id.stars);
			SimpleDraweeView posterImage = (SimpleDraweeView) convertView.findViewById(R.id.poster);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView time = (TextView) convertView.findViewById(R.id.time);

			title.setText(movie.getTitle());
			// Only hour and minute are shown, such as 20:30; the day is in the header.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			time.setText(dateFormat.format(movie.getDate()));

			// Clearing matters because a recycled row would otherwise keep the previous movie's
			// poster.
			if(movie.getPoster() != null) {
				DraweeUtils.loadUrlImage(posterImage, movie.getPoster().getImage(), CityApp.dpToPx(60), CityApp.dpToPx(100));
			} else {
				DraweeUtils.clearImage(posterImage);
			}

			// A recycled row still holds the stars of the movie it showed last, and without
			// clearing them the stars would add up; one star view is then added per rating point,
			// so rating 3 gives three stars.
			starsLayout.removeAllViews();
			for (int i = 0; i < movie.getRating(); i++ ) {
				View star = inflater.inflate(R.layout.widget_star, null, false);
				starsLayout.addView(star);
			}

		}


		return convertView;
	}
}
