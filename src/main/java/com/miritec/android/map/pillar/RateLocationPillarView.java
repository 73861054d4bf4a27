package com.miritec.android.map.pillar;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.utils.Metrics;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**Rate Location pillar is to help us collect metrics on how users perceive the accuracy of our locations
 * It shows after 7 days from a user's join date. We allow the user to rate the location from 1 to 5 stars,
 * 5 being the highest / best accuracy. The rating is reset each day at midnight so the user can rate again.
 */
public class RateLocationPillarView extends PillarView {
    private final String LOG_TAG = RateLocationPillarView.class.getSimpleName();

    public static final int mActiveUserNumDays = 7;
    private final AppCompatActivity mActivity;

    public static RateLocationPillarView newInstance(AppCompatActivity activity) {
        return new RateLocationPillarView(activity);
    }

    public RateLocationPillarView(AppCompatActivity activity) {
        super(activity);
        mActivity = activity;

        mRateLocationTextView = (TextView) findViewById(R.id.rate_location_tv);
        mEmojiImageView = (ImageView) findViewById(R.id.emoji);
        mFeedbackResponseTextView = (TextView) findViewById(R.id.feedback_response_tv);
        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float currentNumberOfStars, boolean fromUser) {
                // setRating calls from invalidateViewFromTime reach this listener with fromUser
                // false. Returning here keeps them from being stored again or logged as ratings.
                if (!fromUser) {
                    //Ignore programmatic changes to the emojis
                    return;
                }

                // Stored even when zero, so a cleared bar survives the next view refresh.
                PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt(SHARED_PREF_CURRENT_NUM_STARS, (int) currentNumberOfStars).apply();
                //Avoid an "event" when the user has done nothing.
                if (currentNumberOfStars > 0) {
                    Metrics.logEvent("rate-location-accuracy", "rating", currentNumberOfStars);
                }
                invalidateViewFromStars((int) currentNumberOfStars);
            }
        });

        invalidateViewFromTime();
    }

    /**
     * Returns the next local midnight. For example, a call at 15:40 returns 00:00:00.000 of the
     * following day, in the default time zone.
     */
    private long getNextCalendarDate() {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    private void invalidateViewFromTime() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The default of 0 means the first run always resets the rating and schedules the next
        // midnight.
        long nextResetRatingsTime = sharedPrefs.getLong(SHARED_PREF_RESET_RATINGS, 0l);
        // A strict comparison: the rating resets only once the stored midnight has passed.
        if (System.currentTimeMillis() > nextResetRatingsTime) {
            //Store the next calendar date time and clear the current rating
            sharedPrefs.edit().putLong(SHARED_PREF_RESET_RATINGS, getNextCalendarDate()).putInt(SHARED_PREF_CURRENT_NUM_STARS, 0).apply();

            mRatingBar.setRating(0);
            invalidateViewFromStars(0);
        } else {
            int currentNumStars = sharedPrefs.getInt(SHARED_PREF_CURRENT_NUM_STARS, 0);
            mRatingBar.setRating(currentNumStars);
            invalidateViewFromStars(currentNumStars);
        }
    }

    //Shows the pre-rating view and set's the emoji based on the current number of stars
    protected void invalidateViewFromStars(int currentNumStars) {
        // Zero or less shows the prompt. Values above 5 hide the prompt and show the emoji view
        // without setting a new image.
        if (currentNumStars > 0) {
            mRateLocationTextView.setVisibility(View.GONE);

            switch (currentNumStars) {
                //Not very accurate
                case 1:
                    mEmojiImageView.setImageResource(R.drawable.emoji_crying_face);
                    break;
                case 2:
                    mEmojiImageView.setImageResource(R.drawable.emoji_frowning_face);
                    break;
                case 3:
                    mEmojiImageView.setImageResource(R.drawable.emoji_neutral_face);
                    break;
                case 4:
                    mEmojiImageView.setImageResource(R.drawable.emoji_smiling_face);
                    break;
                //Very accurate
                case 5:
                    mEmojiImageView.setImageResource(R.drawable.emoji_grinning_face);
                    break;
                default:
                    //Shouldn't happen. do nothing
                    break;
            }

            mEmojiImageView.setVisibility(View.VISIBLE);
            mFeedbackResponseTextView.setText(R.string.thanks_for_rating_location);
        } else {
            mRateLocationTextView.setVisibility(View.VISIBLE);
            mEmojiImageView.setVisibility(View.GONE);
            mFeedbackResponseTextView.setText(R.string.your_feedback_is_appreciated);
        }
    }

    @Override
    public int getViewType() {
        return 11;
    }

    @Override
    public int getLayout() {
        return R.layout.rate_location_layout;
    }

    @Override
    public boolean shouldShow() {
        Circle itemCircle = CirclesManager.getInstance(mActivity).getActiveCircle();
        if (itemCircle == null) {
            return false;
        }

        // No member entry in the active circle for this user hides the card.
        FamilyMember member = itemCircle.getFamilyMember(UserManager.getInstance(mActivity).initialize());
        if (member == null) {
            return false;
        }

        long memberJoinDate = member.createdAt;
        long currentTime = System.currentTimeMillis();

        // createdAt is multiplied by 1000, treating it as seconds. For example, 1,000,000 becomes
        // 1,000,000,000 ms.
        long memberJoinDateDelta = currentTime - (memberJoinDate * 1000);

        // 604,800,000 ms. The comparison is strict, so exactly one week after joining is not
        // enough.
        long oneWeek = 7 * DateUtils.DAY_IN_MILLIS;

        //Show after a week
        if (memberJoinDateDelta > oneWeek) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //Checks to see if next cycle has been reached for asking the user for location feedback
        if (hasFocus) {
            // Re-checking on focus lets a midnight passed while the view was open reset the rating
            // on the next focus gain.
            invalidateViewFromTime();
        }

    }

    private TextView mRateLocationTextView;
    private ImageView mEmojiImageView;
    private TextView mFeedbackResponseTextView;

    private RatingBar mRatingBar;

    public final static String SHARED_PREF_RESET_RATINGS = "SHARED_PREF_RESET_RATINGS";
    public final static String SHARED_PREF_CURRENT_NUM_STARS = "SHARED_PREF_CURRENT_NUM_STARS";
}
