/*
 * Builds the composite key string and the identifier shared by CircleSettingEntity and
 * CircleSettingRealm.
 */
package com.miritec.model_store.base.localstore;

public class CircleSettingEntityHelper {

    /**
     * Plain concatenation with a double underscore: c1 and m1 give c1__m1, and a null memberId
     * gives c1__null.
     */
    public static String getPrimaryKey(String circleId, String memberId) {
        return circleId + "__" + memberId;
    }

    public static CircleSettingEntity.CircleSettingIdentifier getCircleSettingIdentifier(String
                                                                                                 circleId, String memberId) {
        return new CircleSettingEntity.CircleSettingIdentifier(circleId, memberId);
    }
}
