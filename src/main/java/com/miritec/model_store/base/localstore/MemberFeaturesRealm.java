/*
 * Stores a member's seven feature values as a Realm row, along with a string id. The Lombok
 * getters are what MemberFeatures reads when it turns a stored row back into a value object.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class MemberFeaturesRealm extends RealmObject {
    private String id;
    private boolean device;
    private boolean smartphone;
    private boolean nonSmartphoneLocating;
    private boolean shareLocation;
    private long shareOffTimestamp;
    private boolean pendingInvite;
    private boolean mapDisplay;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public MemberFeaturesRealm() {}

    /**
     * Throws NullPointerException naming the null argument, checking id first. It then copies
     * every feature value from the given object.
     */
    public MemberFeaturesRealm(@NonNull String id, @NonNull MemberFeatures memberFeatures) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (memberFeatures == null) {
            throw new NullPointerException("memberFeatures");
        }
        this.id = id;
        this.device = memberFeatures.isDevice();
        this.smartphone = memberFeatures.isSmartphone();
        this.nonSmartphoneLocating = memberFeatures.isNonSmartphoneLocating();
        this.shareLocation = memberFeatures.isShareLocation();
        this.shareOffTimestamp = memberFeatures.getShareOffTimestamp();
        this.pendingInvite = memberFeatures.isPendingInvite();
        this.mapDisplay = memberFeatures.isMapDisplay();
    }
}
