/*
 * Shows one family member's location history for a chosen day, either as numbered markers on a map
 * or as a list, with a seek bar that picks how many of the day's records are drawn. onCreate sets
 * up the views and listeners, reads the circle and member from the intent, and calls selectDay(0).
 * selectDay moves currentDate, updates the title and the day buttons, and asks the HistoryLoader
 * for that day, starting a HistoryLoadTask when the loader accepts. Records given to setRecords
 * are sorted, numbered and turned into overlay markers by refreshMarkers, which bindToService
 * hands to the overlay before fitting the map. The static accessors let the listener and task
 * classes in another package read and change this activity's private state, including the lock
 * used to wake a running task.
 */
package com.miritec.android.ui.history;

import com.belroria.android.friendlocator.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.miritec.android.utils.Analytics;
import com.miritec.DayBackClickListener;
import com.miritec.DayForwardClickListener;
import com.miritec.DistanceFormatter;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.HistoryItemClickListener;
import com.miritec.HistoryListAdapter;
import com.miritec.HistoryLoadTask;
import com.miritec.HistoryLoader;
import com.miritec.HistoryLoaderListener;
import com.miritec.HistoryOverlay;
import com.miritec.HistoryOverlayItem;
import com.miritec.HistoryPanAndZoomListener;
import com.miritec.android.utils.Logger;
import com.miritec.PanAndZoomListener;
import com.miritec.PeriodSeekBarListener;
import com.miritec.UpgradeClickListener;
import com.miritec.android.data.HistoryRecord;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.ui.BaseMapActivity;
import com.miritec.android.ui.MainActivity;
import com.miritec.android.ui.map.EnhancedMapView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HistoryActivity extends BaseMapActivity
{
	private RelativeLayout periodContainer;
	private ListView historyList;
	private HistoryListAdapter listAdapter;
	private EnhancedMapView mapView;
	private SeekBar periodSelector;

	/**
	 * Overlay items for records 0 through selectedIndex, rebuilt by refreshMarkers; null until the
	 * first rebuild.
	 */
	private ArrayList<HistoryOverlayItem> markers;

	/**
	 * Large dots back the numbered markers and small dots back waypoints; pink marks the selected
	 * record and blue the others.
	 */
	private Drawable largePinkDot;
	private Drawable largeBlueDot;
	private Drawable smallPinkDot;
	private Drawable smallBlueDot;

	private MenuItem actionMenuItem;

	private float density;

	/**
	 * Changed and read only through the static setDayOffset and getDayOffset; getDaySuffix
	 * computes its own offset from currentDate.
	 */
	private int dayOffset;

	private TextView topBarText;

	private Boolean listMode = false;

	/**
	 * Record index last derived from the seek bar; refreshMarkers rebuilds the markers only when
	 * this changes or the map is not yet fitted.
	 */
	private int selectedIndex;

	//List of history entries
	private List<HistoryRecord> records = new ArrayList<HistoryRecord>();

	private HistoryOverlay recordOverlay;

	private View upgradeView;
	private boolean premium = false;
	/**
	 * True when the circle is not premium and the shown day is more than one day back; set by
	 * selectDay and cleared after a successful upgrade.
	 */
	private boolean premiumLocked;

	/**
	 * Day being shown; created as "now" by the first selectDay, and later shifted by whole days so
	 * it keeps that time of day.
	 */
	private Date currentDate;

	private View noRecordsView;

	private HistoryLoader historyLoader;

	private HistoryLoadTask historyTask;

	/**
	 * These static accessors give the listener and task classes, which live outside this package,
	 * access to private fields and methods.
	 */
	public static HistoryLoadTask getHistoryTask(HistoryActivity forActivity) {
		return forActivity.historyTask;
	}
	public static HistoryLoadTask setHistoryTask(HistoryActivity forActivity, HistoryLoadTask historyTask) {
		forActivity.historyTask = historyTask;
		return forActivity.historyTask;
	}

	/**
	 * Passes the step straight to selectDay, so -1 moves one day back and 1 one day forward.
	 */
	public static void shiftDay(HistoryActivity forActivity, int dir) {
		forActivity.selectDay(dir);
	}

	public static void setRecords(HistoryActivity forActivity,
			List<HistoryRecord> records) {
		forActivity.setRecords(records);
	}

	public static boolean setMapFitted(HistoryActivity forActivity,
			boolean mapFitted) {
		forActivity.mapFitted = mapFitted;
		return forActivity.mapFitted;
	}

	public static int setDayOffset(HistoryActivity forActivity, int dayOffset) {
		forActivity.dayOffset = dayOffset;
		return forActivity.dayOffset;
	}

	/**
	 * The monitor that loadRecordsForDay notifies with notifyAll before it drops its reference to
	 * a task.
	 */
	public static Object getLock(HistoryActivity forActivity) {
		return forActivity.lock;
	}

	/**
	 * Returns null only when the record list is empty; any other out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public static HistoryRecord recordAt(HistoryActivity forActivity, int rec) {
		return forActivity.getRecordAt(rec);
	}

	/**
	 * Returns the field itself, so callers see the list that setRecords sorted in place.
	 */
	public static List<HistoryRecord> getRecords(HistoryActivity forActivity) {
		return forActivity.records;
	}

	public static SeekBar getPeriodSelector(HistoryActivity forActivity) {
		return forActivity.periodSelector;
	}

	public static void refreshMarkersFor(HistoryActivity forActivity) {
		forActivity.refreshMarkers();
	}

	public static HistoryOverlay getRecordOverlay(HistoryActivity forActivity) {
		return forActivity.recordOverlay;
	}

	public static void showMapViewFor(HistoryActivity forActivity) {
		forActivity.showMapView();
	}

	public static void trackHistoryViewFor(HistoryActivity forActivity) {
		forActivity.trackHistoryView();
	}

	public static boolean isPremiumLocked(HistoryActivity forActivity) {
		return forActivity.premiumLocked;
	}

	public static boolean isPremium(HistoryActivity forActivity) {
		return forActivity.premium;
	}

	public static void showUpgradeBannerFor(HistoryActivity forActivity) {
		forActivity.showUpgradeBanner();
	}

	public static void hideUpgradeBannerFor(HistoryActivity forActivity) {
		forActivity.hideUpgradeBanner();
	}

	public static void trackPremiumViewFor(HistoryActivity forActivity) {
		forActivity.trackPremiumView();
	}

	public static EnhancedMapView getMapView(HistoryActivity forActivity) {
		return forActivity.mapView;
	}

	public static int getDayOffset(HistoryActivity forActivity) {
		return forActivity.dayOffset;
	}

	public static Date getCurrentDate(HistoryActivity forActivity) {
		return forActivity.currentDate;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cancels the running load task, allowing interruption, and stops the loader; historyTask is
	 * cleared so later null checks see no task.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (historyTask != null) {
			historyTask.cancel(true);
			historyTask = null;
		}
		if (historyLoader != null) {
			historyLoader.stop();
		}
	}

    @Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private FamilyMember member;
	private String circleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer inflates the history layout, so every findViewById below depends on this
        // running first.
        drawer = new DrawerController(
        		this,
        		DrawerItem.map_drawer_item.ordinal(),
        		R.layout.history);

        drawer.setTitle(R.string.history_title, new String[0]);
        drawer.setParentActivity(MainActivity.class);

        density = getResources().getDisplayMetrics().density;

        // Must come before cancelTasks, which attaches listeners to the seek bar and list that
        // initViews looks up.
        initViews();

        cancelTasks();

        // Created before selectDay(0), because loadRecordsForDay calls it straight away.
        historyLoader = new HistoryLoader(this, new HistoryLoaderListener(this));

        Intent intent = getIntent();
        // The circle extra is required: without it circle is null and getId throws.
        Circle circle = (Circle) intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
        circleId = circle.getId();

        member = (FamilyMember) intent.getParcelableExtra(".CustomIntent.EXTRA_MEMBER");
        // Read before selectDay so the first premiumLocked decision sees the circle's premium
        // flag.
        premium =  circle.isPremium();

        selectDay(0);
    }

    @Override
    public void onBackPressed() {
    	// In list mode Back returns to the map instead of leaving the activity.
    	if (listMode) {
    		showMapView();
    	} else {
    		super.onBackPressed();
    	}
    }

	/**
	 * Attaches the seek bar, list, day and upgrade listeners, each built around this activity, and
	 * looks up the no-records view that zoomToMarkers shows or hides.
	 */
	private void cancelTasks() {
		periodSelector.setOnSeekBarChangeListener(
				new PeriodSeekBarListener(this));

		historyList.setOnItemClickListener(
				new HistoryItemClickListener(this));

		findViewById(R.id.day_back_button).setOnClickListener(
				new DayBackClickListener(this));

		findViewById(R.id.day_forward_button).setOnClickListener(
				new DayForwardClickListener(this));

		findViewById(R.id.btn_upgrade).setOnClickListener(
				new UpgradeClickListener(this));

		noRecordsView = findViewById(R.id.no_records_txt);

	}

	/**
	 * The extra keys must match the ones onCreate reads, and the circle must not be null because
	 * onCreate calls getId on it.
	 */
	public static Intent newIntent(Context context, Circle currentCircle, FamilyMember mem) {
		Intent intent = new Intent(context, HistoryActivity.class);
		intent.putExtra(".CustomIntent.EXTRA_CIRCLE", currentCircle);
		intent.putExtra(".CustomIntent.EXTRA_MEMBER", mem);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK, whatever the request code, is treated as a finished upgrade and passed on
		// to this activity's caller.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		    // Hiding the banner first lets updateNavButtons see it as GONE and re-enable the back
		    // button.
		    hideUpgradeBanner();
		    premiumLocked = false;
		    premium = true;
		    updateNavButtons();
			historyLoader.refresh(circleId, member.uid, false);
		}
	}

	private void trackPremiumView() {
		String eventName = "history-premium-" + getViewMode();
		Analytics.trackEvent(eventName, new Object[0]);
	}

	/**
	 * Builds names such as "history-list-2" for a day two days back in list mode, or
	 * "history-map-0" for today.
	 */
	private void trackHistoryView() {
		StringBuilder eventName = new StringBuilder("history-");
		eventName.append(getViewMode()).append(getDaySuffix());
		Analytics.trackEvent(eventName.toString(), new Object[0]);
	}

	private String getViewMode() {
		return listMode ? "list" : "map";
	}

	public static int dayOffsetOf(Date date) {
		long millis = date.getTime();
		return dayOffsetFromMillis(millis);
	}

	/**
	 * Counts whole 24-hour periods from the current instant, truncated toward zero rather than
	 * taken from midnight: 36 hours ago gives -1.5, which becomes -1, and 10 hours ago gives 0.
	 */
	public static int dayOffsetFromMillis(long millis) {
		return (int)((millis - System.currentTimeMillis())
				/ 86400000L);
	}

	private String getDaySuffix() {
		int dayOffset = dayOffsetOf(currentDate);
		// Negative offsets already carry a minus sign ("-2"); zero and positive offsets get one
		// added ("-0").
		return dayOffset < 0 ? String.valueOf(dayOffset) :
				"-" + String.valueOf(dayOffset);
	}

	private void showUpgradeBanner() {
		upgradeView.setVisibility(View.VISIBLE);
		// While the banner is up, the back button stays disabled so the user cannot step further
		// into locked days.
		setBackButtonState(false);
	}

	/**
	 * Empties the old list in place before refreshMarkers swaps in the new one.
	 */
	private void clearMarkers() {
		if (markers != null) {
			markers.clear();
		}
	}

	protected void bindToService() {
		// focusedIndex wins when set; -1 means no focus, so the seek bar selection is used.
		int index = focusedIndex != -1 ? focusedIndex : selectedIndex;

		recordOverlay.setItems(markers);

		if (markers.size() > 0) {
			// markers holds selectedIndex + 1 entries built by refreshMarkers, so this index
			// refers to the selected or focused record.
			GeoPoint point = markers.get(index).getPoint();

			//fit the map to the markers if the selected one is off screen
			//or if the map hasn't been fitted yet
			if (!mapFitted || !isPointOnScreen(point)) {
				zoomToMarkers();
			}

			// The overlay date is set only while the map is unfitted, and mapFitted changes only
			// through the static setter.
			if (!mapFitted) {
				updateOverlayDate();
			}
		}
		mapView.invalidate();
	}

	private void updateOverlayDate() {
		recordOverlay.setDate(this, currentDate.getTime());
	}

	private void hideUpgradeBanner() {
		upgradeView.setVisibility(View.GONE);
		setBackButtonState(true);
	}

	/**
	 * Swaps the arrow icon and the enabled flag together, so a greyed arrow never responds to
	 * taps.
	 */
	private void setForwardButtonState(boolean forward) {
		ImageView button = ((ImageView)findViewById(R.id.day_forward_button));
		if (forward) {
			button.setImageResource(R.drawable.history_arrow_right);
		} else {
			button.setImageResource(R.drawable.history_arrow_right_disabled);
		}
		button.setEnabled(forward);
	}

	private void setBackButtonState(boolean backward) {
		ImageView button = ((ImageView)findViewById(R.id.day_back_button));
		if (backward) {
			button.setImageResource(R.drawable.history_arrow_left);
		} else {
			button.setImageResource(R.drawable.history_arrow_left_disabled);
		}
		button.setEnabled(backward);
	}

	private void updateNavButtons() {
		// Forward is allowed only when currentDate is at least one full 24-hour period before now.
		setForwardButtonState(dayOffsetOf(currentDate) < 0);

		if (upgradeView.getVisibility() == View.VISIBLE) {
		    setBackButtonState(false);
		} else {
		    setBackButtonState(true);
		}
	}

	private void initViews() {
		historyList = (ListView) findViewById(R.id.history_list);
		mapView = (EnhancedMapView)findViewById(R.id.mapview);

        periodSelector = (SeekBar) findViewById(R.id.period_selector);

        periodContainer = (RelativeLayout) findViewById(
        		R.id.period_container);

        topBarText = (TextView)findViewById(R.id.txt_top_bar);

		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);

		smallBlueDot = getResources().getDrawable(
				R.drawable.history_dot_small_blue);

		smallPinkDot = getResources().getDrawable(
				R.drawable.history_dot_small_pink);

		largeBlueDot = getResources().getDrawable(
				R.drawable.history_large_dot_blue);

		largePinkDot = getResources().getDrawable(
				R.drawable.history_large_dot_pink);

		recordOverlay = new HistoryOverlay(
				largePinkDot, this, mapView);

		// 10 dp in pixels, rounded up; at density 1.5 that is 15.
		int yOffset = (int)Math.ceil(10 * density);
		recordOverlay.setYOffset(Math.abs(yOffset));
		mapView.getOverlays().add(recordOverlay);

		historyList.setVerticalFadingEdgeEnabled(false);
		getSupportActionBar().setTitle(getResources().getString(
				R.string.history_title));

		upgradeView = findViewById(R.id.upgrade_history);

		// panZoomListener is a field initializer, so it already exists before onCreate calls this.
		mapView.setOnPanAndZoomListener(panZoomListener);

		// The progress range 0..100 is mapped onto record indices by getSelectedProgress and
		// seekToIndex.
		periodSelector.setMax(100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_button, menu);
		// The first menu item is the mode toggle; its title names the mode it switches to. Until
		// this runs actionMenuItem is null, which is why showMapView and showListView check it.
		actionMenuItem = menu.getItem(0);
		actionMenuItem.setTitle(listMode ? R.string.map_caps : R.string.list_caps);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if(item.getItemId() == R.id.action_button) {
			if (listMode) {
				showMapView();
			} else {
				showListView();
			}

			return true;
		}

		// Items other than the mode toggle go to the drawer.
		return drawer.onOptionsItemSelected(item);
	}

	private void selectDay(int dir) {
		Calendar cal = Calendar.getInstance();
	    if (currentDate == null) {
	    	currentDate = new Date();
		}

	    // After shifting, dir holds the new date's offset from now, not the step. For example, one
	    // step back from today gives an offset of -1.
	    if (dir != 0) {
	        cal.setTime(currentDate);
	        cal.add(Calendar.DATE, dir);
	        currentDate = cal.getTime();
	        dir = dayOffsetOf(currentDate);
	    }

	    // A date that lands in the future is reset to now and treated as today.
	    if (dir > 0) {
	    	currentDate = new Date();
	    	dir = 0;
	    }

	    if (dir != 0) {
	        // Uses the default locale: full weekday name, abbreviated month and day of month.
	        SimpleDateFormat df = new SimpleDateFormat("EEEE, MMM d");
	        String formattedDate = df.format(currentDate);
	        topBarText.setText(formattedDate);
	    } else {
	        topBarText.setText(R.string.today);
	    }

        loadRecordsForDay(dir);
        updateNavButtons();

        // Without premium, only today and the previous day (offset -1 or later) are unlocked;
        // offset -2 sets premiumLocked.
        if (premium || dir >= -1) {
            premiumLocked = false;
        } else {
            premiumLocked = true;
        }

	}

	private final Object lock = new Object();

	/**
	 * Only one task reference is kept: a new request first wakes anything waiting on lock and then
	 * forgets the old task.
	 */
	private void loadRecordsForDay(int dir) {
        Analytics.trackEvent("history-loading", new Object[0]);

        //wake the running task before dropping it
        if (historyTask != null) {
	        // notifyAll must be called while holding the monitor, or it throws
	        // IllegalMonitorStateException.
	        synchronized (lock) {
	        	lock.notifyAll();
	        }
	        historyTask = null;
        }

        //start new loader thread
        Logger.log("HistoryActivity",
        		"requestHistoryForDay: " + dir);

		// A task is started only when the loader accepts the request; otherwise historyTask stays
		// null.
		if (historyLoader.requestHistoryForDay(
				circleId,
				member.uid,
				dir)) {
		    historyTask = new HistoryLoadTask(this);
			// The task is passed to trackTask before execute is called.
			trackTask(historyTask);
			historyTask.execute(new Void[0]);
		}
	}

	/**
	 * While false, refreshMarkers always rebuilds and bindToService always zooms and updates the
	 * overlay date.
	 */
	private boolean mapFitted = false;

	private void showMapView() {
		Analytics.trackEvent("history-map", new Object[0]);
		setPeriodVisibility(View.VISIBLE);
		mapView.setVisibility(View.VISIBLE);
		historyList.setVisibility(View.GONE);
		if (actionMenuItem != null) {
			actionMenuItem.setTitle(getString(R.string.list_caps));
		}

		listMode = false;
	}

	private void showListView() {
		Analytics.trackEvent("history-list", new Object[0]);
		setPeriodVisibility(View.GONE);
		mapView.setVisibility(View.GONE);
		historyList.setVisibility(View.VISIBLE);
		if (actionMenuItem != null) {
			actionMenuItem.setTitle(getString(R.string.map_caps));
		}
		listMode = true;
	}

	private void setPeriodVisibility(int visibility) {
		periodContainer.setVisibility(visibility);
	}

	/**
	 * Keeps the current mode, stores the given list and sorts it in place in reverse natural
	 * order. Progress is set to the end when there are several records, so all of them are drawn.
	 */
	private void setRecords(List<HistoryRecord> records) {
		if (listMode) {
			showListView();
		} else {
			showMapView();
		}

		this.records = records;

		periodSelector.setMax(100);

		if (this.records.size() > 1) {
			periodSelector.setProgress(periodSelector.getMax());
	    } else {
			periodSelector.setProgress(0);
		}

		Collections.sort(this.records);
	    Collections.reverse(this.records);

	    int count = 0;
	    // Only non-waypoints are numbered: [stop, waypoint, stop] becomes 1, unnumbered, 2.
	    for (int i = 0; i < this.records.size(); i++) {
			HistoryRecord rec = getRecordAt(i);
		    if (!rec.waypoint) {
		    	rec.setNumber
		    		(++count);
		    }
		}

        listAdapter = new HistoryListAdapter(this, null);
        historyList.setAdapter(listAdapter);
        refreshMarkers();

        // With no records refreshMarkers leaves markers empty, and zoomToMarkers then shows the
        // no-records text and the default view.
        if (this.records.size() == 0) {
            zoomToMarkers();
        }
    }

	/**
	 * Builds markers for records 0..selectedIndex. With 5 records, progress 50 gives 0.5*4+0.5 =
	 * 2.5, so selectedIndex is 2 and 3 markers are built.
	 */
	private void refreshMarkers() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			if (selectedIndex != getSelectedProgress() || !mapFitted) {
				selectedIndex = getSelectedProgress();

				int size = selectedIndex + 1;
				ArrayList<HistoryOverlayItem> newMarkers =
						new ArrayList<HistoryOverlayItem>(size);

				int counter = 0;

				for (int i = 0; i < size; i++) {
					HistoryRecord rec = getRecordAt(i);
					// Happens only when the record list is empty, since getRecordAt returns null
					// in no other case.
					if (rec == null) {
						break;
					}

		            // The marker title uses the list position (i + 1), while the numbered icon
		            // counts only non-waypoints.
		            HistoryOverlayItem marker = new HistoryOverlayItem(
		            		rec.getPoint(),
		            		Integer.toString(i + 1),
		            		rec.getAddress());

			            marker.setRecord(
			            		rec);
	
			            if (rec.waypoint) {
			            	marker.setMarker(
			            			createSmallDot(i == selectedIndex));
			            } else {
		            		//add dot on map
	                       	marker.setMarker(
	                       			createNumberedMarker(
	                       					++counter, i == selectedIndex));
			            }

			            newMarkers.add(marker);
		        }

				clearMarkers();
				markers = newMarkers;
				this.bindToService();
			}
		}
	}

	/**
	 * Projects the point to pixels and tests it against the map's drawing rectangle; a null point
	 * counts as off screen, which makes bindToService refit.
	 */
	private boolean isPointOnScreen(GeoPoint point) {
		boolean onScreen = false;
		if (point != null) {
			Rect drawingRect = new Rect();
				Point screenPoint = new Point();
				mapView.getProjection().toPixels(
						point, screenPoint);
	    		mapView.getDrawingRect(drawingRect);
				onScreen = drawingRect.contains(
						screenPoint.x, screenPoint.y);
		}
	    return onScreen;
    }

	/**
	 * Fits a bounding box over the markers' E6 coordinates, widened 1.8 times for margin. For
	 * example, latitudes 37,000,000 to 37,010,000 give a span of 18,000. It also clears
	 * focusedIndex.
	 */
	private void zoomToMarkers() {
		int maxLat = Integer.MIN_VALUE;
		int minLat = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;

		for (HistoryOverlayItem marker: markers) {
			GeoPoint point = marker.getPoint();
			minLat = Math.min(minLat, point.getLatitudeE6());
			maxLat = Math.max(maxLat, point.getLatitudeE6());
			minLon = Math.min(minLon, point.getLongitudeE6());
			maxLon = Math.max(maxLon, point.getLongitudeE6());
		}

		focusedIndex = -1;

		GeoPoint point;
		// With no markers the view falls back to zoom 4 over a fixed point and shows the
		// no-records text.
		if (markers.size() < 1) {
			mapView.getController().setZoom(4);
			point = new GeoPoint(37500000, -95000000);
			noRecordsView.setVisibility(View.VISIBLE);
		} else {
			noRecordsView.setVisibility(View.GONE);

			double fitPercent = 1.8;
			int latSpan = (int)(
					Math.abs(maxLat - minLat) * fitPercent);

			int lonSpan = (int)(
					Math.abs(maxLon - minLon) * fitPercent);

			mapView.getController().zoomToSpan(
					latSpan, lonSpan);

			// Sums of E6 coordinates stay within ±360,000,000, so the midpoint cannot overflow an
			// int.
			point = new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2);

		}
		mapView.getController().animateTo(point);
    }

	/**
	 * Returns the shared drawable field, so all small dots of one colour share one object and its
	 * bounds. The bounds are centred: width 20 gives -10+0.5 = -9.5, which becomes -9, so the
	 * bounds run from -9 to 9.
	 */
	private Drawable createSmallDot(boolean selected) {
		Drawable marker = smallBlueDot;
		if(selected) marker = smallPinkDot;

		int x = (int)(((-1) * marker.getIntrinsicWidth() / 2) + 0.5f);
		int y = (int)(((-1) * marker.getIntrinsicHeight() / 2) + 0.5f);

		marker.setBounds(x, y, (-1) * x, (-1) * y);

		return marker;
	}

	/**
	 * Draws the number in white bold text on a new transparent bitmap and layers it above the
	 * shared dot drawable, centred on the map point as in createSmallDot.
	 */
	private Drawable createNumberedMarker(int index, boolean selected) {
		//prepare background marker (different color for selected item)
		Drawable dot = largeBlueDot;
		if(selected) dot = largePinkDot;

		//create a bitmap according to dot size
		int width = DistanceFormatter.toDisplaySize(this, dot.getIntrinsicWidth());
		int height = DistanceFormatter.toDisplaySize(this, dot.getIntrinsicHeight());

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		//set text size
		int textSize = (int) (height * 0.5);

		//prepare paint
		Paint paint = new Paint();

		//drawtext
		String text = Integer.toString(index);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dpToPx(textSize));
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		// sx centres the text horizontally; the baseline comes from the text size and font
		// metrics, scaled by 1.75.
		int sx = (int) ((width - paint.measureText(text)) / 2f);
		int sy = (int) ((textSize - (paint.ascent() + paint.descent())) / 2f);
		canvas.drawText(text, sx, (int) (sy * 1.75), paint);

		//prepare drawable
		Drawable bd = new BitmapDrawable(bitmap);

		//returns a layerDrawable with text and marker dot as two layers.
		LayerDrawable ld = new LayerDrawable(new Drawable[] {dot, bd});

		int x = (int)(((-1) * dot.getIntrinsicWidth() / 2) + 0.5f);
		int y = (int)(((-1) * dot.getIntrinsicHeight() / 2) + 0.5f);

		ld.setBounds(
				x, y, (-1) * x, (-1) * y);

		return ld;
	}

	/**
	 * Divides by density: at density 2.0, 20 becomes (int)(10 + 0.5) = 10.
	 */
	public int dpToPx(int dp) {
		return (int) ((dp / density) + 0.5f);
	}

	PanAndZoomListener panZoomListener = new HistoryPanAndZoomListener(this);

	/**
	 * Always 0, so getRecordAt indexes the list directly.
	 */
	private int getRecordOffset() {
		return 0;
	}

	/**
	 * Inverse of getSelectedProgress: with 5 records, index 2 gives 2/4*100 = 50. With one record
	 * the divisor is 0, and index 0 gives NaN, which casts to 0.
	 */
	public void seekToIndex(int index) {
		int progress = (int)
				((double)index / (records.size() - 1) * periodSelector.getMax());

		periodSelector.setProgress(progress);
		refreshMarkers();
	}

	/**
	 * Rounds to the nearest index: progress 30 with 5 records gives 0.3*4+0.5 = 1.7, which becomes
	 * 1.
	 */
	private int getSelectedProgress() {
		return (int)(
				(double)periodSelector.getProgress() /
					periodSelector.getMax() *
						(records.size() - 1) + 0.5);
	}

	/**
	 * -1 means nothing is focused; zoomToMarkers resets it to that value.
	 */
	private int focusedIndex = -1;

	private HistoryRecord getRecordAt(int index) {
		index += getRecordOffset();
		return records != null &&
				records.size() > 0 ? records.get(index) : null;
	}

}
