/*
 * Sends a location request for one member of a circle off the main thread and reports the outcome
 * with a toast. doInBackground returns the ApiException, or null on success, and onPostExecute
 * passes it to showResult on the UI thread. A failure shows its message and, for a feature-phone
 * member with ERROR status, starts the premium upsell. A success logs a message-sent event and
 * shows the confirmation toast.
 */
package com.miritec.android.location.location_sharing;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.places.checkin.MemberRequests;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.Metrics;

public class RequestLocationTask extends AsyncTask<Void, Void, Exception> {

    private Context context;
    private FamilyMember member;
    private String circleId;

    public RequestLocationTask(Context context, FamilyMember member, String circleId) {
        this.context = context;
        this.member = member;
        this.circleId = circleId;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            MemberRequests.postShare(context, circleId, member.id);
        } catch (ApiException e) {
            return e;
        }
        return null;
    }

    @Override
    public void onPostExecute(Exception exception) {
        showResult(exception);
    }

    public void showResult(Exception exception) {
        // Nothing is shown while ActivityUtils reports no active activities.
        if (!ActivityUtils.hasActiveActivities()) {
            return;
        }

        if (exception != null) {
            Toast.makeText(context, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            // The upsell needs all three conditions: the member has a feature phone, the exception
            // is an ApiException, and its status is ApiStatusCode.ERROR.
            if (member.hasFeaturePhone() && exception instanceof ApiException
                    && ((ApiException) exception).getStatus() == ApiStatusCode.ERROR) {
                PremiumUpsellFragment.start(context, true);
            }
            return;
        }

        // One recipient per task, logged as a REQUEST_LOCATION message type.
        Metrics.logEvent("message-sent",
                "msg_type", Metrics.MessageTypeProperty.REQUEST_LOCATION.getValue(),
                "recipient_count", Integer.valueOf(1));

        Toast.makeText(context, R.string.message_sent, Toast.LENGTH_LONG).show();
    }
}
