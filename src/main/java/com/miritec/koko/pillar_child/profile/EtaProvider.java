/*
 * Produces a driving ETA between two members as a DirectionsCellViewModel. fetchEta checks that
 * both members exist, differ and have locations. It measures their straight-line distance through
 * a DistanceCalculator, and only when they are more than 100 apart does it request directions from
 * the selected member's position to the active member's. buildEtaResult maps the response, relying
 * on formatDriveTime to render the duration as localized text.
 */
package com.miritec.koko.pillar_child.profile;

import android.content.Context;
import android.location.Location;

import com.miritec.android.core.models.gson.DirectionsResponse;
import com.miritec.android.core.network.GooglePlatform;
import com.miritec.koko.R;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;

import io.reactivex.Single;

import java.util.Locale;

public class EtaProvider {
    private final String TAG = EtaProvider.class.getSimpleName();

    Context context;
    PillarChildProfilePresenter.MemberPair request;

    private GooglePlatform.GoogleApi api;
    private DistanceCalculator distanceCalculator;

    /**
     * Lets callers supply the API and the calculator; the two-argument constructor uses
     * GooglePlatform.getInterface(context) and the platform calculator.
     */
    EtaProvider(Context context, PillarChildProfilePresenter.MemberPair request, GooglePlatform.GoogleApi api, DistanceCalculator distanceCalculator) {
        this.context = context;
        this.request = request;
        this.api = api;
        this.distanceCalculator = distanceCalculator;
    }

    EtaProvider(Context context, PillarChildProfilePresenter.MemberPair request) {
        this(
                context,
                request,
                GooglePlatform.getInterface(context),
                new PlatformDistanceCalculator()
        );
    }

    /**
     * Uses its parameter, not the request field. Returns null rather than a Single when a member
     * is missing, both ids match, a location is missing or the members are 100 or fewer apart.
     */
    public Single<DirectionsCellViewModel> fetchEta(PillarChildProfilePresenter.MemberPair request) {
        if (request != null && request.selectedMember != null && request.activeMember != null) {
            String logMessage = "Get ETA to " + request.selectedMember;

            String selectedMemberId = request.selectedMember.getId().toString();
            String activeMemberId = request.activeMember.getId().toString();

            if (selectedMemberId == null ? activeMemberId == null : selectedMemberId.equals(activeMemberId)) {
                return null;
            }

            if (request.activeMember.getLocation() != null && request.selectedMember.getLocation() != null) {
                // Locale.US keeps a dot as the decimal separator on any device, and %f gives six
                // decimals, so 37.5 and -122.1 become "37.500000,-122.100000".
                String origin = String.format(
                        Locale.US,
                        "%f,%f",
                        request.selectedMember.getLocation().getLatitude(),
                        request.selectedMember.getLocation().getLongitude());

                String destination = String.format(
                        Locale.US,
                        "%f,%f",
                        request.activeMember.getLocation().getLatitude(),
                        request.activeMember.getLocation().getLongitude());

                float distanceBetweenMembers = distanceMeters(
                        request.selectedMember.getLocation(),
                        request.activeMember.getLocation());
                // The platform calculator reports meters, so members 80 m apart get null and
                // members 150 m apart go on to the request.
                if (distanceBetweenMembers <= 100) {
                    return null;
                }
                return api.getETA(origin, destination).map(response -> buildEtaResult(request, response));
            }
        }
        return null;
    }

    private DirectionsCellViewModel buildEtaResult(
            PillarChildProfilePresenter.MemberPair request,
            DirectionsResponse response
    ) throws Exception {
        // May be null for a missing, zero or over-180-minute duration; the view model is still
        // built with that text.
        String directionsResult = formatDriveTime(response, request.selectedMember);
        String logMessage = "Directions Response = " + directionsResult;

        return new DirectionsCellViewModel(
                request.selectedMember.getFirstName(),
                directionsResult,
                true,
                request.selectedMember.getLocation()
                );
    }

    private float distanceMeters(MemberLocation location, MemberLocation otherLocation) {
        return distanceCalculator.distanceBetween(
                location.getLatitude(),
                location.getLongitude(),
                otherLocation.getLatitude(),
                otherLocation.getLongitude());
    }

    /**
     * Rounds the first route duration up to whole minutes: 45 s gives 1 min, 3700 s gives 62 min
     * shown as 1 hr 2 min, and 7200 s gives 120 min shown with the hours-only string. Zero,
     * missing or 181-plus minutes return null.
     */
    private String formatDriveTime(DirectionsResponse response, MemberEntity targetMember) {
        int durationSec = 0;
        DirectionsResponse.Duration duration = response.getFirstDuration();
        if (duration != null) {
            durationSec = duration.value;
        }

        // If it's less than 60 seconds, just round up to 1 min
        int minutes = durationSec > 0 ? (int) Math.ceil(durationSec / 60.0f) : 0;
        if (minutes > 0 && minutes < 181) {
            if (minutes < 60) {
                return context.getString(R.string.x_minutes_drive_to, Integer.toString(minutes), targetMember.getFirstName());
            } else {
                int hrs = minutes / 60;
                int mins = minutes % 60;
                if (mins > 0) {
                    return context.getString(R.string.x_hr_y_min_drive_to_z, hrs, mins, targetMember.getFirstName());
                } else {
                    return context.getString(R.string.x_hr_drive_to_y, hrs, targetMember.getFirstName());
                }
            }
        }
        return null;
    }

    /**
     * Location.distanceBetween writes the distance in meters into the first slot of the array it
     * is given.
     */
    private static class PlatformDistanceCalculator implements DistanceCalculator {

        @Override
        public float distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
            float[] distances = new float[1];
            Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, distances);
            return distances[0];
        }
    }

    interface DistanceCalculator {
        float distanceBetween(double startLatitude, double startLongitude, double endLatitude,
                              double endLongitude);
    }
}
