/*
 * Declares what the tab bar scope offers. inject fills a TabBarBuilder's fields, and the builder's
 * constructor reaches this interface through the root subcomponent. The thirteen other methods
 * each take one feature's module and return that feature's object: the safety, places, member and
 * settings tabs, premium, love note, map options, premium benefits, plus, history, check-in, web
 * view and circle switcher. Each feature's setup therefore hangs off the tab bar scope, and a
 * caller must supply the matching module instance.
 */
package com.miritec.koko.tabbar;

import com.miritec.koko.circleswitcher.CircleSwitcherModule;
import com.miritec.koko.circleswitcher.CircleSwitcherSubcomponent;
import com.miritec.koko.history.HistoryActionListener;
import com.miritec.koko.history.HistoryModule;
import com.miritec.koko.love_note.LoveNoteComponent;
import com.miritec.koko.love_note.LoveNoteModule;
import com.miritec.koko.map_options.MapOptionsComponent;
import com.miritec.koko.map_options.MapOptionsModule;
import com.miritec.koko.places.checkin.CheckInComponent;
import com.miritec.koko.places.checkin.CheckInModule;
import com.miritec.koko.plus.PlusBuilderInjector;
import com.miritec.koko.plus.PlusModule;
import com.miritec.koko.premium.injection.PremiumComponent;
import com.miritec.koko.premium.injection.PremiumModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjectorMembers;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.tab.member.MemberTabModule;
import com.miritec.koko.tab.member.MemberTabSubcomponent;
import com.miritec.koko.tab.places.PlacesTabComponent;
import com.miritec.koko.tab.places.PlacesTabModule;
import com.miritec.koko.tab.safety.SafetyTabComponent;
import com.miritec.koko.tab.safety.SafetyTabModule;
import com.miritec.koko.tab.settings.SettingsTabModule;
import com.miritec.koko.tab.settings.SettingsTabSubcomponent;
import com.miritec.koko.webview.WebViewInjector;
import com.miritec.koko.webview.WebViewModule;

public interface TabBarComponent {
    /**
     * Sets the builder's interactor and presenter fields; TabBarBuilder_MembersInjector shows the
     * two assignments, router first and then presenter.
     */
    void inject(TabBarBuilder tabBarBuilder);

    SafetyTabComponent newSafetyTabComponent(SafetyTabModule module);

    PremiumComponent newPremiumComponent(PremiumModule module);

    PlacesTabComponent newPlacesTabComponent(PlacesTabModule module);

    MemberTabSubcomponent newMemberTabComponent(MemberTabModule module);

    SettingsTabSubcomponent newSettingsTabComponent(SettingsTabModule module);

    LoveNoteComponent newLoveNoteComponent(LoveNoteModule module);

    MapOptionsComponent newMapOptionsComponent(MapOptionsModule module);

    PremiumBenefitsInjectorMembers newPremiumBenefitsComponent(PremiumBenefitsModule module);

    PlusBuilderInjector newPlusComponent(PlusModule module);

    HistoryActionListener newHistoryComponent(HistoryModule historyModule);

    CheckInComponent newCheckinComponent(CheckInModule checkInModule);

    WebViewInjector newWebViewComponent(WebViewModule webViewModule);

    CircleSwitcherSubcomponent newCircleSwitcherComponent(CircleSwitcherModule circleSwitcherModule);
}
