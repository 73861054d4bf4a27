/*
 * A FrameLayout cell that inflates basic_cell into itself from every constructor, binds its middle
 * TextView with ButterKnife, and sets that view's text from either a plain string or a string
 * resource.
 */
package com.miritec.kokocore.basic_cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.kokocore.R;
import com.miritec.kokocore.utils.KokoViewHelper;

public class BasicCell extends FrameLayout {

    /**
     * Filled by ButterKnife.bind in inflateLayout and stays null until then.
     */
    @BindView(R.id.basic_cell_middle_textView)
    TextView middleTextView;

    public BasicCell(@NonNull Context context) {
        super(context);
        inflateLayout(R.layout.basic_cell);
    }

    public BasicCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.basic_cell);
    }

    public BasicCell(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.basic_cell);
    }

    private void inflateLayout(final @LayoutRes int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);

        // Binding has to come after inflation because the bound view is looked up among the
        // children that were just added; initViews then runs on the filled layout.
        ButterKnife.bind(this);
        KokoViewHelper.initViews(this);
    }

    public void setMiddleText(String text) {
        // The field is null only before binding or after the binding is cleared, and in that case
        // the text is dropped without error.
        if (middleTextView != null) {
            middleTextView.setText(text);
        }
    }

    public void setMiddleText(@StringRes int text) {
        if (middleTextView != null) {
            middleTextView.setText(text);
        }
    }


}
