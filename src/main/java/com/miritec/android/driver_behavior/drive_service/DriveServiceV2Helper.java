/*
 * Keeps the driver's self drive-detection choice in SharedPreferences together with the time it
 * was last written. User data from the server refreshes the choice only when the stored one is
 * older than three hours, while setSelfEnabled writes it at once; both paths go through
 * saveSelfEnabled, which also stamps the time. Reads fall back to lite eligibility when nothing
 * was ever stored, and availability comes from the recorder's active state.
 */
package com.miritec.android.driver_behavior.drive_service;

import android.content.Context;
import android.content.SharedPreferences;

import com.miritec.android.core.models.gson.User;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.utils360.Clock;
import com.miritec.utils360.error_handling.Preconditions;

import lombok.NonNull;

public class DriveServiceV2Helper extends DriveServiceHelper {
   /**
    * Set only by activate; isSelfEnabled reads it, so activate must run first.
    */
   private Context context;
   private final SharedPreferences sharedPrefs;
   private final DriverBehavior.Recorder sdkInterface;

   public DriveServiceV2Helper(@NonNull DriveServiceHelper.FileLogger fileLogger, @NonNull SharedPreferences sharedPrefs, @NonNull DriverBehavior.Recorder sdkInterface, @NonNull Clock clock) {
      super(fileLogger, clock);
      Preconditions.checkNotNull(sharedPrefs);
      Preconditions.checkNotNull(sdkInterface);
      this.sharedPrefs = sharedPrefs;
      this.sdkInterface = sdkInterface;
   }

   @Override
   public void activate(@NonNull Context context) {
      Preconditions.checkNotNull(context);
      this.fileLogger.log("activating DriveServiceV2Helper");
      this.context = context.getApplicationContext();
   }

   @Override
   public void deactivate() {
      this.fileLogger.log("deactivating DriveServiceV2Helper");
   }

   @Override
   public void updateSelfEnabled(User user, boolean defaultOpt) {
      long lastUpdate = this.sharedPrefs.getLong("PREF_LAST_USER_UPDATE", 0L);
      this.fileLogger
         .log("trying to update self enabled preference from user");
      // A missing timestamp reads as 0, so the first call refreshes. Example: last write at
      // 1,000,000, now 12,000,000; the gap 11,000,000 exceeds 10,800,000, so it refreshes. A null
      // user never refreshes.
      if (this.clock.getTimeMillis() - lastUpdate > MAX_USER_UPDATE_INTERVAL && user != null) {
         this.fileLogger
            .log("self enabled preference has not been updated within the refresh time. Refreshing");
         // && binds before ||: status on gives true, status unset gives defaultOpt, anything else
         // gives false.
         boolean enabled = user.isDrivingSdkStatusOn() || user.isDrivingSdkStatusUnset() && defaultOpt;
         this.saveSelfEnabled(enabled);
         this.fileLogger.log("self enabled set to: " + enabled + " next update will be ready at: " + (this.clock.getTimeMillis() + MAX_USER_UPDATE_INTERVAL));
      } else {
         this.fileLogger
            .log("self enabled preference has been updated within the refresh time");
      }

   }

   @Override
   public void setSelfEnabled(boolean enabled) {
      this.fileLogger
         .log("setting self drive detection from user input");
      // Also resets the timestamp, so for the next three hours updateSelfEnabled will not
      // overwrite the user's choice.
      this.saveSelfEnabled(enabled);
      this.fileLogger.log("self enabled set to: " + enabled + " next update will be ready at: " + (this.clock.getTimeMillis() + MAX_USER_UPDATE_INTERVAL));
   }

   private void saveSelfEnabled(boolean enabled) {
      SharedPreferences.Editor editor = this.sharedPrefs.edit();
      editor.putBoolean("PREF_DVB_V2_SELF_DRIVE_SETTING", enabled);
      editor.putLong("PREF_LAST_USER_UPDATE", this.clock.getTimeMillis());
      // apply() updates the in-memory preferences at once and writes to disk in the background.
      editor.apply();
   }

   @Override
   public boolean isSelfEnabled() {
      return readSelfEnabled(this.context, this.sharedPrefs);
   }

   @Override
   public boolean isAvailable() {
      return this.sdkInterface.isActive();
   }

   public static boolean readSelfEnabled(Context context, SharedPreferences sharedPrefs) {
      Preconditions.checkNotNull(context);
      // When the setting was never written, the default is isLiteEligible for this context.
      return context != null ? sharedPrefs.getBoolean("PREF_DVB_V2_SELF_DRIVE_SETTING", isLiteEligible(context)) : false;
   }
}
