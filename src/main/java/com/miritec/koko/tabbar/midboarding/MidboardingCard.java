/*
 * Card item that carries a top image, optional body text, a button resource and a MidboardingModel
 * type, with value equality over all of these plus the CardItem resource ids. equals and hashCode
 * are kept in step, so equal cards always hash alike whichever way the body is given.
 */
package com.miritec.koko.tabbar.midboarding;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.miritec.kokocore.card.CardItem;

import java.util.Objects;

public class MidboardingCard extends CardItem {
    private MidboardingModel.MidboardingType midboardingType;

    public MidboardingCard(@DrawableRes int topImageResId,
                    @Nullable String bodyText,
                    @StringRes int buttonResId,
                    MidboardingModel.MidboardingType midboardingType) {
        // Only image, body text and button resource come from the caller; the other two resource
        // slots of CardItem are fixed at 0.
        super(topImageResId, 0, bodyText, buttonResId, 0);
        this.midboardingType = midboardingType;
    }

    public MidboardingModel.MidboardingType getMidboardingType() {
        return midboardingType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return  true;
        // Comparing runtime classes means a subclass instance is never equal to a plain
        // MidboardingCard, in either direction.
        if (obj == null || getClass() != obj.getClass())
            return false;
        MidboardingCard other = (MidboardingCard) obj;
        // Body text is compared null-safely: two null texts match, while a null and a non-null
        // never do. The type is compared by identity, which is enough for enum constants.
        return     getImageResId() == other.getImageResId()
                && getBodyResId() == other.getBodyResId()
                && getSubtitleResId() == other.getSubtitleResId()
                && ((getBodyText() == null && other.getBodyText() == null)
                    || (getBodyText() != null && getBodyText().equals(other.getBodyText())))
                && getTitleResId() == other.getTitleResId()
                && getButtonResId() == other.getButtonResId()
                && getMidboardingType() == other.getMidboardingType();
    }

    @Override
    public int hashCode() {
        // Equal cards have the same null-ness of body text, so both take the same branch: the text
        // when present, the body resource id otherwise.
        if (getBodyText() != null) {
            return Objects.hash(getImageResId(),
                    getBodyText(),
                    getTitleResId(),
                    getButtonResId(),
                    getSubtitleResId(),
                    getMidboardingType());
        } else {
            return Objects.hash(getImageResId(),
                    getBodyResId(),
                    getTitleResId(),
                    getButtonResId(),
                    getSubtitleResId(),
                    getMidboardingType());
        }
    }

}
