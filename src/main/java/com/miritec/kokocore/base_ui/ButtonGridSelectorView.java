/*
 * Offers a single choice by showing a list of strings as tappable text items in a RecyclerView
 * laid out by a flexbox manager. The outer view owns the adapter and the layout manager; the inner
 * adapter keeps the current selection in the outer selectedView field and reports each new pick to
 * the outer listener. Items arrive through setList, either as strings or as string resource ids
 * resolved through the context, and direction and justification are set through enums translated
 * to flexbox constants.
 */
package com.miritec.kokocore.base_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.miritec.kokocore.R;

import java.util.ArrayList;
import java.util.List;

public class ButtonGridSelectorView extends FrameLayout {

    public enum JustifyContentType {
        FLEX_START,
        FLEX_END,
        CENTER,
        SPACE_BETWEEN,
        SPACE_AROUND,
        SPACE_EVENLY;

        /**
         * Maps each enum value to its flexbox JustifyContent constant; a null type throws
         * NullPointerException at the switch, since switching on an enum reads its ordinal.
         */
        public static int toJustifyValue(JustifyContentType type) {
            switch (type) {
                case FLEX_START: {
                    return JustifyContent.FLEX_START;
                }
                case FLEX_END: {
                    return JustifyContent.FLEX_END;
                }
                case CENTER: {
                    return JustifyContent.CENTER;
                }
                case SPACE_BETWEEN: {
                    return JustifyContent.SPACE_BETWEEN;
                }
                case SPACE_AROUND: {
                    return JustifyContent.SPACE_AROUND;
                }
                case SPACE_EVENLY: {
                    return JustifyContent.SPACE_EVENLY;
                }
                default:
                    return JustifyContent.FLEX_START;

            }
        }
    }

    public enum DirectionType {
        ROW,
        ROW_REVERSE,
        COLUMN,
        COLUMN_REVERSE;

        /**
         * Same kind of mapping for FlexDirection, with the same NullPointerException for a null
         * type.
         */
        public static int toDirectionValue(DirectionType type) {
            switch (type) {
                case ROW: {
                    return FlexDirection.ROW;
                }
                case ROW_REVERSE: {
                    return FlexDirection.ROW_REVERSE;
                }
                case COLUMN: {
                    return FlexDirection.COLUMN;
                }
                case COLUMN_REVERSE: {
                    return FlexDirection.COLUMN_REVERSE;
                }
                default:
                    return FlexDirection.ROW;

            }
        }
    }

    @BindView(R.id.selector_recycler_view)
    RecyclerView recyclerView;

    private ButtonGridSelectorAdapter adapter;
    private List<String> items;
    /**
     * Text view of the currently chosen item, or null when nothing is chosen; the adapter reads
     * and writes it.
     */
    private TextView selectedView;
    private SelectionListener listener;
    private FlexboxLayoutManager layoutManager;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public ButtonGridSelectorView(Context context) {
        this(context, null);
    }

    public ButtonGridSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonGridSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.button_grid_selector_view);
    }

    private void inflateLayout(@LayoutRes int layoutResId) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutResId, this);
        // Binding after inflation sets recyclerView before setupRecyclerView uses it.
        ButterKnife.bind(this);
        setupRecyclerView();
    }

    private void setupRecyclerView() {

        layoutManager = new FlexboxLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Starts from an empty list so the adapter can be attached before any setList call.
        items = new ArrayList<>();
        adapter = new ButtonGridSelectorAdapter(items, getContext());
        recyclerView.setAdapter(adapter);

    }

    public void setList(List<String> list) {
        // The adapter keeps the caller's list by reference, not a copy.
        items = list;
        adapter.setItems(items);
    }

    /**
     * Resolves each string resource id in order, so an array of two ids shows two items in that
     * order.
     */
    public void setList(int[] ids) {
        items = new ArrayList<>();
        for (int id: ids) {
            items.add(getContext().getString(id));
        }

        adapter.setItems(items);
    }

    /**
     * Precondition: an item must be selected; with none, selectedView is null and the adapter's
     * call throws NullPointerException, so check hasSelection first.
     */
    public void clearSelection() {
        adapter.clearSelection();
    }

    /**
     * Same precondition as clearSelection: returns the chosen item's text and throws when nothing
     * is selected.
     */
    public String getSelectedText() {
        return adapter.getSelectedText();
    }

    @SuppressWarnings("unused")
    public boolean hasSelection() {
        return adapter.hasSelection();
    }

    public void setGridDirection(DirectionType type) {
        layoutManager.setFlexDirection(DirectionType.toDirectionValue(type));
    }

    public void setGridJustifyContent(JustifyContentType type) {
        layoutManager.setJustifyContent(JustifyContentType.toJustifyValue(type));
    }

    public interface SelectionListener {
        void onSelected(String item);
    }

    /**
     * Inner, non-static class so it can read and write the outer selectedView and listener.
     */
    public class ButtonGridSelectorAdapter extends RecyclerView.Adapter<ButtonGridSelectorAdapter.ViewHolder> {

        private List<String> items;
        private Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.item)
            TextView itemText;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        ButtonGridSelectorAdapter(List<String> buttons, Context context) {
            this.items = buttons;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * The second argument receives the view type from onCreateViewHolder despite its name;
         * every item uses the list_text layout, inflated without attaching because the
         * RecyclerView adds it.
         */
        public ViewHolder createItemView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_text, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Positions past the end of the list are left unbound; each bind installs a fresh click
         * listener, so a recycled view reports the text it now shows.
         */
        public void bindItem(ViewHolder holder, int position) {

            if (position < items.size()) {
                TextView textView = holder.itemText;
                textView.setText(items.get(position));
                textView.setOnClickListener((view) -> onItemClicked(textView, view));
            }
        }

        /**
         * Taps on an item that is already selected do nothing. For example, tapping B while A is
         * selected turns B selected and white, resets A to unselected grape_500, sends B's text to
         * the listener and leaves selectedView pointing at B.
         */
        private void onItemClicked(TextView textView, View view) {

            if (!textView.isSelected()) {

                // isSelected is false inside this branch, so this always sets it to true.
                textView.setSelected(!textView.isSelected());
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));

                // selectedView still refers to the previous item here, so only that item is reset,
                // not the one just marked.
                if (selectedView != null) {
                    clearSelection();
                }

                if(listener != null) {
                    listener.onSelected(textView.getText().toString());
                }

                // Assigned last because clearSelection above nulls selectedView.
                selectedView = textView;
            }
        }

        @Override
        public int getItemCount() {
            // A null list, which setList can pass in, shows an empty grid.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        private void setItems(List<String> buttons) {
            items = buttons;
            // Redraws every item from the new list.
            notifyDataSetChanged();
        }

        /**
         * Requires selectedView to be non-null; restores the unselected look with grape_500 text
         * before dropping the reference.
         */
        private void clearSelection() {
            selectedView.setSelected(false);
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.grape_500));
            selectedView = null;
        }

        public boolean hasSelection() {
            return selectedView != null;
        }

        private String getSelectedText() {
            return selectedView.getText().toString();
        }

    }

}
