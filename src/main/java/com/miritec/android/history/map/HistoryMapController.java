/*
 * Draws a member's history on a Google map and lets a SeekBar step through the records. Each
 * record gets two markers at the same index of selectedMarkers and unselectedMarkers, plus a
 * shared polyline. showRecords stores the data; if the map isn't ready yet it sets pendingRender,
 * and the map-ready callback replays it. It also stops after clearing the map while visible is
 * false, which registerReceivers and onDestroy toggle. highlightRecord shows the records up to the
 * seek position and fits the camera to them.
 */
package com.miritec.android.history.map;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.base.MapLayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryMapController extends MapLayer  {
    /**
     * Small icons are for in-transit records and large ones for the rest; pink marks the selected
     * state and purple the unselected one.
     */
    private final Drawable smallPurpleIcon;
    private final Drawable smallPinkIcon;
    private final Drawable largePurpleIcon;
    private final Drawable largePinkIcon;
    private final SeekBar seekBar;
    private final MapView mapView;
    private final HistoryInfoWindow infoWindow;
    /**
     * Parallel to unselectedMarkers and to records: index i in each refers to the same record,
     * which highlightRecord relies on.
     */
    private final List<Marker> selectedMarkers;
    private final List<Marker> unselectedMarkers;
    private final float density;
    /**
     * Keyed by the record's startTime as a string, which is also each marker's title; records
     * sharing a startTime overwrite one another.
     */
    private final Map<String, HistoryRecord> recordsById;

    private List<HistoryRecord> records;
    private Date selectedDate;
    /**
     * Set when showRecords runs before the map is available, so the map-ready callback renders the
     * stored data.
     */
    private boolean pendingRender;
    private volatile boolean visible = false;
    private boolean drawPolyline;



    /**
     * Only user drags highlight a record. Calls to setProgress from code arrive with fromUser
     * false and are ignored, so callers highlight explicitly.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            highlightRecord(progress);
        }
    };

    protected HistoryMapController(FragmentActivity activity, MapView mapView, SeekBar seekBar) {
        super(activity, null);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (pendingRender) {
                    showRecords(selectedDate, records);
                    pendingRender = false;
                }
            }
        });
        this.seekBar = seekBar;
        this.mapView = mapView;
        this.seekBar.setOnSeekBarChangeListener(seekListener);
        smallPurpleIcon = activity.getResources().getDrawable(R.drawable.history_small_purple);
        smallPinkIcon = activity.getResources().getDrawable(R.drawable.history_small_pink);
        largePurpleIcon = activity.getResources().getDrawable(R.drawable.history_large_purple);
        largePinkIcon = activity.getResources().getDrawable(R.drawable.history_large_pink);
        density = this.activity.getResources().getDisplayMetrics().density;
        selectedMarkers = new ArrayList<>();
        unselectedMarkers = new ArrayList<>();
        recordsById = new HashMap<>();
        infoWindow = new HistoryInfoWindow(activity);
        records = new ArrayList<>();
        drawPolyline = true;
    }

    @Override
    public void registerReceivers() {
        super.registerReceivers();
        visible = true;
        // Re-renders the stored records when the layer becomes visible, since showRecords skips
        // drawing while hidden.
        if (records != null && selectedDate != null) {
            showRecords(selectedDate, records);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;
    }
    @Override
    protected void onPrimaryReceive(Intent intent) {}

    @Override
    protected String[] getPrimaryActions() { return null; }

    @Override
    protected void onSecondaryReceive(Intent intent) {}

    @Override
    protected String[] getSecondaryActions() { return new String[0]; }

    /**
     * Turns a position counted from the newest record into a seek index. With 5 records, progress
     * 0 gives |0-4| = 4 and progress 4 gives 0.
     */
    public void seekTo(int progress) {
        int inverseProgress = Math.abs(progress - (records.size() - 1));
        if (inverseProgress < 0) {
            seekBar.setProgress(seekBar.getMax());
        } else {
            seekBar.setProgress(inverseProgress);
            highlightRecord(inverseProgress);
        }
    }

    public void showRecords(Date selectedDate, List<HistoryRecord> records) {
        if (records == null) {
            records = new ArrayList<>();
        }
        // Stores a copy of the date so that later changes by the caller don't affect the info
        // windows.
        this.selectedDate = selectedDate != null ? (Date) selectedDate.clone() : null;
        this.records = records;
        selectedMarkers.clear();
        unselectedMarkers.clear();


        if (map == null) {
            pendingRender = true;
            return;
        }

        // The map is cleared before the visibility check, so a hidden controller leaves the map
        // empty.
        map.clear();

        if (!visible) {
            return;
        }

        // The maximum is the last index. A single record disables the bar and detaches the
        // listener; otherwise the bar starts at the last record.
        seekBar.setMax(records.size() - 1);
        if (records.size() == 1) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
        } else {
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setEnabled(true);
            seekBar.setProgress(seekBar.getMax());
        }



        // Each record adds a hidden selected marker and a visible unselected marker, in list
        // order.
        for (HistoryRecord r : records) {
            addRecordMarkers(r);
        }

        if (drawPolyline) {
            List<LatLng> latLngs = new ArrayList<>();
            for (HistoryRecord r : records) {
                latLngs.add(r.getPoint());
            }

            Resources resources = activity.getResources();
            PolylineOptions options = new PolylineOptions()
                    .addAll(latLngs)
                    .width(resources.getDimension(R.dimen.history_map_polyline_width))
                    .color(resources.getColor(com.miritec.inapppurchase.R.color.grape_primary) & 0x80FFFFFF)
                    .geodesic(true);
            map.addPolyline(options);
        }

        // Matches the seek bar's starting position: the last record shows its selected marker and
        // info window in place of its unselected one.
        if (unselectedMarkers.size() > 0) {
            unselectedMarkers.get(unselectedMarkers.size() - 1).setVisible(false);
            Marker lastMarker = selectedMarkers.get(selectedMarkers.size() - 1);
            lastMarker.setVisible(true);
            lastMarker.showInfoWindow();
        }

        fitCamera();

    }

    @Override
    public boolean onMarkerClicked(Marker marker) {
        return false;
    }

    @Override
    public View getInfoWindowView(Marker marker) {
        // Marker titles hold the record's startTime, which links a marker back to its record.
        HistoryRecord record = recordsById.get(marker.getTitle());

        if (record != null && selectedDate != null) {
            infoWindow.bindRecord(record, selectedDate.getTime());
            return infoWindow;
        }

        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // While the polyline is drawn, a click only opens the info window. Otherwise the record is
        // found by startTime and the seek bar moves to it.
        if (drawPolyline) {
            marker.showInfoWindow();
            return true;
        }

        HistoryRecord record = recordsById.get(marker.getTitle());
        if (record != null && records  != null) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).startTime == record.startTime) {
                    seekBar.setProgress(i);
                    highlightRecord(i);
                    marker.showInfoWindow();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onCameraChanged(CameraPosition cameraPosition) {

    }

    /**
     * The same options object is reused for both markers, with only the icon changed, so both
     * share position, anchor and title.
     */
    private void addRecordMarkers(HistoryRecord r) {
        MarkerOptions options = new MarkerOptions();
        options.position(r.getPoint());
        options.visible(true);
        options.draggable(false);
        options.anchor(0.5f, 0.5f);
        options.infoWindowAnchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(createMarkerIcon(r, true))));
        options.title("" + r.startTime);

        Marker selectedMarker = map.addMarker(options);
        recordsById.put("" + r.startTime, r);

        selectedMarkers.add(selectedMarker);
        selectedMarker.setVisible(false); // initially invisible

        options.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(createMarkerIcon(r, false))));


        Marker unselectedMarker = map.addMarker(options);
        unselectedMarkers.add(unselectedMarker);
    }

    private Drawable createMarkerIcon(HistoryRecord r, Boolean selected) {
        if (r.isInTransit()) {
            Drawable icon = selected ? smallPinkIcon : smallPurpleIcon;
            // Centers the bounds on the anchor point. For a 40px icon, -40/2 + 0.5 = -19.5
            // truncates to -19, giving bounds -19..19.
            int left = (int)((-icon.getIntrinsicWidth() / 2) + 0.5f);
            int top = (int)((-icon.getIntrinsicHeight() / 2) + 0.5f);
            icon.setBounds(left, top, left*-1, top*-1);
            return icon;
        } else {
            Drawable icon = selected ? largePinkIcon : largePurpleIcon;
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            Bitmap mutableBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mutableBitmap);
            Paint p = new Paint();
            // The stop number is drawn in white bold text, centered horizontally. For example,
            // with h=100, ascent -30 and descent 8: yPos = (50 + 22)/2 = 36, and the baseline is
            // 36 × 1.75 = 63.
            String text = Integer.toString(r.getScore());

            p.setStyle(Paint.Style.FILL);
            p.setTextSize(activity.getResources().getDimension(R.dimen.medium_font));
            p.setColor(Color.WHITE);
            p.setAntiAlias(true);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            int xPos = (int)((w - p.measureText(text)) / 2);
            int yPos = (int)((((int)(h * 0.5)) - (p.ascent() + p.descent())) / 2);
            canvas.drawText(text, xPos, (int)(yPos * 1.75), p);

            Drawable text1 = new BitmapDrawable(mutableBitmap);

            Drawable[] layers = new Drawable[2];
            layers[0] = icon;
            layers[1] = text1;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            int left = (int)((-icon.getIntrinsicWidth() / 2) + 0.5f);
            int top = (int)((-icon.getIntrinsicHeight() / 2) + 0.5f);
            layerDrawable.setBounds(left, top, left*-1, top*-1);
            return layerDrawable;
        }
    }

    private void fitCamera() {
        CameraUpdate update;
            // With no markers the camera zooms out to the minimum level. Otherwise it jumps to the
            // first marker and then animates to fit all of them.
            if (selectedMarkers.size() == 0) {
                update = CameraUpdateFactory.zoomTo(map.getMinZoomLevel());
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLng(selectedMarkers.get(0).getPosition()));
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker m : selectedMarkers) {
                    builder.include(m.getPosition());
                }
                // 105dp converted to pixels; at density 2 this is 210px of padding.
                update = CameraUpdateFactory.newLatLngBounds(builder.build(), (int)(105 * density));
            }

        // 105dp of padding on each side is 210dp, so views 210dp tall or shorter skip the
        // animation.
        if (isMapLargeEnough()) {
            map.animateCamera(update);
        }
    }

    /**
     * Markers before the progress index show as unselected, the one at the index shows as selected
     * with its info window, and later ones are hidden. For example, progress 2 of 5 shows records
     * 0 to 2, and the camera fits just those three.
     */
    private void highlightRecord(int progress) {
        if (records.size() < 1 || selectedMarkers.isEmpty() || map == null) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < selectedMarkers.size(); i++) {
            Marker selected = selectedMarkers.get(i);
            Marker unselected = unselectedMarkers.get(i);
            if (i == progress) {
                builder.include(selected.getPosition());
                unselected.setVisible(false);
                selected.setVisible(true);
                selected.showInfoWindow();
            } else if (i < progress) {
                builder.include(selected.getPosition());
                unselected.setVisible(true);
                selected.setVisible(false);
            } else {
                unselected.setVisible(false);
                selected.setVisible(false);
            }
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                builder.build(), (int)(105 * density));

        if (isMapLargeEnough()) {
            map.animateCamera(cameraUpdate);
        }
    }

    private boolean isMapLargeEnough() {
        return mapView.getHeight() > 2 * (int)(105 * density);
    }
}
