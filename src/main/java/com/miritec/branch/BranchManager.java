package com.miritec.branch;

import android.app.Activity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import org.json.JSONObject;

/**
 * Resolves a Branch session into a BranchResponse; parse failures and Branch errors come out as an
 * empty response rather than an error.
 */
public class BranchManager {

    /**
     * The modes in which the app can be started.
     */
    public enum StartMode {
        /**
         * Each constant carries an explicit number instead of using ordinal(), so reordering the
         * constants keeps every getValue() result. Keep the numbers unique.
         */
        NORMAL(0),
        START_EXCHANGE(1),
        START_RECOMMENDER(2),
        START_INTRO(3),
        START_ROADBLOCK(4),
        START_MAP_TOUR(5),
        DEEPLINKED(6),
        BRANCH_LINK_AUTHENTICATED(7);

        private final int value;

        StartMode(int value)
        {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }
    /**
     * Starts a Branch session for the activity's intent data and emits the parsed response.
     * @param activity The activity whose intent data is handed to Branch
     * @param startMode The mode the app was started in
     * @return A source through which the branch response is emitted
     */
    public Single<BranchResponse> fetchBranchResponse(final Activity activity,
                                                 final BranchManager.StartMode startMode) {
        // Each subscription starts a new Branch session.
        return Single.create(new SingleOnSubscribe<BranchResponse>() {
            @Override
            public void subscribe(final SingleEmitter<BranchResponse> emitter) throws Exception {
                // Wraps the Branch callback so its result is emitted through Rx
                Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject branchResponse, BranchError error) {
                        // parse never returns null, so a value is emitted even when Branch reports
                        // an error or no data.
                        emitter.onSuccess(BranchResponseParser.parse(activity, startMode,
                                branchResponse, error));
                    }
                }, activity.getIntent().getData(), activity);
            }
        });
    }
}
