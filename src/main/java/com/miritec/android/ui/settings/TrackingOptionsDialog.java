/*
 * A dialog preference that lets the user pick a background tracking frequency with a SeekBar whose
 * positions 0 to 3 map to the four interval constants. Binding the dialog view turns the stored
 * "frequency" setting into a seek position and shows its label, and moving the bar only updates
 * the label. A positive close maps the chosen position back to an interval, and only a value
 * different from the stored one is saved and announced in a package-scoped FREQUENCY_CHANGED
 * broadcast. The two mapping switches and the label switch must stay in step.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.utils.Analytics;

/**
 * Controls the behavior of the tracking frequency preference located in Settings.
 */
public class TrackingOptionsDialog extends BaseDialogPreference {

    private static final String LOG_TAG = "TrackingOptionsDialog";

    /**
     * These values are stored and broadcast as the frequency, and they also serve as switch case
     * labels, so they must stay distinct compile-time constants.
     */
    public static final int INTERVAL_FIFTEEN_MINUTES = 900000;
    public static final int INTERVAL_HALF_HOUR = 1800000;
    public static final int INTERVAL_HOUR = 3600000;
    public static final int INTERVAL_HALF_DAY = 43200000;

    /**
     * Assigned in onBindDialogView; it stays null if the dialog view was never bound, which is why
     * onDialogClosed checks it.
     */
    private SeekBar seekBar;


    /**
     * Constructor
     *
     * @param context      The current Context
     * @param attributeSet Details of the xml attributes specified on the associated preference element
     */
    public TrackingOptionsDialog(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);


    }


    @Override
    protected void onDialogClosed(boolean positiveResult) {


        if (positiveResult && seekBar != null) {

            Context context = getContext();

            int progress = seekBar.getProgress();

            int frequency = getFrequencyFromProgress(progress);

            // Logged on every positive close, even when the value did not change.
            Analytics.trackEvent("settings-change-bg-" + frequency);

            // The default equals position 0, so an unset setting acts like the first position, and
            // closing on position 0 then saves and broadcasts nothing.
            if (frequency != SettingsProvider.getInt(context, "frequency", INTERVAL_FIFTEEN_MINUTES)) {
                SettingsProvider.setInt(context, "frequency", frequency);

                // The action is built from the package name, and setPackage limits delivery to
                // this app; the extra is widened to long, so position 2 sends 3600000L under
                // "update_freqency".
                Intent intent = new Intent(context.getPackageName() + ".update.FREQUENCY_CHANGED");
                intent.setPackage(context.getPackageName());
                intent.putExtra("update_freqency", (long) frequency);
                context.sendBroadcast(intent);
            }
        }
    }


    @Override
    protected void onBindDialogView(View view) {

        seekBar = (SeekBar) view.findViewById(R.id.seek_frequency);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Fires for every progress change, including the setProgress call below whenever
                // it moves the bar, not only for user drags.
                Analytics.trackEvent("settings-change-bg");

                TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
                txtTime.setText(getFrequencyStringFromProgress(progress));

                txtTime.postInvalidate();
                txtTime.requestLayout();
            }
        });

        TextView txtTime = (TextView) view.findViewById(R.id.txt_time);

        // The listener is attached before setProgress, so restoring the stored position can itself
        // trigger the label update and analytics event above.
        int frequency = SettingsProvider.getInt(getContext(), "frequency", INTERVAL_FIFTEEN_MINUTES);

        int progressValue = getProgressValueFromFrequency(frequency);
        seekBar.setProgress(progressValue);
        // The label is also set directly because setProgress does not reach the listener when the
        // bar already sits at the stored position, for example 0.
        txtTime.setText(getFrequencyStringFromProgress(seekBar.getProgress()));

        Analytics.trackEvent("settings-tracking");

    }

    private int getFrequencyFromProgress(int progress) {
        int frequency;

        switch (progress) {
            case 0:
                frequency = INTERVAL_FIFTEEN_MINUTES;
                break;
            case 1:
                frequency = INTERVAL_HALF_HOUR;
                break;
            case 2:
                frequency = INTERVAL_HOUR;
                break;
            case 3:
                frequency = INTERVAL_HALF_DAY;
                break;
            default:
                frequency = INTERVAL_FIFTEEN_MINUTES;
                break;

        }

        return frequency;
    }

    /**
     * An unknown stored frequency maps to position 0; closing on that position then saves
     * INTERVAL_FIFTEEN_MINUTES, because it differs from the stored value.
     */
    private int getProgressValueFromFrequency(int frequency) {
        int progressValue;

        switch (frequency) {
            case INTERVAL_FIFTEEN_MINUTES:
                progressValue = 0;
                break;
            case INTERVAL_HALF_HOUR:
                progressValue = 1;
                break;
            case INTERVAL_HOUR:
                progressValue = 2;
                break;
            case INTERVAL_HALF_DAY:
                progressValue = 3;
                break;
            default:
                progressValue = 0;
                break;

        }

        return progressValue;
    }

    /**
     * Gets the string that represents the tracking frequency based on the progress of the seekbar
     *
     * @param progress The progress of the SeekBar
     * @return A String containing the translated String
     */
    final String getFrequencyStringFromProgress(int progress) {
        String string;

        // The cases mirror getFrequencyFromProgress, so the label names the interval that a
        // positive close would save.
        switch (progress) {
            case 0:
                string = getContext().getString(R.string.min_15);
                break;
            case 1:
                string = getContext().getString(R.string.min_30);
                break;
            case 2:
                string = getContext().getString(R.string.min_60);
                break;
            case 3:
                string = getContext().getString(R.string.half_day);
                break;
            default:
                string = getContext().getString(R.string.min_15);

        }

        return string;
    }
}
