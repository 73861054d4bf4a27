/*
 * Base activity for Conductor screens. onCreate inflates the subclass layout, binds views and
 * attaches a Conductor router to the container, also handing the router to a container that
 * implements ConductorRouterHolder. It keeps three overlay slots on the coordinator layout: a
 * plain dialog view, an animated dialog view, and one BaseDialogView whose show and dismiss run
 * animations. The dismissing flag links dismissDialogWithAnimation with onStop, so a dismissal
 * interrupted by stopping still removes the dialog.
 */
package com.miritec.kokocore.conductor;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.kokocore.R;
import com.miritec.kokocore.base_ui.BaseDialogView;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "a";

    public abstract int getLayoutId();

    public abstract ViewGroup getContainer();

    public abstract CoordinatorLayout getCoordinatorLayout();

    protected View dialogView = null;
    protected View animatedDialogView = null;
    protected BaseDialogView dialog = null;

    /**
     * Assigned in onCreate; null before then.
     */
    protected Router router;
    /**
     * True from the start of a dismiss animation until the next showDialog.
     */
    private boolean dismissing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // Passing savedInstanceState lets Conductor restore its back stack after the activity is
        // recreated.
        router = Conductor.attachRouter(this, getContainer(), savedInstanceState);
        // Giving the router to the container is what lets ConductorUtils.findRouter reach it from
        // any descendant view. getContainer is called again here, so it must return the same view
        // each time.
        if(getContainer() instanceof ConductorRouterHolder) {
            ((ConductorRouterHolder) getContainer()).setConductorRouter(router);
        }
    }

    public Router getRouter() {
        return router;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showDialogView(View view, boolean animated) {
        if(view == null) {
            L360Log.logError(TAG, "dialog view can't be null");
            return;
        }

        CoordinatorLayout coordinatorLayout = getCoordinatorLayout();

        // The flag only chooses which field tracks the view, for later removal by removeDialogView
        // or removeAnimatedDialogView; no animation is started here.
        if (!animated) {
            dialogView = view;
        }
        else {
            animatedDialogView = view;
        }

        coordinatorLayout.addView(view, new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT));
    }

    public void showDialog(BaseDialogView baseDialogView, int inAnimId) {
        // Any current dialog is cancelled and removed first, even when the new one is null and
        // nothing replaces it.
        clearDialog();

        if(baseDialogView == null) {
            L360Log.logError(TAG, "dialog view can't be null");
            return;
        }

        // Resets the flag so a later onStop does not remove this new dialog.
        dismissing = false;

        final CoordinatorLayout coordinatorLayout = getCoordinatorLayout();
        dialog = baseDialogView;
        // give a higher z position to the dialog
        ViewCompat.setElevation(baseDialogView, AndroidUtils.dpToPx(getResources(), 5.0F));

        coordinatorLayout.addView(baseDialogView, new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT));

        Animation animation = AnimationUtils.loadAnimation(this, inAnimId);
        baseDialogView.startAnimation(animation);
    }

    public void dismissDialog() {
        dismissDialogWithAnimation(R.anim.dialog_dismiss);
    }

    public void dismissDialogWithAnimation(int outAnimId) {
        // Without a dialog, the call does nothing and leaves dismissing unchanged.
        if (dialog != null) {
            Animation outAnimation = AnimationUtils.loadAnimation(this, outAnimId);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeDialog();
                }
            });
            dismissing = true;
            dialog.startAnimation(outAnimation);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes a dialog whose out animation had begun, without waiting for onAnimationEnd.
        if(dismissing) {
            if (dialog != null) {
                dialog.clearAnimation();
            }
            removeDialog();
        }
    }

    public void removeDialog() {
        // Once dialog is null, repeated calls do nothing.
        if(dialog != null) {
            CoordinatorLayout coordinatorLayout = getCoordinatorLayout();
            coordinatorLayout.removeView(dialog);
            dialog = null;
        }
    }

    public void clearDialog() {
        if(dialog != null) {
            Animation animation = dialog.getAnimation();
            if (animation != null) {
                animation.cancel();
                dialog.clearAnimation();
                // Dropping the listener stops an end callback from this old animation from calling
                // removeDialog after a newer dialog has been shown.
                animation.setAnimationListener(null);
            }
        }
        removeDialog();
    }

    public void removeDialogView() {
        if (dialogView != null) {
            CoordinatorLayout coordinatorLayout = getCoordinatorLayout();
            coordinatorLayout.removeView(dialogView);
            dialogView = null;
        }
    }

    public void removeAnimatedDialogView() {
        if (animatedDialogView != null) {
            CoordinatorLayout coordinatorLayout = getCoordinatorLayout();
            coordinatorLayout.removeView(animatedDialogView);
            animatedDialogView = null;
        }
    }
}
