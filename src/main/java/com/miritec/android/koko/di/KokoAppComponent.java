/*
 * Supplies app-specific versions of several dependency-injection subcomponents on top of
 * ComponentCache. Each one is built by a parent component's factory method, using a module or
 * factory from this app. Most getters build lazily and reuse the instance held in an inherited
 * field, so repeated calls return the same component until that field is cleared. Some getters
 * chain: the setting list is built from the settings home component, which is created from the tab
 * component.
 */
package com.miritec.android.koko.di;

import android.app.Application;

import com.miritec.android.koko.messaging.MessagingFactory;
import com.miritec.android.koko.messaging.ProfileMessagingFactory;
import com.miritec.android.koko.settings.deleteaccount.KokoDeleteAccountModule;
import com.miritec.android.koko.settingshome.SettingsHomeModule;
import com.miritec.android.koko.settings.SettingListFactory;
import com.miritec.koko.di.ComponentCache;
import com.miritec.koko.messaging.MessagingComponent;
import com.miritec.koko.pillar_child.profile.ProfileComponent;
import com.miritec.koko.settings.delete_account.DeleteAccountComponent;
import com.miritec.koko.settings.home.HomeSubcomponent;
import com.miritec.koko.settings.home.setting_list.SettingListInjectable;

public class KokoAppComponent extends ComponentCache {

    public KokoAppComponent(Application application) {
        super(application);
    }

    @Override
    public HomeSubcomponent getSettingsHomeComponent() {
        if (settingsHomeComponent == null) {
            SettingsHomeModule module = new SettingsHomeModule();
            settingsHomeComponent = getTabBComponent().createHomeComponent(module);
        }
        return settingsHomeComponent;
    }

    @Override
    public SettingListInjectable getSettingListComponent() {
        // Calling this first also builds and caches the settings home component through
        // getSettingsHomeComponent.
        if (settingListComponent == null) {
            SettingListFactory injectableFactory = new SettingListFactory();
            settingListComponent = getSettingsHomeComponent().createSettingListComponent(injectableFactory);
        }
        return settingListComponent;
    }

    @Override
    public MessagingComponent getMessagingComponent() {
        if (messagingComponent == null) {
            MessagingFactory messagingFactory = new MessagingFactory();
            messagingComponent = getMapComponent().createMessagingComponent(messagingFactory);
        }
        return messagingComponent;
    }

    @Override
    public DeleteAccountComponent getDeleteAccountComponent() {
        if (deleteAccountComponent == null) {
            KokoDeleteAccountModule module = new KokoDeleteAccountModule();
            deleteAccountComponent = getAccountComponent().createDeleteAccountComponent(module);
        }
        return deleteAccountComponent;
    }

    @Override
    public ProfileComponent getProfileComponent() {
        // Unlike the other getters this has no null check, so each call creates a new profile
        // component and overwrites the cached field.
        ProfileMessagingFactory messagingFactory = new ProfileMessagingFactory();
        profileComponent = getPillarHomeComponent().createSubcomponent(messagingFactory);
        return profileComponent;
    }
}
