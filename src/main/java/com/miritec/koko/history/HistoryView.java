/*
 * Contract the history map view implements. The presenter pushes records, the date header, empty
 * or list state and two boolean flags onto it, forwards activity lifecycle events to it, and asks
 * it for map snapshots.
 */
package com.miritec.koko.history;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.android.history.HistoryRecord;
import com.miritec.koko.map.map_with_options.MapView2;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.MemberEntity;

import java.util.List;

public interface HistoryView extends MapView2 {

    @Override
    void takeSnapshot(GoogleMap.SnapshotReadyCallback callback);

    void onActivityEvent(ActivityEvent activityEvent);

    void showRecords(List<HistoryRecord> records, MemberEntity memberEntity);

    void setLoading(boolean value);

    void showEmptyState();

    void showRecordsList();

    void setFutureDay(boolean value);

    void setDateHeader(String date);

}
