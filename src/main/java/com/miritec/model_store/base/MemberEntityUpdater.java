/*
 * Builds a copy of a member bound to one circle after choosing its location. withResolvedLocation
 * keeps a location that has a name or first address line and marks it as reverse geocoded. For the
 * authorized member with no location, it builds one from the last known GPS fix when permissions
 * allow; otherwise the passed location is used. withCircleId then fills in default issues and
 * features and constructs the new entity.
 */
package com.miritec.model_store.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberFeatures;
import com.miritec.model_store.base.localstore.MemberIssues;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.places.CompoundCircleId;

public class MemberEntityUpdater {

    /**
     * member must be non-null when location lacks a name and address line, since its id is then
     * compared; context is read only on the GPS branch.
     */
    public static MemberEntity withResolvedLocation(MemberLocation location, MemberEntity member, String authorizedMemberId, Context context, String circleId) {
        MemberLocation locationResult = null;

        // A location that already has a name or address is kept as successfully reverse geocoded
        if (location != null && (!TextUtils.isEmpty(location.getName()) || !TextUtils.isEmpty(location.getAddress1()))) {
            // Copies every field but sets the reverse-geocode state to SUCCESS, whatever state the
            // passed location had.
            locationResult = new MemberLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAccuracy(),
                    location.getAddress1(),
                    location.getAddress2(),
                    location.getShortAddress(),
                    location.isWifiState(),
                    location.getBattery(),
                    location.getName(),
                    location.getSince(),
                    location.isInTransit(),
                    location.isCharge(),
                    location.getStartTimestamp(),
                    location.getEndTimestamp(),
                    location.getSource(),
                    ReverseGeocodeEntity.RGCState.SUCCESS
            );
        } else if (member.getId().getValue().equals(authorizedMemberId)) {
            // For the authorized member without a location, fall back to the last known GPS location
            if (location == null) {
                // Both coarse and fine permissions are required; if either is missing, the
                // location stays null.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationService =
                            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    String provider = LocationManager.GPS_PROVIDER;
                    // Only the GPS provider's cached fix is read, and it may be null, which again
                    // leaves no location.
                    Location lastKnownLocation = locationService.getLastKnownLocation(provider);
                    if (lastKnownLocation != null) {
                        // getTime is in milliseconds and is divided by 1000 with truncation (5,999
                        // ms becomes 5 s) for the since and start times; the end time is now. The
                        // state is IN_PROGRESS when the member's features, or the defaults, share
                        // location, and SUCCESS otherwise.
                        locationResult = new MemberLocation(
                                lastKnownLocation.getLatitude(),
                                lastKnownLocation.getLongitude(),
                                lastKnownLocation.getAccuracy(),
                                "",
                                "",
                                "",
                                AndroidUtils.isWifiEnabled2(context),
                                AndroidUtils.getBatteryPercentageOrFull(context),
                                "",
                                lastKnownLocation.getTime() / 1000,
                                member.getLocation() != null && member.getLocation().isInTransit(),
                                AndroidUtils.isCharging(context),
                                lastKnownLocation.getTime() / 1000,
                                System.currentTimeMillis() / 1000, MemberLocation.Source.SELF,
                                (member.getFeatures() != null ? member.getFeatures() : MemberFeatures.defaultInstance()).isShareLocation() ?
                                        ReverseGeocodeEntity.RGCState.IN_PROGRESS : ReverseGeocodeEntity.RGCState.SUCCESS);
                    }
                }
            }
        }
        // When no replacement was built, the original location passes through unchanged, which may
        // be null or lack an address.
        return withCircleId(member, locationResult != null ? locationResult : location, circleId);
    }

    public static MemberEntity withCircleId(MemberEntity member, MemberLocation locationResult, String circleId) {
        MemberIssues issues = member.getIssues();
        // An issues object with a type is reused as is. A missing one gets the builder defaults,
        // and a typeless one is rebuilt by copying six of its fields while the type is left to the
        // builder's default.
        if (null == issues || issues.getType() == null) {
            MemberIssues.Builder builder = new MemberIssues.Builder();
            if (issues != null) {
                builder.setDisconnected(issues.isDisconnected());
                builder.setAction(issues.getAction());
                builder.setDialog(issues.getDialog());
                builder.setStatus(issues.getStatus());
                builder.setTroubleshooting(issues.isTroubleshooting());
                builder.setTitle(issues.getTitle());
            }
            issues = builder.build();
        }

        MemberFeatures features = member.getFeatures();
        if (features == null) {
            features = MemberFeatures.defaultInstance();
        }

        // The id is rebuilt from the member's id value and the given circle id; every other field
        // comes from the member, except the normalized issues and features and the passed
        // location.
        MemberEntity removedLocationMember = new MemberEntity(
                new CompoundCircleId(member.getId().getValue(), circleId),
                member.getFirstName(),
                member.getLastName(),
                member.getLoginEmail(),
                member.getLoginPhone(),
                member.getAvatar(),
                member.isAdmin(),
                features,
                member.getCommunications(),
                issues,
                locationResult,
                member.getPosition(),
                member.getCreatedAt()
        );

        return removedLocationMember;
    }
}
