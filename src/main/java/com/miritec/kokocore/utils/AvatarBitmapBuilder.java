package com.miritec.kokocore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.miritec.kokocore.R;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Predicate;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Transforms data representing an avatar (image url, text for name, etc) into
 * the Bitmap that represents that avatar.
 */
public class AvatarBitmapBuilder
{
    private final static String TAG = "AvatarBitmapBuilder";

    public static final int avatarColor = R.color.grape_500;

    /**
     * Both caches are static, so every builder instance shares them. Each holds up to 64 bitmaps,
     * since LruCache counts one unit per entry unless sizeOf is overridden. The image and text
     * bitmaps for one info use the same key, so they must stay in separate caches.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(64)
    {
    };
    private static LruCache<String, Bitmap> textBitmapCache = new LruCache<String, Bitmap>(64)
    {
    };

    private final BitmapRenderer bitmapTransformer;

    /**
     * Immutable description of one avatar. equals and hashCode cover all five fields, so two infos
     * are equal only if url, name, color, status and lock state all match.
     */
    public static class AvatarBitmapInfo
    {
        public enum AvatarStatus
        {
            ACTIVE, STALE
        }

        private final String url;
        private final String name;
        private final int color;
        private final AvatarStatus status;
        private final boolean isLocked;

        public String getUrl()
        {
            return url;
        }

        public String getName()
        {
            return name;
        }

        public int getColor()
        {
            return color;
        }

        public AvatarStatus getStatus()
        {
            return status;
        }

        public boolean isLocked()
        {
            return isLocked;
        }

        /**
         * Unlocked by default.
         */
        public AvatarBitmapInfo(String url, String name, int color, AvatarStatus status)
        {
            this(url, name, color, status, false);
        }

        public AvatarBitmapInfo(String url, String name, int color, AvatarStatus status, boolean isLocked)
        {
            this.url = url;
            this.name = name;
            this.color = color;
            this.status = status;
            this.isLocked = isLocked;
        }

        @Override
        public boolean equals(Object otherOb)
        {
            if (this == otherOb)
                return true;
            if (otherOb instanceof AvatarBitmapInfo)
            {
                AvatarBitmapInfo other = (AvatarBitmapInfo) otherOb;
                return this.color == other.color
                    && Objects.equals(this.url, other.url)
                    && Objects.equals(this.name, other.name)
                    && this.status == other.status
                    && this.isLocked == other.isLocked;
            }

            return false;
        }

        /**
         * Fields are joined with no separator. A null url becomes "", but a null name becomes the
         * text "null". Example: url "a", name "Bo", color 5, ACTIVE, unlocked gives
         * "aBo5ACTIVEfalse".
         */
        String cacheKey()
        {
            return (url == null ? "" : url) + name + color + status + isLocked;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(url, name, color, status, isLocked);
        }

    }

    public AvatarBitmapBuilder(BitmapRenderer bitmapTransformer)
    {
        this.bitmapTransformer = bitmapTransformer;
    }

    /**
     * Given a {@link AvatarBitmapInfo} object, construct the resulting Bitmap for any avatar.
     * The text avatar is emitted first; when the info has a URL, the loaded image avatar
     * is emitted after it.
     *
     * @param avatarBitmapInfo {@link AvatarBitmapInfo} containing info about the Avatar
     * @return a {@link Observable} that will emit the avatar bitmap when subscribed to
     */
    public Observable<Bitmap> loadAvatar(final Context context, final AvatarBitmapInfo avatarBitmapInfo)
    {
        // A cached image avatar short-circuits the whole load. The returned Observable emits only
        // that bitmap, with no text avatar first. A recycled entry is evicted instead, so the load
        // runs again.
        String key = avatarBitmapInfo.cacheKey();
        // let's be sure to not return recycled bitmap
        Bitmap avatarBitmap = bitmapCache.get(key);
        if (avatarBitmap != null && !avatarBitmap.isRecycled())
        {
            String message = "Found avatar " + key + " in cache";
            return Observable.just(avatarBitmap);
        }
        else if (avatarBitmap != null && avatarBitmap.isRecycled())
        {
            String message = "Found recycled avatar " + key + ", remove from cache";
            bitmapCache.remove(key);
        }
        // The body runs once per subscription. On a retry it runs again from the top, so the text
        // avatar is emitted again, from its cache, before each new image attempt. Waits grow with
        // the attempt number: 2 s, 4 s, up to 60 s on the 30th.
        return Observable.create(new ObservableOnSubscribe<Bitmap>()
        {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception
            {
                // The text avatar goes out before any network work, so subscribers always have a
                // placeholder while the image loads. createTextAvatar is marked @MainThread.
                emitter.onNext(createTextAvatar(avatarBitmapInfo, context));
                // no need to try to get a bitmap if there is no URL to load it from
                if (!TextUtils.isEmpty(avatarBitmapInfo.getUrl()))
                {
                    // loadImageAvatar caches its result, so a later loadAvatar for an equal info
                    // returns from the cache without emitting the text avatar.
                    emitter.onNext(loadImageAvatar(context, avatarBitmapInfo));
                    String message = "Avatar load completed for " + avatarBitmapInfo.getUrl();
                }
                emitter.onComplete();
            }
        // retry on ExecutionException up to 30 times, waiting twice the attempt number in seconds
        }).retryWhen(source -> source
            .zipWith(Observable.range(1, 31), (throwable, attempt) -> attempt > 30 || !(throwable instanceof ExecutionException)
                ? Observable.<Long>error(throwable) : Observable.timer(attempt * 2L, TimeUnit.SECONDS))
            .flatMap(timer -> timer));
    }

