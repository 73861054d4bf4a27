/*
 * Handles taps on the settings home list, intercepting a few items by their string resource id and
 * passing every other item to HomePresenter. The setting arrives as text holding a resource id.
 * Matching items restart the app, confirm and perform logout, open the debug settings screen, or
 * open the forum page in a browser. Restart and logout both clear cached DI components on the root
 * subcomponent before leaving the current activity. Logout then runs a progress task that enqueues
 * the logout and clears the circle store.
 */
package com.miritec.android.koko.settingshome;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.services.UserService;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.debug.DebugSettingsActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.base.LaunchUtils;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.home.HomeInteractor;
import com.miritec.koko.settings.home.HomePresenter;
import com.miritec.koko.settings.home.HomeRouter;
import com.miritec.koko.settings.home.setting_list.SettingListSection;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.CircleSettingFetcher;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Queue;

public class SettingsHomePresenter extends HomePresenter {

    public SettingsHomePresenter(Scheduler subscribeScheduler, Scheduler observeScheduler,
            HomeRouter router, HomeInteractor interactor, Queue<SettingListSection> settingsQueue,
            EventBus eventBus, Observable<CircleEntity> circleObservable,
            Flowable<MemberEntity> memberObservable, AnalyticsTracker analytics,
            CircleSettingFetcher settingFetcher) {
        super(subscribeScheduler, observeScheduler, router, interactor, settingsQueue, eventBus,
                circleObservable, memberObservable, analytics, settingFetcher);
    }

    @Override
    protected void onSettingSelected(String setting) {
        // A setting that is not a number, for example "notifications", leaves this at 0. It then
        // matches none of the ids below and goes to super.onSettingSelected unchanged.
        int settingStringId = 0;
        try {
            settingStringId = Integer.parseInt(setting);
        } catch (NumberFormatException ignored) {
        }

        if (settingStringId == R.string.switch_back) {
            restartApp();
            return;
        }
        if (settingStringId == R.string.logout_setting_title) {
            // The first consumer runs on confirm and dismisses the dialog before logging out; the
            // second only dismisses it.
            super.showLogoutDialog(new Consumer<KokoDialog>() {
                @Override
                public void accept(KokoDialog kokoDialog) throws Exception {
                    onConfirm(kokoDialog);
                }

                public void onConfirm(KokoDialog dialog) throws Exception {
                    dialog.dismissDialog();
                    logout();
                }
            }, new Consumer<KokoDialog>() {
                @Override
                public void accept(KokoDialog kokoDialog) throws Exception {
                    onCancel(kokoDialog);
                }

                public void onCancel(KokoDialog dialog) throws Exception {
                    dialog.dismissDialog();
                }

            });
            return;
        }
        if (settingStringId == R.string.debug_options) {
            openDebugSettings();
            return;
        }
        if (settingStringId == R.string.view_forum) {
            openForum();
            return;
        }
        super.onSettingSelected(setting);
    }

    private void openDebugSettings() {
        // The view is cast to BaseListView2 to reach its context, and the debug screen is started
        // from the hosting activity.
        final Activity activity = ViewUtils.getActivity(
                ((BaseListView2) interactor.getView()).getViewContext());
        DebugSettingsActivity.start(activity);
    }

    /**
     * Relaunches the app from its own launcher intent after clearing components and storing "0"
     * under "switched_to_koko".
     */
    private void restartApp() {
        final Context context = ((BaseListView2) interactor.getView()).getViewContext();
        Activity activity = ViewUtils.getActivity(context);

        //noinspection ConstantConditions
        ((AppComponent) activity.getApplication()).getRootSubcomponent()
                .clearAllComponents();

        SettingsProvider.setStrings(context, new String[]{"switched_to_koko", "0"});

        Intent intent =
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK combined with CLEAR_TASK discards the current task, so the launcher activity
        // starts in a fresh one; the old activity is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        activity.finish();
    }

    private void openForum() {
        final Context context = ((BaseListView2) interactor.getView()).getViewContext();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The forum address comes from a string resource and is opened with ACTION_VIEW.
        intent.setData(Uri.parse(context.getString(R.string.beta_forum_url)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // If no installed app can view the address, a toast is shown and the exception does
            // not propagate.
            interactor.showToastResource(R.string.no_web_browser_error, true);
        }
    }

    private void logout() {
        Activity activity =
                ViewUtils.getActivity(((BaseListView2) interactor.getView()).getViewContext());
        //noinspection ConstantConditions
        ((AppComponent) activity.getApplication()).getRootSubcomponent()
                .clearAllComponents();
        // Components are cleared on the calling thread first; the task then does the logout work
        // behind a progress indicator.
        new LogoutTask(activity).execute();
    }

    class LogoutTask extends ProgressAsyncTask<Void, Void, Void> {
        private Activity activity;

        LogoutTask(Activity activity) {
            super(activity, activity.getString(R.string.wait_txt), false);
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // log the user out
            UserService.enqueueLogout(activity);
            // Runs after the logout is enqueued; circleStore is an inherited field and is cleared
            // for this activity.
            circleStore.clear(activity);

            return null;
        }

        @Override
        protected void onComplete(Void result) {
            // After the background work finishes, the logout is logged to analytics, the launch
            // flow is started and the settings activity is finished.
            analytics.logEvent("settings-logout-accessed", "action", "logout");
            LaunchUtils.startFueFromLaunch(activity);
            activity.finish();
        }
    }
}
