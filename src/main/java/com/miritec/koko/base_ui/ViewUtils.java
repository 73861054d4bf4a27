package com.miritec.koko.base_ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.koko.R;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.utils360.error_handling.Preconditions;

import lombok.NonNull;

/**
 * Static view helpers. The toolbar and action banner helpers expect the host activity to be a
 * BaseActivity.
 */
public class ViewUtils {
    /**
     * Utility function to retrieve {@link android.app.Activity} context from a {@link android.view.View} or
     * {@link android.view.ViewGroup}
     *
     * @param context Context to extract the {@link android.app.Activity} object from
     * @return Activity from context
     */
    public static Activity getActivity(Context context) {
        // A null context gives null, not an exception.
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            // An Activity is itself a ContextWrapper, so it has to be tested inside this branch
            // before unwrapping further.
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                // Unwraps one base context per call, for example a themed wrapper around the
                // activity, until an Activity or a non-wrapper is reached.
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        // The search ends here when no Activity is found in the chain, so callers must handle
        // null.
        return null;
    }

    @Deprecated
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform dimension is not found, and the height then
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Utility to get the status bar size in pixels.
     * @param con activity or application context
     * @param apiLevel integer representing android api level of underlying device
     * @return status bar height in pixels
     */
    public static int getStatusBarInset(@NonNull Context con, int apiLevel) {
        // Fails fast on a null context before any resource lookup.
        if (con == null) { throw new NullPointerException("context"); }

        // For api under 23 the inset is zero pixels.
        if (apiLevel < Build.VERSION_CODES.M) {
            return 0;
        }

        else {
            return getStatusBarHeight(con);
        }
    }

