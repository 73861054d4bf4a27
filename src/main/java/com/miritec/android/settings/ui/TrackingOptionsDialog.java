/*
 * Dialog preference that lets the user pick a background tracking interval from four steps on a
 * seek bar and stores it in milliseconds under "frequency". Seek bar positions 0 to 3 map to 15
 * minutes, 30 minutes, one hour and twelve hours. Three switch helpers convert between position,
 * label and interval, and each falls back to the 15-minute step for any value outside its cases.
 * When bound, the dialog shows the stored value. When it closes with a positive result and a
 * changed value, it saves the new interval and sends a package-scoped broadcast so receivers in
 * the app can react.
 */
package com.miritec.android.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.Metrics;

public class TrackingOptionsDialog extends BaseDialogPreference
{
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "TrackingOptionsDialog";

    /**
     * Intervals are in milliseconds: 900,000, 1,800,000 and 3,600,000 for the first three.
     */
    public static final int INTERVAL_FIFTEEN_MINUTES = 15 * 60 * 1000;
    public static final int INTERVAL_HALF_HOUR = 30 * 60 * 1000;
    public static final int INTERVAL_HOUR = 60 * 60 * 1000;
    /**
     * 30 * 24 * 60 * 1000 is 43,200,000 ms, which is twelve hours, matching the half_day label.
     */
    public static final int INTERVAL_HALF_DAY = 30 * 24 * 60 * 1000;

    /**
     * Bound in onBindDialogView and null until then, which onDialogClosed checks before reading
     * progress.
     */
    private SeekBar seekBar;

    public TrackingOptionsDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        if (positiveResult && seekBar != null)
        {
            Context context = getContext();

            int frequency = getFrequencyFromProgress(seekBar.getProgress());
            // The event name embeds the millisecond interval, e.g. "settings-change-bg-1800000"
            // for progress 1; it is logged even when the value did not change.
            Metrics.logEvent("settings-change-bg-" + frequency);

            // The default matches the progress-0 fallback, so an unset preference reads as 15
            // minutes on both sides.
            int oldFrequency = SettingsProvider.getInt(context, "frequency", INTERVAL_FIFTEEN_MINUTES);
            if (frequency != oldFrequency)
            {
                SettingsProvider.setInt(context, "frequency", frequency);

                // The action is prefixed with the app's package name and setPackage restricts
                // delivery to this package; the extra carries the new interval as a long in
                // milliseconds.
                Intent updateIntent = new Intent(context.getPackageName()
                        + ".update.FREQUENCY_CHANGED");
                updateIntent.setPackage(context.getPackageName());
                updateIntent.putExtra("update_freqency", (long) frequency);
                context.sendBroadcast(updateIntent);
            }
        }
    }

    @Override
    protected void onBindDialogView(final View view)
    {
        // Set up seekbar
        seekBar = ( SeekBar ) view.findViewById(R.id.seek_frequency);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Fires for every progress change, including ones made from code such as the
            // setProgress call below, since fromUser is not checked; the label therefore always
            // tracks the bar.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                Metrics.logEvent("settings-change-bg");
                TextView timeTextView = ( TextView ) view.findViewById(R.id.txt_time);
                timeTextView.setText(getFrequencyStringFromProgress(progress));
                timeTextView.postInvalidate();
                timeTextView.requestLayout();
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

        });

        // Set current value
        TextView timeTextView = ( TextView ) view.findViewById(R.id.txt_time);
        // Example: a stored 3,600,000 maps to progress 2 and the label becomes min_60; a stored
        // value outside the four intervals shows as progress 0.
        int oldFrequency = SettingsProvider.getInt(getContext(), "frequency", INTERVAL_FIFTEEN_MINUTES);
        seekBar.setProgress(getProgressValueFromFrequency(oldFrequency));
        timeTextView.setText(getFrequencyStringFromProgress(seekBar.getProgress()));

        Metrics.logEvent("settings-tracking");
    }

    private String getFrequencyStringFromProgress(int progress)
    {
        String timeString = null;
        switch (progress)
        {
            // default shares the case 0 branch, so any progress outside 0..3 shows the 15-minute
            // label.
            default:
            case 0:
                timeString = getContext().getString(R.string.min_15);
                break;

            case 1:
                timeString = getContext().getString(R.string.min_30);
                break;

            case 2:
                timeString = getContext().getString(R.string.min_60);
                break;

            case 3:
                timeString = getContext().getString(R.string.half_day);
                break;
        }
        return timeString;
    }

    private int getFrequencyFromProgress(int progress)
    {
        int frequency = INTERVAL_FIFTEEN_MINUTES;
        switch (progress)
        {
            default:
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
        }
        return frequency;
    }

    /**
     * Inverse of getFrequencyFromProgress for the four known intervals; the switch can use the
     * constants as cases because they are compile-time int constants.
     */
    private int getProgressValueFromFrequency(int frequency)
    {
        int progressValue = 0;
        switch (frequency)
        {
            default:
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
        }
        return progressValue;
    }
}
