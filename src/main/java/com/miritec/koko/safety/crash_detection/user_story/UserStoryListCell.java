/*
 * Builds a single list row for the crash detection user story: it binds a UserStoryData to a card
 * with a circular image, title, description and read-more button, and turns taps on that button
 * into events on its own stream. The presenter subscribes through clicks(), and bindViewHolder
 * hands each holder that same subject, so taps from any bound holder reach the one subscriber. Row
 * identity, used by equals and hashCode, comes from the story id paired with the header's
 * identifier.
 */
package com.miritec.koko.safety.crash_detection.user_story;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.safety.crash_detection.CrashDetectionHeader;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class UserStoryListCell extends AbstractListItemWithModel<UserStoryListCell.StoryViewHolder, CrashDetectionHeader> {

    private final ItemKey item;
    private Context context;
    private PublishSubject clickSubject;
    private final UserStoryData storyData;

    /**
     * This is an inner class, not a static one, so bind reads the context of the cell that created
     * the holder.
     */
    public class StoryViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.description)
        TextView desription;

        @BindView(R.id.read_more_btn)
        TextView readMoreBtn;


        public StoryViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        public void bind(UserStoryData storyData, PublishSubject<Object> clickSubject) {
            title.setText(storyData.getTitle());
            desription.setText(storyData.getDescription());
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().circleCrop();
            // circleCrop makes Glide show the image cropped to a circle.
            Glide.with(context).load(storyData.getImageUrl()).apply(requestOptions).into(image);
            // Forward "read more" taps to the cell's click stream
            com.jakewharton.rxbinding2.view.RxView.clicks(readMoreBtn).subscribe(clickSubject);
        }
    }

    public UserStoryListCell(
            Context context,
            ListItemWrapper<CrashDetectionHeader> header,
            String id,
            UserStoryData storyData) {
        super(header.getItem());
        this.context = context;
        item = new ItemKey(id, header.getItem().getKey().getIdentifier());
        // One subject per cell, created at construction, so clicks() can be subscribed before any
        // holder is bound.
        clickSubject = PublishSubject.create();
        this.storyData = storyData;
    }

    public Observable<Object> clicks() {
        // hide() exposes only the Observable side, so subscribers cannot push events into the
        // subject.
        return clickSubject.hide();
    }

    @Override
    public ItemKey getKey() {
        return item;
    }

    @Override
    public int hashCode() {
        return item != null ? item.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UserStoryListCell) {
            // Cells compare by key only. Two cells with the same id under the same header are
            // equal even if their story data differs.
            return this.item.equals(((UserStoryListCell) o).getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.crash_detection_user_story_list_cell;
    }

    @Override
    public StoryViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new StoryViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, StoryViewHolder holder, int position, List payloads) {
        // Position and payloads are ignored; the whole row is rebound on every call.
        holder.bind(storyData, clickSubject);
    }

}
