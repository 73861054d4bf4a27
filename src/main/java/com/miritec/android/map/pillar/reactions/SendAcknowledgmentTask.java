/*
 * Sends an acknowledgement for a family member's current place to the server and, once the server
 * accepts it, records it through ReactionsSqlHelper so the local reaction state and its listeners
 * follow. doInBackground makes the network call synchronously on the AsyncTask worker thread and
 * returns null on success or an Exception describing the failure. onPostExecute then routes that
 * value to the listener on the main thread. The listener is held weakly, so callbacks are skipped
 * once it has been collected.
 */
package com.miritec.android.map.pillar.reactions;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.InvalidArgumentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends an acknowledgment to a family member's location.
 */
public class SendAcknowledgmentTask extends AsyncTask<Void, Void, Exception> {

    /**
     * Each constant carries the string sent to the server as the reaction type.
     */
    public enum AcknowledgementType {
        Like("like");

        private final String mTypeString;

        AcknowledgementType(String typeString) {
            this.mTypeString = typeString;
        }

        private String getTypeString() {
            return this.mTypeString;
        }
    }

    private final Context mContext;

    /**
     * Held weakly so a pending task does not keep its listener alive.
     */
    private final WeakReference<Listener> mListener;

    private final FamilyMember mFamilyMember;

    private final MapLocation mLocation;

    private final AcknowledgementType mType;

    /**
     * Fetched in the constructor; doInBackground writes the local reaction through it after the
     * server call succeeds.
     */
    private ReactionsSqlHelper mReactionsHelper;

    public static class ClientDataWriteException extends Exception {

        public ClientDataWriteException(String message) {
            super(message);
        }

        @Override
        public String getLocalizedMessage() {
            return super.getLocalizedMessage();
        }
    }

    /**
     * onBackgroundTaskResult is only ever called with null; every failure goes to
     * onBackgroundTaskError instead.
     */
    public interface Listener {
        void onBackgroundTaskCancelled();

        void onBackgroundTaskError(Exception exception);

        void onBackgroundTaskResult(Exception exception);
    }

    public SendAcknowledgmentTask(Context context, AcknowledgementType type, FamilyMember member,
            MapLocation location, Listener listener) {

        Preconditions.checkArgument(context == null);
        Preconditions.checkArgument(type == null);
        Preconditions.checkArgument(member == null);
        Preconditions.checkArgument(TextUtils.isEmpty(member.id));
        Preconditions.checkArgument(TextUtils.isEmpty(member.circleId));
        Preconditions.checkArgument(location == null);

        mContext = context;
        mType = type;
        mFamilyMember = member;
        mLocation = location;
        mListener = new WeakReference<>(listener);
        mReactionsHelper = ReactionsSqlHelper.getInstance(context);
    }

    @Override
    protected Exception doInBackground(Void... params) {

        // The arguments are checked again here; any missing value ends the task with
        // InvalidArgumentException before a request is sent.
        if (mContext != null && mType != null && mFamilyMember != null && !TextUtils.isEmpty(mFamilyMember.id) &&
                !TextUtils.isEmpty(mFamilyMember.circleId) && mLocation != null) {
            // The request carries the circle id, member id, type string, the location's two
            // address lines and its name.
            Call<Void> call = Life360Platform.getInterface(mContext).reactTo(
                    mFamilyMember.circleId,
                    mFamilyMember.id,
                    mType.getTypeString(),
                    mLocation.extraAddress1,
                    mLocation.extraAddress2,
                    mLocation.name);

            Response<Void> response;
            try {
                // execute blocks this worker thread until the response arrives; an IOException
                // becomes an ApiException carrying the server_fail string.
                response = call.execute();
            } catch (IOException e) {
                return new ApiException(mContext.getString(R.string.server_fail));
            }

            // A null or unsuccessful response is turned into the exception built by the platform
            // helper's createApiException.
            if (response == null || !response.isSuccessful()) {
                return Life360Platform.createApiException(mContext, response);
            }

            // The local record is written only after the server accepts the acknowledgement; if
            // the write fails, the task returns ClientDataWriteException even though the server
            // call has already succeeded.
            if (!mReactionsHelper.reactTo(mFamilyMember.id, mFamilyMember.circleId,
                    mFamilyMember.getPlaceName())) {
                return new ClientDataWriteException(mContext.getString(
                        com.miritec.inapppurchase.R.string.generic_processing_error));
            }
        }
        else {
            return new InvalidArgumentException();
        }

        return null;
    }

    /**
     * AsyncTask calls this instead of onPostExecute when the task was cancelled.
     */
    @Override
    protected void onCancelled() {
        if (mListener != null) {
            Listener listener = mListener.get();
            if (listener != null) {
                listener.onBackgroundTaskCancelled();
            }
        }
    }

    /**
     * Runs on the main thread with the value doInBackground returned, where null means success.
     */
    @Override
    protected void onPostExecute(Exception result) {
        if (mListener != null) {
            Listener listener = mListener.get();
            if (listener != null) {
                if (result == null) {
                    listener.onBackgroundTaskResult(null);
                } else {
                    listener.onBackgroundTaskError(result);
                }
            }
        }
    }
}
