/*
 * Builds notifications whose large icon can be a drawn avatar of a member. When no member is set,
 * show sends at once. Otherwise the member is mapped to avatar info and handed to an
 * AvatarStackDrawable on the main thread; when the drawable reports a load, the bitmap is taken on
 * a background thread, set as the large icon, and the notification is sent. The setter overrides
 * only narrow the return type so that calls can be chained on this class.
 */
package com.miritec.koko.push;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.kokocore.mvp.BaseMapper;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.AvatarStackDrawable;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.utils360.L360Notification;
import com.miritec.utils360.ResourceIds;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AvatarNotificationBuilder extends L360Notification<AvatarNotificationBuilder> {

    public static final String TAG = "a";

    /**
     * Set only by setMember, which replaces it with a one-element list; while it is null, show
     * skips the avatar work.
     */
    private List<MemberEntity> members;
    private Handler handler;
    /**
     * Lives only while an avatar notification is being built; send clears it together with
     * handler.
     */
    private AvatarStackDrawable avatarLoader;

    public AvatarNotificationBuilder(Context context, String asGroup) {
        super(context, asGroup);
    }

    @Override
    protected void applyDefaults() {
        super.applyDefaults();
        setSmallIcon(ResourceIds.IdResources.general_alert);
        // Sound follows the pref_alert_sound setting and is on when that setting was never stored.
        setSoundEnabled(SettingsProvider.getBoolean(context, "pref_alert_sound", true));
    }

    @Override
    public AvatarNotificationBuilder setType(Type type) {
        super.setType(type);
        return this;
    }

    public AvatarNotificationBuilder setMember(MemberEntity member) {
        // A null member is rejected here, before the list is replaced; calling again swaps the
        // member rather than adding one.
        Preconditions.checkNotNull(member);
        members = new ArrayList<>();
        members.add(member);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setTag(String tag) {
        super.setTag(tag);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setNotificationId(int notificationId) {
        super.setNotificationId(notificationId);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setColor(int color) {
        super.setColor(color);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setOngoing(boolean ongoing) {
        super.setOngoing(ongoing);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setDeleteIntent(PendingIntent intent) {
        super.setDeleteIntent(intent);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setContentIntent(PendingIntent intent) {
        super.setContentIntent(intent);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setBigText(CharSequence bigText) {
        super.setBigText(bigText);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setStyle(NotificationCompat.Style style) {
        super.setStyle(style);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setLargeIcon(Bitmap largeIcon) {
        super.setLargeIcon(largeIcon);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setSmallIcon(int smallIcon) {
        super.setSmallIcon(smallIcon);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setSoundEnabled(boolean soundEnabled) {
        super.setSoundEnabled(soundEnabled);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setVibrate(long[] vibrate) {
        super.setVibrate(vibrate);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
        super.setOnlyAlertOnce(onlyAlertOnce);
        return this;
    }

    public AvatarNotificationBuilder setMode(int mode) {
        // These three set values directly on the inherited builder field.
        builder.setGroupAlertBehavior(mode);
        return this;
    }

    public AvatarNotificationBuilder setContentText(String contentText) {
        builder.setContentText(contentText);
        return this;
    }

    public AvatarNotificationBuilder setGroup(String group) {
        builder.setGroup(group);
        return this;
    }

    @Override
    public AvatarNotificationBuilder setCallback(Callback callback) {
        super.setCallback(callback);
        return this;
    }

    @Override
    public void show() {
        if (members != null) {
            buildWithAvatars();
        } else {
            send();
        }
    }

    /**
     * Builds notification with avatars
     */
    private void buildWithAvatars() {
        // Repeats show's null check so that the method still sends if it is called without a
        // member.
        if (members == null) {
            send();
            return;
        }
        // Shared by every load callback of this build, so only the first callback that finds it
        // unset starts the background send.
        final AtomicBoolean loadStarted = new AtomicBoolean(false);
        avatarLoader = new AvatarStackDrawable(context);
        List<AvatarBitmapBuilder.AvatarBitmapInfo> infos = new ArrayList<>();
        for (MemberEntity member : members) {
            infos.add(new AvatarInfoMapper().map(member));
        }
        // The listener is registered before the infos are posted, so a load that setAvatarInfos
        // reports already finds it in place.
        avatarLoader.setLoadListener(() -> startLoadOnce(loadStarted));
        handler = new Handler(context.getMainLooper());
        // The infos are applied on the main looper's thread, whatever thread show was called from.
        handler.post(() -> loadAvatars(infos));
    }

    private void startLoadOnce(AtomicBoolean loadStarted) {
        // Once the flag is set, later load callbacks return here without starting another send.
        if (loadStarted.get()) {
            return;
        }
        loadStarted.set(true);
        // AsyncTask.execute runs the work on a background thread, so turning the drawable into a
        // bitmap and sending stay off the main thread.
        AsyncTask.execute(this::completeAvatarLoad);
    }

    private void completeAvatarLoad() {
        Bitmap bitmap = avatarLoader.toBitmap();
        // With no bitmap, the notification is still sent, only without a large icon.
        if (bitmap != null) {
            setLargeIcon(bitmap);
        }
        send();
    }

    private void loadAvatars(List<AvatarBitmapBuilder.AvatarBitmapInfo> infos) {
        avatarLoader.setAvatarInfos(infos);
    }

    /**
     * Sends the notification and clears out the temporary objects it required.
     */
    @Override
    protected void send() {
        super.send();

        // Dropping the loader and handler lets them be collected after the send; when no avatar
        // build ran, both are already null.
        if (avatarLoader != null) {
            avatarLoader = null;
            handler = null;
        }
    }

    private static class AvatarInfoMapper extends
            BaseMapper<MemberEntity, AvatarBitmapBuilder.AvatarBitmapInfo> {

        @Override
        public AvatarBitmapBuilder.AvatarBitmapInfo map(MemberEntity entity) {
            // Each member maps to its avatar, its first name, a color chosen by its position, and
            // an ACTIVE status.
            return new AvatarBitmapBuilder.AvatarBitmapInfo(entity.getAvatar(),
                    entity.getFirstName(), AvatarColors.getColor(entity.getPosition()),
                    AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE);
        }
    }
}
