/*
 * A card that shows a drive score as a star rating, a one-decimal number and an avatar, inflated
 * from its own layout. Both setters ignore values above 5.
 */
package com.miritec.koko.base_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;

import io.reactivex.disposables.Disposable;

public class DriveScoreCardView extends FrameLayout {
    @BindView(R.id.rating_bar)
    RatingBar ratingBar;

    @BindView(R.id.score)
    TextView scoreText;

    @BindView(R.id.avatar)
    ImageView avatar;
    private static final String TAG = "DriveScoreCardView";
    private Disposable disposable;

    /**
     * The shorter constructors chain to the three-argument one, so every construction path
     * inflates the layout.
     */
    public DriveScoreCardView(@NonNull Context context) {
        this(context, null);
    }

    public DriveScoreCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DriveScoreCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.drive_score_card_view);
    }

    /**
     * Binding runs after inflation because the bound views only exist once the layout has been
     * added to this view.
     */
    private void inflateLayout(@LayoutRes int layout) {
        LayoutInflater.from(getContext()).inflate(layout, this);
        ButterKnife.bind(this);
    }

    /**
     * Formats with the default locale, so 3.47 shows as 3.5 or 3,5; a value above 5 leaves the
     * previous text, and negative values are not filtered.
     */
    public void setScoreText(float scoreText) {
        if (scoreText <= 5) {
            this.scoreText.setText(String.format("%.1f", scoreText));
        }
    }

    public void setRatingBar(float ratingBar) {
        if (ratingBar <= 5) {
            this.ratingBar.setRating(ratingBar);
        }
    }

    /**
     * Disposes the held subscription, if there is one, when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
