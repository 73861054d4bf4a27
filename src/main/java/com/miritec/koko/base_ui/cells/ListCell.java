/*
 * A FrameLayout row that shows one text view. Its constructors inflate a layout into the cell and
 * bind it straight away, and subclasses change the layout by overriding inflateLayout. The setters
 * pass their values directly to the bound text view.
 */
package com.miritec.koko.base_ui.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;

public class ListCell extends FrameLayout {
    @BindView(R.id.text) TextView text;

    public ListCell(Context context) {
        super(context);

        // Runs before any subclass constructor body, so an override of inflateLayout may only
        // touch views, not state that a subclass sets in its constructor.
        inflateLayout();
    }

    public ListCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout();
    }

    public void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Subclasses override this to inflate and bind their own layout
        inflater.inflate(R.layout.list_cell, this);
        // Must follow inflation, because the lookup searches this cell's children for the required
        // ids.
        ButterKnife.bind(this);
    }

    public void setText(String textString) {
        text.setText(textString);
    }

    public void setText(int id) {
        text.setText(id);
    }

    public void setTextTypeface(Typeface typeface) {
        text.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }
}