    /**
     * Gets the bitmap for an image avatar from this specific value and caches it for future use.
     * <p>
     * This does the work for an AvatarBitmapInfo with a URL and a name, and it does this
     * synchronously so be sure to not call it from the main thread.
     *
     * @param avatarBitmapInfo the value to get the bitmap for
     * @return the bitmap representing this value
     */
    @WorkerThread
    private Bitmap loadImageAvatar(Context context, final AvatarBitmapInfo avatarBitmapInfo)
        throws InterruptedException, ExecutionException
    {
        String message = "Loading image avatar for " + avatarBitmapInfo.getName() + " with URL: " + avatarBitmapInfo.getUrl();
        Preconditions.check(Looper.myLooper() != Looper.getMainLooper());
        // Loads a square image the size of map_avatar_pin_profile_size. The text avatar uses the
        // same size, so both emissions have matching dimensions.
        RequestOptions requestOptions = new RequestOptions()
            .centerCrop()
            .override(context.getResources().getDimensionPixelSize(R.dimen.map_avatar_pin_profile_size),
                context.getResources().getDimensionPixelSize(R.dimen.map_avatar_pin_profile_size));
        final Bitmap avatarBitmap = Glide.with(context)
            .asBitmap()
            .apply(requestOptions)
            .load(avatarBitmapInfo.getUrl())
            .submit()
            .get();
        // The order is crop to a circle, then the stale decoration, then the lock overlay. The
        // cached bitmap is the final result, which is why the key includes status and isLocked.
        Bitmap profileBitmap = bitmapTransformer.cropToCircle(avatarBitmap);
        // decorate the avatar when its status is STALE
        if (avatarBitmapInfo.getStatus() == AvatarBitmapInfo.AvatarStatus.STALE)
        {
            profileBitmap = bitmapTransformer.decorate(profileBitmap);
        }
        if (avatarBitmapInfo.isLocked())
        {
            profileBitmap =
                bitmapTransformer.composite(profileBitmap, ContextCompat.getDrawable(context, R.drawable.ic_fdr_avatar_lock));
        }
        // Cached under the same key string as the text avatar, but in bitmapCache.
        bitmapCache.put(avatarBitmapInfo.cacheKey(), profileBitmap);
        return profileBitmap;
    }

    /**
     * Creates a bitmap representing this AvatarBitmapInfo as a Text avatar.
     *
     * @param avatarBitmapInfo the AvatarBitmapInfo
     * @return the bitmap representing that AvatarBitmapInfo
     */
    @MainThread
    private Bitmap createTextAvatar(AvatarBitmapInfo avatarBitmapInfo, Context context)
    {
        Preconditions.check(Looper.myLooper() == Looper.getMainLooper());
        String key = avatarBitmapInfo.cacheKey();
        // let's be sure to not return recycled bitmap
        Bitmap avatarBitmap = textBitmapCache.get(key);
        if (avatarBitmap != null && !avatarBitmap.isRecycled())
        {
            String message = "Found text avatar " + key + " in cache";
            return avatarBitmap;
        }
        else if (avatarBitmap != null && avatarBitmap.isRecycled())
        {
            String message = "Found recycled text avatar " + key + ", remove from cache";
            textBitmapCache.remove(key);
        }
        // Stale text avatars are grey whatever the info color. The color still takes part in the
        // key, so stale infos that differ only in color get separate entries.
        int color = avatarBitmapInfo.getColor();
        if (avatarBitmapInfo.getStatus() == AvatarBitmapInfo.AvatarStatus.STALE)
        {
            color = AvatarColors.getGreyColor();
        }
        // Only the first character of the name is rendered. A null or empty name renders "",
        // giving a plain colored circle.
        Bitmap textBasedAvatar = bitmapTransformer.cropToCircle(bitmapTransformer.renderTextDefault(
            TextUtils.isEmpty(avatarBitmapInfo.getName()) ? "" : avatarBitmapInfo.getName().substring(0, 1),
            context.getResources().getDimensionPixelSize(R.dimen.profile_name_min_text_size),
            context.getResources().getDimensionPixelSize(R.dimen.profile_name_max_text_size),
            context.getResources().getDimensionPixelSize(R.dimen.map_avatar_pin_profile_size),
            color));
        if (avatarBitmapInfo.isLocked())
        {
            textBasedAvatar = bitmapTransformer.composite(textBasedAvatar, ContextCompat.getDrawable(context, R.drawable.ic_fdr_avatar_lock));
        }
        // The cached text bitmap already includes the lock overlay.
        textBitmapCache.put(avatarBitmapInfo.cacheKey(), textBasedAvatar);
        return textBasedAvatar;
    }

    /**
     * Clears both the image and the text avatar caches.
     */
    public void clearCaches()
    {
        bitmapCache.evictAll();
        textBitmapCache.evictAll();
    }
}
