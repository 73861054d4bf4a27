/*
 * Extends the base setting section's account rows with up to three extra rows. Each row is
 * appended to both the title array and the icon array, under the same condition and in the same
 * order, so the two arrays stay aligned index by index. Visibility comes from build-time AppConfig
 * values combined with four booleans captured once at construction.
 */
package com.miritec.android.koko.settings;

import android.content.Context;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.koko.settings.home.setting_list.SettingListSection;

import io.reactivex.Scheduler;

import java.util.Arrays;

/**
 * Extends {@link SettingListSection} to add optional rows that need to be conditionally displayed based on app
 * config or feature flags.
 */
public class OptionalSettingList extends SettingListSection {

    /**
     * Used together with {@link #isInternalVariant} to decide whether the forum row is displayed.
     */
    private final boolean isBetaVariant;

    /**
     * Used for determining when debug or other internal functionality can be displayed.
     */
    private final boolean isInternalVariant;

    /**
     * Value of the "enableDebugOptions" feature flag for the active circle.
     */
    private final boolean debugOptionsEnabled;

    /**
     * Controls whether the optional "Switch to Main" setting should be displayed.
     */
    private final boolean switchToMainEnabled;

    /**
     * Reads the variant and feature-flag values once, here. Later flag changes are not seen by
     * this instance; it has to be rebuilt to reflect them.
     */
    public OptionalSettingList(Scheduler subscribeScheduler, Scheduler observeScheduler, ListItemWrapper<SettingListHeader> headerWrapper, Context context) {
        this(subscribeScheduler, observeScheduler, headerWrapper, context, AppVariantUtils.isMainApp(),
                AppVariantUtils.isAppConfigured(context),
                Features.isEnabledForActiveCircle(context, "enableDebugOptions"),
                Features.isEnabledForAnyCircle(context, "kokoSwitchToMain"));
    }

    /**
     * isMainApp is stored as isBetaVariant and isAppConfigured as isInternalVariant; the rest of
     * the class reads only those fields.
     */
    OptionalSettingList(Scheduler subscribeScheduler, Scheduler observeScheduler,
                        ListItemWrapper<SettingListHeader> headerWrapper, Context context,
                        boolean isMainApp, boolean isAppConfigured, boolean debugOptionsEnabled,
                        boolean kokoSwitchToMainEnabled) {
        super(subscribeScheduler, observeScheduler, headerWrapper, context);
        isBetaVariant = isMainApp;
        isInternalVariant = isAppConfigured;
        this.debugOptionsEnabled = debugOptionsEnabled;
        switchToMainEnabled = kokoSwitchToMainEnabled;
    }

    /**
     * Appends rows in the order switch-back, debug options, forum, and calls super at most once.
     * Example: with 5 base titles, switch-back off and debug options visible, the forum is visible
     * too, so the result has 7 entries, with debug options at index 5 and the forum at 6. With no
     * extras it returns super's array as is.
     */
    @Override
    protected int[] getAccountTitleIds() {
        int[] titleIds = null;

        if (switchToMainEnabled) {
            int[] ids = super.getAccountTitleIds();
            titleIds = growArray(ids, 1);
            titleIds[titleIds.length - 1] = R.string.switch_back;
        }

        if (isDebugOptionsVisible()) {
            if (titleIds == null) {
                titleIds = super.getAccountTitleIds();
            }
            titleIds = growArray(titleIds, 1);
            titleIds[titleIds.length - 1] = R.string.debug_options;
        }

        if (isForumVisible()) {
            if (titleIds == null) {
                titleIds = super.getAccountTitleIds();
            }
            titleIds = growArray(titleIds, 1);
            titleIds[titleIds.length - 1] = R.string.view_forum;
        }

        if (titleIds != null) {
            return titleIds;
        }
        return super.getAccountTitleIds();
    }

    /**
     * Must mirror getAccountTitleIds condition for condition and in the same order. Adding a row
     * to one method without the other misaligns every later icon with its title.
     */
    @Override
    protected int[] getAccountIconIds() {
        int[] iconsIds = null;

        if (switchToMainEnabled) {
            int[] ids = super.getAccountIconIds();
            iconsIds = growArray(ids, 1);
            iconsIds[iconsIds.length - 1] = R.drawable.ic_legacy_app;
        }

        if (isDebugOptionsVisible()) {
            if (iconsIds == null) {
                iconsIds = super.getAccountIconIds();
            }
            iconsIds = growArray(iconsIds, 1);
            iconsIds[iconsIds.length - 1] = R.drawable.ic_debug_options;
        }

        if (isForumVisible()) {
            if (iconsIds == null) {
                iconsIds = super.getAccountIconIds();
            }
            iconsIds = growArray(iconsIds, 1);
            iconsIds[iconsIds.length - 1] = R.drawable.ic_forum;
        }

        if (iconsIds != null) {
            return iconsIds;
        }
        return super.getAccountIconIds();
    }

    private boolean isDebugOptionsVisible() {
        // Every non-release build shows debug options. A release build shows them only for an
        // internal variant that is also a debug build or has the active circle's debug flag.
        return !AppConfig.isRelease || (isInternalVariant && (AppConfig.isDebug || debugOptionsEnabled));
    }

    private boolean isForumVisible() {
        // The forum row appears whenever debug options do, and otherwise only when both variant
        // fields are true.
        return (isBetaVariant && isInternalVariant) || isDebugOptionsVisible();
    }

    private int[] growArray(int[] array, int increaseBy) {
        // Arrays.copyOf returns a new array with the added slots zero-filled. Super's array is
        // therefore left unmodified, and the caller must write the last slot itself.
        return Arrays.copyOf(array, array.length + increaseBy);
    }
}
