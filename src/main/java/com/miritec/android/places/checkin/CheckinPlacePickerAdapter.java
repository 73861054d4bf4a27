/*
 * Feeds a RecyclerView that lists places for a check-in, in one of two row layouts chosen by
 * display mode. In CHECKIN mode the rows are the current location, a header, the places, then an
 * attribution or status row. The other modes start with a search field, and an add-place row for
 * the typed text can follow the places. Static functions derive the row count and each row's type
 * from the filtered list and the query, so both fields must change together with a matching notify
 * call. Tapping a row starts a check-in and finishes the activity.
 */
package com.miritec.android.places.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.places.checkin.CheckinPlacePickerActivity.DisplayMode;
import com.miritec.android.places.checkin.CheckinPlacePickerActivity.PlaceResult;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

import java.util.ArrayList;

public class CheckinPlacePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row view types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. The geolocation, poispotting and search item types share one place layout
     * and holder.
     */
    private static final int VIEW_TYPE_USER_CHECKIN_LOCATION = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_PLACE_GEOLOCATION = 2;
    private static final int VIEW_TYPE_PLACE_POISPOTTING = 3;
    private static final int VIEW_TYPE_SEARCH_ITEM = 4;
    private static final int VIEW_TYPE_ATTRIBUTION = 5;
    private static final int VIEW_TYPE_ERROR = 6;
    private static final int VIEW_TYPE_NAME_LOCATION = 7;
    private static final int VIEW_TYPE_ADD_PLACE_LOCATION = 8;

    private final AppCompatActivity activity;
    private final String circleId;
    private final DisplayMode displayMode;
    /**
     * Ids passed on to check-ins started from CHECKIN rows. They are null with the first
     * constructor, otherwise a copy of the caller's list.
     */
    private final ArrayList<String> memberIds;
    /**
     * Location shown in the current-location and add-place rows and used for several check-ins;
     * setLocation replaces it.
     */
    private MapLocation location;
    private FamilyMember member;
    /**
     * Current search text. Null or empty means no filter; a non-empty value adds an add-place row
     * in the non-CHECKIN layout.
     */
    private String searchQuery;

    /**
     * Full result list as last delivered, while filteredPlaces holds what the rows actually show.
     */
    private ArrayList<PlaceResult> allPlaces;
    private ArrayList<PlaceResult> filteredPlaces;
    /**
     * Read once at construction. It decides which attribution view is visible and whether the
     * header's attribution text shows.
     */
    private boolean foursquareEnabled;
    /**
     * True while the location has no street address, so the loading text shows instead of
     * coordinates.
     */
    private boolean addressLoading;
    /**
     * Once set, the status row reads no results instead of loading; this adapter never sets it
     * back to false.
     */
    private boolean noResults;

    /** Uses the given display mode; no member ids are kept. */
    public CheckinPlacePickerAdapter(AppCompatActivity activity, ArrayList<PlaceResult> places,
            MapLocation location, String circleId, FamilyMember member, DisplayMode displayMode) {

        this.activity = activity;
        this.displayMode = displayMode;
        this.location = location;
        this.circleId = circleId;
        this.memberIds = null;
        this.initialize(places, member);
    }

    /** The display mode follows whether the member is the current user. */
    public CheckinPlacePickerAdapter(AppCompatActivity activity, ArrayList<PlaceResult> places,
            MapLocation location, String circleId, FamilyMember member, ArrayList<String> memberIds) {

        this.activity = activity;
        // The current user gets the check-in layout, and any other member gets the naming layout
        // with the search field.
        this.displayMode = member.isCurrentUser(activity) ? DisplayMode.CHECKIN : DisplayMode.NAME_LOCATION;
        this.location = location;
        this.circleId = circleId;
        // Copied so that later changes to the caller's list don't alter the ids sent with a
        // check-in.
        this.memberIds = memberIds != null ? new ArrayList<String>(memberIds) : null;
        this.initialize(places, member);
    }

    /**
     * Shared by both constructors. The location must be non-null because its address is read here,
     * and an empty address1 marks the address as loading until setLocation supplies one.
     */
    private void initialize(ArrayList<PlaceResult> places, FamilyMember member) {
        this.setPlaces(places);
        this.member = member;
        this.addressLoading = TextUtils.isEmpty(this.location.address1);
        this.foursquareEnabled = Features.isEnabledForActiveCircle(this.activity, "foursquarePlaces");
    }

    private void setPlaces(ArrayList<PlaceResult> places) {
        this.allPlaces = places;
        // Both fields start as the same list object; applyFilter later replaces filteredPlaces
        // with a new list.
        this.filteredPlaces = this.allPlaces;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Views are created per type. Any other value, such as the -1 returned for a position
        // outside the known rows, gets a blank view.
        switch (type) {
            case VIEW_TYPE_USER_CHECKIN_LOCATION:
                return this.createCurrentLocationViewHolder(inflater, viewGroup);
            case VIEW_TYPE_HEADER:
                return this.createHeaderViewHolder(inflater, viewGroup);
            case VIEW_TYPE_PLACE_GEOLOCATION:
            case VIEW_TYPE_PLACE_POISPOTTING:
            case VIEW_TYPE_SEARCH_ITEM:
                return this.createPlaceViewHolder(inflater, viewGroup);
            case VIEW_TYPE_ATTRIBUTION:
                return this.createAttributionViewHolder(inflater, viewGroup);
            case VIEW_TYPE_ERROR:
                return this.createErrorViewHolder(inflater, viewGroup);
            case VIEW_TYPE_NAME_LOCATION:
                return this.createNameLocationViewHolder(inflater, viewGroup);
            case VIEW_TYPE_ADD_PLACE_LOCATION:
                return this.createAddPlaceViewHolder(inflater, viewGroup);
            default:
                return new EmptyViewHolder(new View(this.activity));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The attribution type has no case here because its view is fully set up when created.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_USER_CHECKIN_LOCATION:
                ((CurrentLocationViewHolder) holder).bind(this.activity, this.location);
                break;
            case VIEW_TYPE_HEADER:
                ((TextHeaderViewHolder) holder).bind(this.activity);
                break;
            case VIEW_TYPE_PLACE_GEOLOCATION:
            case VIEW_TYPE_PLACE_POISPOTTING:
            case VIEW_TYPE_SEARCH_ITEM:
                ((PlaceViewHolder) holder).bind(this.filteredPlaces.get(position - 2));
                break;
            case VIEW_TYPE_ERROR:
                ((ErrorViewHolder) holder).bind(this.activity, this.noResults);
                break;
            case VIEW_TYPE_NAME_LOCATION:
                ((NameLocationViewHolder) holder).bind();
                break;
            case VIEW_TYPE_ADD_PLACE_LOCATION:
                ((AddPlaceViewHolder) holder).bind();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count depends on the mode. The naming layouts can add one row for the add-place
        // entry.
        return this.displayMode == DisplayMode.CHECKIN ? countPlaces(this.filteredPlaces) :
                countFilteredPlaces(this.filteredPlaces, this.searchQuery);
    }

    /**
     * Three fixed rows (current location, header, attribution or status) plus one per place. For
     * example, 4 places give 7 rows, and a null or empty list gives 3.
     */
    public static int countPlaces(ArrayList<PlaceResult> places) {
        return places != null ? 3 + places.size() : 3;
    }

    /**
     * The same three fixed rows plus one for the add-place row when a query is typed. For example,
     * query "caf" with 2 matches gives 3 + 1 + 2 = 6.
     */
    public static int countFilteredPlaces(ArrayList<PlaceResult> places, String query) {
        int extra = 3;
        if (!TextUtils.isEmpty(query)) {
            extra++;
        }

        return places != null ? extra + places.size() : extra;
    }

    @Override
    public int getItemViewType(int position) {
        return this.displayMode == DisplayMode.CHECKIN ? viewTypeOf(position, this.filteredPlaces) :
                viewTypeOfFiltered(position, this.filteredPlaces, this.searchQuery);
    }

    /**
     * Maps a CHECKIN position: 0 is the current location, 1 the header, 2 to 1+n the places and
     * 2+n the closing row. With 4 places, position 6 is attribution; with 0 places, position 2 is
     * the status row. Anything else gives -1.
     */
    public static int viewTypeOf(int position, ArrayList<PlaceResult> places) {
        if (position == 0) {
            return VIEW_TYPE_USER_CHECKIN_LOCATION;
        }
        if (position == 1) {
            return VIEW_TYPE_HEADER;
        }
        // The closing row shows attribution when there are places, and the loading or no-results
        // status when there are none.
        if (places != null && (position == 2 + places.size())) {
            if (places.size() != 0) return VIEW_TYPE_ATTRIBUTION;
            return VIEW_TYPE_ERROR;
        }
        if (places != null && position > 1 && position < 2 + places.size()) {
            return getPlaceType2(places.get(position - 2));
        }

        return -1;
    }

    /**
     * Maps a position in the naming layouts; places must be non-null because its size is read
     * without a check. With query "caf" and 2 matches: 0 is the search field, 1 the header, 2 and
     * 3 the places, 4 add place and 5 attribution.
     */
    public static int viewTypeOfFiltered(int position, ArrayList<PlaceResult> places, String query) {
        boolean hasQuery = !TextUtils.isEmpty(query);
        if (position == 0) {
            return VIEW_TYPE_NAME_LOCATION;
        }
        if (position == 1) {
            return VIEW_TYPE_HEADER;
        }
        if (position > 1 && position < 2 + places.size()) {
            return getPlaceType2(places.get(position - 2));
        }
        // With a query the row after the places is always the add-place row, which pushes
        // attribution down one position.
        if (position == 2 + places.size()) {
            if (hasQuery) return VIEW_TYPE_ADD_PLACE_LOCATION;
            if (places.size() != 0) return VIEW_TYPE_ATTRIBUTION;
            return VIEW_TYPE_ERROR;
        }
        // With a query and no matches there is no attribution row, so the fourth position falls
        // through to -1 and gets a blank view.
        if (position == 3 + places.size()) {
            if (hasQuery && places.size() != 0)
                return VIEW_TYPE_ATTRIBUTION;
        }

        return -1;
    }

    /**
     * Maps a place's selectionType code to a row type. "g" and "p" get their own types, while "t"
     * and any unknown value use the search item type; unknown values are also logged as errors.
     * All three types bind the same way.
     */
    public static int getPlaceType2(PlaceResult place) {
        int type = VIEW_TYPE_SEARCH_ITEM;
        String source = place.selectionType;
        if ("g".equals(source)) {
            type = VIEW_TYPE_PLACE_GEOLOCATION;
        } else if ("t".equals(source)) {
            type = VIEW_TYPE_SEARCH_ITEM;
        } else if ("p".equals(source)) {
            type = VIEW_TYPE_PLACE_POISPOTTING;
        } else {
            L360Log.logError("CheckinPlacePickerAdapter", "getPlaceType() invalid source: " + source);
        }

        return type;
    }

    private void applyFilter(ArrayList<PlaceResult> places, String query) {
        // The old count must be read before the query and list change, because getItemCount
        // derives it from those fields. For example, 4 places and no query (7 rows) narrowed to 1
        // match (5 rows) removes 2 rows starting at position 5.
        int oldSize = getItemCount();
        this.searchQuery = query;
        this.filteredPlaces = filterPlaces(places, this.searchQuery);

        int newSize = getItemCount();
        int diff = newSize - oldSize;
        // Only the difference in size is announced, as rows removed from or added at the end of
        // the list.
        if (diff < 0) {
            notifyItemRangeRemoved(newSize, oldSize - newSize);
        } else if (diff > 0) {
            notifyItemRangeInserted(oldSize, diff);
        }

        // Rows from position 2 on are marked changed because their contents shift with the new
        // list; the first row and the header keep their content.
        notifyItemRangeChanged(2, newSize - 1);
    }

    /**
     * An empty query keeps every place in a new list. Otherwise the match is a case-insensitive
     * substring test on the name, so "cafe" keeps "Blue Cafe", and a null list with a query gives
     * an empty list.
     */
    public static ArrayList<PlaceResult> filterPlaces(ArrayList<PlaceResult> places, String query) {
        if (TextUtils.isEmpty(query)) {
            return new ArrayList<PlaceResult>(places);
        }

        final ArrayList<PlaceResult> filteredPlaces = new ArrayList<PlaceResult>();
        final String lowerCaseQuery = query.toLowerCase();
        if (places != null) {
            for (PlaceResult place : places) {
                String name = place.name;
                // Each place needs a non-null name here.
                if (name.toLowerCase().contains(lowerCaseQuery)) {
                    filteredPlaces.add(place);
                }
            }
        }

        return filteredPlaces;
    }

    public void updatePlaces(ArrayList<PlaceResult> places) {
        // filteredPlaces keeps the old list so applyFilter can count the old rows; the applyFilter
        // call below re-applies the current query to the new list.
        this.allPlaces = places;
        // Null or empty results switch the status row to no results and log a metric named for the
        // current mode.
        if (this.allPlaces == null || this.allPlaces.size() == 0) {
            this.noResults = true;

            if(displayMode == DisplayMode.CHECKIN){
                Metrics.logEvent("placepicker-noresults");
            } else {
                Metrics.logEvent("namelocation-noresults");
            }
        }
        // The current query is re-applied, so new results arrive already narrowed to what the user
        // has typed.
        this.applyFilter(this.allPlaces, this.searchQuery);
    }

    /**
     * A null location is ignored. A real one ends the loading state and redraws only row 0.
     */
    public void setLocation(MapLocation loc) {
        if (loc != null) {
            this.location = loc;
            this.addressLoading = false;
            notifyItemChanged(0);
        }
    }

    private PlaceViewHolder createPlaceViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        final View itemView = inflater.inflate(R.layout.checkin_with_places_selection, viewGroup, false);
        return new PlaceViewHolder(itemView);
    }

    /**
     * A null list can't be filtered, so only the no-results flag is set and every row is redrawn;
     * any other list goes through updatePlaces.
     */
    public void setResults(ArrayList<PlaceResult> places) {
        if (places != null) {
            updatePlaces(places);
        } else {
            noResults = true;
            notifyDataSetChanged();
        }
    }

    private CurrentLocationViewHolder createCurrentLocationViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        // The current-location row reuses the place row layout; bind gives it its own icon and
        // text.
        final View itemView = inflater.inflate(R.layout.checkin_with_places_selection, viewGroup, false);
        return new CurrentLocationViewHolder(itemView);
    }

    /**
     * Prefers the street address. Without one it shows the loading text while the address is
     * pending, and afterwards the raw coordinates as "(lat, lng)".
     */
    private String getLocationText(MapLocation loc) {
        return !TextUtils.isEmpty(loc.address1) ? loc.address1 :
                this.addressLoading ? this.activity.getResources().getString(com.miritec.inapppurchase.R.string.getting_address)
                        : "(" + loc.getLatitude() + ", " + loc.getLongitude() + ")";
    }

    private TextHeaderViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        final View itemView = inflater.inflate(R.layout.checkin_with_places_text_header_attribution, viewGroup, false);
        return new TextHeaderViewHolder(itemView);
    }

    private AttributionViewHolder createAttributionViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        final View itemView = inflater.inflate(R.layout.checkin_with_places_attribution, viewGroup, false);
        // The attribution row has no bind step, so which of its two attribution views shows is
        // fixed here from the feature flag.
        if (this.foursquareEnabled) {
            itemView.findViewById(R.id.attribution).setVisibility(View.GONE);
            itemView.findViewById(R.id.attribution_fs).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.attribution).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.attribution_fs).setVisibility(View.GONE);
        }

        return new AttributionViewHolder(itemView);
    }

    private ErrorViewHolder createErrorViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        final View itemView = inflater.inflate(R.layout.checkin_with_places_error, viewGroup, false);
        return new ErrorViewHolder(itemView);
    }

    private NameLocationViewHolder createNameLocationViewHolder(LayoutInflater inflater,
            ViewGroup viewGroup) {

        final View view = inflater.inflate(R.layout.view_name_location, viewGroup, false);
        return new NameLocationViewHolder(view);
    }

    private AddPlaceViewHolder createAddPlaceViewHolder(LayoutInflater inflater,
            ViewGroup viewGroup) {

        final View view = inflater.inflate(R.layout.view_add_place_location, viewGroup, false);
        return new AddPlaceViewHolder(view);
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows one place. A tap acts on whichever place was last bound, since the click listener
     * reads the place field.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView primaryText;
        private final TextView secondaryText;
        private PlaceResult place;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(butterknife.R.id.icon);
            this.primaryText = (TextView) itemView.findViewById(R.id.primary_text);
            this.secondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CHECKIN sends the adapter's location and member ids; the other modes check
                    // the member in at the chosen place.
                    if (displayMode == DisplayMode.CHECKIN) {
                        CheckInService.startCheckIn(activity, circleId, memberIds, location, place);
                    } else {
                        MapLocation loc;
                        // History naming returns the chosen name to the caller through the result
                        // intent and uses the adapter's location. Plain naming uses the member's
                        // own location.
                        if (displayMode == DisplayMode.NAME_HISTORY_LOCATION) {
                            Metrics.logEvent("name-location-history-success",
                                    "selection-type", "place");

                            Intent intent = new Intent();
                            intent.putExtra("chosenPlaceName", place.name);
                            activity.setResult(Activity.RESULT_OK, intent);
                            loc = location;
                        } else {
                            Metrics.logEvent("namelocation-tap",
                                    "selection-type", "place");
                            loc = member.getLocation();
                        }

                        CheckInService.startMemberCheckIn(activity, circleId,
                                member.getId(), loc, place);
                    }
                    // Every tap ends the picker, whatever the mode.
                    activity.finish();
                }
            });
        }

        public void bind(PlaceResult place) {
            this.place = place;
            this.icon.setImageResource(R.drawable.img_nearby_place);
            this.primaryText.setText(place.name);
            if (TextUtils.isEmpty(place.address)) {
                this.secondaryText.setVisibility(View.GONE);
            } else {
                this.secondaryText.setVisibility(View.VISIBLE);
                this.secondaryText.setText(place.address);
            }
        }
    }

    /**
     * This holder keeps its own location, set at bind and shadowing the adapter's, so a tap sends
     * the location that was last shown in the row.
     */
    private class CurrentLocationViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView primaryText;
        private final TextView secondaryText;
        private MapLocation location;

        public CurrentLocationViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(butterknife.R.id.icon);
            this.primaryText = (TextView) itemView.findViewById(R.id.primary_text);
            this.secondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckInService.startCheckIn(activity, circleId, memberIds, location);
                    activity.finish();
                }
            });
        }

        public void bind(AppCompatActivity activity, MapLocation loc) {
            this.location = loc;
            this.icon.setImageResource(R.drawable.img_current_location);
            this.primaryText.setText(activity.getResources().getString(R.string.send_current_location));
            this.secondaryText.setText(getLocationText(loc));
        }
    }

    private class TextHeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView attributionText;

        public TextHeaderViewHolder(View itemView) {
            super(itemView);
            this.attributionText = (TextView) itemView.findViewById(R.id.attribution);
        }

        public void bind(Context context) {
            // INVISIBLE rather than GONE keeps the header the same height whether or not the
            // attribution text shows.
            if (foursquareEnabled) {
                this.attributionText.setVisibility(View.VISIBLE);
            } else {
                this.attributionText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class AttributionViewHolder extends RecyclerView.ViewHolder {
        public AttributionViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ErrorViewHolder extends RecyclerView.ViewHolder {
        private final TextView statusText;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            this.statusText = (TextView) itemView.findViewById(R.id.status_text);
        }

        public void bind(Context context, boolean noResults) {
            // The status row doubles as a loading indicator until noResults is set.
            if (noResults) {
                this.statusText.setText(context.getResources().getString(R.string.no_results));
            } else {
                this.statusText.setText(context.getResources().getString(R.string.loading));
            }
        }
    }

    private class NameLocationViewHolder extends RecyclerView.ViewHolder {
        private final EditText searchField;
        /**
         * Ensures the keyboard is forced open only on this holder's first bind, not on every
         * rebind.
         */
        private boolean focusRequested;

        public NameLocationViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    focusSearchField();
                }
            });

            this.searchField = (EditText) view.findViewById(R.id.search_text_field);
            this.searchField.setHint(activity.getString(R.string.enter_location_name));
            this.searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence text, int start, int before, int count) {
                    // empty override
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    // Only text changes made while the field has focus trigger filtering; text set
                    // by bind while the field is unfocused does not.
                    if (searchField.isFocused()) {
                        String searchQuery = text.toString();
                        final ArrayList<PlaceResult> placesToFilter =
                                allPlaces;
                        // The full list is always filtered, not the previous result, so deleting
                        // characters widens the matches again.
                        applyFilter(placesToFilter, searchQuery);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // empty override
                }
            });
        }

        /**
         * Moves the cursor to the end of any existing text and forces the soft keyboard open.
         */
        private void focusSearchField() {
            this.searchField.requestFocus();
            this.searchField.setSelection(this.searchField.length());
            final InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        public void bind() {
            // Writes the text only when it differs, treating a null query as empty. This way
            // rebinding after a filter doesn't reset the field and its cursor while the user
            // types.
            if (!TextUtils.equals(this.searchField.getText(), searchQuery == null ? "" : searchQuery)) {
                this.searchField.setText(searchQuery);
            }
            if (!focusRequested) {
                focusSearchField();
                focusRequested = true;
            }
        }
    }

    private class AddPlaceViewHolder extends RecyclerView.ViewHolder {
        final TextView addPlaceText;
        final TextView addressText;

        public AddPlaceViewHolder(View view) {
            super(view);
            this.addPlaceText = (TextView) view.findViewById(R.id.add_place_text);
            this.addressText = (TextView) view.findViewById(R.id.address_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses the location the same way as a place tap: the adapter's location for
                    // history naming, and the member's location otherwise.
                    final MapLocation loc;
                    if (displayMode == DisplayMode.NAME_HISTORY_LOCATION) {
                        Metrics.logEvent("name-location-history-success",
                                "selection-type", "custom");

                        Intent intent = new Intent();
                        intent.putExtra("chosenPlaceName", searchQuery);
                        activity.setResult(Activity.RESULT_OK, intent);

                        loc = location;
                    } else {
                        Metrics.logEvent("namelocation-tap",
                                "selection-type", "custom");
                        loc = member.getLocation();
                    }

                    // Builds a place from the typed text, with source "u" and the chosen
                    // location's street address, which may be empty.
                    PlaceResult place = new PlaceResult();
                    place.name = searchQuery;
                    place.source = "u";
                    place.address = loc.address1;

                    CheckInService.startMemberCheckIn(activity, circleId, member.getId(), loc, place);
                    activity.finish();
                }
            });
        }

        public void bind() {
            // Shows the add label followed by the query in quotes, for example Add "Gym".
            String addPlace = activity.getString(R.string.add) + " \"" + searchQuery + "\"";
            this.addPlaceText.setText(addPlace);
            this.addressText.setText(getLocationText(location));
        }
    }
}
