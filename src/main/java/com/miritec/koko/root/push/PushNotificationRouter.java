package com.miritec.koko.root.push;

import android.content.Intent;
import android.os.Bundle;

import androidx.arch.core.util.Function;

import com.miritec.android.core.models.PushNotificationType;
import com.miritec.android.shared.push.PushNotificationMessage;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.localstore.CircleFeatures;

import java.util.Objects;

/**
 * Routes a push notification message to a corresponding workflow
 * This only handles a few types right now.
 */
public class PushNotificationRouter {

    /**
     * This will route the same way a push notification would route once a user
     * enters the app. Handles both new and old intent versions for getting an extra bundle
     *
     * @param intent the intent to grab the push message extra from (or intent values)
     * @return an interface for a function to return a workflow given a workflow router
     */
    public static Function<WorkflowRouter, Workflow<?, ?>> routeIntent(Intent intent) {
        // A null intent yields null rather than a function, so callers must handle a null result.
        if (intent == null) {
            return null;
        }

        // A parcelled push message takes priority. The loose extras below are read only when it is
        // absent or has no type.
        PushNotificationMessage message = intent.getParcelableExtra("EXTRA_PUSH_NOTIFICATION");

        // A null type is treated like a missing message. This also keeps the switch below from
        // being reached with a null enum.
        if (message == null || message.getType() == null) {
            // no push message, fall back to the values in the intent's extras
            if (intent.getExtras() != null) {
                Bundle bundle = Objects.requireNonNull(intent.getExtras());
                // These values are read once, here. Any that are missing are null, and the lambdas
                // pass them on as null.
                String circleId = bundle.getString("KEY_CIRCLE_ID");
                String userId = bundle.getString("KEY_MEMBER_ID");
                String tripId = bundle.getString("KEY_TRIP_ID");
                // The flags are tested in this order and the first true one wins, so an intent
                // with several flags set opens the map tour before anything else. A flag that is
                // absent reads as false.
                if (bundle.containsKey("KEY_MAP_TOUR_WORKFLOW") && bundle.getBoolean("KEY_MAP_TOUR_WORKFLOW")) {
                    // With the admin flag absent, the plain map tour is opened.
                    if (bundle.getBoolean("KEY_MAP_TOUR_IS_ADMIN")) {
                        return RootTabsWorkflow::create;
                    } else {
                        return RootTabsWorkflow::createMembersTabs;
                    }
                } else if (bundle.getBoolean("KEY_IS_HELP_ALERT")) {
                    // Each lambda captures the ids now, but the workflow is only built when the
                    // returned function is applied to a router.
                    return (router) -> createHelpAlertWorkflow(circleId, router);
                } else if (bundle.getBoolean("KEY_IS_CHECK_IN")) {
                    return (router) -> createCheckInWorkflow(circleId, router);
                } else if (bundle.getBoolean("KEY_IS_VIEW_USER_PROFILE_MAP")) {
                    return (router) -> createUserProfileMapWorkflow(circleId, userId, router);
                } else if (bundle.getBoolean("KEY_IS_VIEW_TRIP_DETAILS")) {
                    return (router) -> createTripDetailsWorkflow(circleId, userId, tripId, router);
                } else if (bundle.getBoolean("KEY_IS_VIEW_USER_HISTORY")) {
                    return (router) -> createUserHistoryWorkflow(circleId, userId, router);
                } else if (bundle.getBoolean("KEY_IS_VIEW_EMERGENCY_CONTACTS")) {
                    return (router) -> createEmergencyContactsWorkflow(circleId, router);
                } else if (bundle.getBoolean("KEY_IS_ADD_NEW_PLACE")) {
                    return (router) -> createAddPlaceWorkflow(circleId, router);
                } else if (bundle.getBoolean("KEY_IS_CIRCLE_CODE_INVITE")) {
                    // The invite, create and driver report routes take no ids. They are method
                    // references applied straight to the router.
                    return CircleCodeInviteWorkflow::create;
                } else if (bundle.getBoolean("KEY_IS_CIRCLE_CREATE")) {
                    return CircleCreateWorkflow::create;
                } else if (bundle.getBoolean("KEY_IS_WEEKLY_DRIVER_REPORT")) {
                    return DriverReportWorkflow::create;
                } else if (bundle.getBoolean("KEY_IS_PLUS_UPSELL")) {
                    return (router) -> createPlusUpsellWorkflow(router);
                } else if (bundle.getBoolean("KEY_IS_DRIVER_PROTECT_UPSELL")) {
                    return (router) -> createDriverProtectUpsellWorkflow(router);
                }
            }
        }
        else {
            String circleId = message.getCircleId();
            String userId = message.getUid();

            // Case labels match by value, not by position, so having default above TYPE_MESSAGE
            // does not change which branch runs.
            switch (message.getType()) {
                case TYPE_ZOOM_INTO_USER:
                case TYPE_MARKETING_MESSAGE:
                case TYPE_GEOFENCE_VIOLATION_IN:
                case TYPE_GEOFENCE_VIOLATION_OUT:
                case TYPE_LOW_BATTERY_ALERT:
                    // These five types all open the map focused on the sender.
                    return (router) -> createPushWorkflow(circleId, userId, router);
                case TYPE_GEOFENCE_CREATED:
                    return (router) -> createGeofenceWorkflow(circleId, userId, router);
                default:
                    return (router) -> createDefaultPushWorkflow(circleId, router);
                case TYPE_MESSAGE:
                    // A TYPE_MESSAGE with any other secondary type falls out of the switch and
                    // reaches the null return below.
                    if (message.getSecondaryType() == PushNotificationType.TYPE_PANIC) {
                        return (router) -> createPanicWorkflow(circleId, userId, router);
                    } else if (message.getSecondaryType() == PushNotificationType.TYPE_MESSAGE){
                        return (router) -> createMessageWorkflow(circleId, router);
                    }
            }
        }

        // Reached when the intent has no extras, when no known flag is set, or for an unmatched
        // TYPE_MESSAGE.
        return null;
    }

