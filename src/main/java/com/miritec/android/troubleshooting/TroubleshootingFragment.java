/*
 * Shows a troubleshooting screen for one circle member, with a button that sends reconnect
 * instructions. The circle and member are identified by ids passed as fragment arguments. Pressing
 * the button logs a metric and runs SendInstructionsTask, which calls MemberReconnector in the
 * background, then logs success or failure and shows a toast. At most one task is tracked, and a
 * new click or the fragment's destruction cancels any unfinished one.
 */
package com.miritec.android.troubleshooting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.location.MemberReconnector;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.StatusAvatarView;

public class TroubleshootingFragment extends Life360Fragment {

    private Circle circle;
    private FamilyMember member;
    private String circleId;
    private String memberId;
    private SendInstructionsTask sendTask;

    public static Intent createIntent(Context context, String circleId, String memberId) {
        return MainFragmentActivity.createIntent(context, TroubleshootingFragment.class,
                createArguments(circleId, memberId));
    }

    /**
     * These keys must match the ones read back in onCreate.
     */
    public static Bundle createArguments(String circleId, String memberId) {
        Bundle args = new Bundle();
        args.putString("EXTRA_CIRCLE_ID", circleId);
        args.putString("EXTRA_MEMBER_ID", memberId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleId = getArguments().getString("EXTRA_CIRCLE_ID");
        circle = getCirclesManager().getCircle(circleId);
        memberId = getArguments().getString("EXTRA_MEMBER_ID");
        // If the circles manager does not know the circle id, member stays null and the avatar is
        // given null.
        member = circle != null ? circle.getFamilyMember(memberId) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.troubleshooting, container, false);

        StatusAvatarView avatar = (StatusAvatarView) view.findViewById(R.id.avatar);
        avatar.setFamilyMember(member);

        view.findViewById(R.id.send_instructions_button).setOnClickListener(sendClickListener);

        return view;
    }

    private void cancelSendTask() {
        // sendTask is null before the first click. A finished task is left alone, and a running
        // one is cancelled with interruption allowed.
        if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
            sendTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.getSupportActionBar().setTitle(getString(R.string.troubleshooting_guide_title));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelSendTask();
    }

    /**
     * We do not listen to any messages
     */
    @Override
    protected String[] getActionListenerList() { return null; }

    @Override
    protected void invalidateData(Intent intent) { }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Metrics.logEvent("StaleLocation-SendInstructions");
            // The earlier task is cancelled first so that only the newest one is tracked and can
            // be cancelled in onDestroy.
            cancelSendTask();
            sendTask = new SendInstructionsTask(mActivity, circle, member);
            sendTask.execute(new Void[0]);
        }
    };

    /**
     * Static, so it holds no reference to the fragment. It keeps only the context, circle and
     * member it was given.
     */
    public static class SendInstructionsTask extends ProgressAsyncTask {
        private Context context;
        private Circle circle;
        private FamilyMember member;

        public SendInstructionsTask(Context context, Circle circle, FamilyMember member) {
            super(context, R.string.sending_email);
            this.context = context;
            this.circle = circle;
            this.member = member;
        }

        /**
         * Any exception from the reconnect call is returned instead of thrown, so the result is
         * null on success and the exception on failure.
         */
        protected Exception sendInstructions(Void... params) {
            try {
                MemberReconnector.reconnectMember(context, circle, member);
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        /**
         * On failure the toast shows the exception's own message instead of the success string.
         */
        protected void onSendFinished(Exception exception) {
            Metrics.logEvent(exception == null ? "StaleLocation-SendInstructionsSuccess" : "StaleLocation-SendInstructionsFail");
            String message = (exception == null) ? context.getString(R.string.your_email_was_sent)
                    : exception.getMessage();
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        @Override
        protected Object doInBackground(Object[] params) { return sendInstructions((Void[])params); }

        /**
         * Casts the result back to Exception, matching what doInBackground returns: the caught
         * exception, or null.
         */
        @Override
        protected void onComplete(Object result) { onSendFinished((Exception)result); }
    }

}
