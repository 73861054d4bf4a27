/*
 * Deprecated Motion subtype whose builder makes an ordinary Motion through the inherited build()
 * and copies it into an AccidentMotion. Both build() and toDataPoint() return that copy.
 */
package com.gallevo.sdk.data;

import android.support.annotation.Keep;

@Deprecated
public class AccidentMotion extends Motion {
    private AccidentMotion(Motion motion) {
        super(motion);
    }

    @Keep
    public static Class<?> getBuilderClass() {
        return AccidentMotionBuilder.class;
    }

    public static class AccidentMotionBuilder extends MotionBuilder {
        @Override
        public final Motion build() {
            return createAccidentMotion();
        }

        @Override
        public final DataPoint toDataPoint() {
            return createAccidentMotion();
        }

        private AccidentMotion createAccidentMotion() {
            return new AccidentMotion(super.build());
        }
    }
}
