/*
 * Shows a small reaction icon for one family member and turns taps on it into heart reactions,
 * check-in requests, location-sharing or connection requests, or permission and battery-saver
 * prompts. A member set through setFamilyMember goes through invalidateFamilyMember, which works
 * out the member's status, picks a ReactionState for the icon and sets visibility. The view
 * follows the member cache while attached to a window and refreshes on reaction callbacks from
 * ReactionsSqlHelper. handleClick acts on the last computed status in mStatus. mHeartLocker blocks
 * taps while a heart acknowledgment is in flight. setActivity must be called first, or the
 * permission and battery-saver taps do nothing.
 */
package com.miritec.android.shared.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.location.location_sharing.RequestLocationTask;
import com.miritec.android.map.pillar.BatterySaverOnDialog;
import com.miritec.android.map.pillar.LocationPermissionsDialog;
import com.miritec.android.map.pillar.reactions.OnReactionListener;
import com.miritec.android.map.pillar.reactions.ReactionsSqlHelper;
import com.miritec.android.map.pillar.reactions.SendAcknowledgmentTask;
import com.miritec.android.places.checkin.CheckinPlacePickerActivity;
import com.miritec.android.places.checkin.CheckinRequestTask;
import com.miritec.android.shared.ui.ListDialogBuilder;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.AvatarNameFormatter;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.NetworkUtils;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.utils360.cache.ReactiveCache;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * ImageView whose drawable, content description and visibility all come from the member's computed
 * status; it also acts as its own click handler.
 */
public class MemberReactionView extends ImageView
{
    /**
     * Log tag for the error messages this view writes.
     */
    private static final String TAG = "MemberReactionView";

    /**
     * Icon states. The three QUESTION_* states share one icon, and LOCATION_PERMISSIONS and
     * POWER_SAVE_MODE share another; they differ only in content description.
     */
    private enum ReactionState
    {
        NONE,
        QUESTION_REQUEST_CHECKIN,
        HEART_GREY,
        HEART_RED,
        QUESTION_REQUEST_LOCATION_SHARING,
        QUESTION_REQUEST_CONNECTION,
        LOCATION_PERMISSIONS,
        POWER_SAVE_MODE
    }
    /**
     * Last state passed to setReactionState; handleClick reads it to choose between heart and
     * unheart for a member at a place.
     */
    private ReactionState mReactionState = ReactionState.NONE;


    /**
     * Context from the constructor, used for strings, toasts, dialogs and singletons.
     */
    private Context mContext;
    /**
     * Shared reaction store, fetched once in init; it records likes per member id and circle id.
     */
    private ReactionsSqlHelper mReactionsHelper;
    /**
     * Member currently shown; when null the view is invisible and the dialog methods only show an
     * error toast.
     */
    private FamilyMember mMember;
    /**
     * Set to true when a heart acknowledgment is sent and cleared in each ack listener callback;
     * while true, handleClick ignores taps so a second heart can't be sent.
     */
    private boolean mHeartLocker;
    /**
     * Host activity for the permission and battery-saver dialogs; while it is null those taps are
     * ignored.
     */
    private AppCompatActivity activity;

    /**
     * Kept so a second check-in request is not started while one is still pending or running.
     */
    private CheckinRequestTask mRequestCheckinTask;
    /**
     * Kept so a second location request is not started while one is running.
     */
    private RequestLocationTask mRequestShareLocationTask;

    /**
     * Cache subscription for mMember; disposed on detach and before each resubscribe.
     */
    private Disposable mSubscription;
    /**
     * Status from the last invalidateFamilyMember with a non-null member. Null means no status
     * yet, which makes the next refresh call movedTo.
     */
    private Metrics.MemberStatusProperty mStatus;
    /**
     * Sent as msg_type in the message-sent event after a successful heart; when null or empty,
     * that event is not logged.
     */
    private String mSentMetricProperty;

