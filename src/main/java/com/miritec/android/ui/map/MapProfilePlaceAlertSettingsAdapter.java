/*
 * Feeds a list of place alert rows: first one row for each record in the supplied cursor, showing
 * that place with arrive and leave toggles, then one row for each suggested place type not yet
 * covered by those records. changeCursor swaps in a new cursor, closes the previous one, rebuilds
 * the suggestion list from the new rows and refreshes the list. Tapping a toggle on a stored place
 * flips it at once, writes the new value with a dirty flag through the places provider in the
 * background, and starts a sync when that write finishes. Tapping a toggle on a suggestion starts
 * adding that place, or shows a premium prompt when the active circle can take no more places.
 */
package com.miritec.android.ui.map;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.models.gson.PlaceAlertSettings;
import com.miritec.android.places.PlacesProvider;
import com.miritec.android.places.PlacesSyncService;
import com.miritec.android.ui.places.AddPlaceMapLauncher;
import com.miritec.android.ui.premium.PremiumPromoDialog;
import com.miritec.android.ui.views.PillView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class MapProfilePlaceAlertSettingsAdapter
        extends BaseAdapter
{
    /**
     * Suggested place slots shown after the cursor rows; initPlaceHolders rebuilds this list on
     * every cursor change.
     */
    private ArrayList<Place.Holder> mPlaceHolders;

    private Context mContext;
    /**
     * The adapter owns this cursor: changeCursor closes the previous one, and getView repositions
     * it for each cursor row it binds.
     */
    private Cursor mCursor;

    public MapProfilePlaceAlertSettingsAdapter(final Context context)
    {
        mContext = context;
        // With no cursor yet, every holder from Place.getHolders is kept, so the list shows only
        // suggestions.
        initPlaceHolders(null);
    }

    public void changeCursor(final Cursor cursor)
    {
        if(mCursor != null)
        {
            mCursor.close();
        }
        mCursor = cursor;
        initPlaceHolders(mCursor);
        notifyDataSetChanged();
    }

    private void initPlaceHolders(final Cursor cursor)
    {
        // Starts from a fresh, mutable copy of all holders each time, so removals made for an
        // earlier cursor don't carry over.
        mPlaceHolders = new ArrayList<Place.Holder>(Arrays.asList(Place.getHolders()));
        if(cursor != null)
        {
            // Rewinds before the loop, since getView or an earlier pass may have left the cursor
            // on any row.
            cursor.moveToPosition(-1);
            while(cursor.moveToNext())
            {
                Place.Type type = Place.Type.fromId(cursor.getInt(cursor.getColumnIndex("place_type")));

                // No stored type: derive it from the place name
                if(type == null)
                {
                    final String name = cursor.getString(cursor.getColumnIndex("place_name"));
                    type = Place.getType(mContext.getResources(), name);
                }

                // One OTHER place hides every suggestion. The early return leaves the cursor on
                // that row, and getView moves it before each bind.
                if(Place.Type.OTHER.equals(type))
                {
                    // We already have an "OTHER" place, there no point in
                    // showing any place holders;
                    mPlaceHolders.clear();
                    return;
                }
                // Drops each holder whose type matches this stored place; the explicit iterator
                // allows removal during the walk. Example: stored rows of type HOME and WORK leave
                // only holders of neither type.
                for(final Iterator<Place.Holder> it = mPlaceHolders.iterator(); it.hasNext(); )
                {
                    final Place.Holder holder = it.next();
                    if(type.equals(holder.type))
                    {
                        it.remove();
                    }
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        // Cursor rows come first, then suggestions. Example: 2 cursor rows and 3 holders give 5
        // rows.
        int placeCount = getCursorCount();
        int holderCount = (mPlaceHolders != null) ? mPlaceHolders.size() : 0;
        return placeCount + holderCount;
    }

    private int getCursorCount()
    {
        return (mCursor != null) ? mCursor.getCount() : 0;
    }

    @Override
    public Object getItem(final int position)
    {
        return null;
    }

    @Override
    public long getItemId(final int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup group)
    {
        if(view == null)
        {
            view = newView(group);
        }
        // Recycled views must come from newView, which stores the ViewHolder as the view's tag.
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Positions below the cursor count are stored places; the rest index the holders after
        // subtracting that count. Example: with 2 cursor rows, position 3 binds holder 1.
        if(position < getCursorCount())
        {
            mCursor.moveToPosition(position);
            bindView(viewHolder, mCursor);
        }
        else
        {
            bindPlaceHolder(viewHolder, mPlaceHolders.get(position - getCursorCount()));
        }
        return view;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    /**
     * Rows are never selectable themselves; only the toggle views inside a row react to taps.
     */
    @Override
    public boolean isEnabled(final int position)
    {
        return false;
    }

    public View newView(final ViewGroup group)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_profile_place_item, group, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    public void bindView(ViewHolder viewHolder, Cursor cursor)
    {
        final String circleId = cursor.getString(cursor.getColumnIndex("circle_id"));
        final long placeId = cursor.getLong(cursor.getColumnIndex("_id"));
        final PlaceAlertSettings.AlertSettings alertSettings = PlaceAlertSettings.AlertSettings.fromCursor(cursor);
        // The icon type is derived from the place name here, not from the place_type column that
        // initPlaceHolders reads.
        Place.Type type = Place.getType(mContext.getResources(), alertSettings.placeName);
        final int iconRes = getPlaceIconResourceId(type);


        viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        viewHolder.name.setText(alertSettings.placeName);
        viewHolder.arrives.setChecked(alertSettings.arrives);
        viewHolder.leaves.setChecked(alertSettings.leaves);
        // New listeners are attached on every bind because rows are recycled and must point at the
        // place currently shown.
        viewHolder.arrives.setOnClickListener(new PillClickListener(placeId, "arrives", circleId));
        viewHolder.leaves.setOnClickListener(new PillClickListener(placeId, "leaves", circleId));
    }

    public void bindPlaceHolder(final ViewHolder holder, final Place.Holder placeHolder)
    {
        final String placeName = mContext.getString(placeHolder.nameResource);

        // A holder without a type gets one from its display name. That derived type is used only
        // for the icon; the listener below still receives the holder's own type.
        Place.Type type = placeHolder.type;
        if(type == null)
        {
            type = Place.getType(mContext.getResources(), placeName);
        }
        final int iconRes = getPlaceIconResourceId(type);

        holder.name.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        holder.name.setText(placeName);
        // Suggestions have no stored settings, so both toggles start unchecked and share one
        // listener.
        holder.arrives.setChecked(false);
        holder.leaves.setChecked(false);

        PlaceHolderClickListener listener = new PlaceHolderClickListener(placeHolder.type, placeName);
        holder.arrives.setOnClickListener(listener);
        holder.leaves.setOnClickListener(listener);
    }

    private int getPlaceIconResourceId(final Place.Type type)
    {
        // Only HOME, WORK and SCHOOL get their own icon; every other type keeps the generic places
        // icon.
        int iconRes = R.drawable.img_icon_places;
        switch(type)
        {
            case HOME:
            {
                iconRes = R.drawable.img_icon_home;
                break;
            }
            case WORK:
            {
                iconRes = R.drawable.img_icon_work;
                break;
            }
            case SCHOOL:
            {
                iconRes = R.drawable.img_icon_school;
                break;
            }
        }
        return iconRes;
    }

    /**
     * Runs the alert-settings update off the UI thread. When it completes, it starts a sync for
     * the circle whose setting changed, whatever row count the update reports.
     */
    private static class QueryHandler
            extends AsyncQueryHandler
    {
        private final Context aContext;
        private final String aCircleId;

        public QueryHandler(final Context context, final ContentResolver cr, final String circleId)
        {
            super(cr);
            aContext = context;
            aCircleId = circleId;
        }

        @Override
        protected void onUpdateComplete(final int token, final Object cookie, final int result)
        {
            PlacesSyncService.startSync(aContext, aCircleId, false);
        }
    }

    /**
     * Handles one toggle of one stored place; aColumn is the column it writes, "arrives" or
     * "leaves" as passed by bindView.
     */
    private static class PillClickListener
            implements View.OnClickListener
    {
        private final long aId;
        private final String aColumn;
        private final String aCircleId;

        public PillClickListener(long placeId, String column, String circleId)
        {
            aId = placeId;
            aColumn = column;
            aCircleId = circleId;
        }

        @Override
        public void onClick(final View view)
        {

            PillView pillView = (PillView) view;
            // The toggle flips on screen before the write is queued, so the view shows the new
            // state while the update is pending.
            boolean isMarked = !pillView.isChecked();
            pillView.setChecked(isMarked);

            final ContentValues values = new ContentValues();
            values.put(aColumn, isMarked);
            // The dirty column is set in the same update, so the new value and that flag change
            // together.
            values.put("dirty", true);

            final Context context = view.getContext();
            // The token and cookie go unused by onUpdateComplete; the row to update is matched by
            // its _id.
            new QueryHandler(context, context.getContentResolver(), aCircleId)
                    .startUpdate(0, null, PlacesProvider.ALERT_SETTINGS_URI, values,
                            "_id = ?",
                            new String[] { String.valueOf(aId) });
        }
    }

    /**
     * Handles taps on either toggle of a suggested place: it starts adding that place, or offers
     * premium when the active circle can take no more places.
     */
    private static class PlaceHolderClickListener
            implements View.OnClickListener
    {
        private final Place.Type aType;
        private final String aPlaceName;
        /**
         * Created on first need and reused for later taps on this listener; the isAdded check
         * keeps a second copy from being shown while one is up.
         */
        private PremiumPromoDialog mPremiumPromoDialog;

        public PlaceHolderClickListener(final Place.Type type,
                                        final String placeName)
        {
            aType = type;
            aPlaceName = placeName;
        }

        @Override
        public void onClick(final View view)
        {
            final Context context = view.getContext();
            Circle curCircle = CircleStore.getInstance(context).getActiveCircle();
            final boolean canAddMorePlaces = curCircle.canAddPlace();
            if (canAddMorePlaces){
                AddPlaceMapLauncher.launch(context, aPlaceName, aType);
            }else{
                if(mPremiumPromoDialog == null)
                {
                    mPremiumPromoDialog = PremiumPromoDialog.newInstance(PremiumPromoDialog.PremiumEntryPointType.PLACES,
                            "places-placealerts-premium-show",
                            "places-placealerts-premium-click");}
                if(!mPremiumPromoDialog.isAdded())
                {
                    // The cast requires the row's context to be a FragmentActivity.
                    mPremiumPromoDialog.show(((FragmentActivity)context).getSupportFragmentManager(),
                            "PremiumPromoDialog");
                }
            }

        }
    }

    /**
     * Caches a row's three child views so binding doesn't look them up again; newView stores it as
     * the row view's tag.
     */
    private static class ViewHolder
    {
        public TextView name;
        public PillView arrives;
        public PillView leaves;

        public ViewHolder(View v)
        {
            name = (TextView) v.findViewById(R.id.name);
            arrives = (PillView) v.findViewById(R.id.arrives);
            leaves = (PillView) v.findViewById(R.id.leaves);
        }
    }
}
