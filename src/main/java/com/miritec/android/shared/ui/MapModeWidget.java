/*
 * A map-type picker built as a RelativeLayout. An open button fades a selector in, the selector
 * holds auto, street and satellite buttons, and a close button fades the selector away again.
 * Tapping a mode stores its number (0 auto, 1 street, 2 satellite) in the default
 * SharedPreferences, restyles the buttons so only the chosen one is highlighted, and passes the
 * number to the registered listener. Every constructor calls initViews, which inflates the layout,
 * wires the buttons it finds, and highlights the stored mode without notifying anyone.
 */
package com.miritec.android.shared.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

import java.util.ArrayList;

public class MapModeWidget extends RelativeLayout{
    /**
     * Log tag for the error written when a selection is made and no listener is set.
     */
    private final String tag = "MapModeWidget";
    private View mapModeSelector;
    private ImageButton openButton;
    private ImageButton closeButton;
    private TextView autoButton;
    private TextView streetButton;
    private TextView satelliteButton;

    /**
     * Holds only the mode buttons found in the inflated layout; highlightSelected restyles exactly
     * these.
     */
    private ArrayList<TextView> mapModeButtons = new ArrayList<>();
    private MapOptionsClickListener mapOptionsClickListener;

    /*
     * Public Interface
     ---------------------------------------------------------------------------------------------*/
    public interface MapOptionsClickListener {
        /**
         * mapMode is 0, 1 or 2, as passed by the button handlers in initViews.
         */
        void onMapOptionSelected(MapModeWidget mapModeWidget, int mapMode);
    }

    public MapModeWidget(Context context) {
        super(context);
        initViews();
    }

    public MapModeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MapModeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setMapOptionsClickListener(MapOptionsClickListener mapOptionsClickListener) {
        this.mapOptionsClickListener = mapOptionsClickListener;
    }

    public int getUserMapModePreference() {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns 0, the auto mode, when nothing has been stored yet.
        return defaultPref.getInt("pref_map_mode", 0);
    }

