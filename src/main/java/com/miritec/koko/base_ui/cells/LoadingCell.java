/*
 * A placeholder item for a FlexibleAdapter list that shows the loading_cell layout and carries no
 * data. It has a null model and a null key and binds nothing. It is equal only to itself, so each
 * instance stays a separate item.
 */
package com.miritec.koko.base_ui.cells;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class LoadingCell extends AbstractListItemWithModel {

    @Override
    public RecyclerView.ViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        // Delegates to newViewHolder, so the holder type can be changed by overriding that one
        // method.
        return newViewHolder(v, adapter);
    }

    public LoadingCell() {
        super(null);
    }

    @Override public int getLayoutRes() {
        return R.layout.loading_cell;
    }

    public LoadingCellViewHolder newViewHolder(View v, FlexibleAdapter adapter) {
        return new LoadingCellViewHolder(v, adapter);
    }

    @Override public ListItem.ItemKey getKey() {
        return null;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // Do nothing
    }

    /**
     * Identity equality means two loading cells never compare equal, so a lookup by equals finds
     * only this exact instance.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    public class LoadingCellViewHolder extends FlexibleViewHolder {
        public LoadingCellViewHolder(View view, FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
            ButterKnife.bind(this, view);
        }
    }

}
