/*
 * Shows a RecyclerView list of city rows below a header row that holds a search field and a
 * country spinner, and narrows the list on a background thread. addItem fills allItems with
 * Integer header markers and CityItem objects, but the RecyclerView only reads visibleItems. That
 * list is replaced only by a pass of startFiltering, so a caller must start a pass after adding
 * items before anything appears. Typing (afterTextChanged) and spinner choices (onItemSelected)
 * update searchQuery or selectedCountry and start a pass. The pass builds a filtered copy and
 * posts it to the main thread, which swaps it in and calls notifyDataSetChanged. Clicks on city
 * rows read the CityItem from the row's tag and pass it to the OnCityClickListener.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CityChooseAdapter extends RecyclerView.Adapter implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * A type of 1 marks a normal city row; bindCityItem hides the content for any other type, such
     * as the type 4 no-results row, and leaves only the header text.
     */
    public static class CityItem {

        private int type;
        private AppData city;
        private String header;
        /**
         * Treated as metres: bindCityItem hides it when it is 0 and otherwise converts it to whole
         * kilometres.
         */
        private double distance;
        /**
         * Read directly by bindCityItem to show or hide the checkmark.
         */
        private boolean selected;

        public CityItem(int type, AppData city, double distance, String header, boolean selected) {
            this.type = type;
            this.city = city;
            this.distance = distance;
            this.header = header;
            this.selected = selected;
        }

        public int getType() {
            return type;
        }

        public AppData getCity() {
            return city;
        }

        public String getHeader() {
            return header;
        }

        public double getDistance() {
            return distance;
        }

    }

    /**
     * The locale supplies both the spinner label, through getDisplayCountry, and the country code
     * that the filter compares with each city's country.
     */
    public static class CountryOption {
        private String name;

        private Locale locale;

        public CountryOption(String name, Locale locale) {
            this.name = name;
            this.locale = locale;
        }

        public Locale getLocale() {
            return locale;
        }
    }

    /**
     * Written by the posted update from searchInput.isFocused() and read in bindHeaderControls, so
     * the search field gets its focus back after notifyDataSetChanged rebinds the header.
     */
    private boolean searchFocused = false;
    private String searchQuery = "";
    private CountryOption selectedCountry = null;

    private List<CountryOption> countries = new LinkedList<>();
    /**
     * Synchronized because addItem and clearItems can run while the filter thread copies the list.
     */
    private List<Object> allItems = Collections.synchronizedList(new LinkedList<Object>());
    /**
     * Replaced only on the main thread by the posted update. It starts empty, so getItemCount is 0
     * until the first pass finishes.
     */
    private List<Object> visibleItems = new LinkedList<>();

    private OnCityClickListener clickListener;
    private Context context;

    /**
     * Taken from the header holder in bindHeaderControls so that the posted update can read its
     * focus state.
     */
    private EditText searchInput;

    /**
     * Index 0 is the "all countries" label and index i + 1 is countries[i], so two countries give
     * an array of three names; onItemSelected relies on the same offset of one.
     */
    private String[] buildCountryNames(Context context) {
        String[] countryNames = new String[1 + countries.size()];
        countryNames[0] = context.getString(R.string.countries_all);

        for (int i = 0; i < countries.size(); i++) {
            countryNames[1 + i] = countries.get(i).getLocale().getDisplayCountry();
        }

        return countryNames;
    }

    public CityChooseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list that onItemSelected indexes into. The spinner labels are only rebuilt the
     * next time the header row is bound.
     */
    public void setCountries(List<CountryOption> countries) {
        this.countries = countries;
    }

    /**
     * Adds to the full list only, so the visible list stays unchanged until startFiltering runs.
     */
    public boolean addItem(Object cityChooseAdapterItem) {
        return this.allItems.add(cityChooseAdapterItem);
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Only a real change of text, compared case-sensitively, updates the query and starts a
        // pass; setting the same text again starts nothing.
        if (!searchQuery.equals(editable.toString())) {
            this.searchQuery = editable.toString();
            startFiltering();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // do nothing
    }

    /**
     * One holder class serves both the header layout and the city layout. Fields whose ids are
     * absent from the inflated layout stay null.
     */
    public class CityChooseAdapterViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.header)
        protected TextView header;

        @Bind(R.id.title)
        protected TextView titleView;

        @Bind(R.id.distance)
        protected TextView distanceView;

        @Bind(R.id.icon)
        protected SimpleDraweeView iconView;

        @Bind(R.id.checkmark)
        protected ImageView checkmark;

        @Bind(R.id.search_input)
        protected EditText searchInput;

        @Bind(R.id.country_spinner)
        protected Spinner countrySpinner;

        @Bind(R.id.content)
        protected ViewGroup content;

        private View itemView;

        public CityChooseAdapterViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        public void bindCityItem(CityChooseAdapter.CityItem cityItem) {

            // The icon is hidden first, so a recycled row whose new city has no image does not
            // keep the previous icon.
            iconView.setVisibility(View.GONE);

            if (cityItem.type == 1) {

                content.setVisibility(View.VISIBLE);

                if (cityItem.getCity().getImage() != null) {
                    // Clearing the drawable before the URL load keeps the old picture from showing
                    // in a recycled row while the new one loads at 50 dp square.
                    iconView.setImageDrawable(null);
                    iconView.setVisibility(View.VISIBLE);
                    DraweeUtils.loadUrlImage(iconView, cityItem.getCity().getImage().getImage(), DisplayUtils.dpToPx(CityApp.getAppContext(), 50.0F), DisplayUtils.dpToPx(CityApp.getAppContext(), 50.0F));
                }

                titleView.setText(cityItem.getCity().getName());

                // A distance of 0 and province entries both hide the distance. The text is emptied
                // as well, so a recycled view keeps no old value.
                if (cityItem.getDistance() == 0 || cityItem.getCity().getIsProvince()) {
                    distanceView.setVisibility(View.GONE);
                    distanceView.setText("");
                } else {
                    distanceView.setVisibility(View.VISIBLE);
                    // Examples: 800 gives "<1 km"; 1499 gives round(1.499) = 1, shown as "1 km";
                    // 2500 gives round(2.5) = 3, shown as "3 km".
                    distanceView.setText(cityItem.getDistance() < 1000 ? "<1 km" : (Math.round(cityItem.getDistance() / 1000.0d) + " km"));
                }

                checkmark.setVisibility(cityItem.selected ? View.VISIBLE : View.GONE);
            } else {
                // Rows of any type other than 1, such as the no-results row, show only their
                // header text.
                content.setVisibility(View.GONE);
            }

            // The header text applies to every type and is hidden when null, so recycled rows do
            // not keep a stale header.
            if (cityItem.getHeader() != null) {
                header.setText(cityItem.getHeader());
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * Reattaches the header's search field and spinner to the adapter's saved query, focus and
         * country each time the header row is bound.
         */
        public void bindHeaderControls() {

            int selectedCountryPosition = 0;

            if (searchInput != null) {
                CityChooseAdapter.this.searchInput = searchInput;

                // The listener is removed before setText, so restoring the query does not call
                // afterTextChanged. It is added back once afterwards, which keeps a rebound view
                // from holding the adapter as a listener twice.
                searchInput.removeTextChangedListener(CityChooseAdapter.this);

                // Text that differs from the saved query only in letter case is left as it is.
                if (!CityChooseAdapter.this.searchQuery.equalsIgnoreCase(searchInput.getEditableText().toString())) {
                    searchInput.setText(CityChooseAdapter.this.searchQuery);
                }

                searchInput.addTextChangedListener(CityChooseAdapter.this);

                // Restores the focus that was recorded just before the last notifyDataSetChanged.
                if (CityChooseAdapter.this.searchFocused) {
                    searchInput.requestFocus();
                }
            }

            String[] countryNames = buildCountryNames(getItemView().getContext());

            // The saved country is found by matching its display name against the labels. Position
            // 0 ("all countries") stays selected if nothing is saved or nothing matches.
            if (selectedCountry != null) {
                for (int i = 0; i < countryNames.length; i++) {
                    if (countryNames[i].equals(selectedCountry.getLocale().getDisplayCountry())) {
                        selectedCountryPosition = i;
                        break;
                    }
                }
            }

            ArrayAdapter<String> countryNamesAdapter = new ArrayAdapter<>(getItemView().getContext(),
                    R.layout.simple_spinner_item_white, countryNames);

            countryNamesAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);

            if (countrySpinner != null) {
                countrySpinner.setAdapter(countryNamesAdapter);

                // If the spinner still reports the restored position, onItemSelected finds the
                // same CountryOption already selected (or none for position 0) and starts no new
                // pass.
                countrySpinner.setOnItemSelectedListener(null);
                countrySpinner.setSelection(selectedCountryPosition);
                countrySpinner.setOnItemSelectedListener(CityChooseAdapter.this);
            }
        }
    }

    /**
     * Called from onClick with the CityItem stored in the clicked row's tag.
     */
    public interface OnCityClickListener {
        public void onCityClick(View v, CityItem city);
    }

    /**
     * An Integer with this value in the item lists marks the header row, and the same value serves
     * as its view type; city rows use view type 1.
     */
    private static final int TYPE_HEADER = 3;

    /**
     * Anything other than the header marker, including a CityItem or an Integer with another
     * value, gets view type 1.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = visibleItems.get(position);

        if (item instanceof Integer) {
            if (((Integer) item) == TYPE_HEADER) {
                return TYPE_HEADER;
            }
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        return this.visibleItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createCityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CityChooseAdapterViewHolder) holder, position);
    }

    /**
     * Both layouts get the adapter as their click listener. The header row's tag is set to null
     * when it is bound, so onClick ignores clicks on it.
     */
    public CityChooseAdapterViewHolder createCityViewHolder(ViewGroup parent, int viewType) {

        View item;
        CityChooseAdapterViewHolder viewHolder;

        if (viewType == TYPE_HEADER) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_country_search, parent, false);
            item.setOnClickListener(CityChooseAdapter.this);
            viewHolder = new CityChooseAdapterViewHolder(item);
        } else {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_city_choose, parent, false);
            item.setOnClickListener(CityChooseAdapter.this);
            viewHolder = new CityChooseAdapterViewHolder(item);
        }

        return viewHolder;

    }

    /**
     * Header markers bind the search controls and clear the tag; CityItems are stored as the tag
     * for onClick and then bound. Integers with any other value bind nothing.
     */
    public void bindViewHolder(CityChooseAdapterViewHolder holder, int position) {
        Object item = visibleItems.get(position);

        if (item instanceof Integer) {
            if (((Integer) item) == TYPE_HEADER) {
                holder.bindHeaderControls();
                holder.getItemView().setTag(null);
            }
        } else if (item instanceof CityItem) {
            CityItem city = (CityItem) item;
            holder.getItemView().setTag(city);
            holder.bindCityItem(city);
        }

    }

    public void setOnCityClickListener(OnCityClickListener cityClickListener) {
        this.clickListener = cityClickListener;
    }

    /**
     * Guarded by the adapter's lock and set back to null by filterChanged when the loop ends.
     */
    private Thread searchThread;

    /**
     * Only one filter thread runs at a time. A call while it is alive starts nothing, because the
     * running loop re-checks searchQuery and selectedCountry after each pass. It keeps repeating
     * until a pass finishes with both unchanged, so edits made mid-pass are still applied. That
     * check and this method hold the adapter's lock, so the loop cannot end unseen by a call here.
     */
    public synchronized void startFiltering() {
        if (searchThread == null || !searchThread.isAlive()) {
            searchThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // A null lastQuery forces the first pass; after that, filterChanged decides
                    // whether the loop repeats.
                    String lastQuery = null;
                    CountryOption lastCountry = null;
                    while (lastQuery == null || filterChanged(lastQuery, lastCountry)) {

                        // Both inputs are read once per pass, so the pass filters with a
                        // consistent pair, and filterChanged later compares against exactly these
                        // values.
                        lastQuery = searchQuery;
                        lastCountry = CityChooseAdapter.this.selectedCountry;

                        final Context context = CityChooseAdapter.this.context;
                        // The locale's country code is compared, ignoring case, with each city's
                        // getCountry value.
                        final String selectedCountry = lastCountry == null ? null : lastCountry.getLocale().getCountry();

                        final List<Object> filtered = new LinkedList<>();

                        // Holds the position in filtered where the header marker was added, or -1
                        // if allItems has no marker.
                        int searchHeader = -1;
                        int matches = 0;

                        final boolean query = StringUtils.isNotEmpty(lastQuery);
                        // When neither a query nor a country is set, filter is false, every item
                        // is kept and the original order is preserved.
                        final boolean filter = query || selectedCountry != null;

                        // The query is normalized and lowercased in the same way as each city
                        // name, so "Ma" matches any name whose lowercased form contains "ma".
                        final String lastSearch = lastQuery == null ? null : StringUtils.normalize(lastQuery).toLowerCase();

                        // The loop iterates over a snapshot, copied under the list's lock, so addItem
                        // or clearItems on the main thread do not break the iteration.
                        for (Object item : new LinkedList<>(allItems)) {

                            // Header markers fall through to the add below, so they are always
                            // kept.
                            if (item instanceof Integer) {
                                if (((Integer) item) == TYPE_HEADER) {
                                    searchHeader = matches;
                                }
                            }

                            if (item instanceof CityItem) {
                                CityChooseAdapter.CityItem cityItem = (CityItem) item;
                                if (cityItem.getCity() != null && filter) {

                                    String name = StringUtils.normalize(cityItem.getCity().getName());

                                    // A city is dropped if it fails the name test or the country
                                    // test; passing one of them is not enough.
                                    if ((query && !name.toLowerCase().contains(lastSearch))
                                            || (selectedCountry != null && !cityItem.getCity().getCountry().equalsIgnoreCase(selectedCountry))) {
                                        continue;
                                    }
                                } else {
                                    // Items with header text but no city are dropped while a
                                    // filter is active, so section titles do not appear among the
                                    // matches.
                                    if (cityItem.getHeader() != null && filter) {
                                        continue;
                                    }
                                }
                            }

                            // matches always equals filtered.size(), which is why it can serve as
                            // the header marker's index in filtered.
                            filtered.add(item);
                            matches++;
                        }

                        // While filtering, the marker is taken out, the remaining items are sorted
                        // by city name, and the marker goes back in at the top.
                        if (searchHeader != -1 && filter) {
                            Object search = filtered.remove(searchHeader);

                            // The comparison uses String.compareTo, which is case-sensitive, so
                            // "Zeta" sorts before "alpha". Pairs without two named cities compare
                            // as equal.
                            Collections.sort(filtered, new Comparator<Object>() {
                                @Override
                                public int compare(Object lhs, Object rhs) {

                                    if (lhs instanceof CityItem && rhs instanceof CityItem) {
                                        CityItem lhsItem, rhsItem;
                                        lhsItem = (CityItem) lhs;
                                        rhsItem = (CityItem) rhs;

                                        if (lhsItem.getCity() != null && rhsItem.getCity() != null && lhsItem.getCity().getName() != null) {
                                            return lhsItem.getCity().getName().compareTo(rhsItem.getCity().getName());
                                        }
                                    }

                                    return 0;
                                }
                            });

                            filtered.add(0, search);

                            // A list holding only the marker gets a type 4 row with the no-results
                            // text as its header. bindCityItem shows only that header.
                            if (filtered.size() == 1) {
                                filtered.add(new CityItem(4, null, 0.0d, context.getString(R.string.cities_search_no_results), false));
                            }
                        }

                        // RecyclerView data must change on the main thread. Each pass posts its
                        // own update, so the updates arrive in the order the passes ran.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                visibleItems.clear();
                                // The worker never touches filtered after posting it, so the main
                                // thread owns the new list from here on.
                                visibleItems = filtered;

                                // Focus is recorded before notifyDataSetChanged, so
                                // bindHeaderControls can restore it when the header is rebound.
                                if (searchInput != null) {
                                    searchFocused = searchInput.isFocused();
                                } else {
                                    searchFocused = false;
                                }

                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });

            searchThread.start();
        }
    }

    /** Ends the filter loop, clearing searchThread, when neither filter input changed since the pass. */
    private synchronized boolean filterChanged(String lastQuery, CountryOption lastCountry) {
        // The query is compared by value and the country by identity. This matches onItemSelected,
        // which stores objects taken from countries. For example, if the user types "a" and then
        // "ab" during a pass, lastQuery "a" differs from "ab" and the loop runs again.
        if (lastQuery.equals(searchQuery) && lastCountry == selectedCountry) {
            // Clearing the field under the lock means a startFiltering call made after this point
            // sees null and starts a new thread.
            searchThread = null;
            return false;
        }
        return true;
    }

    /**
     * Empties only the full list; the visible rows stay until the next pass.
     */
    public void clearItems() {
        this.allItems.clear();
    }

    @Override
    public void onClick(View view) {
        // Header rows carry a null tag, so only city rows reach the listener.
        if (view.getTag() instanceof CityItem) {
            CityItem cityItem = (CityItem) view.getTag();
            if (clickListener != null) {
                clickListener.onCityClick(view, cityItem);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Spinner position 0 is "all countries", and positions 1 to n map to countries[position - 1]. Any
        // other position clears the filter, but only if one was set.
        if (position >= 1 && position <= countries.size()) {

            CountryOption newSelected = countries.get(position - 1);

            // The identity check skips a new pass when the same option is chosen again, for
            // example when bindHeaderControls restores the position.
            if (newSelected != selectedCountry) {
                selectedCountry = newSelected;
                startFiltering();
            }

        } else if (selectedCountry != null) {

            selectedCountry = null;
            startFiltering();
        }

    }

    /**
     * The current country filter is kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //do nothing
    }
}
