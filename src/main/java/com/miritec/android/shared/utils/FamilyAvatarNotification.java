/*
 * Builds and posts a notification through chained setters, and can show a round avatar of one or
 * more family members as its large icon. Callers chain with* or set* methods and then call show().
 * When a member list has been set, show() hands it to the avatar drawable on the main thread,
 * turns the drawable into a bitmap on the application executor, and only then posts; otherwise it
 * posts at once. Each set* override forwards to a with* method, which calls the base class through
 * super, so both naming styles reach the same base state. The drawable and handler fields are
 * cleared after a successful post.
 */
package com.miritec.android.shared.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.views.RoundAvatarDrawable;
import com.miritec.inapppurchase.R;
import com.miritec.utils360.L360Notification;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FamilyAvatarNotification extends L360Notification<FamilyAvatarNotification> {
    /**
     * Renders the member avatars. It is created in loadAvatarThenShow and released once send()
     * succeeds.
     */
    private RoundAvatarDrawable avatarDrawable;
    /**
     * Handler on the main looper that passes the member list to the drawable; it is released
     * together with avatarDrawable.
     */
    private Handler avatarHandler;
    /**
     * Members whose avatars become the large icon; while this is null, show() posts without
     * loading any avatar.
     */
    private List<FamilyMember> familyMembers;

    public FamilyAvatarNotification(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void applyDefaults() {
        // The base defaults run first, so the two values set below are applied after them.
        super.applyDefaults();
        // The sound preference is read with a default of true, so an unset preference acts as
        // enabled.
        this.withPriority(R.raw.general_alert)
                .withOngoing(SettingsProvider.getBoolean(context, "pref_alert_sound", true));
    }

    public FamilyAvatarNotification forCircleMember(String circleId, String memberId) {
        Circle circle = CirclesManager.getInstance(this.context).getCircle(circleId);
        // An unknown circle changes nothing and logs nothing, and the builder is still returned so
        // the chain goes on.
        if (circle != null) {
            circle.sortFamily(this.context, false);
            FamilyMember familyMember = circle.getFamilyMember(memberId);
            if (familyMember != null) {
                this.withFamilyMember(familyMember);
            } else {
                // A missing member leaves familyMembers as it was, so show() may post without an
                // avatar.
                L360Log.logError("L360Notification", "Circle.getFamilyMember(id) where id = " + memberId + " returned null");
            }
        }
        return this;
    }

    public FamilyAvatarNotification withType(Type type) {
        // This calls super, not this.setType, because the setType override below forwards here and
        // would recurse without end; every with* method here follows the same rule.
        super.setType(type);
        return this;
    }

    private FamilyAvatarNotification withFamilyMember(FamilyMember familyMember) {
        // Checks for null before a one-element list replaces any list set earlier.
        Preconditions.checkNotNull(familyMember);
        this.familyMembers = new ArrayList<>();
        this.familyMembers.add(familyMember);
        return this;
    }

    public FamilyAvatarNotification withFamilyMembers(List<FamilyMember> familyMembers) {
        // Replaces any earlier list, including one set through forCircleMember, with the
        // formatter's result.
        this.familyMembers = AvatarNameFormatter.format(familyMembers);
        return this;
    }

    public FamilyAvatarNotification withText(String text) {
        super.setTag(text);
        return this;
    }

    public FamilyAvatarNotification withSmallIcon(int iconId) {
        super.setNotificationId(iconId);
        return this;
    }

    public FamilyAvatarNotification withColor(int color) {
        super.setColor(color);
        return this;
    }

    public FamilyAvatarNotification withAutoCancel(boolean autoCancel) {
        super.setAutoCancel(autoCancel);
        return this;
    }

    public FamilyAvatarNotification withContentIntent(PendingIntent contentIntent) {
        super.setContentIntent(contentIntent);
        return this;
    }

    public FamilyAvatarNotification withDeleteIntent(PendingIntent deleteIntent) {
        super.setDeleteIntent(deleteIntent);
        return this;
    }

    public FamilyAvatarNotification withContentTitle(CharSequence contentTitle) {
        super.setTitle(contentTitle);
        return this;
    }

    public FamilyAvatarNotification withContentText(CharSequence contentText) {
        super.setBigText(contentText);
        return this;
    }

    public FamilyAvatarNotification withStyle(androidx.core.app.NotificationCompat.Style style) {
        super.setStyle(style);
        return this;
    }

    public FamilyAvatarNotification withLargeIcon(Bitmap largeIcon) {
        super.setLargeIcon(largeIcon);
        return this;
    }

    public FamilyAvatarNotification withPriority(int priority) {
        super.setSmallIcon(priority);
        return this;
    }

    public FamilyAvatarNotification withOngoing(boolean ongoing) {
        super.setSoundEnabled(ongoing);
        return this;
    }

    public FamilyAvatarNotification withVibrationPattern(long[] pattern) {
        super.setVibrate(pattern);
        return this;
    }

    public FamilyAvatarNotification withSound(boolean soundEnabled) {
        super.setOngoing(soundEnabled);
        return this;
    }

    public FamilyAvatarNotification withChannel(Callback channel) {
        super.setCallback(channel);
        return this;
    }

    public FamilyAvatarNotification addAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
        return this;
    }

    @Override
    public void show() {
        // Logs the calling thread and whether avatars are pending, then takes the asynchronous
        // avatar path or posts at once.
        LocationLogExporter.logInfo(this.context, "L360Notification", new StringBuilder().append("[").append(Thread.currentThread().getName()).append("]").append("show:").append(this.familyMembers != null).toString());
        if (this.familyMembers != null) {
            loadAvatarThenShow();
        } else {
            send();
        }
    }

    private void loadAvatarThenShow() {
        LocationLogExporter.logInfo(this.context, "L360Notification", "[" + Thread.currentThread().getName() + "]" + "loadAvatarThenShow");
        // Checked again here; with no members the method falls through to an immediate send().
        if (this.familyMembers != null) {
            // The drawable may report completion more than once, so this flag lets only the first
            // callback post a notification.
            final AtomicBoolean loaded = new AtomicBoolean(false);
            this.avatarDrawable = new RoundAvatarDrawable(this.context, 0);
            // The listener is attached before the member list is posted below, so a completion
            // caused by setFamilyMembers reaches it.
            this.avatarDrawable.setOnLoadListener(new RoundAvatarDrawable.OnLoadListener() {
                @Override
                public void onLoadComplete() {
                    if (loaded.get()) {
                        LocationLogExporter.logInfo(FamilyAvatarNotification.this.context, "L360Notification", "[" + Thread.currentThread().getName() + "]" + "Avatar(s) already loaded once");
                        return;
                    }
                    LocationLogExporter.logInfo(FamilyAvatarNotification.this.context, "L360Notification", "[" + Thread.currentThread().getName() + "]" + "Avatar(s) load completed, generating Notification");
                    loaded.set(true);
                    // Bitmap conversion and posting run on the application executor, not on the
                    // thread that delivered the callback.
                    Life360Application.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            LocationLogExporter.logInfo(FamilyAvatarNotification.this.context, "L360Notification", "[" + Thread.currentThread().getName() + "]" + "run");
                            Bitmap bitmap = FamilyAvatarNotification.this.avatarDrawable.toBitmap();
                            // If toBitmap yields null, the notification is still posted, only
                            // without a large icon.
                            if (bitmap != null) {
                                FamilyAvatarNotification.this.withLargeIcon(bitmap);
                            }
                            FamilyAvatarNotification.this.send();
                        }
                    });
                }
            });
            // setFamilyMembers runs on the main thread through this handler, whichever thread
            // called show().
            this.avatarHandler = new Handler(this.context.getMainLooper());
            this.avatarHandler.post(new Runnable() {
                @Override
                public void run() {
                    FamilyAvatarNotification.this.avatarDrawable.setFamilyMembers(FamilyAvatarNotification.this.familyMembers);
                }
            });
            return;
        }
        send();
    }

    @Override
    protected void send() {
        LocationLogExporter.logInfo(this.context, "L360Notification", "[" + Thread.currentThread().getName() + "]" + "privateShow");
        try {
            super.send();
            LocationLogExporter.logInfo(this.context, "L360Notification", "[" + Thread.currentThread().getName() + "]" + "notification posted successfully");
            // The references are released only after a successful post; if posting fails they stay
            // set.
            if (this.avatarDrawable != null) {
                this.avatarDrawable = null;
                this.avatarHandler = null;
            }
        } catch (Exception e) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter pw = new PrintWriter(stringWriter);
            e.printStackTrace(pw);
            String exceptionMessage = stringWriter.toString();
            // Keeps the log line bounded: a 1500-character trace becomes its first 997 characters
            // plus "...", 1000 in all.
            if (exceptionMessage.length() > 1000) {
                exceptionMessage = exceptionMessage.substring(0, 997) + "...";
            }
            // The exception is logged and not rethrown, so callers of show() see no failure.
            LocationLogExporter.logInfo(this.context, "L360Notification", "[" + Thread.currentThread().getName() + "]" + "notification failed post:" + exceptionMessage);
        }
    }

    /**
     * setKey, setId, setMessage and setFamilyMember are aliases that forward to other setters and
     * return the same builder.
     */
    public FamilyAvatarNotification setKey(String key) {
        return setTag(key);
    }

    public FamilyAvatarNotification setId(int id) {
        return setNotificationId(id);
    }

    public FamilyAvatarNotification setMessage(CharSequence message) {
        return setBigText(message);
    }

    public FamilyAvatarNotification setFamilyMember(String circleId, String memberId) {
        return forCircleMember(circleId, memberId);
    }

    @Override
    public FamilyAvatarNotification setPriority(int priority) {
        // Unlike the overrides below, this one calls the base setter directly and only narrows the
        // return type for chaining.
        super.setPriority(priority);
        return this;
    }

    @Override
    public FamilyAvatarNotification setLargeIcon(Bitmap largeIcon) {
        // From here on, each override narrows the return type to this class, so chains keep access
        // to the with* methods, and forwards to the matching with* method.
        return withLargeIcon(largeIcon);
    }

    @Override
    public FamilyAvatarNotification setStyle(androidx.core.app.NotificationCompat.Style style) {
        return withStyle(style);
    }

    @Override
    public FamilyAvatarNotification setType(Type type) {
        return withType(type);
    }

    @Override
    public FamilyAvatarNotification setCallback(Callback callback) {
        return withChannel(callback);
    }

    @Override
    public FamilyAvatarNotification setTag(String tag) {
        return withText(tag);
    }

    @Override
    public FamilyAvatarNotification setVibrate(long[] pattern) {
        return withVibrationPattern(pattern);
    }

    @Override
    public FamilyAvatarNotification setDeleteIntent(PendingIntent deleteIntent) {
        return withDeleteIntent(deleteIntent);
    }

    @Override
    public FamilyAvatarNotification setBigText(CharSequence text) {
        return withContentText(text);
    }

    @Override
    public FamilyAvatarNotification setSmallIcon(int icon) {
        return withPriority(icon);
    }

    @Override
    public FamilyAvatarNotification setContentIntent(PendingIntent intent) {
        return withContentIntent(intent);
    }

    @Override
    public FamilyAvatarNotification setTitle(CharSequence title) {
        return withContentTitle(title);
    }

    @Override
    public FamilyAvatarNotification setAutoCancel(boolean autoCancel) {
        return withAutoCancel(autoCancel);
    }

    @Override
    public FamilyAvatarNotification setColor(int color) {
        return withColor(color);
    }

    @Override
    public FamilyAvatarNotification setSoundEnabled(boolean soundEnabled) {
        return withOngoing(soundEnabled);
    }

    @Override
    public FamilyAvatarNotification setNotificationId(int notificationId) {
        return withSmallIcon(notificationId);
    }

    @Override
    public FamilyAvatarNotification setOngoing(boolean ongoing) {
        return withSound(ongoing);
    }
}
