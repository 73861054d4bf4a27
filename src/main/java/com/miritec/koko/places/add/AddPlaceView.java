package com.miritec.koko.places.add;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.places.add.nearby.NearbyListItemView;
import com.miritec.kokocore.mvp.MvpView;

/**
 * List screen for adding a place. Child views are stacked into a linear layout, and a fixed
 * "locate on map" cell is configured on attach and reports clicks to the presenter. The view also
 * shows and dismisses a location-permission dialog whose primary button calls the supplied
 * listener.
 */
public class AddPlaceView extends BaseListView implements AddPlaceScreen {

    /**
     * Holds only the most recently shown dialog; dismissLocationPermissionDialog acts on that one.
     */
    private KokoDialog dialog;

    @BindView(R2.id.recycler_view_parent_linearLayout)
    LinearLayout recyclerViewParentLinearLayout;

    @BindView(R2.id.locate_on_map_cell)
    NearbyListItemView locateOnMapViewItemCell;

    public AddPlaceView(Context context) {
        super(context);
    }

    public AddPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInputLocation(Location inputLocation) {
    }

    /**
     * Each call builds and shows a new dialog and replaces the stored reference. The listener runs
     * when the OK button is pressed.
     */
    public void showLocationPermissionDialog(io.reactivex.functions.Consumer<KokoDialog> listener) {
        dialog = new KokoDialog.Builder()
                .setContentView(((LayoutInflater) getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R2.layout.location_permission_dialog_top_view, null))
                .setTitle(getContext().getString(R2.string.location_permission_off_dialog_title))
                .setBody(getContext().getString(R2.string.location_permission_off_to_add_place))
                .setPrimaryButton(getContext().getString(R2.string.ok_caps))
                .setOnPrimaryClick(listener)
                .setCancelable(true)
                .build(getContext());
        dialog.showDialog();
    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    public void dismissLocationPermissionDialog() {
        if (dialog != null) {
            dialog.dismissDialog();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs on every attach, so the status bar margin and the cell's icon, text and hidden
        // address are applied again each time.
        super.onAttachedToWindow();

        ViewUtils.addStatusBarMargin(this);

        locateOnMapViewItemCell.setIcon(R2.drawable.ic_add_place_pin);
        locateOnMapViewItemCell.setPrimaryTextResource(R2.string.locate_on_map);
        locateOnMapViewItemCell.hidePlaceAddress();
    }

    @Override
    public void addChild(MvpView child) {
        // Children fill the width and wrap their height. Inserting at index 0 puts each new child
        // above those added before it.
        View view = child.getView();
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerViewParentLinearLayout.addView(view, 0);
    }

    /**
     * Uses GONE rather than INVISIBLE so the hidden cell takes no space.
     */
    public void setLocateOnMapVisibility(boolean isVisible) {
        if(isVisible)
            locateOnMapViewItemCell.setVisibility(VISIBLE);
        else
            locateOnMapViewItemCell.setVisibility(GONE);
    }

    /**
     * The cast needs the presenter to be an AddPlaceNavigator; AddPlaceController sets it from
     * getAddPlacePresenter.
     */
    @OnClick(R2.id.locate_on_map_cell)
    public void onLocateOnMapCellClick() {
        ((AddPlaceNavigator) presenter).onLocateOnMapRequested();
    }
}
