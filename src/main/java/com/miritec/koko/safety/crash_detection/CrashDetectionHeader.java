/*
 * List header item for the crash detection screen, one per section type, shown through a
 * FlexibleAdapter. The type picks the title, and the holder's bind method sets the height, text
 * and optional secondary link on each rebind. Only the STATUS header owns a PublishSubject. A tap
 * on its secondary text emits into that subject, and getSubject lets a presenter listen for those
 * taps.
 */
package com.miritec.koko.safety.crash_detection;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class CrashDetectionHeader extends AbstractListItem<CrashDetectionHeader.CrashDetectionHeaderHolder> implements eu.davidea.flexibleadapter.items.IHeader<CrashDetectionHeader.CrashDetectionHeaderHolder> {
    /**
     * Key built from the canonical class name followed by the type name, for example the class
     * name plus STATUS, so two headers of the same type share a key.
     */
    protected final ListItem.ItemKey identifier;
    protected final CrashDetectionHeaderType type;
    // Only created for the STATUS header; emits when the conditions text is tapped.
    private PublishSubject<Object> subject;

    /**
     * Returns null for every type except STATUS.
     */
    public PublishSubject<Object> getSubject() {
        return subject;
    }

    public CrashDetectionHeader(CrashDetectionHeaderType type) {
        identifier = new ListItem.ItemKey(getClass().getCanonicalName() + type.name(), null);
        this.type = type;
        if (type == CrashDetectionHeaderType.STATUS) {
            subject = PublishSubject.create();
        }
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    /**
     * Two headers are equal exactly when their keys match, which comes down to having the same
     * type; any other object is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CrashDetectionHeader) {
            CrashDetectionHeader crashDetectionHeader = (CrashDetectionHeader) o;
            return getKey().equals(crashDetectionHeader.getKey());
        }else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R2.layout.crash_detection_list_header_view;
    }

    @Override
    public CrashDetectionHeaderHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new CrashDetectionHeaderHolder(v, adapter);
    }

    /**
     * The header's own subject is passed along. It is null except for STATUS, where the holder
     * wires it to the secondary text.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, CrashDetectionHeaderHolder holder, int position, List payloads) {
        holder.bind(type, subject);
    }

    public enum CrashDetectionHeaderType {
        START_TRIAL,
        LIVE_STATS,
        CIRCLE_STATS,
        USER_STORY,
        STATUS
    }

    public class CrashDetectionHeaderHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R2.id.list_header_text_view)
        TextView textView;
        @BindView(R2.id.container)
        ConstraintLayout container;
        @BindView(R2.id.list_header_text_secondary_view)
        TextView textSecondaryView;
        public CrashDetectionHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        public void bind(CrashDetectionHeaderType type, PublishSubject<Object> subject) {
            // Holders are reused across header types, so the secondary text is hidden and its
            // listener removed first; otherwise a holder that last showed STATUS would keep the
            // conditions link.
            textSecondaryView.setVisibility(View.GONE);
            textSecondaryView.setOnClickListener(null);
            switch (type) {
                case START_TRIAL: {
                    // The container's params are cast to RecyclerView.LayoutParams, so the
                    // container must be the item's root view. Height 0 hides the START_TRIAL
                    // header without removing it, and its text is left unset.
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
                    params.height = 0;
                    container.setLayoutParams(params);
                    break;
                }
                case LIVE_STATS: {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
                    // Every other type sets WRAP_CONTENT back, since a recycled holder may still
                    // carry the zero height from START_TRIAL.
                    params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    container.setLayoutParams(params);
                    textView.setText(R2.string.life360_live_stats);
                    break;
                }
                case CIRCLE_STATS: {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
                    params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    container.setLayoutParams(params);
                    textView.setText(R2.string.protected_drives_for_circle);
                    break;
                }
                case USER_STORY: {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
                    params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    container.setLayoutParams(params);
                    textView.setText(R2.string.crash_detection_user_story_header);
                    break;
                }
                case STATUS: {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
                    params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    container.setLayoutParams(params);
                    textView.setText(R2.string.crash_detection_status);
                    textSecondaryView.setText(R2.string.crash_detection_status_conditions);
                    textSecondaryView.setAllCaps(false);
                    textSecondaryView.setVisibility(View.VISIBLE);
                    // The lambda captures this bind call's subject, so a later rebind replaces the
                    // listener with one for the new header.
                    textSecondaryView.setOnClickListener(view -> onSubjectClicked(subject, view));
                    break;
                }
            }
        }

        /**
         * Emits a fresh placeholder object per tap. Because this is a PublishSubject, only
         * observers already subscribed receive it, and earlier taps are not replayed.
         */
        private void onSubjectClicked(PublishSubject subject, View view) {
            subject.onNext(new Object());
        }
    }
}