    /**
     * Utility method to add a top margin the height of the status bar to a layout on api 23 and above,
     * so that the container does not overlap the status bar.
     *
     * @param marginContainer container whose layout params are {@link FrameLayout.LayoutParams}
     */
    public static void addStatusBarMargin(ViewGroup marginContainer) {
        // Checks the running device's SDK level, unlike getStatusBarInset, which takes the level
        // from the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Throws ClassCastException unless the container's params are
            // FrameLayout.LayoutParams. Left, right and bottom margins are overwritten with 0.
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) marginContainer.getLayoutParams();
            lp.setMargins(0, getStatusBarHeight(marginContainer.getContext()), 0, 0);
        }
    }

    /**
     * Utility to apply a toolbar with optional navigation.
     *
     * @param rootView root view (usually whichever view inflated by onCreateView())
     * @param withNavigation whether to show the navigation icon
     */
    public static Toolbar setupToolbar(View rootView, boolean withNavigation) {
        // The layout must contain R.id.view_toolbar, and a missing one is rejected on the next
        // line.
        Toolbar toolbar = rootView.findViewById(R.id.view_toolbar);
        Preconditions.checkNotNull(toolbar);

        // The host must be a BaseActivity or this cast throws. The activity is resolved once here
        // and captured by the click listener.
        BaseActivity activity = (BaseActivity)ViewUtils.getActivity(rootView.getContext());

        if (withNavigation) {
            // Add navigation icon and listener, go back on up pressed
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> navigateBack(activity, v));
        }

        return toolbar;
    }

    /**
     * Goes back in the given activity.
     *
     * @param activity activity holding the toolbar
     * @param v up button
     */
    private static void navigateBack(BaseActivity activity, View v) {
        // v is not used. The activity alone decides what going back means, the same as the back
        // key.
        activity.onBackPressed();
    }

    /**
     * Apply alpha to a color.
     */
    public static int withAlpha(int color, float alphaFactor) {
        // The alpha is scaled and rounded. For example, alpha 255 with factor 0.5 gives
        // round(127.5) = 128. Keep the factor within 0..1 so the result stays within 0..255.
        return Color.argb(Math.round(Color.alpha(color) * alphaFactor),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void showKeyboard(View view) {
        // The view normally needs focus for the keyboard to attach to it. SHOW_IMPLICIT lets the
        // input method ignore the request.
        InputMethodManager keyboard = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then nothing happens.
        if (keyboard != null) {
            keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Utility method to toggle the keyboard
     */
    public static void toggleKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (keyboard != null) {
            // Hides the keyboard if it is showing, otherwise shows it. SHOW_FORCED keeps it up
            // until it is hidden explicitly.
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Utility to hide the device keyboard.
     *
     * @param context context
     * @param token input view binder
     */
    public static void hideKeyboard(final Context context, IBinder token) {
        // The token is normally the window token of the focused view. Flags 0 hide the keyboard
        // however it was shown, including SHOW_FORCED from toggleKeyboard.
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Utility to handle the network status banner visibility. Should be advertised for any network status that isn't green.
     *
     * @param status network status
     * @param w network status view
     */
    public static void setNetworkStatusVisibility(View w, AppBarLayout appBar, NetworkManager.Status status) {
        if (w == null) { return; }

        // Any status other than GREEN, including null, shows the banner.
        boolean shouldSetVisible = status != NetworkManager.Status.GREEN;

        // When widget is within appBar.
        if (appBar != null) {
            // Need to adjust the elevation so that it can render over the app bar layout.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Elevation 0 plus bringToFront lets the banner draw over the app bar. 12 restores
                // the app bar shadow and is in pixels, not dp.
                if (shouldSetVisible) {
                    appBar.setElevation(0);
                    appBar.bringToFront();
                } else {
                    appBar.setElevation(12);
                }
            }

            // Inside an app bar the visibility changes at once, with no fade.
            w.setVisibility(shouldSetVisible ? View.VISIBLE : View.GONE);
            return;
        }

        if (shouldSetVisible) {
            // Fades in from a hidden or fading state, starting from the current alpha, so repeated
            // non-GREEN statuses do not restart the fade.
            if (w.getVisibility() != View.VISIBLE || w.getAlpha() < 1f) {
                if (w.getVisibility() != View.VISIBLE) {
                    w.setAlpha(0f);
                }
                w.setVisibility(View.VISIBLE);
                // animate() returns the view's single ViewPropertyAnimator, whose listener
                // persists. Clearing it keeps an earlier fade-out's end listener from setting GONE
                // after this fade-in.
                w.animate().setListener(null).alpha(1f).setDuration(200);
            }
        } else if (w.getVisibility() != View.GONE) {
            // Over 200 ms the view fades out but keeps its layout space. It is set to GONE only
            // when the fade ends.
            w.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Alpha is left at 0. The fade-in path resets alpha before showing the view
                    // again.
                    w.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Utility to show a custom action banner view on the toolbar.
     *
     * @param con top level view context, for custom view inflating.
     * @param customView custom view to add to toolbar action view banner
     * @param primaryClickListener listener for the banner's primary action button
     */
    public static void showActionBanner(@NonNull Context con, int customView, View.OnClickListener primaryClickListener) {
        if (con == null) { throw new NullPointerException("context"); }
        // The cast throws unless the host is a BaseActivity.
        BaseActivity activity = (BaseActivity)getActivity(con);

        ViewGroup actionBanner = activity.getWindow().getDecorView().findViewById(R.id.toolbar_action_banner);
        // A window without a toolbar_action_banner container makes this a no-op.
        if (actionBanner == null) { return; }

        // Remove whatever is inside the action banner and add the new custom view.
        actionBanner.removeAllViews();
        // Inflating into a root attaches to it and returns the root, so v is the banner container
        // itself. The next line shows the whole banner.
        View v = ((LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(customView, actionBanner);
        v.setVisibility(View.VISIBLE);

        // Apply the click listener to the default button.
        View toolbarButton = actionBanner.findViewById(R.id.primary_action_banner_button);
        // The listener is attached only if the custom layout has primary_action_banner_button. The
        // banner is shown either way.
        if (toolbarButton == null) { return; }
        toolbarButton.setOnClickListener(primaryClickListener);
    }

    /**
     * Utility method to hide an already showing action banner.
     *
     * @param con context
     */
    public static void hideActionBanner(@NonNull Context con) {
        if (con == null) { throw new NullPointerException("context"); }
        BaseActivity activity = (BaseActivity)getActivity(con);

        ViewGroup actionBanner = activity.getWindow().getDecorView().findViewById(R.id.toolbar_action_banner);
        if (actionBanner == null) { return; }

        // Remove whatever is inside the action banner and hide it.
        actionBanner.removeAllViews();
        // Removing the children also drops the custom view's click listener, so the container is
        // empty for the next showActionBanner.
        actionBanner.setVisibility(View.GONE);
    }
}
