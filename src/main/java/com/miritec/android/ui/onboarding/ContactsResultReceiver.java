/*
 * Receives the result of a contacts load and uses it to build the add-family contact picker in
 * OnboardingAddFamilyFragment. onReceiveResult reads the recommended and all-contacts groups from
 * the result Bundle, may preselect recommended contacts and logs analytics. It then writes the
 * outcome into the fragment's fields: flags, tab views, the two ContactsFragment pages and the
 * pager. Every write goes through the outer reference, so the fragment's rootView, tabBar and
 * contactsView must already exist when a result arrives. It ends by setting contactsLoaded and
 * calling updateViews, so the fragment redraws from the new state.
 */
package com.miritec.android.ui.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.account.LetterContactsPair;
import com.miritec.android.ui.addmember.Contact;
import com.miritec.android.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

class ContactsResultReceiver extends ResultReceiver {
    /**
     * Fragment whose fields this receiver fills in; every step of onReceiveResult reads or writes
     * it.
     */
    final OnboardingAddFamilyFragment outer;

    ContactsResultReceiver(OnboardingAddFamilyFragment addFamilyFragment, Handler handler) {
        // The Handler given to super is where onReceiveResult is posted, and that method touches
        // views, so it must be a UI-thread handler.
        super(handler);
        this.outer = addFamilyFragment;
    }

    @Override
    protected void onReceiveResult(int code, Bundle data) {
        ArrayList<Contact> recommendedContacts;
        int recommendedCount;
        String str;
        String str2 = "create-circle-recommended";
        // Only the first group's contact list is used as the recommended list.
        ArrayList<LetterContactsPair> groups = data.getParcelableArrayList("EXTRA_RECOMMENDED_CONTACTS");
        ArrayList<Contact> recommendedContacts2 = null;
        if (groups != null) {
            recommendedContacts2 = groups.get(0).contacts;
            // Preselection happens only when the fragment's selectRecommended flag is set: with 14
            // recommended contacts the first 10 are selected, and with 3 all 3 are.
            if (recommendedContacts2 != null && this.outer.selectRecommended) {
                // Preselect up to the first 10 recommended contacts
                for (int i = 0; i < Math.min(10, recommendedContacts2.size()); i++) {
                    this.outer.selectContact(recommendedContacts2.get(i));
                }
            }
        }
        ArrayList<Contact> recommendedContacts3 = recommendedContacts2;
        // A missing recommended list counts as zero for the analytics events below.
        if (recommendedContacts3 != null) {
            recommendedContacts = recommendedContacts3;
            recommendedCount = recommendedContacts3.size();
        } else {
            recommendedContacts = recommendedContacts3;
            recommendedCount = 0;
        }
        // In the create-circle flow the first circle logs create-circle-recommended and later
        // circles log create-2nd-circle-recommended, each with the count, followed by a matching
        // done event. Outside that flow one circle-new-recommended event is logged.
        if (this.outer.fromCreateCircleFlow) {
            if (this.outer.firstCircle) {
                str = str2;
            } else {
                str = "create-2nd-circle-recommended";
            }
            String[] strArr = new String[2];
            strArr[0] = "recommended";
            strArr[1] = String.valueOf(recommendedCount);
            Analytics.logEvent(str, strArr);
            Analytics.logEvent(this.outer.firstCircle ? "create-circle-done" : "create-2nd-circle-done", new Object[0]);
        } else {
            Analytics.logEvent("circle-new-recommended", "recommended", String.valueOf(recommendedCount));
        }
        ArrayList<LetterContactsPair> allContacts = data.getParcelableArrayList("EXTRA_ALL_CONTACTS");
        OnboardingAddFamilyFragment addFamilyFragment = this.outer;
        boolean z = true;
        // hasContacts is true only when the all-contacts list has at least one entry.
        if (allContacts.size() <= 0) {
            z = false;
        }
        addFamilyFragment.hasContacts = z;
        this.outer.hasRecommended = recommendedContacts != null && recommendedContacts.size() > 0;
        List<Fragment> frags = this.outer.getChildFragmentManager().getFragments();
        // When the child fragment manager already holds exactly two fragments, they are reused:
        // index 0 as the recommended page and index 1 as the address book page.
        if (frags != null && frags.size() == 2) {
            Fragment frag = frags.get(0);
            if (frag instanceof ContactsFragment) {
                this.outer.recommendedFragment = (ContactsFragment) frag;
            }
            Fragment frag2 = frags.get(1);
            if (frag2 instanceof ContactsFragment) {
                this.outer.addressBookFragment = (ContactsFragment) frag2;
            }
        }
        // A new address book page is created only when none was reused; either way it gets the
        // shared selection and the outer fragment as listener.
        if (this.outer.addressBookFragment == null) {
            this.outer.addressBookFragment = ContactsFragment.newInstance(allContacts, true);
        }
        this.outer.addressBookFragment.setSelectedContacts(this.outer.selectedContacts);
        this.outer.addressBookFragment.setListener(this.outer);
        this.outer.addressBookTab = this.outer.rootView.findViewById(R.id.tab_address_book);
        this.outer.recommendedTab = this.outer.rootView.findViewById(R.id.tab_recommended);
        // The recommended page and both tab click listeners are set up only when there are
        // recommended contacts.
        if (this.outer.hasRecommended) {
            if (this.outer.recommendedFragment == null) {
                this.outer.recommendedFragment = ContactsFragment.newInstance(groups, true);
            }
            this.outer.recommendedFragment.setSelectedContacts(this.outer.selectedContacts);
            this.outer.recommendedFragment.setListener(this.outer);
            this.outer.recommendedTab.setOnClickListener(this.outer.recommendedTabClickListener);
            this.outer.addressBookTab.setOnClickListener(this.outer.addressBookTabClickListener);
        }
        // A new adapter is built and set on the pager on each result.
        this.outer.pagerAdapter = this.outer.new AddFamilyPagerAdapter(this.outer.getChildFragmentManager());
        this.outer.viewPager = (ViewPager) this.outer.rootView.findViewById(R.id.pager);
        this.outer.viewPager.setAdapter(this.outer.pagerAdapter);
        if (this.outer.hasRecommended) {
            this.outer.viewPager.setOnPageChangeListener(this.outer.pageChangeListener);
            this.outer.showRecommendedTab();
        } else {
            this.outer.showAddressBookTab();
        }
        // 8 is View.GONE and 0 is View.VISIBLE, so the tab bar shows only when a recommended page
        // exists.
        this.outer.tabBar.setVisibility(!this.outer.hasRecommended ? 8 : 0);
        // With no contacts at all the contacts view is hidden; it is not made visible again here
        // when contacts exist.
        if (!this.outer.hasContacts) {
            this.outer.contactsView.setVisibility(8);
        }
        // Set just before updateViews so the redraw sees the loaded state together with the flags
        // above.
        this.outer.contactsLoaded = true;
        this.outer.updateViews();
    }
}
