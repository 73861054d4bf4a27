/*
 * Turns a stream of circles into the benefits list shown after a premium purchase. For a premium
 * circle it lists the tier-1 features that are not yet enabled, each marked with a red cross, and
 * may add a drive-reports button. onStart subscribes and onStop disposes, so updates only flow
 * between those two calls. Each accepted circle refills items and pushes a ListUpdate on
 * outputSubject, which callers receive through observeDeselected. setController must have run
 * before the button is clicked.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInteractor;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsButtonCell;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListCell;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListHeader;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

public class BenefitsPresenter extends
        BaseListInteractor<ViewHolderModel, ListItemWrapper<BenefitsListHeader>> {

    private static final String TAG = "d";

    /**
     * A ListUpdate emitted before anyone subscribes through observeDeselected is lost, but items
     * still holds the latest list.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<BenefitsListHeader>>> outputSubject =
            PublishSubject.create();

    private final Observable<CircleEntity> circleStream;

    private BenefitsController controller;

    public void setController(BenefitsController controller) {
        this.controller = controller;
    }

    private Context context;
    /**
     * One shared header wraps every cell, so all cells sit under the "plan does not include"
     * section.
     */
    private final ListItemWrapper<BenefitsListHeader> header =
            new ListItemWrapper<>(new BenefitsListHeader(BenefitsListHeader.BenefitsListHeaderType.PLAN_DOES_NOT_INCLUDE));
    private final List<ViewHolderModel> items = new ArrayList<>();

    // region observable
    protected BenefitsPresenter(Scheduler subscribeScheduler,
                                        Scheduler observeScheduler,
                              Observable<CircleEntity> circleStream,
                              Context context) {
        super(subscribeScheduler, observeScheduler);
        this.circleStream = circleStream;
        this.context = context;
    }

    @Override
    public void onStart() {
        addDisposable(circleStream
                .subscribe(new Consumer<CircleEntity>() {
                    @Override
                    public void accept(CircleEntity circleEntity) throws Exception {
                        // Non-premium circles are ignored, so the previous list stays in place.
                        if (circleEntity.isPremium()) {
                            List<ViewHolderModel> viewHolderModels = new ArrayList<>();
                            Integer[] benefitIds = getBenefitIds(circleEntity);
                            for (int i = 0; i < benefitIds.length; i++) {
                                // Each cell's id is its index as text; for example, three missing
                                // features give ids 0, 1 and 2, in the order getBenefitIds returns
                                // them.
                                BenefitsListCell cell = new BenefitsListCell(
                                        header, String.valueOf(i), benefitIds[i], R.drawable.red_x);
                                viewHolderModels.add(new ViewHolderModel(cell));
                            }
                            BenefitsButtonCell cell = null;
                            // Tier 1 circles get an extra button cell when drive analysis is available
                            if (DriveAnalysisManager.isAvailable(context)
                                    && circleEntity.getPremiumTier() == CircleFeatures.PremiumTier.TIER_1) {
                                cell = new BenefitsButtonCell(header, "1");
                                viewHolderModels.add(new ViewHolderModel(cell));
                            }

                            // The list is cleared and refilled in place, so anyone holding the
                            // list from getItems sees the new contents.
                            items.clear();
                            items.addAll(viewHolderModels);
                            // The update starts at position 0 and carries the whole new list, so
                            // it replaces the display rather than appending to it.
                            outputSubject.onNext(new ListUpdate<ViewHolderModel, ListItemWrapper<BenefitsListHeader>>(
                                    0, viewHolderModels, getHeader()));
                            if (cell != null) {
                                // Each click goes through the controller's screen, which must be a
                                // PremiumPostPurchaseInteractor or the cast throws
                                // ClassCastException.
                                cell.getClickSubject().subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        ((PremiumPostPurchaseInteractor) controller.getScreen()).getPresenter().onDriveReportsClicked();
                                    }
                                });
                            }
                        }
                    }
                }));
    }
    // endregion

    private Integer[] getBenefitIds(CircleEntity circleEntity) {
        // Only tier-1 circles get entries, and any other tier returns an empty array. Each of the
        // four feature flags is checked for this circle id, and a string is added only when its
        // flag is off. For example, with driver behavior and crash detection enabled, the result
        // is roadside assistance, then live advisor.
        List<Integer> benefitIds = new ArrayList<>();
        if (circleEntity.getPremiumTier() == CircleFeatures.PremiumTier.TIER_1) {
            String circleId = circleEntity.getId().getValue();
            if (!Features.isEnabled(context, "skuDriverBehavior", circleId)) {
                benefitIds.add(R.string.weekly_safe_drive);
            }
            if (!Features.isEnabled(context, "skuCrashDetection", circleId)) {
                benefitIds.add(R.string.crash_detection_response);
            }
            if (!Features.isEnabled(context, "skuRoadsideAssistance", circleId)) {
                benefitIds.add(R.string.extended_roadside_assistance);
            }
            if (!Features.isEnabled(context, "skuLiveAdvisor", circleId)) {
                benefitIds.add(R.string.premium_pillar_live_advisor_title);
            }
        }

        return benefitIds.toArray(new Integer[benefitIds.size()]);
    }

    @Override
    public void onStop() {
        // Ends the circle subscription added in onStart, so no further list updates are produced.
        dispose();
    }

    // region subscribed model accessors
    @Override
    public ListItemWrapper<BenefitsListHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }
    // endregion

    // region listener observables
    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<BenefitsListHeader>>> observeSelected() {
        // Selection is not supported here; this stream completes at once with no items.
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<BenefitsListHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<BenefitsListHeader>>> observeDeselected() {
        // This is the only stream that carries list updates out of this presenter.
        return outputSubject;
    }
    // endregion

    // region title
    @Override
    public void setTitleStream(Observable<String> titleStream) {
        this.titleStream = titleStream;
    }

    @Override
    public String getTitle() {
        // The title comes from the header, not from the stored title stream.
        return header.getTitle();
    }

    private Observable<String> titleStream;
    // endregion
}
