/*
 * Renders the edit-place list screen and its dialogs. Items given to updateItems are unwrapped
 * into ListItems, pushed through a subject and debounced before the adapter updates on the main
 * thread, so rapid updates collapse into one redraw. Child views are placed by type: map options
 * go through a helper, and the map card goes to the top of the list's parent layout. Navigation
 * and the save dialog call the presenter cast to EditPlaceController2, so the presenter must be of
 * that type.
 */
package com.miritec.koko.places.edit;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.map_options.MapOptionsContract;
import com.miritec.koko.places.edit.map_card.MapCardViewContract;
import com.miritec.koko.utilities.ViewGroupUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class EditPlaceView extends BaseListView implements PlaceEditView {

    /**
     * Holds the list and receives the map card as its first child.
     */
    @BindView(R.id.recycler_view_parent_linearLayout)
    LinearLayout recyclerViewParentLinearLayout;

    /**
     * Created in initialize; carries each unwrapped item list to the debounced subscription.
     */
    private PublishSubject<List<ListItem>> itemsSubject;

    /**
     * Non-null only while a debounced subscription exists; cleared on detach so the next
     * updateItems subscribes again.
     */
    private Disposable itemsDisposable;

    /**
     * Kept so showError can dismiss the location permission dialog; null until showKokoDialog
     * first runs.
     */
    private KokoDialog locationPermissionDialog;

    public EditPlaceView(Context context) {
        super(context);
    }

    public EditPlaceView(Context context, AttributeSet att) {
        super(context, att);
    }

    public EditPlaceView(Context context, AttributeSet att, int defStyle) {
        super(context, att, defStyle);
    }

    @Override
    public void initialize() {
        super.initialize();
        itemsSubject = PublishSubject.create();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        ViewUtils.addStatusBarMargin(this);
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.edit_place);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));
    }

    /**
     * With unsaved changes the user is asked whether to save; otherwise enabled alerts save
     * directly; otherwise the screen is popped without a prompt.
     */
    private void onNavigationClick(View v) {
        if (((EditPlaceController2) presenter).hasUnsavedChanges()) {
            finishScreen();
        } else if (((EditPlaceController2) presenter).areAlertsEnabled()) {
            ((EditPlaceController2) presenter).save();
        } else {
            goBack();
        }
    }

    @Override
    public void addChild(MvpView childView) {
        if (childView instanceof MapOptionsContract) {
            ViewGroupUtils.addMapOptionsView(this, (MapOptionsContract) childView);
        } else if (childView instanceof MapCardViewContract) {
            View v = childView.getView();
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT));
            // Index 0 puts the map card above the list inside the parent layout.
            recyclerViewParentLinearLayout.addView(v, 0);
        }
    }

    @Override
    public void updateItems(List<? extends ViewHolderModel> items) {
        // setAdapter must have run before this call.
        Preconditions.checkNotNull(adapter);
        subscribeToItems();
        // Each model is unwrapped with getItem and cast to ListItem, so an item of another type
        // errors the stream. The collected list is emitted once the source completes, and an empty
        // input emits an empty list.
        disposables.add(Observable.fromIterable(items)
                .map(ViewHolderModel::getItem)
                .cast(ListItem.class)
                .toList()
                .subscribe(this::emitItems));
    }

    private void emitItems(List<ListItem> itemList) throws Exception {
        itemsSubject.onNext(itemList);
    }

    // Debounces item emissions and hands them to the adapter on the main thread.
    private void subscribeToItems() {
        // The guard keeps one debounced subscription per attachment, so repeated calls don't stack
        // subscribers.
        if (itemsDisposable == null) {
            // Example: lists emitted at 0 ms and 300 ms produce one showItems call, with the
            // second list, near 750 ms, because each emission restarts the 450 ms window.
            itemsDisposable = itemsSubject
                    .debounce(450, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showItems);
            disposables.add(itemsDisposable);
        }
    }

    private void showItems(List<ListItem> items) throws Exception {
        // The true flag asks FlexibleAdapter to animate the changes.
        adapter.updateDataSet(items, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the reference is cleared here, with no dispose call, so the next updateItems after
        // reattachment builds a new subscription.
        itemsDisposable = null;
    }

    @Override
    public void showError() {
        // Dismisses the location permission dialog if one was built; no other feedback is shown
        // here.
        if (locationPermissionDialog != null) {
            locationPermissionDialog.dismissDialog();
        }
    }

    @Override
    public void showConfirmDialog(@NonNull Consumer<KokoDialog> primaryAction,
                                  @NonNull Consumer<KokoDialog> secondaryAction,
                                  int trialDays) {
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();
        String tier = context.getString(R.string.premium_promo_plus_tier);
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.upsell_places, null);
        String messageTitle = context.getString(R.string.upgrade_for_unlimited_place_alerts, tier);
        // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
        // one-argument form.
        Spanned styledTitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(
                messageTitle, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(messageTitle);
        // tier fills both the title and the body, and trialDays fills the primary button text.
        builder.setContentView(contentView)
               .setTitle(styledTitle)
               .setBody(context.getString(R.string.eidt_alerts_upsell_message, tier))
               .setPrimaryButton(
                       context.getString(R.string.premium_checkout_trial_for_x_days, trialDays))
               .setSecondaryButton(getContext().getString(R.string.learn_more))
               .setClickable(true)
               .setCancelable(true)
               .setOnPrimaryClick(primaryAction)
               .setOnSecondaryClick(secondaryAction)
               .build(getViewContext())
               .showDialog();
    }

    @Override
    public void showKokoDialog(@NonNull Consumer<KokoDialog> primaryAction) {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.location_permission_dialog_top_view, null);
        // Stored so showError can dismiss it later; each call replaces the previous reference.
        locationPermissionDialog = new KokoDialog.Builder()
                .setContentView(contentView)
                .setTitle(getContext().getString(R.string.location_permission_off_dialog_title))
                .setBody(getContext().getString(R.string.location_permission_off_to_edit_place))
                .setPrimaryButton(getContext().getString(R.string.ok_caps))
                .setOnPrimaryClick(primaryAction)
                .setCancelable(true)
                .build(getContext());
        locationPermissionDialog.showDialog();
    }

    @Override
    public void finishScreen() {
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();
        // The dialog is built non-cancelable, so the choice goes through its yes or no button.
        builder.setTitle(context.getString(R.string.do_you_want_to_save_changes))
               .setPrimaryButton(context.getString(R.string.yes))
               .setSecondaryButton(context.getString(R.string.no))
               .setClickable(false)
               .setCancelable(false)
               .setOnPrimaryClick((dialog) -> onSaveChangesConfirmed(dialog))
               .setOnSecondaryClick((dialog) -> onSaveChangesDeclined(dialog))
               .build(getViewContext())
               .showDialog();
    }

    /**
     * Yes saves through the presenter and then dismisses the dialog; the screen is not popped
     * here.
     */
    private void onSaveChangesConfirmed(KokoDialog dialog) throws Exception {
        ((EditPlaceController2) presenter).save();
        dialog.dismissDialog();
    }

    /**
     * No discards the edits by leaving the screen without saving.
     */
    private void onSaveChangesDeclined(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        goBack();
    }

    public void goBack() {
        // Removes this screen from the router that hosts the view.
        ConductorUtils.findRouter(this).popCurrentController();
    }
}
