/*
 * Buffers records and a seek offset until the map is initialized, then hands them to a
 * HistoryMapController and queues that controller as a layer; later calls pass straight through.
 * The methods are synchronized so that the buffered fields and the controller check change
 * together.
 */
package com.miritec.android.history.map;

import com.google.android.gms.maps.MapView;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.base.MapManager;
import com.miritec.android.shared.base.MainFragmentActivity;

import android.widget.SeekBar;

import java.util.Date;
import java.util.List;

public class HistoryMapManager extends MapManager {
	private MapView mapView;
	private SeekBar seekBar;

	private HistoryMapController mapController;
	private Date pendingDate;
	private List<HistoryRecord> pendingRecords;
	/**
	 * A value of -1 means no offset is pending, so an offset of -1 cannot be deferred.
	 */
	private int pendingOffset = -1;
	
	public HistoryMapManager(MainFragmentActivity activity, MapView mapView, SeekBar seekBar) {
		super(activity, mapView);
		this.mapView = mapView;
		this.seekBar = seekBar;
	}

	@Override
	public synchronized void onInitialize() {		
		mapController = new HistoryMapController(activity, mapView, seekBar);
		if (pendingRecords != null) {
			mapController.showRecords(pendingDate, pendingRecords);
			pendingRecords = null;
		}
		queueLayer(mapController);
		
		// The offset is replayed only after the records and the layer have been handed over.
		if (pendingOffset != -1) {
			seekTo(pendingOffset);
			pendingOffset = -1;
		}
	}
	
	public synchronized void showRecords(Date date, List<HistoryRecord> records) {
		// The date is copied and kept even when the call passes straight through; only the pending
		// list is cleared after replay.
		pendingDate = date != null ? (Date)date.clone() : null;
		if (mapController != null) {		
			mapController.showRecords(date, records);
		}
		else {
			pendingRecords = records;
		}
	}

	public synchronized void seekTo(int offset) {
		if (mapController != null)
			mapController.seekTo(offset);
		else
			pendingOffset = offset;
	}
	
}
