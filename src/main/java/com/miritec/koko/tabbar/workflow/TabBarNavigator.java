/*
 * Declares the navigation steps a tab-bar interactor can hand out, each as a Workflow that takes
 * no input value and is typed by the workflow it leads to: the places, member and safety tabs,
 * check-in, places home, emergency caller, circle-code invite and circle creation. Self, dismiss,
 * back, upsell, premium and onboarding are typed by TabBarNavigator itself rather than by a
 * separate destination. The interface holds no state and fixes no call order.
 */
package com.miritec.koko.tabbar.workflow;

import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.tab.places2.PlacesTabWorkflow;
import com.miritec.koko.tab.member.workflow.MemberWorkflow;
import com.miritec.koko.tab.safety.workflow.SafetyTabWorkflows;
import com.miritec.koko.circlecode.circlecodeinvite.workflow.InviteWorkflow;
import com.miritec.koko.circlecreate.workflow.CircleCreateWorkflow;
import com.miritec.koko.places.home.routing.PlacesHomeWorkflow;
import com.miritec.koko.safety.emergency_caller.workflow.EmergencyCallerWorkflow;
import com.miritec.koko.places.checkin.workflow.CheckInWorkflow;
import com.miritec.model_store.base.localstore.CircleFeatures;

public interface TabBarNavigator extends Interactor {
    Workflow<Workflow.NoValue, PlacesTabWorkflow> placesTabWorkflow();

    Workflow<Workflow.NoValue, MemberWorkflow> memberTabWorkflow();

    Workflow<Workflow.NoValue, SafetyTabWorkflows> safetyTabWorkflow();

    Workflow<Workflow.NoValue, CheckInWorkflow> placesCheckinWorkflow();

    Workflow<Workflow.NoValue,TabBarNavigator> selfWorkflow();

    Workflow<Workflow.NoValue,TabBarNavigator> dismissWorkflow();

    Workflow<Workflow.NoValue,PlacesHomeWorkflow> placesHomeWorkflow();

    /**
     * Like placesTabWorkflow(), but given an id.
     */
    Workflow<Workflow.NoValue,PlacesTabWorkflow> circleTabWorkflow(String id);

    Workflow<Workflow.NoValue,TabBarNavigator> backWorkflow();

    Workflow<Workflow.NoValue,TabBarNavigator> upsellWorkflow();

    /**
     * Together with circleTabWorkflow, one of only two entries that take an argument; the caller
     * must supply the tier.
     */
    Workflow<Workflow.NoValue,TabBarNavigator> premiumWorkflow(CircleFeatures.PremiumTier premiumTier);

    Workflow<Workflow.NoValue,TabBarNavigator> onboardingWorkflow();

    Workflow<Workflow.NoValue,EmergencyCallerWorkflow> emergencyCallerWorkflow();

    Workflow<Workflow.NoValue,InviteWorkflow> circleCodeInviteWorkflow();

    Workflow<Workflow.NoValue,CircleCreateWorkflow> circleCreateWorkflow();


}
