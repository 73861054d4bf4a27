/*
 * List cell for the drive detection switch. Built with doShow true, it binds a bold
 * RightSwitchListCell whose checked state and on/off text follow switchOn. Each toggle logs an
 * analytics event, updates switchOn and the text, and forwards the new value to the switch subject
 * set by the presenter. With doShow false, the holder shows the unsupported-phone state with the
 * switch hidden. Identity and equality use an ItemKey built from the class name and the wrapper
 * title.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import com.miritec.koko.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_ui.cells.RightSwitchListCell;
import com.miritec.kokocore.utils.AnalyticsTracker;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class DriveDetectionListCell extends AbstractListItemWithModel {

    /**
     * Receives each toggle value; while it is null, toggles still change switchOn and the text but
     * reach no other code.
     */
    private io.reactivex.subjects.Subject<Boolean> switchSubject;
    /**
     * Kept on the cell rather than the holder, so a rebound or recycled holder shows the last
     * toggle.
     */
    private boolean switchOn;
    /**
     * DriveDetectionListPresenter sets this from device support; false selects the unsupported
     * state in bindViewHolder.
     */
    private final boolean showSwitch;
    private final Observable<String> titleStream;
    private final ListItem.ItemKey model;
    /**
     * Disposed whenever a holder is unbound.
     */
    private CompositeDisposable disposables;
    private final AnalyticsTracker analytics;

    // Generic entry points that hand over to the typed holder variants below.
    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        // The cast relies on the holder having come from this cell's createViewHolder.
        unbindViewHolder(adapter, (DriveDetectionListViewHolder) holder, position);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder,
                                           int position, List payloads) {
        bindViewHolder(adapter, (DriveDetectionListViewHolder) holder, position, payloads);
    }

    public void setSwitchSubject(io.reactivex.subjects.Subject<Boolean> switchSubject) {
        this.switchSubject = switchSubject;
    }

    /**
     * Only the item and title are read from the wrapper; doShow chooses between the switch and the
     * unsupported state.
     */
    public DriveDetectionListCell(ListItemWrapper<DriveDetectionListHeader> items,
                                  boolean isEnabled, boolean doShow, Observable<String> titleStream,
                                  AnalyticsTracker analyticsTracker) {
        super(items.getItem());
        setSelectable(true);
        // The switch state starts from the construction value and follows later toggles.
        switchOn = isEnabled;
        model = new ListItem.ItemKey(getClass().getCanonicalName(),
                items.getTitle());
        showSwitch = doShow;
        this.titleStream = titleStream;
        analytics = analyticsTracker;
        disposables = new CompositeDisposable();
    }

    @Override
    public ListItem.ItemKey getKey() {
        return model;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DriveDetectionListCell) {
            DriveDetectionListCell item = (DriveDetectionListCell) obj;
            return getKey().equals(item.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drive_detection_view_holder;
    }

    @Override
    public DriveDetectionListViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new DriveDetectionListViewHolder(view, adapter);
    }

    public void unbindViewHolder(FlexibleAdapter adapter, DriveDetectionListViewHolder holder,
                               int position) {
        disposeSubscriptions();
    }

    public void bindViewHolder(FlexibleAdapter adapter,
                                           final DriveDetectionListViewHolder holder, int position, List payloads) {
        // Example: doShow true with switchOn false gives an unchecked switch with the off text;
        // with doShow false, switchOn is not read.
        if (showSwitch) {
            holder.driveDetectionCell.setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The earlier listener is removed and the checked state is set before this bind's
            // listener is attached, so the initial value does not reach any listener.
            holder.driveDetectionCell.setSwitchListener(null);
            holder.driveDetectionCell.setSwitchChecked(switchOn);
            int textId = switchOn ? R.string.drive_detection_on : R.string.drive_detection_off;
            holder.driveDetectionCell.setText(textId);
            holder.driveDetectionCell.setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The event is logged before switchOn changes, so it records the value the
                    // user just chose.
                    trackToggle(isChecked);
                    // Updating switchOn here makes the next bind of any holder restore this value.
                    switchOn = isChecked;
                    int textId = isChecked ? R.string.drive_detection_on : R.string.drive_detection_off;
                    holder.driveDetectionCell.setText(textId);
                    // The new value goes out only after the text already shows it.
                    if (switchSubject != null) {
                        switchSubject.onNext(isChecked);
                    }
                }
            });
        } else {
            holder.showUnsupportedState();
        }
    }

    private void disposeSubscriptions() {
        if (disposables != null) {
            disposables.dispose();
        }
    }


    private void trackToggle(boolean isChecked) {
        // Logs one event per toggle, so a quick on-then-off produces two events.
        analytics.logEvent("settings-drive-detection-accessed",
                "action", isChecked ? "drive-detection-on" : "drive-detection-off");
    }

    /**
     * Holder for the switch row; ButterKnife fills driveDetectionCell in the constructor, before
     * any bind.
     */
    public class DriveDetectionListViewHolder extends FlexibleViewHolder {

        @BindView(R.id.drive_detection_cell_view)
        RightSwitchListCell driveDetectionCell;

        private final Context context;

        DriveDetectionListViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            // The context is kept to resolve the grey colour in showUnsupportedState.
            context = view.getContext();
        }

        public void showUnsupportedState() {
            driveDetectionCell.setText(R.string.unsupported_phone);
            driveDetectionCell.setTextColor(ContextCompat.getColor(context, R.color.grey_400));
            // INVISIBLE hides the switch but keeps its space in the layout, unlike GONE.
            driveDetectionCell.setSwitchVisibility(View.INVISIBLE);
        }
    }

}
