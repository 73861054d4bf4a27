/*
 * Shows the first sign-up screen with two buttons and routes the user onward from the
 * LoadingResult passed through the fragment's arguments. newInstance stores the result as a
 * parcelable, onCreate reads it back, and the click listeners use it. An already authenticated
 * user is sent straight to the main map by either button. handleGetStarted is static and takes the
 * activity and result as arguments.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Metrics;

public class FueStartFragment extends NewBaseFragment {
    /**
     * Null until onCreate reads it, and it stays null if the fragment was created without
     * arguments.
     */
    private FueIntroActivity.LoadingResult loadingResult;

    public static FueStartFragment newInstance(FueIntroActivity.LoadingResult loadingResult) {
        Bundle args = new Bundle();
        // onCreate reads the result back under this same key, so the two strings must stay
        // identical.
        args.putParcelable("FueIntroActivity.EXTRA_LOADING_RESULT", loadingResult);
        FueStartFragment fragment = new FueStartFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    @Override
    protected void invalidateData(Intent intent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Metrics.logEvent("fue-startscreen");

        Bundle args = getArguments();
        if (args != null) {
            loadingResult = args.getParcelable("FueIntroActivity.EXTRA_LOADING_RESULT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root element's layout attributes are not applied by
        // a parent. The cast requires the layout's root to be a LinearLayout.
        LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.fragment_fue_main_start, null);
        Button getStartedButton = rootView.findViewById(R.id.button_get_started);
        getStartedButton.setOnClickListener(getStartedListener);

        Button signInButton = rootView.findViewById(R.id.button_sign_in);
        signInButton.setOnClickListener(signInListener);

        return rootView;
    }


    /**
     * Field initializers run during construction, so both listeners exist before onCreateView
     * attaches them.
     */
    private View.OnClickListener getStartedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Metrics.logEvent("fue-startscreen-getstarted");

            if (User.isAuthenticated(getActivity())) {
                openMainMapForLogin();
            } else {
                FueStartFragment.handleGetStarted(getActivity(), loadingResult);
            }
        }
    };


    public static void handleGetStarted(FragmentActivity activity, FueIntroActivity.LoadingResult loadingResult) {

        // A missing user means a new account. loadingResult.source is passed as the country code,
        // together with the known phone number.
        if (loadingResult.user == null) {
            Metrics.logEvent("fue-startscreen-getstarted-new");
            FueNavigator.startCreateAccountForProfile(activity, loadingResult, loadingResult.source,
                    loadingResult.phoneNumber, null);

        } else {
            Metrics.logEvent("fue-startscreen-getstarted-existing");

            // For an existing user, flagG is checked before flagJ. If neither is set, nothing is
            // launched, but the transition below is still requested.
            if (loadingResult.flagG) {
                FueNavigator.startSignInPassword(activity, loadingResult.source, loadingResult.phoneNumber, loadingResult.user.getFirstName());
            } else if (loadingResult.flagJ) {
                FueNavigator.startFueSignIn(activity, loadingResult, loadingResult.deviceId, null);
            }
        }

        // Requests the slide animation for whichever activity start happened just above.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private View.OnClickListener signInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Metrics.logEvent("fue-startscreen-login");

            if (User.isAuthenticated(getActivity())) {
                openMainMapForLogin();
            } else {
                // Starts the phone-screen flow with country code 0 and no phone number rather than
                // the number held in loadingResult.
                FueNavigator.startCreateAccountWithProfile(getActivity(), loadingResult, 0, null, null);

                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    };
    
    private void openMainMapForLogin() {
        // Starts the main map without finishing the host activity, unlike
        // FueNavigator.finishToMainMap.
        Metrics.logEvent("superlink-login-foreground");
        
        Intent intent = MainMapActivity.createIntent(getActivity());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
