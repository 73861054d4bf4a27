/*
 * List header item for the circle create screen. Every instance builds its key from the same
 * canonical class name and a null second part, and equals compares only keys. The view holder sets
 * a fixed label and tints the logo in its constructor, so bindViewHolder has no per-position work.
 */
package com.miritec.koko.circlecreate;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class CircleCreateHeader extends AbstractListItem implements eu.davidea.flexibleadapter.items.IHeader {

    private final ListItem.ItemKey identifier = new ListItem.ItemKey(this.getClass().getCanonicalName(), null);

    /**
     * b is a second entry point to createViewHolder that exposes the plain RecyclerView.ViewHolder
     * return type.
     */
    public RecyclerView.ViewHolder b(View view, FlexibleAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        // Subclasses also pass this instanceof check. Null or any other type returns false.
        if (o instanceof CircleCreateHeader) {
            CircleCreateHeader inItem = (CircleCreateHeader) o;
            return this.getKey().equals(inItem.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.create_circle_header;
    }

    public CircleCreateHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new CircleCreateHeaderViewHolder(view, adapter);
    }


    @Override
    public void bindViewHolder(FlexibleAdapter adapter,
                                  RecyclerView.ViewHolder holder,
                                  int position,
                                  List payloads) {
        // Do nothing
    }


    static class CircleCreateHeaderViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R.id.label)
        TextView label;

        @BindView(R.id.logo)
        ImageView logo;

        final Context context;

        public CircleCreateHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Binding must happen before setText and styleLogo, because both dereference label and
            // logo.
            ButterKnife.bind(this, view);

            context = view.getContext();
            label.setText(R.string.choose_the_name_of_your_circle);
            styleLogo();
        }

        private void styleLogo() {
            int color = context.getResources().getColor(R.color.grape_500);
            // SRC_IN keeps the drawable's alpha and replaces its colors with grape_500. The filter
            // stays on the ImageView, so it also applies to the image set on the next line.
            logo.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            logo.setImageResource(R.drawable.ic_circle_gray);
        }
    }

}
