/*
 * List item for one circle that picks between an empty layout and a circle layout from its empty
 * flag. For a non-empty item it pushes the stored name and avatars into the bound CircleCell view.
 * Equality and hash use only the key, so two cells with the same key count as the same item for
 * the adapter. The holder runs ButterKnife binding only for non-empty cells, and bindViewHolder
 * likewise touches circleCell only when the cell is not empty.
 */
package com.miritec.koko.settings.circle_chooser.circle_list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.circles.CircleCell;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class CircleListCell extends AbstractListItemWithModel {

    private boolean empty;
    private List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars;
    private String name;
    private ListItem.ItemKey identifier;

    @Override
    public CircleViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new CircleViewHolder(view, adapter);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public int getLayoutRes() {
        // The empty flag selects the layout, so the holder built for it must follow the same flag,
        // as CircleViewHolder does.
        return empty ? R.layout.circle_empty_cell : R.layout.circle_view_holder;
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter,
                               final RecyclerView.ViewHolder holder,
                               final int position,
                               final List payloads) {
        // The cast assumes the holder came from createViewHolder; a holder of any other type
        // throws ClassCastException.
        bindViewHolder(adapter, (CircleViewHolder) holder, position, payloads);
    }

    public void bindViewHolder(final FlexibleAdapter adapter,
                               final CircleViewHolder holder,
                               final int position,
                               final List payloads) {
        // Empty cells leave circleCell unbound, so writing to it would fail.
        if (!empty) {
            holder.circleCell.setName(name);
            holder.circleCell.setAvatars(avatars);
        }
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public boolean equals(Object inItem) {
        if (inItem instanceof CircleListCell) {
            CircleListCell item = (CircleListCell) inItem;
            // Compares keys only. A null identifier equals only a null key.
            return this.identifier != null ? this.identifier.equals(item.getKey()) : item.getKey() == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which keeps hashCode consistent with equals for key-less cells.
        return identifier != null ? identifier.hashCode() : 0;
    }

    protected CircleListCell() {
        // The cell is created with no model; its data lives in its own fields.
        super(null);
    }

    /**
     * A non-static inner class, so the constructor can read the enclosing cell's empty flag.
     */
    public class CircleViewHolder extends FlexibleViewHolder {

        @BindView(R.id.circle_cell_view)
        CircleCell circleCell;

        CircleViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            if (!empty) {
                ButterKnife.bind(this, view);
            }
        }
    }

}
