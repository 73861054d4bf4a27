/*
 * Animates a ProgressBar from one value to another over 1000 ms, setting the bar's progress
 * directly on each animation frame.
 */
package com.miritec.android.shared.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float from;
    private float  to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
        setDuration(1000);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Interpolates and truncates to int. Example: from 20, to 80, interpolatedTime 0.5 gives
        // 50.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
