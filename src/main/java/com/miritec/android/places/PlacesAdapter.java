/*
 * Feeds a RecyclerView list of a circle's places, split into alert places and other check-in
 * places. The layout is an image header at position 0, then a text header and one row per alert
 * place, then a text header and one row per other place, each section appearing only when
 * non-empty. getItemCount, getItemViewType and getPlaceAt all derive positions from this same
 * layout, so they must change together. setPlaceSections supplies the data, caches the section
 * flags and the active circle's premium tier, and refreshes the list; tapping a row passes its
 * place to the registered listener.
 */
package com.miritec.android.places;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.utils360.error_handling.Preconditions;

public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private OnPlaceClickListener clickListener;
    /**
     * Null until setPlaceSections is called; while it is null the list holds only the image
     * header.
     */
    private PlaceUtils2.SplitPlaces placeSections;
    /**
     * Cached by setPlaceSections for the position math, so changes to the lists inside
     * placeSections count only after setPlaceSections is called again.
     */
    private boolean hasAlertPlaces;
    private boolean hasOtherPlaces;
    /**
     * Stays null while there is no active circle, which hides every premium badge; a later call
     * without an active circle keeps the previous tier.
     */
    private PremiumInAppBillingManager.PremiumTier premiumTier;

    public PlacesAdapter(Context context) {
        this.context = context;
    }

    public void setOnPlaceClickListener(OnPlaceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPlaceSections(PlaceUtils2.SplitPlaces placeSections) {
        this.placeSections = placeSections;
        hasAlertPlaces = this.placeSections != null ? this.placeSections.geofences.size() > 0 : false;
        hasOtherPlaces = this.placeSections != null ? this.placeSections.checkInPlaces.size() > 0 : false;

        Circle circle = CirclesManager.getInstance(context).getActiveCircle();
        if (circle != null) {
            premiumTier = PremiumInAppBillingManager.tierFromString(circle.getTier());
        }

        // A full refresh, because both sections and their headers can shift.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (placeSections == null) {
            return 1;
        }

        int itemCount = 0;
        itemCount += hasAlertPlaces ? 1 + placeSections.geofences.size() : 0;
        // The image header is always counted; 2 alert places and 3 other places give 3 + 1 + 4 = 8
        // items.
        itemCount += 1;
        itemCount += hasOtherPlaces ? 1 + placeSections.checkInPlaces.size() : 0;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the image header, 1 a text header and 2 a place row, matching
        // onCreateViewHolder.
        if (position == 0) {
            return 0;
        }

        //  Define our places header positions
        int alertPlaceHeaderPosition = 1;
        // With alert places, the other header follows the alert header and its rows, so 2 alert
        // places put it at 4; without them it takes position 1. placeSections is read only when
        // hasAlertPlaces is true, so null sections never reach it.
        int otherPlaceHeaderPosition = hasAlertPlaces ? placeSections.geofences.size() + 2 : 1;

        if ((hasAlertPlaces && position == alertPlaceHeaderPosition) || (hasOtherPlaces && position == otherPlaceHeaderPosition)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        switch (viewType) {
            case 0:
                return createImageHeader(layoutInflater, parent);
            case 1:
                return createTextHeader(layoutInflater, parent);
            case 2:
            default:
                // Any unknown type falls back to a place row.
                return createSelectionHolder(layoutInflater, parent);
        }
    }

    private ImageHeaderViewHolder createImageHeader(LayoutInflater layoutInflater,
                                                    ViewGroup parent) {
        final View itemView = layoutInflater.inflate(R.layout
                .checkin_with_places_image_header, parent, false);
        return new ImageHeaderViewHolder(itemView);
    }

    private TextHeaderViewHolder createTextHeader(LayoutInflater layoutInflater,
                                                  ViewGroup parent) {
        final View itemView = layoutInflater.inflate(R.layout
                .checkin_with_places_text_header, parent, false);
        return new TextHeaderViewHolder(itemView);
    }

    private PlacesAdapter.PlaceViewHolder createSelectionHolder(LayoutInflater layoutInflater,
                                                                ViewGroup parent) {
        final View itemView = layoutInflater.inflate(R.layout
                .checkin_with_places_selection, parent, false);
        return new PlacesAdapter.PlaceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // The image header has no data to bind.
                return;

            case 1:
                // A header at position 1 is the alert header only when alert places exist; every
                // other header gets the plain places title.
                int headerMsgId;
                    //  We have blank place and alert place sections lets distinguish two headers
                if (position == 1 && hasAlertPlaces) {
                    headerMsgId = R.string.places_with_alerts_cap;
                } else {
                    headerMsgId = R.string.places_cap;
                }
                ((TextHeaderViewHolder) holder).setTextRes(headerMsgId);
                return;
        }

        // Only place rows reach this point; getPlaceAt returns null when no sections are set.
        final PlaceInfo place = getPlaceAt(position);
        if (place == null) {
            return;
        }
        ((PlaceViewHolder) holder).bind(place, position);
    }

    private PlaceInfo getPlaceAt(int position) {
        if (placeSections == null) {
            return null;
        }

        // Removes the image header first. With 2 alert places, position 3 becomes 2, then 1 after
        // skipping the alert header, and maps to the second alert place; position 5 becomes 4,
        // then 3, then 2 after skipping the other header, giving other index 2 - 2 = 0.
        position--;
        Preconditions.checkArgument(position > 0);

        final int placeAlertSize = placeSections.geofences.size();
        // The alert header is skipped only when alert places exist; with none, position 2 becomes
        // 1, then 0 after the other header, and maps to the first other place.
        if (placeAlertSize > 0) {
            position--;
        }

        if (position < placeAlertSize) {
            return placeSections.geofences.get(position);
        }

        position--;
        return placeSections.checkInPlaces.get(position - placeAlertSize);
    }

    interface OnPlaceClickListener {
        void onPlaceClick(PlaceInfo place);
    }

    /**
     * Non-static so that binding can read the adapter's context and premiumTier.
     */
    private class PlaceViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView primaryText;
        private final TextView secondaryText;
        private final ImageView iconMore;
        private final ImageView premiumBadge;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(butterknife.R.id.icon);
            primaryText = (TextView) itemView.findViewById(R.id.primary_text);
            secondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
            iconMore = (ImageView) itemView.findViewById(R.id.icon_more);
            premiumBadge = (ImageView) itemView.findViewById(R.id.premium_badge);
        }

        private void bind(PlaceInfo place, int position) {
            // Reset first because a recycled holder keeps the badge visibility of its previous
            // place.
            premiumBadge.setVisibility(View.GONE);
            // Positions 2 and 3 hold the first two alert places, so the badge starts at the third,
            // and only once a tier is known; TIER_2 gets its own badge and every other tier the
            // plus badge.
            if (place.isGeofence() && position > 3 && premiumTier != null) {
                if (premiumTier == PremiumInAppBillingManager.PremiumTier.TIER_2) {
                    premiumBadge.setImageResource(R.drawable.ic_driver_protect_places_badge);
                } else {
                    premiumBadge.setImageResource(R.drawable.ic_plus_places_badge);
                }
                premiumBadge.setVisibility(View.VISIBLE);
            }
            // A new listener on each bind captures this row's place, so a recycled holder passes
            // on the place it shows now.
            itemView.setOnClickListener(new PlaceClickListener(place));
            drawPlaceIcon(icon, place);
            primaryText.setText(place.getName());
            secondaryText.setText(place.getAddress());
            // The address text is always set but is shown only for non-alert places that have an
            // address.
            final boolean showAddress = !place.isGeofence() && place.hasAddress();
            secondaryText.setVisibility(showAddress ? View.VISIBLE : View.GONE);
            iconMore.setVisibility(View.VISIBLE);
        }

        /**
         * Each bind draws a 40 dp disc into a new bitmap, in the primary colour for alert places
         * or neutral grey otherwise, with the type icon centred on it.
         */
        private void drawPlaceIcon(ImageView view, PlaceInfo place) {
            final String placeName = place.getName();

            Resources resources = context.getResources();
            final int iconRes = Place.getPlaceIcon(Place.getType(resources,
                    placeName));

            final int badgeDiameterPx = AppUtils.dpToPx(resources, 40);
            final int badgeRadiusPx = badgeDiameterPx >> 1;

            final Bitmap bitmap = Bitmap.createBitmap(badgeDiameterPx, badgeDiameterPx,
                    Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            if (place.isGeofence()) {
                paint.setColor(resources.getColor(com.miritec.inapppurchase.R.color.grape_primary));
            } else {
                paint.setColor(resources.getColor(R.color.neutral_400));
            }

            final Canvas canvas = new Canvas(bitmap);
            canvas.drawCircle(badgeRadiusPx, badgeRadiusPx, badgeRadiusPx, paint);

            final Bitmap iconBitmap = BitmapFactory.decodeResource(resources, iconRes);
            // Each offset is half the spare space; a 48-pixel icon on an 80-pixel disc is drawn at
            // 16,16.
            canvas.drawBitmap(iconBitmap, (badgeDiameterPx - iconBitmap.getWidth()) >> 1,
                    (badgeDiameterPx - iconBitmap.getHeight()) >> 1, null);
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * The inflated header view itself is cast to TextView, so the root of that layout must be a
     * TextView.
     */
    private static class TextHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;

        public TextHeaderViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView;
        }

        private void setTextRes(int textRes) {
            text.setText(textRes);
        }
    }

    private static class ImageHeaderViewHolder extends RecyclerView.ViewHolder {

        public ImageHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class PlaceClickListener implements View.OnClickListener {
        private final PlaceInfo place;

        private PlaceClickListener(PlaceInfo place) {
            this.place = place;
        }

        @Override
        public void onClick(View view) {
            // Taps do nothing until a listener has been registered.
            if (clickListener != null && place != null) {
                clickListener.onPlaceClick(place);
            }
        }
    }
}
