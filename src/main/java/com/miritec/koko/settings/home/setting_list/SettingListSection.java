/*
 * One section of the settings list, holding a header, a list of row models and three subjects that
 * listeners can observe. A caller fills the rows with loadUpsellItems or loadAccountItems, and
 * each call replaces the list. The caller then calls emitItems to push a ListUpdate through the
 * subject that observeDeselected returns. Upsell rows depend on the kokoPremiumUpsells feature
 * being enabled for any circle, and account rows end with a build info footer.
 */
package com.miritec.koko.settings.home.setting_list;

import com.miritec.koko.R;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingListSection extends BaseListInteractor<ViewHolderModel, ListItemWrapper<SettingListHeader>> {

    protected SettingListSection(Scheduler subscribeOnScheduler, Scheduler observeOnScheduler, ListItemWrapper<SettingListHeader> header, Context context) {
        super(subscribeOnScheduler, observeOnScheduler);
        this.header = header;
        this.context = context;
    }

    private final String tag = SettingListSection.class.getSimpleName();

    /**
     * Null until setTitleStream is called.
     */
    private Observable<String> titleObservable;

    protected Context context;

    /**
     * Each title array is read with the icon array at the same index, so a title array and its
     * icon array must be the same length.
     */
    protected final int[] premiumTitleIds = {
            R.string.smart_notifications,
            R.string.circle_management,
            R.string.location_sharing,
            R.string.premium_benefits
    };

    protected final int[] premiumIconIds = new int[]{
            R.drawable.ic_alerts,
            R.drawable.ic_circle_gray,
            R.drawable.ic_nav,
            R.drawable.ic_premium
    };

    protected final int[] titleIds = new int[]{
            R.string.smart_notifications,
            R.string.circle_management,
            R.string.location_sharing,
    };

    protected final int[] iconIds = new int[]{
            R.drawable.ic_alerts,
            R.drawable.ic_circle_gray,
            R.drawable.ic_nav,
    };

    /**
     * loadAccountItems reads these four rows and adds the footer after them.
     */
    protected final int[] accountTitleIds = new int[]{
            R.string.my_account,
            R.string.drive_detection,
            R.string.faq,
            R.string.logout_setting_title
    };

    protected final int[] accountIconIds = new int[]{
            R.drawable.ic_account,
            R.drawable.ic_drive,
            R.drawable.ic_info,
            R.drawable.ic_log_out
    };

    protected int[] getAccountTitleIds() {
        return accountTitleIds;
    }

    protected int[] getAccountIconIds() {
        return accountIconIds;
    }

    /**
     * With the flag off this returns three rows; with it on, a fourth premium_benefits row is
     * added. getPremiumIconIds checks the same flag, so the two returned arrays stay the same
     * length.
     */
    protected int[] getPremiumTitleIds() {
        if (!Features.isEnabledForAnyCircle(context, "kokoPremiumUpsells"))
            return titleIds;
        else
            return premiumTitleIds;
    }

    protected int[] getPremiumIconIds() {
        if (!Features.isEnabledForAnyCircle(context, "kokoPremiumUpsells"))
            return iconIds;
        else
            return premiumIconIds;
    }

    /**
     * A capacity of five fits the four account rows plus the footer; the list grows if more rows
     * are added.
     */
    private final List<ViewHolderModel> items = new ArrayList<>(5);
    private final HashMap<String, SettingListCell> cellsById = new HashMap<>();
    private final ListItemWrapper<SettingListHeader> header;

    /**
     * A PublishSubject does not replay, so listeners get only what is emitted after they
     * subscribe.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> selectionSubject = PublishSubject.create();
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> clickSubject = PublishSubject.create();
    /**
     * emitItems pushes to this subject, and observeDeselected returns it.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> updateSubject = PublishSubject.create();

    public Observable<String> getTitleObservable() {
        return titleObservable;
    }

    @Override
    public ListItemWrapper<SettingListHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> observeSelected() {
        return selectionSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> observeSelectionChanges() {
        return clickSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> observeDeselected() {
        return updateSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        this.titleObservable = titleStream;
    }

    @Override
    public String getTitle() {
        // Delegates to the header wrapper, so the section title is whatever the wrapper holds.
        return getHeader().getTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * Builds rows from the flag-dependent arrays. For example, with the flag on, four cells are
     * built, each with the decimal string of its title resource value as its id. The list is
     * replaced only after all cells are built.
     */
    public void loadUpsellItems() {
        // Section Items
        List<ViewHolderModel> cellList = new ArrayList<>();

        // Get Id/Icon Arrays
        int[] titleIds = getPremiumTitleIds();
        int[] iconIds = getPremiumIconIds();
        for (int i = 0; i < titleIds.length; i++) {
            int titleRes = titleIds[i];
            int iconRes = iconIds[i];
            // The resource value as text becomes the row id, so two rows with the same title
            // resource in one section get equal keys.
            String id = titleRes + "";
            SettingListCell cell = new SettingListCell(getHeader(), id, titleRes, iconRes);
            ViewHolderModel vhm = new ViewHolderModel(cell);
            cellList.add(vhm);
        }

        // Clearing drops any earlier load, so calling both load methods leaves only the rows from
        // the last call.
        items.clear();
        items.addAll(cellList);
    }

    public void loadAccountItems() {
        // Section Items
        List<ViewHolderModel> cellList = new ArrayList<>();

        // Get Id/Icon Arrays
        int[] titleIds = getAccountTitleIds();
        int[] iconIds = getAccountIconIds();
        for (int i = 0; i < titleIds.length; i++) {
            int titleRes = titleIds[i];
            int iconRes = iconIds[i];
            String id = titleRes + "";
            SettingListCell cell = new SettingListCell(getHeader(), id, titleRes, iconRes);
            ViewHolderModel vhm = new ViewHolderModel(cell);
            cellList.add(vhm);
        }

        // Added after the loop so the footer is always the last row; with the four account rows
        // this makes five items.
        SettingListFooter footer = new SettingListFooter(getHeader());
        ViewHolderModel vhm = new ViewHolderModel(footer);
        cellList.add(vhm);

        items.clear();
        items.addAll(cellList);
    }

    public void emitItems() {
        // Passes 0, the current rows and the header into a ListUpdate. If no load method has run
        // yet, the update carries an empty list.
        updateSubject.onNext(new ListUpdate<>(0, items, getHeader()));
    }

    }
