/*
 * Abstract base for dialog content views that show and dismiss themselves through the hosting
 * BaseActivity, found by resolving the view's Context with KokoViewHelper.getActivity and casting
 * it. The cast throws ClassCastException when that activity is not a BaseActivity. showDialog and
 * dismissDialog pass fixed animation resources, while sendActionFromView and sendAction pass the
 * caller's int in that same argument.
 */
package com.miritec.kokocore.base_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.miritec.kokocore.R;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.utils.KokoViewHelper;

public abstract class BaseDialogView extends RelativeLayout {
    public BaseDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseDialogView(Context context) {
        super(context);
    }

    public void showDialog() {
        ((BaseActivity) KokoViewHelper.getActivity(getContext()))
                .showDialog(this, R.anim.dialog_show);
    }

    public void sendActionFromView(int actionType) {
        ((BaseActivity) KokoViewHelper.getActivity(getContext())).showDialog(this, actionType);

    }

    public void dismissDialog() {
        ((BaseActivity) KokoViewHelper.getActivity(getContext()))
                .dismissDialogWithAnimation(R.anim.dialog_dismiss);
    }


    public void sendAction(int actionType) {
        ((BaseActivity) KokoViewHelper.getActivity(getContext())).dismissDialogWithAnimation(actionType);
    }

    /**
     * Returns true here; subclasses may override it to report otherwise.
     */
    public boolean isDismissable() {
        return true;
    }

}
