package com.miritec.android.shared.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.utils360.PriorityDialogFragment;

/**
 * The base style for a transparent dialog, this is a dialog that is completely transparent and fills the screen.
 */
public abstract class BaseTransparentDialogFragment extends PriorityDialogFragment {

    protected AppCompatActivity mActivity;
    protected CirclesManager mCirclesManager;
    protected UserManager mUserManager;

    /**
     * The value -1 means no content layout was set, so only the transparent container is inflated.
     */
    private int mContentViewResourceId = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not an AppCompatActivity; BaseFragment
        // checks the type instead.
        mActivity = (AppCompatActivity) activity;
        mCirclesManager = CirclesManager.getInstance(activity);
        mUserManager = UserManager.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialogFragment);
    }

    /**
     * Define the contentViewResourceId for this dialog fragment, this view will be placed into the container view of
     * dialog_transparent_container so that it is shown on top of the transparent background of the dialog.
     *
     * @param contentViewResourceId the resource id for the layout file you would like this dialog fragment to display
     */
    protected void setContentView(int contentViewResourceId) {
        // Must be called before onCreateView runs, such as in a subclass onCreate, or the content
        // is never inflated.
        mContentViewResourceId = contentViewResourceId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.dialog_transparent_container, container);
        if (mContentViewResourceId != -1) {
            ViewGroup transparentContainer = baseView.findViewById(R.id.container);
            // attachToRoot is true, so the content is added straight into the transparent
            // container.
            inflater.inflate(mContentViewResourceId, transparentContainer, true);
        }

        return baseView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart; this stretches it to fill the screen in both
        // directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