    /**
     * Receives the result of the heart acknowledgment started in handleClick and undoes the
     * optimistic red heart when it fails.
     */
    private SendAcknowledgmentTask.Listener mSendAckListener = new SendAcknowledgmentTask.Listener()
    {
        @Override
        public void onBackgroundTaskResult(Exception exception)
        {
            // Unlock first so taps work again even if the member was cleared while the task ran.
            mHeartLocker = false;
            if(mMember != null)
            {
                if(!TextUtils.isEmpty(mSentMetricProperty))
                    Metrics.logEvent("message-sent", new Object[] {"msg_type", mSentMetricProperty, "recipient_count", Integer.valueOf(1)});

                // Confirmation toast built from the member's first name and current place name.
                String message = mContext.getString(R.string.heart_x_is_at_place_y,
                        mMember.getFirstName(), mMember.getPlaceName());
                AndroidUtils.makeCenteredToast(mContext, message, Toast.LENGTH_LONG).show();
            }
            else
                L360Log.logError(TAG, "onBackgroundTaskResult mMember is null, unusual error");
        }

        @Override
        public void onBackgroundTaskError(Exception exception)
        {
            // Error path: log, unlock, and roll back the heart only if the member is still shown
            // as being at a place.
            L360Log.logError(TAG, "Ack task error: " + exception.toString());

            mHeartLocker = false;

            // If the status has moved away from PLACE, invalidateFamilyMember has already shown
            // another icon, so the grey heart is not restored.
            if(mStatus != null && mStatus == Metrics.MemberStatusProperty.PLACE)
            {
                setReactionState(ReactionState.HEART_GREY);
                // API and client-write errors carry a message meant for the user; any other
                // exception gets the generic processing error text.
                String message = exception instanceof ApiException ||
                        exception instanceof SendAcknowledgmentTask.ClientDataWriteException ?
                        exception.getLocalizedMessage()
                        : mContext.getString(com.miritec.inapppurchase.R.string.generic_processing_error);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBackgroundTaskCancelled()
        {
            // Cancellation is handled like an error, but there is no exception text, so the
            // generic message is always used.
            L360Log.logError(TAG, "Ack task cancelled.");

            mHeartLocker = false;
            if(mStatus != null && mStatus == Metrics.MemberStatusProperty.PLACE)
            {
                setReactionState(ReactionState.HEART_GREY);
                String message = mContext.getString(com.miritec.inapppurchase.R.string.generic_processing_error);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        }
    };

    // Refreshes the view whenever a reaction for the member changes.
    private final OnReactionListener mReactionListener = new OnReactionListener()
    {
        @Override
        public void onReaction(boolean success)
        {
            // Recomputes the status and icon, so a red or grey heart follows the reaction store
            // after a like, unlike or move.
            invalidateFamilyMember();
        }
    };

    /**
     * Every constructor calls init, so the helper and click listener exist however the view is
     * inflated or created.
     */
    public MemberReactionView(Context context)
    {
        super(context);
        init(context);
    }

    public MemberReactionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public MemberReactionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Applies to later hearts only; the value is read when the ack succeeds.
     */
    public void setSentMetricProperty(String value)
    {
        mSentMetricProperty = value;
    }

    public void setActivity(AppCompatActivity activity) { this.activity = activity; }

    /**
     * Used by DeleteReactionTask to capture the helper before it runs in the background.
     */
    private ReactionsSqlHelper getHelper()
    {
        return mReactionsHelper;
    }

    /**
     * Used by DeleteReactionTask to capture the member before it runs in the background.
     */
    private FamilyMember getMember()
    {
        return mMember;
    }

    /**
     * Call in constructors.
     *
     * @param context the view's context
     */
    private void init(Context context)
    {
        mContext = context;
        // One helper instance is shared through getInstance instead of creating one per view.
        mReactionsHelper = ReactionsSqlHelper.getInstance(mContext);

        // Every tap goes through handleClick.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleClick();
            }
        });
    }

