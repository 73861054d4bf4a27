/*
 * Content for one carousel card: drawable and string resource ids, plus optional literal body and
 * button text. Each constructor sets only some fields, and the rest stay 0 or null. There are no
 * setters, so a card cannot change after it is built.
 */
package com.miritec.kokocore.card;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.Objects;

public class CardItem {

    /**
     * Resource ids use 0 for none; CardPagerAdapter hides any view whose id here is not positive.
     */
    @DrawableRes
    private int imageResId;
    @StringRes
    private int titleResId;
    @StringRes
    private int bodyResId;
    @StringRes
    private int buttonResId;
    @StringRes
    private int subtitleResId;
    private String bodyText;
    private String buttonText;

    public int getImageResId() {
        return imageResId;
    }

    public int getBodyResId() {
        return bodyResId;
    }

    public String getBodyText() {
        return bodyText;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getButtonResId() {
        return buttonResId;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getSubtitleResId() {
        return subtitleResId;
    }

    public CardItem() {
    }

    public CardItem(@DrawableRes int imageResId, @StringRes int titleResId,
                    @StringRes int bodyResId, @StringRes int buttonResId) {
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.bodyResId = bodyResId;
        this.buttonResId = buttonResId;
    }

    public CardItem(@DrawableRes int imageResId, @StringRes int titleResId,
                    @StringRes int bodyResId, String buttonText) {
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.bodyResId = bodyResId;
        this.buttonText = buttonText;
    }

    public CardItem(@DrawableRes int imageResId, @StringRes int titleResId,
                    String bodyText, @StringRes int buttonResId) {
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.bodyText = bodyText;
        this.buttonResId = buttonResId;
    }

    /**
     * Delegates to the constructor that takes literal body text, then adds the subtitle;
     * buttonText stays null.
     */
    public CardItem(@DrawableRes int imageResId, @StringRes int titleResId, String bodyText,
                    @StringRes int subtitleResId, @StringRes int buttonResId) {
        this(imageResId, titleResId, bodyText, buttonResId);
        this.subtitleResId = subtitleResId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CardItem cardItem = (CardItem) o;

        // Compares every field except buttonText, so two cards that differ only in button text are
        // equal. Body text is compared null-safely: both values null, or equal strings.
        return (getImageResId() == cardItem.getImageResId() &&
                getBodyResId() == cardItem.getBodyResId() &&
                getSubtitleResId() == cardItem.getSubtitleResId() &&
                (getBodyText() == null && cardItem.getBodyText() == null || getBodyText() != null && getBodyText().equals(cardItem.getBodyText())) &&
                getTitleResId() == cardItem.getTitleResId() &&
                getButtonResId() == cardItem.getButtonResId());
    }

    @Override
    public int hashCode() {
        // Null bodyText only decides whether the hash uses the body resource id or the body text;
        // buttonText never enters the hash, so each pair of branches computes the same value. For
        // example, a card with body text "x" hashes "x" and ignores bodyResId.
        if (bodyText != null) {
            if (buttonText != null) {
                return Objects.hash(getImageResId(), getBodyText(), getTitleResId(), getButtonResId(), getSubtitleResId());
            }
            return Objects.hash(getImageResId(), getBodyText(), getTitleResId(), getButtonResId(), getSubtitleResId());
        }
        if (buttonText != null) {
            return Objects.hash(getImageResId(), getBodyResId(), getTitleResId(), getButtonResId(), getSubtitleResId());
        }
        return Objects.hash(getImageResId(), getBodyResId(), getTitleResId(), getButtonResId(), getSubtitleResId());
    }
}
