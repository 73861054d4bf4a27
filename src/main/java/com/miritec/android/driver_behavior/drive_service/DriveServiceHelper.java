/*
 * Base for drive-detection helpers: the constructor rejects a null logger or clock via
 * Preconditions, subclasses keep the self-enabled setting and report availability, and the static
 * eligibility check supplies the default used when no choice was stored.
 */
package com.miritec.android.driver_behavior.drive_service;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.utils360.Clock;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.units.LocaleUtils;

import java.util.Locale;

import lombok.NonNull;

public abstract class DriveServiceHelper {
   private static final long MS_PER_HOUR = 3600000L;
   /**
    * 3 × 3,600,000 ms = 10,800,000 ms, the minimum age of the stored setting before user data may
    * replace it.
    */
   static final long MAX_USER_UPDATE_INTERVAL = 3L * MS_PER_HOUR;
   final DriveServiceHelper.FileLogger fileLogger;
   final Clock clock;

   public DriveServiceHelper(@NonNull DriveServiceHelper.FileLogger fileLogger, @NonNull Clock clock) {
      Preconditions.checkNotNull(fileLogger);
      Preconditions.checkNotNull(clock);
      this.fileLogger = fileLogger;
      this.clock = clock;
   }

   public abstract void activate(Context context);

   public abstract void deactivate();

   public abstract boolean isAvailable();

   public abstract boolean isSelfEnabled();

   public abstract void setSelfEnabled(boolean enabled);

   public abstract void updateSelfEnabled(User user, boolean defaultOpt);

   public static boolean isLiteEligible(Context context) {
      // True when the locale's country is the US or the premiumDpLite flag is on for any circle;
      // either alone is enough.
      return LocaleUtils.isLocaleCountry(Locale.US) || Features.isEnabledForAnyCircle(context, "premiumDpLite");
   }

   public abstract static class FileLogger {
      public abstract void log(String message);
   }
}