    /**
     * Create a workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @param userId             unique user identifier for using in other workflows
     * @return A workflow using the given push parameters
     */
    private static Workflow createPushWorkflow(String circleId, String userId, WorkflowRouter router) {
        // Opens the same map workflow as the panic and profile map routes, with the same
        // arguments.
        return MapWorkflow.create(router, circleId, userId);
    }

    /**
     * Create a geofence workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @param userId             unique user identifier for using in other workflows
     * @return A geofence workflow using the given push parameters
     */
    private static Workflow createGeofenceWorkflow(String circleId, String userId, WorkflowRouter router) {
        // Geofence creation opens the circle tab rather than the map.
        return CircleTabWorkflow.create(router, circleId, userId);
    }

    /**
     * Create a panic workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @param userId             unique user identifier for using in other workflows
     * @return A panic workflow using the given push parameters
     */
    private static Workflow createPanicWorkflow(String circleId, String userId, WorkflowRouter router) {
        return MapWorkflow.create(router, circleId, userId);
    }

    /**
     * Create a message workflow push from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @return A message workflow using the given push parameters
     */
    private static Workflow createMessageWorkflow(String circleId, WorkflowRouter router) {
        // Message pushes and the default route both open the member workflow with only the circle
        // id.
        return MemberWorkflow.create(router, circleId);
    }

    /**
     * Create the default workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @return The default workflow using the given push parameters
     */
    private static Workflow createDefaultPushWorkflow(String circleId, WorkflowRouter router) {
        return MemberWorkflow.create(router, circleId);
    }

    /**
     * Create a help alert workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @return A help alert workflow using the given push parameters
     */
    private static Workflow createHelpAlertWorkflow(String circleId, WorkflowRouter router) {
        return EmergencyCallerWorkflow.create(router, circleId);
    }

    /**
     * Create a check in workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @return The check in workflow using the given push parameters
     */
    private static Workflow createCheckInWorkflow(String circleId, WorkflowRouter router) {
        return CheckInWorkflow.create(router, circleId);
    }

    /**
     * Create a user profile map view workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @param userId             unique user identifier for using in other workflows
     * @return A user_profile_map workflow using the given push parameters
     */
    private static Workflow createUserProfileMapWorkflow(String circleId, String userId, WorkflowRouter router) {
        return MapWorkflow.create(router, circleId, userId);
    }

    /**
     * Create a trip details workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @param userId             unique user identifier for using in other workflows
     * @param tripId             unique trip identifier for using in other workflows
     * @return A trip details workflow using the given push parameters
     */
    private static Workflow createTripDetailsWorkflow(String circleId, String userId, String tripId, WorkflowRouter router) {
        return TripDetailWorkflow.create(router, circleId, userId, tripId);
    }

    /**
     * Create a user history workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @param userId             unique user identifier for using in other workflows
     * @return A viewing user history workflow using the given push parameters
     */
    private static Workflow createUserHistoryWorkflow(String circleId, String userId, WorkflowRouter router) {
        return HistoryWorkflow.create(router, circleId, userId);
    }

    /**
     * Create an emergency contacts workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @return An emergency contacts workflow using the given push parameters
     */
    private static Workflow createEmergencyContactsWorkflow(String circleId, WorkflowRouter router) {
        return EmergencyContactsWorkflow.create(router, circleId);
    }

    /**
     * Create an add place workflow from the given push attributes.
     *
     * @param circleId           unique circle identifier for using in other workflows
     * @return An add place workflow using the given push parameters
     */
    private static Workflow createAddPlaceWorkflow(String circleId, WorkflowRouter router) {
        return PlacesWorkflow.create(router, circleId);
    }

    /**
     * Create a plus upsell workflow from the given push attributes.
     *
     * @return a plus upsell workflow using the given push parameters
     */
    private static Workflow createPlusUpsellWorkflow(WorkflowRouter router) {
        // The plus upsell opens the premium tier workflow at TIER_1.
        return PremiumTierWorkflow.create(router, CircleFeatures.PremiumTier.TIER_1);
    }

    /**
     * Create a driver protect upsell workflow from the given push attributes.
     *
     * @return a driver protect upsell workflow using the given push parameters
     */
    private static Workflow createDriverProtectUpsellWorkflow(WorkflowRouter router) {
        // The driver protect upsell opens the same workflow at TIER_2.
        return PremiumTierWorkflow.create(router, CircleFeatures.PremiumTier.TIER_2);
    }
}
