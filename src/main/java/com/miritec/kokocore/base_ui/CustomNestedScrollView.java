/*
 * Forwards the raw action code of each touch event this scroll view receives to an optional
 * listener, before normal scrolling runs, without changing whether the event is consumed.
 */
package com.miritec.kokocore.base_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that reports the action of every touch event to a listener.
 */
public class CustomNestedScrollView extends NestedScrollView {

    public interface TouchEventActionListener {
        void onTouchEventAction(int actionType);
    }

    /**
     * Null means no listener is notified; set or cleared through setOnTouchEventActionListener.
     */
    private TouchEventActionListener listener = null;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchEventActionListener(TouchEventActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(listener!=null){
            // Runs before super, so the listener sees each action before scrolling reacts;
            // getAction also carries pointer index bits for multi-touch actions.
            listener.onTouchEventAction(ev.getAction());
        }
        return super.onTouchEvent(ev);
    }
}
