package com.miritec.android.map.profile_v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A google maps fragment that allows detecting touch events that the normal maps fragment
 * doesn't expose.
 */
public class DriveDetailMapFragment extends SupportMapFragment {

    public interface TouchListener {
        /** Callback for when the map view is touched. */
        void onMapTouched();
    }

    /**
     * When this is null, touches are not reported.
     */
    private TouchListener touchListener;

    /**
     * Sets the touch callback for this map view.
     */
    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /**
     * Wraps the {@link SupportMapFragment} view in a transparent {@link TouchInterceptLayout}
     * so that touch events can be observed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // As the parent of the map view, the layout is offered each touch before the map and
        // keeps receiving the rest of the gesture that the map consumes.
        TouchInterceptLayout layout = new TouchInterceptLayout(getActivity());
        // Transparent, so the map stays visible underneath.
        layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * Notifies the touch listener on finger down and up events, then passes the event on as usual.
     */
    private class TouchInterceptLayout extends FrameLayout {

        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The listener fires on finger down and up. Every other action only passes through.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (touchListener != null) {
                        touchListener.onMapTouched();
                    }
                default:
                    break;
            }

            // Always passing the event on keeps the map's own gestures working.
            return super.dispatchTouchEvent(ev);
        }
    }
}
