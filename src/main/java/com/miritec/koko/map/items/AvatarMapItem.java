/*
 * Map marker for a member avatar. The item holds the member's name, image URL, status, location
 * source and entity, and builds its marker on demand instead of storing a bitmap. loadBitmap asks
 * the AvatarBitmapBuilder for the avatar on the IO scheduler, then passes the result together with
 * the pin drawable to BitmapUtils.combineBitmaps. The superclass gets a null bitmap, so MapItem's
 * equality and hashing depend only on id, coordinate and timestamp. Two avatars at the same place
 * and time therefore compare equal even if their names or statuses differ.
 */
package com.miritec.koko.map.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miritec.koko.R;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapUtils;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class AvatarMapItem extends MapItem {

    private final String name;
    private final String imageUrl;
    private final AvatarBitmapBuilder avatarBuilder;
    private final int sizeIndex;
    private final AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus status;
    private MemberLocation.Source source;
    private MemberEntity member;

    public String getName() {
        return this.name;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus getStatus() {
        return this.status;
    }

    public MemberLocation.Source getSource() {
        return this.source;
    }

    public MemberEntity getMember() {
        return this.member;
    }

    /**
     * Passes a null bitmap to MapItem, so the marker exists only through the loadBitmap override
     * below.
     */
    public AvatarMapItem(String id, Coordinate coordinate, long timestamp, String name, String imageUrl, AvatarBitmapBuilder avatarBuilder, int sizeIndex, AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus status, MemberLocation.Source source, MemberEntity member) {
        super(id, coordinate, timestamp, null);
        this.name = name;
        this.imageUrl = imageUrl;
        this.avatarBuilder = avatarBuilder;
        this.sizeIndex = sizeIndex;
        this.status = status;
        this.source = source;
        this.member = member;
    }

    @Override
    public Observable<Bitmap> loadBitmap(Context context) {
        // A null name becomes an empty string before it reaches the builder, and sizeIndex is the
        // value that picks the colour from AvatarColors.
        return avatarBuilder.loadAvatar(
                context,
                new AvatarBitmapBuilder.AvatarBitmapInfo(
                        getImageUrl(),
                        getName() != null
                                ? getName()
                                : "",
                        AvatarColors.getColor(sizeIndex),
                        status
                )
        )
                .subscribeOn(Schedulers.io())
                .map(bm -> overlayPin(context, bm));
    }

    /**
     * Decodes the pin drawable again for every avatar emitted; an exception thrown here reaches
     * subscribers as the stream's error, because it runs inside map.
     */
    private static Bitmap overlayPin(Context context, Bitmap bm) throws Exception {
        return BitmapUtils.combineBitmaps(
                bm,
                BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.map_avatar_pin
                )
        );
    }
}
