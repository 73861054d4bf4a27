/*
 * Builds a seek bar with a text label by inflating a layout into this frame and binding both
 * widgets. Starting progress and maximum come from XML attributes when present; init then
 * inflates, binds and configures the bar, so readAttributes has to run before init. Progress
 * changes are relayed to one optional listener with an offset added, while start and stop tracking
 * events pass through unchanged.
 */
package com.miritec.kokocore.base_ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.kokocore.R;

public class CustomSeekBar extends FrameLayout {

    @BindView(R.id.seek_bar_text_view)
    TextView seekBarTextView;

    @BindView(R.id.seek_bar)
    AppCompatSeekBar seekBar;

    private SeekBar.OnSeekBarChangeListener changeListener;
    private Integer seekBarProgress = 0;
    /**
     * Defaults used when no attributes are read; readAttributes falls back to the same 0 and
     * 10310.
     */
    private Integer seekBarMaxValue = 10310;
    /**
     * Added to each relayed progress value without changing the bar's own range: with max 100 and
     * offset 5, listeners see values from 5 to 105.
     */
    private Integer offset = 0;

    /**
     * Returns the value last set by attribute or setSeekBarProgress, not the position the user
     * dragged to, since drag events do not update this field.
     */
    public Integer getSeekBarProgress() {
        return seekBarProgress;
    }

    public CustomSeekBar(Context context) {
        super(context);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);

        init();
    }

    public Integer getSeekBarMaxValue() { return seekBarMaxValue; }

    public Integer getOffset() {
        return offset;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        @SuppressLint("Recycle") TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
        try {
            seekBarProgress = a.getInteger(R.styleable.CustomSeekBar_progress, 0);
            seekBarMaxValue = a.getInteger(R.styleable.CustomSeekBar_max, 10310);
        } finally {
            a.recycle();
        }
    }

    protected void init() {
        inflateLayout(R.layout.custom_seek_bar);
        ButterKnife.bind(this);
        setupSeekBar();
    }

    protected void inflateLayout(@LayoutRes int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(layoutId, this);
    }

    protected void setupSeekBar() {

        seekBar.setMax(seekBarMaxValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (changeListener != null) {
                    // Example: with offset 5, the bar at 20 reports 25. Programmatic progress
                    // changes are relayed as well, with fromUser false.
                    changeListener.onProgressChanged(seekBar, progress + offset, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        // Runs after setMax so a starting value above the widget's earlier max is not clamped;
        // changeListener is still null during construction, so this first change is not relayed.
        seekBar.setProgress(seekBarProgress);
    }

    public void setText(int id) {
        // Formats the string resource with the stored progress as its single argument, not the
        // current drag position.
        seekBarTextView.setText(getContext().getString(id, seekBarProgress));
    }

    public void setText(CharSequence text) {
        seekBarTextView.setText(text);
    }

    /**
     * Updates the stored value and the bar together; if the bar's value changes, the listener
     * receives it plus offset.
     */
    public void setSeekBarProgress(Integer progress) {
        seekBarProgress = progress;
        seekBar.setProgress(seekBarProgress);
    }

    public void setSeekBarMaxValue(Integer max) {
        seekBarMaxValue = max;
        seekBar.setMax(seekBarMaxValue);
    }

    public void setOffset(Integer offset) {
        // Affects only later relayed values; the stored progress and the label are not recomputed.
        this.offset = offset;
    }
}