    public void setUserMapModePreference(int mapMode) {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after sees the new value.
        defaultPref.edit().putInt("pref_map_mode", mapMode).apply();
    }
    /*
     * Private Methods
     ---------------------------------------------------------------------------------------------*/
    private void initViews() {
        // inflate with this as the root attaches the layout's views to the widget, which the
        // findViewById calls below rely on.
        inflate(getContext(), R.layout.map_mode_widget, this);

        mapModeSelector = findViewById(R.id.map_mode_selector);
        if (mapModeSelector != null) {
            // The selector starts hidden, so only the open button shows until it is tapped.
            mapModeSelector.setVisibility(GONE);
            
            // open/close buttons
            openButton = (ImageButton) findViewById(R.id.map_mode_open);
            // The open button is looked up and wired only when the selector exists, so without a
            // selector it stays null.
            if (openButton !=  null) {
                openButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSelector();
                    }
                });
            }

            // The close button is searched for inside the selector view, not in the whole widget.
            closeButton = (ImageButton) mapModeSelector.findViewById(R.id.map_mode_close);
            if (closeButton != null) {
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSelector();
                    }
                });
            }
        }


        // map mode buttons (auto/street/satellite)
        autoButton = (TextView) findViewById(R.id.map_mode_auto);
        // Each mode button is wired only if present; the number passed to handleUserSelection is
        // the value stored and reported for that mode.
        if (autoButton != null) {
            mapModeButtons.add(autoButton);
            autoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Metrics.logEvent("map-options-pressed", "map_type", "auto");
                    handleUserSelection(0, autoButton);
                }
            });
        }

        streetButton = (TextView) findViewById(R.id.map_mode_street);
        if (streetButton != null) {
            mapModeButtons.add(streetButton);
            streetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Metrics.logEvent("map-options-pressed", "map_type", "street");
                    handleUserSelection(1, streetButton);
                }
            });
        }

        satelliteButton = (TextView) findViewById(R.id.map_mode_satellite);
        if (satelliteButton != null) {
            mapModeButtons.add(satelliteButton);
            satelliteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Metrics.logEvent("map-options-pressed", "map_type", "satellite");
                    handleUserSelection(2, satelliteButton);
                }
            });
        }

        // Runs after all buttons are collected, because highlighting walks mapModeButtons.
        restoreSavedMapMode();
    }

    /**
     * Order matters: the choice is persisted, then the buttons are restyled, then the listener is
     * told, so the preference is already updated when the listener runs.
     */
    private void handleUserSelection(int mapMode, TextView mapModeButton) {
        String message = "handleUserSelection - mapMode = " + mapMode;
        setUserMapModePreference(mapMode);
        highlightSelected(mapModeButton);
        notifyMapOptionSelected(mapMode);
    }

    /**
     * The open button fades out while the selector fades in. The selector is made visible as its
     * animation starts; the open button hides when its animation ends.
     */
    private void showSelector() {
        Context context = getContext();

        Animation transitionIn = AnimationUtils.loadAnimation(context, R.anim.fade_left_in);
        transitionIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mapModeSelector.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation transitionOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        transitionOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openButton.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        openButton.startAnimation(transitionOut);
        // The selector must be visible before its animation starts, because a GONE view is not
        // drawn and its fade-in would not show.
        mapModeSelector.setVisibility(VISIBLE);
        mapModeSelector.startAnimation(transitionIn);
    }

    /**
     * Reverse of showSelector: the selector fades out to the right and becomes GONE when its
     * animation ends, while the open button is made visible at once and fades in.
     */
    private void hideSelector() {
        Context context = getContext();

        Animation transitionOut = AnimationUtils.loadAnimation(context, R.anim.fade_right_out);
        transitionOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mapModeSelector.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation transitionIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        transitionIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mapModeSelector.startAnimation(transitionOut);
        // The open button is made visible before its fade-in so the animation is drawn; it was set
        // GONE at the end of showSelector's fade-out.
        openButton.setVisibility(VISIBLE);
        openButton.startAnimation(transitionIn);
    }

    /**
     * Walks every mode button. The given button gets the accent background with white text, and
     * each other button the inverse, a white background with accent text. Passing null, or a
     * button not in the list, leaves all buttons in the unselected style.
     */
    private void highlightSelected(TextView view) {
        for(TextView button : mapModeButtons) {
            // is this the button to highlight?
            if (view == button) {
                button.setBackgroundColor(ConnectivityUtils.getColor(getContext(), R.color.theme360_accent));
                button.setTextColor(Color.WHITE);
            } else {
                button.setBackgroundColor(Color.WHITE);
                button.setTextColor(ConnectivityUtils.getColor(getContext(), R.color.theme360_accent));
            }
        }
    }

    private void notifyMapOptionSelected(int mapMode) {
        // Without a listener the selection is still saved and highlighted; only the notification
        // is skipped, and an error is logged.
        if (mapOptionsClickListener != null) {
            String message = "Notify Map Mode Option selected - " + mapMode;
            mapOptionsClickListener.onMapOptionSelected(this, mapMode);
        } else {
            L360Log.logError(tag, "mapOptionsClickListener is null, unable to notify Map Mode Option selection - " + mapMode);
        }
    }

    /**
     * When the widget is initially displayed, we need to read the user's saved map mode preference
     * and highlight the matching button
     */
    private void restoreSavedMapMode() {
        int mapMode = getUserMapModePreference();
        String message = "User Saved Map Mode = " + mapMode;
        // A stored value outside 0 to 2 matches no case and leaves the buttons styled as inflated.
        switch(mapMode) {
            case 0:
                highlightSelected(autoButton);
                break;
            case 1:
                highlightSelected(streetButton);
                break;
            case 2:
                highlightSelected(satelliteButton);
                break;
            default:
                break;
        }
    }
}
