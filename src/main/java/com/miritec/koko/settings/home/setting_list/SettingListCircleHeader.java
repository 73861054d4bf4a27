/*
 * A section header whose title follows a circle stream. On bind, the holder subscribes to the
 * stream and rewrites its text for each emitted circle. On unbind, that subscription is disposed.
 * Its key is built the same way as a plain header of the same type, for example
 * SettingListHeaderFAMILY_SETTINGS.
 */
package com.miritec.koko.settings.home.setting_list;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.model_store.base.localstore.CircleEntity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;

import java.util.List;

public class SettingListCircleHeader extends SettingListHeader {

    private final Observable<CircleEntity> circleObservable;

    public SettingListCircleHeader(HeaderType headerType, Observable<CircleEntity> circleObservable) {
        super("SettingListHeader" + headerType.name());
        // Set here because the String constructor used by super leaves headerType unset.
        this.headerType = headerType;
        this.circleObservable = circleObservable;
    }

    @Override
    public void bindHolder(FlexibleAdapter adapter, SettingListHeaderHolder holder, int position, List payloads) {
        holder.subscribeToCircle(circleObservable);
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position) {
        SettingListHeaderHolder holder = (SettingListHeaderHolder) viewHolder;
        holder.unsubscribe();
    }
}
