/*
 * Lets the user name and create a new circle, either by typing or by tapping a suggestion that
 * copies its label into the field. The Done button and the keyboard's editor action both call
 * submit, which runs one CreateCircleTask at a time. The task saves the circle in the background
 * and stores its id in circleId. The listener then logs metrics, makes the circle active outside
 * onboarding, and finishes the host activity with RESULT_OK. If the fragment is not resumed at
 * that point, the finish is deferred to onResume through finishPending.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.LinearLayoutWithSizeChangeListener;
import com.miritec.inappmessaging.InAppMessaging;

public class AddCircleFragment extends NewBaseFragment {

    private Button doneButton;
    private EditText circleNameEditText;

	private static final String EXTRA_IS_ONBOARDING = "EXTRA_IS_ONBOARDING";
    private static final String EXTRA_FOR_INVITEE = "EXTRA_FOR_INVITEE";
	
	/**
	 * Both flags come from the arguments in onCreate. isOnboarding picks which metrics events are
	 * logged and whether the headline shows; forInvitee only picks event names.
	 */
	private boolean isOnboarding = false;
	private boolean forInvitee = false;
	
	private CreateCircleTask createTask;
	/**
	 * Written on the task's background thread after a successful save, and read back in
	 * onCircleCreated to select the new circle.
	 */
	private String circleId;

    /**
     * Set when creation completes while the fragment is not resumed, so onResume can carry out the
     * finish once the fragment is in front again.
     */
    private boolean finishPending = false;

    /**
     * Stores both flags in the argument bundle that onCreate reads; a fragment created without
     * arguments keeps both false.
     */
    public static AddCircleFragment newInstance(boolean isOnboarding, boolean forInvitee) {
    	Bundle args = new Bundle();
    	args.putBoolean(EXTRA_IS_ONBOARDING, isOnboarding);
        args.putBoolean(EXTRA_FOR_INVITEE, forInvitee);
    	AddCircleFragment frag = new AddCircleFragment();
    	frag.setArguments(args);
    	return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Bundle args = getArguments();
    	if (args != null) {
    		isOnboarding = args.getBoolean(EXTRA_IS_ONBOARDING);
            forInvitee = args.getBoolean(EXTRA_FOR_INVITEE);
    	}
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_add_circle, null);
        ((LinearLayoutWithSizeChangeListener) view).setOnSizeChangeListener(sizeChangeListener);
        
        circleNameEditText = (EditText) view.findViewById(R.id.edit_circle_name);
        circleNameEditText.setOnEditorActionListener(editorActionListener);

        doneButton = (Button) view.findViewById(R.id.button_done);
        doneButton.setOnClickListener(clickListener);

        if (!isOnboarding) {
            view.findViewById(R.id.headline).setVisibility(View.GONE);
        }
        
        SuggestionClickListener listener = new SuggestionClickListener();
        ViewGroup suggestions = (ViewGroup) view.findViewById(R.id.suggestions);
        // Every direct child of the suggestions group gets the same listener, and each must be a
        // TextView because the listener casts the view it receives.
        for (int i = suggestions.getChildCount() - 1; i >= 0; i--) {
            suggestions.getChildAt(i).setOnClickListener(listener);
        }
        
		return view;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
        if (isOnboarding)
        	Metrics.logEvent(forInvitee ? "invited-2nd-circle-name" : "create-2nd-circle-name");
        else
        	Metrics.logEvent("circle-new");

        // Completes a creation that finished while the fragment was paused.
        if (finishPending) {
            finishWithSuccess();
        }
	}

    private void submit() {
        // Ignores repeat taps while a creation is in flight, so one name cannot start two circles.
        if (createTask != null && createTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        // Trimmed, so a name of only spaces counts as empty; for example "  Family " is submitted
        // as "Family".
        String name = circleNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast t = Toast.makeText(getActivity(), getString(R.string.circles_please_name), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            t.show();
            return;
        }

        // A new task is built for each attempt because an AsyncTask instance can execute only
        // once.
        createTask = new CreateCircleTask(circleCallback);
        createTask.execute(new String[] {name});
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
		}
	}
    
    private void finishWithSuccess() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    private LinearLayoutWithSizeChangeListener.OnSizeChangeListener sizeChangeListener = new LinearLayoutWithSizeChangeListener.OnSizeChangeListener() {

        @Override
        public void onSizeChanged(int w, int h) {
      	    DisplayMetrics metrics = new DisplayMetrics();
      	    mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      	    // Treats the layout as squeezed when its height is under two thirds of the display
      	    // height. On a 1920 px tall display the cut-off is 1280, so h = 1000 hides Done and h
      	    // = 1700 shows it.
      	    boolean keyboardDisplayed = h < (metrics.heightPixels * 0.66666667f);
      	    doneButton.setVisibility(keyboardDisplayed ? View.GONE : View.VISIBLE);
        }        
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            submit();
            // Returning true consumes every editor action, so any action key submits.
            return true;
        }
        
    };
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            submit();
        }
    };
    
    private ProgressDialogTask.TaskListener<Circle> circleCallback = new ProgressDialogTask.TaskListener<Circle>() {

		@Override
		public void onBackgroundTaskResult(Circle result) {
			onCircleCreated(result);
		}

		@Override
		public void onBackgroundTaskError(Exception e) {
			// Failures only show a toast; the fragment stays open so the user can try again.
			Toast.makeText(mActivity, ConnectivityUtils.getErrorMessage(mActivity, e), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onBackgroundTaskCancelled() {}
	};

    private class SuggestionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String suggestion = ((TextView) v).getText().toString();
            // Clearing and then appending replaces whatever was typed with the suggestion's label.
            circleNameEditText.setText("");
            circleNameEditText.append(suggestion);
        }
        
    }

    private class CreateCircleTask extends ProgressDialogTask {

        public CreateCircleTask(ProgressDialogTask.TaskListener<Circle> taskListener) {
            super(mActivity, false, taskListener);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creation needs the current user's family member from CirclesManager; without it the
            // task cancels itself, and this fragment's cancel callback does nothing.
            if (CirclesManager.getInstance(mActivity).getMeFamilyMember() == null) {
                this.cancel(true);
            }
        }
        
		protected Circle createCircle(String... params) {
            Circle circle = new Circle();
            circle.setName(params[0]);
            try {
                circle.save(mActivity);
                // Stored only after save returns, so circleId keeps its previous value when saving
                // throws.
                circleId = circle.getId();
                UpdateService.startCircleAdd(mActivity, circle);
            } catch (ApiException e) {
                L360Log.logError("OnboardingAddCircleFragment", e.getMessage(), e);
                // The failure is recorded on the task instead of being thrown, and the circle
                // object is still returned below.
                setError(e);
            }
            // Runs on both the success and the failure path, on the background thread, before the
            // result is delivered.
            UpdateService.waitForAllCircles(mActivity);
            return circle;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createCircle((String[]) params);
        }
    }

    private void onCircleCreated(Circle circle) {

        if (isOnboarding)
            Metrics.logEvent(forInvitee ? "invited-2nd-circle-done" : "create-2nd-circle-done");
        else
            Metrics.logEvent("circle-new-done", "invited", "1");
        
    	// The new circle becomes the active one only outside onboarding, using the id the task
    	// saved.
    	if (!isOnboarding)
    		getCirclesManager().setActiveCircleById(circleId);

        InAppMessaging.onCircleCreated(mActivity);

        if (isResumed()) {
            // Finish
            finishWithSuccess();
        } else {
            finishPending = true;
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
        // Do nothing
    }
}