    @Override
    public void onAttachedToWindow()
    {
        // Subscribes again for the current member, because the subscription is dropped on detach.
        super.onAttachedToWindow();
        invalidateSubscription();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops cache updates while the view is off screen.
        unsubscribeIfSubscribed();
    }

    /**
     * Clearing mStatus makes the next refresh treat this member as new, so movedTo runs for it.
     */
    public void setFamilyMember(FamilyMember member)
    {
        mStatus = null;
        privateSetFamilyMember(member);
        // A window token exists only while attached; a detached view subscribes later in
        // onAttachedToWindow.
        if (getWindowToken() != null)
        {
            invalidateSubscription();
        }
    }

    //////////////////////////////////////////////////////////////////
    // HANDLE CLICKS
    //////////////////////////////////////////////////////////////////

    public void handleClick()
    {
        if(mHeartLocker)
            return;

        if(mStatus != null)
        {
            switch(mStatus)
            {
                // ADDRESS only logs a metric and then falls through to the NO_ADDRESS handling.
                case ADDRESS:
                {
                    Metrics.logEvent("reaction-question-tap", new Object[] {"type", Metrics.MemberStatusProperty.ADDRESS.getMetricValue()});
                }
                // fall through
                case NO_ADDRESS:
                {
                    // If naming a location is available, both check-in and naming are offered;
                    // otherwise only the check-in request dialog is shown.
                    if(NetworkUtils.isNameLocationAvailable(mContext)) showGetPlaceNameDialog();
                    else showRequestCheckinDialog();
                    break;
                }

                case LOCATION_PAUSED:
                {
                    showRequestLocationSharingDialog();
                    break;
                }
                case OUT_OF_BATTERY:
                case LOGGED_OUT:
                case LOST_CONNECTION:
                {
                    showConnectionRequestDialog();
                    break;
                }
                // false passed here and true below let the permissions dialog tell full permission
                // apart from while-in-use permission.
                case LOCATION_PERMISSIONS:
                {
                    showLocationPermissionsDialog(false);
                    break;
                }
                case LOCATION_PERMISSION_WHILE_IN_USE:
                {
                    showLocationPermissionsDialog(true);
                    break;
                }
                case POWER_SAVE_MODE:
                {
                    showBatterySaverDialog();
                    break;
                }
                // Optimistic toggle. The icon changes at once, then storage or the server is
                // updated. An unheart goes back to red if the delete fails, and a heart goes back
                // to grey through mSendAckListener on error or cancel.
                case PLACE:
                {
                    if(mMember != null)
                    {
                        if(ReactionState.HEART_RED == mReactionState)
                        {
                            Metrics.logEvent("reaction-heart-tap", new Object[] { "type", "unheart" });
                            setReactionState(ReactionState.HEART_GREY);
                            new DeleteReactionTask(this).execute();
                        }
                        else
                        {
                            Metrics.logEvent("reaction-heart-tap", new Object[] { "type", "heart" });
                            // Locked until mSendAckListener gets a callback.
                            mHeartLocker = true;
                            setReactionState(ReactionState.HEART_RED);
                            SupportUtils.sendLikeAcknowledgment(mContext, mMember, mMember.location, mSendAckListener);
                        }
                    }
                    break;
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    // SET CONTROLLER STATE
    //////////////////////////////////////////////////////////////////

    public void setReactionState(ReactionState state)
    {
        switch(state)
        {
            case QUESTION_REQUEST_LOCATION_SHARING:
            case QUESTION_REQUEST_CONNECTION:
            case QUESTION_REQUEST_CHECKIN:
            {
                setImageResource(R.drawable.reactions_question_icon);
                setContentDescription("reactions_question_icon");
                break;
            }
            case HEART_GREY:
            {
                setImageResource(R.drawable.reactions_heart_grey_icon);
                setContentDescription("reactions_heart_grey_icon");
                break;
            }
            case HEART_RED:
            {
                setImageResource(R.drawable.reactions_heart_red_icon);
                setContentDescription("reactions_heart_red_icon");
                break;
            }
            case LOCATION_PERMISSIONS:
            {
                setImageResource(R.drawable.important_icon);
                setContentDescription("reactions_location_permissions");
                break;
            }
            case POWER_SAVE_MODE:
            {
                setImageResource(R.drawable.important_icon);
                setContentDescription("reactions_battery_saver_on");
                break;
            }
            case NONE:
            {
                setImageDrawable(null);
                setContentDescription("");
                break;
            }
            default:
            {
                break;
            }
        }

        // Stored after the image changes; handleClick compares it with HEART_RED.
        mReactionState = state;
    }

    //////////////////////////////////////////////////////////////////
    // DIALOGS
    //////////////////////////////////////////////////////////////////


    public void showGetPlaceNameDialog()
    {
        if(mMember == null)
        {
            Toast.makeText(mContext, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
            L360Log.logError(TAG, "Member data not available.");
            return;
        }

        final String firstName = mMember.getFirstName();
        final ListDialogBuilder dialog = new ListDialogBuilder(mContext);

        int habboTitleKey = R.string.wheres_x;

        // The title is formatted with the member's first name.
        dialog.setTitle(mContext.getString(habboTitleKey, firstName));
        dialog.setMessage(R.string.for_a_more_specific_location_choose_one);

        dialog.addItem(R.string.request_check_in, new ListDialogBuilder.ItemClickListener()
        {
            @Override
            public void onClick()
            {
                performRequestCheckin(firstName);
            }

        });
        dialog.addItem(R.string.name_this_location, new ListDialogBuilder.ItemClickListener()
        {
            @Override
            public void onClick()
            {
                Metrics.logEvent("namelocation-tap", new Object[0]);
                // The picker is opened for the active circle's id and this member's id.
                mContext.startActivity(
                        CheckinPlacePickerActivity.createIntentForMember(mContext, CirclesManager.getInstance(mContext).getActiveCircleId(), mMember.getId()));
            }
        });
        dialog.addItem(R.string.btn_cancel, null);
        dialog.show();
    }

    /**
     * Confirmation dialog before a check-in request; only the positive button sends it.
     */
    public void showRequestCheckinDialog()
    {
        if(mMember == null)
        {
            Toast.makeText(mContext, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
            L360Log.logError(TAG, "Member data not available.");
            return;
        }

        final String firstName = mMember.getFirstName();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.request_check_in);

        // Message
        int aString = R.string.request_x_to_check_in;
        builder.setMessage(mContext.getString(aString, firstName));

        // Buttons
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.setPositiveButton(R.string.send_request, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                performRequestCheckin(firstName);
            }
        });
        builder.create().show();
    }

    /**
     * Starts the check-in request unless the first name is empty. A new task is created only when
     * none exists or the last one is FINISHED, so a request still pending or running absorbs extra
     * taps.
     */
    private void performRequestCheckin(final String firstName)
    {
        if(TextUtils.isEmpty(firstName))
        {
            L360Log.logError(TAG, "Member is missing first name.");
            Toast.makeText(mContext, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
            return;
        }
        if(mRequestCheckinTask == null || mRequestCheckinTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            // Circle and member ids are read from mMember when the tap happens.
            mRequestCheckinTask = new CheckinRequestTask(mContext, mMember.circleId, mMember.getId(), firstName);
            mRequestCheckinTask.execute();
        }
    }

    //////////////////////////////////////////////////////////////////
    // CALC STATE
    //////////////////////////////////////////////////////////////////

    private void invalidateSubscription()
    {
        unsubscribeIfSubscribed();
        if(null != mMember)
        {
            FamilyMemberCache cache = FamilyMemberCache.getInstance(mContext);
            mSubscription = cache.observe(mMember).filter(new Predicate<ReactiveCache.Change<FamilyMember>>()
            {
                @Override
                public boolean test(ReactiveCache.Change<FamilyMember> change) throws Exception
                {
                    final FamilyMember oldMember = change.getOldValue();
                    final FamilyMember newMember = change.getNewValue();

                    // Only update when a field relevant to the reaction has changed.
                    return oldMember != newMember && ((oldMember == null ^ newMember == null) ||
                            !LocationInfoCollector.isSameLocation(newMember.location, oldMember.location) ||
                            newMember.getState() != oldMember.getState() ||
                            !AppUtils.equalsNullSafe(newMember.issues, oldMember.issues) ||
                            !AppUtils.equalsNullSafe(newMember.features, oldMember.features) ||
                            newMember.isInTransit() != oldMember.isInTransit());
                }
            }).subscribe(new Consumer<ReactiveCache.Change<FamilyMember>>()
            {
                @Override
                public void accept(ReactiveCache.Change<FamilyMember> c) throws Exception
                {
                    // The new value may be null, which hides the view.
                    privateSetFamilyMember(c.getNewValue());
                }
            });
        }
    }

    private void unsubscribeIfSubscribed()
    {
        // Skips a missing or already disposed subscription.
        if(null != mSubscription && !mSubscription.isDisposed())
            mSubscription.dispose();
    }

    /**
     * Stores the member, registers mReactionListener for its id and circle id, and recomputes the
     * view.
     */
    private void privateSetFamilyMember(FamilyMember member)
    {
        mMember = member;

        if(null != mMember)
        {
            mReactionsHelper.addOnReactionListener(mMember.id, mMember.circleId, mReactionListener);
        }

        invalidateFamilyMember();
    }

    /**
     * Recomputes status and icon. For the signed-in user's own member, or a null member, the view
     * stays invisible. INVISIBLE keeps the layout space, unlike GONE.
     */
    private void invalidateFamilyMember()
    {
        boolean enabled = false;
        if(mMember != null)
        {
            // The returned id is compared with the member's id so the user never reacts to
            // themself.
            String myUserId = UserManager.getInstance(mContext).initialize();
            Metrics.MemberStatusProperty status = AvatarNameFormatter.getMemberStatus(mMember, myUserId);
            if(!TextUtils.equals(mMember.id, myUserId))
            {
                // movedTo runs on the first status, or when the status crosses the PLACE boundary
                // either way. For example, PLACE then ADDRESS calls it, but ADDRESS then
                // NO_ADDRESS does not. The call passes the member's current place name.
                if(mStatus == null ||
                        (mStatus != Metrics.MemberStatusProperty.PLACE && status == Metrics.MemberStatusProperty.PLACE ||
                                mStatus == Metrics.MemberStatusProperty.PLACE && status != Metrics.MemberStatusProperty.PLACE))
                {
                    mReactionsHelper.movedTo(mMember.id, mMember.circleId, mMember.getPlaceName());
                }

                if(status != null)
                {
                    enabled = true;
                    switch(status)
                    {
                        case OUT_OF_BATTERY:
                        case LOGGED_OUT:
                        case LOST_CONNECTION:
                        {
                            setReactionState(ReactionState.QUESTION_REQUEST_CONNECTION);
                            break;
                        }
                        case LOCATION_PAUSED:
                        {
                            setReactionState(ReactionState.QUESTION_REQUEST_LOCATION_SHARING);
                            break;
                        }
                        case LOCATION_PERMISSIONS:
                        case LOCATION_PERMISSION_WHILE_IN_USE:
                        {
                            setReactionState(ReactionState.LOCATION_PERMISSIONS);
                            break;
                        }
                        case POWER_SAVE_MODE:
                        {
                            setReactionState(ReactionState.POWER_SAVE_MODE);
                            break;
                        }
                        case ADDRESS:
                        case NO_ADDRESS:
                        {
                            setReactionState(ReactionState.QUESTION_REQUEST_CHECKIN);
                            break;
                        }
                        case PLACE:
                        {
                            // A red heart needs a live reaction stored for this member, circle and
                            // place name. With no place name the view is hidden and the previous
                            // icon is left in place.
                            String locationName = mMember.getPlaceName();
                            if(!TextUtils.isEmpty(locationName))
                            {
                                if(mReactionsHelper.isLive(mMember.id, mMember.circleId, locationName))
                                {
                                    setReactionState(ReactionState.HEART_RED);
                                }
                                else
                                {
                                    setReactionState(ReactionState.HEART_GREY);
                                }
                            }
                            else
                            {
                                enabled = false;
                            }
                            break;
                        }
                        // Any other status hides the view and clears the icon.
                        default:
                        {
                            setReactionState(ReactionState.NONE);
                            enabled = false;
                        }
                    }
                }
            }
            // Saved even for the user's own member, so that the next refresh compares PLACE
            // transitions against it.
            mStatus = status;
        }

        if(enabled)
        {
            setVisibility(VISIBLE);
        }
        else
        {
            setVisibility(INVISIBLE);
        }
    }

    //////////////////////////////////////////////////////////////////
    // REQUEST LOCATION
    //////////////////////////////////////////////////////////////////

    private void showRequestLocationSharingDialog()
    {
        SupportUtils.createLocationRequestDialogBuilder(getContext(), mMember, null, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(mRequestShareLocationTask == null || mRequestShareLocationTask.getStatus() != AsyncTask.Status.RUNNING)
                {
                    Metrics.logEvent("request-location", new Object[0]);
                    mRequestShareLocationTask = new RequestLocationTask(getContext(), mMember, mMember.circleId);
                    mRequestShareLocationTask.execute();
                }
            }
        }).show();
    }

    /**
     * Works only after setActivity; the dialog gets the member's first name, phone number and
     * whether only while-in-use permission is granted.
     */
    private void showLocationPermissionsDialog(boolean whileInUse)
    {
        if (activity != null) {
            LocationPermissionsDialog dialog = LocationPermissionsDialog.newInstance(mMember.firstName, mMember.phoneNumber, whileInUse);
            dialog.show(activity);
        }
    }

    /**
     * Works only after setActivity; the dialog gets the member's first name and phone number.
     */
    private void showBatterySaverDialog()
    {
        if (activity != null) {
            BatterySaverOnDialog dialog = BatterySaverOnDialog.newInstance(mMember.firstName, mMember.phoneNumber);
            dialog.show(activity);
        }
    }

    /**
     * Builds the connection request dialog for the current member and shows it right away.
     */
    private void showConnectionRequestDialog()
    {
        SupportUtils.createConnectionRequestDialog(getContext(), mMember).show();
    }


    /**
     * Deletes the reaction being targeted by the {@link FamilyMember} in the
     * {@link MemberReactionView}.
     */
    private static class DeleteReactionTask extends AsyncTask<Void, Void, Boolean>
    {
        private MemberReactionView reactionView;
        private FamilyMember member;
        private ReactionsSqlHelper helper;

        public DeleteReactionTask(MemberReactionView reactionView)
        {
            if(reactionView == null)
            {
                throw new IllegalArgumentException("MemberReactionView cannot be null");
            }

            // Grab the member and helper on the UI thread before running in the background.
            this.reactionView = reactionView;
            this.member = this.reactionView.getMember();
            this.helper = this.reactionView.getHelper();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Runs off the UI thread; the result tells whether a reaction was removed for the
            // member's id and circle.
            return helper.unreactTo(member.id, member.circleId);
        }

        @Override
        protected void onPostExecute(Boolean deleted)
        {
            // The view already shows grey from the tap. If nothing was deleted it goes back to
            // red, and on success it stays grey.
            if(!deleted)
            {
                // Deleting failed, so go back to the live (red heart) state.
                reactionView.setReactionState(ReactionState.HEART_RED);
            }
        }
    };
}
