/*
 * A ViewPager adapter that builds one page per CardItem by inflating a layout chosen by the caller
 * and filling views found by ids the caller supplies. A view the page does not contain is skipped,
 * and a card field that is unset hides its view. Cards are added with addCard or removed with
 * clearCards, and the pager sees these changes only after notifyDataSetChanged. Returning
 * POSITION_NONE makes that call rebuild every page. Clicks on the primary and secondary action
 * views reach a CardActionListener together with the card and its position.
 */
package com.miritec.kokocore.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.miritec.utils360.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter {

    private final int layoutResId;
    private final int primaryActionViewId;
    private final int imageViewId;
    private final int titleViewId;
    private final int bodyViewId;
    private final int subtitleViewId;
    private final int buttonViewId;
    private final int secondaryActionViewId;
    private List<CardItem> cards;
    private CardActionListener actionListener;

    /**
     * Passes 0 as the subtitle and secondary action ids, so those views are normally not found and
     * are skipped.
     */
    public CardPagerAdapter(int layoutResId,
                            int primaryActionViewId,
                            int imageViewId,
                            int titleViewId,
                            int bodyViewId,
                            int buttonViewId) {
        this(layoutResId, primaryActionViewId, imageViewId, titleViewId,
                bodyViewId, 0, buttonViewId, 0);
    }

    public CardPagerAdapter(int layoutResId,
                            int primaryActionViewId,
                            int imageViewId,
                            int titleViewId,
                            int bodyViewId,
                            int subtitleViewId,
                            int buttonViewId,
                            int secondaryActionViewId) {
        this.layoutResId = layoutResId;
        this.primaryActionViewId = primaryActionViewId;
        this.imageViewId = imageViewId;
        this.titleViewId = titleViewId;
        this.bodyViewId = bodyViewId;
        this.subtitleViewId = subtitleViewId;
        this.buttonViewId = buttonViewId;
        this.secondaryActionViewId = secondaryActionViewId;
        this.cards = new ArrayList<>();
    }

    public void setActionListener(CardActionListener listener) {
        actionListener = listener;
    }

    public void addCard(CardItem cardItem) {
        cards.add(cardItem);
    }

    /**
     * Replaces the list with a new empty one; the pager still shows the old pages until
     * notifyDataSetChanged is called.
     */
    public void clearCards() {
        cards = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on every notifyDataSetChanged so they show the current cards.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching and then added by hand, so the page view itself can be
        // returned as the key object for this position.
        View view = LayoutInflater.from(container.getContext()).
                inflate(getLayoutResId(), container, false);
        container.addView(view);

        CardItem cardItem = cards.get(position);
        bindCard(cardItem, view, position);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    /**
     * Each optional id may match no view in the page; findViewById then returns null and that part
     * is skipped. Subclasses can override this to bind other views.
     */
    protected void bindCard(CardItem cardItem, View rootView, final int position) {
        View primaryActionView = rootView.findViewById(getPrimaryActionViewId());
        final ImageView imageView = (ImageView) rootView.findViewById(getImageViewId());
        TextView titleView = (TextView) rootView.findViewById(getTitleViewId());
        TextView bodyView = (TextView) rootView.findViewById(getBodyViewId());
        TextView subtitleView = (TextView) rootView.findViewById(getSubtitleViewId());
        final Button button = (Button) rootView.findViewById(getButtonViewId());
        ImageView secondaryActionView = (ImageView) rootView.findViewById(getSecondaryActionViewId());

        if (imageView != null) {
            // Views are only ever hidden here; this is enough because every page is inflated fresh
            // for a single card.
            if (cardItem.getImageResId() > 0) {
                imageView.setImageResource(cardItem.getImageResId());
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        if (titleView != null) {
            if (cardItem.getTitleResId() > 0) {
                titleView.setText(cardItem.getTitleResId());
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        if (bodyView != null) {
            // A body resource takes priority over literal text; with no resource, null or empty
            // text hides the body view.
            if (cardItem.getBodyResId() > 0) {
                bodyView.setText(cardItem.getBodyResId());

            } else {
                if (StringUtils.isEmpty(cardItem.getBodyText())) {
                    bodyView.setVisibility(View.GONE);
                } else {
                    bodyView.setText(cardItem.getBodyText());
                }
            }
        }

        if (subtitleView != null) {
            if (cardItem.getSubtitleResId() > 0) {
                subtitleView.setText(cardItem.getSubtitleResId());
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        if (button != null) {
            // Same rule as the body: the resource id wins over literal text, and when neither is
            // set the button is hidden.
            if (cardItem.getButtonResId() > 0) {
                button.setText(cardItem.getButtonResId());
            } else {
                if (StringUtils.isEmpty(cardItem.getButtonText())) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setText(cardItem.getButtonText());
                }
            }
        }

        if (secondaryActionView != null) {
            // Click handlers are attached only if a listener exists when the page is bound, so a
            // listener set later reaches a page only after it is rebuilt. The handler reads the
            // current listener when the click happens.
            if (actionListener != null) {
                secondaryActionView.setOnClickListener(v ->
                        handleSecondaryClick(cardItem, position, v));
            }
        }

        if (primaryActionView != null) {
            if (actionListener != null) {
                primaryActionView.setOnClickListener(v ->
                        handlePrimaryClick(cardItem, position, v));
            }
        }
    }

    private void handleSecondaryClick(CardItem cardItem, int position, View v) {
        actionListener.onSecondaryAction(cardItem, position);
    }

    private void handlePrimaryClick(CardItem cardItem, int position, View v) {
        actionListener.onPrimaryAction(cardItem, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int getPrimaryActionViewId() {
        return primaryActionViewId;
    }

    public int getImageViewId() {
        return imageViewId;
    }

    public int getTitleViewId() {
        return titleViewId;
    }

    public int getBodyViewId() {
        return bodyViewId;
    }

    public int getSubtitleViewId() {
        return subtitleViewId;
    }

    public int getButtonViewId() {
        return buttonViewId;
    }

    public int getSecondaryActionViewId() {
        return secondaryActionViewId;
    }

    public interface CardActionListener {
        void onPrimaryAction(CardItem cardItem, int position);

        void onSecondaryAction(CardItem cardItem, int position);
    }
}
