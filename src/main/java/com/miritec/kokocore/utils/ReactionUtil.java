/*
 * Turns reaction taps into "like" requests. subscribeReaction pairs each ReactionEventModel with
 * the latest MemberEntity and passes each pair to requestLike through switchMap. requestLike maps
 * the member to a view model and takes the name type, location type and place text from its
 * display status. It logs a tap metric and returns the react call, run on the io scheduler.
 * Because of switchMap, a new tap drops the previous tap's pending request.
 */
package com.miritec.kokocore.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.kokocore.profile_cell.MapperToMemberViewModel;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.kokocore.profile_cell.ReactionEventModel;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;

public class ReactionUtil {

    /**
     * Combines the reaction event stream with the member stream into pairs and sends a like request
     * for each pair.
     */
    public static Disposable subscribeReaction(final Context context,
                                              Observable<ReactionEventModel> reactionEventDataStream,
                                              Observable<MemberEntity> memberDataStream,
                                              final String circleId, final KokoV4NetworkApi networkApi, final AnalyticsTracker analyticsTracker) {
        // withLatestFrom drops any reaction that arrives before the member stream has emitted
        // once; later reactions use whichever member came last.
        return reactionEventDataStream.withLatestFrom(memberDataStream, (BiFunction<ReactionEventModel, MemberEntity, Pair<ReactionEventModel, MemberEntity>>) (reactionEvent, memberEntity) -> {
            return Pair.create(reactionEvent, memberEntity);
        }).switchMap((reaction) -> {
            return requestLike(context, circleId, analyticsTracker, networkApi, reaction);
        }).subscribe((Consumer<Object>) (response) -> {
            onReactionSuccess(response);
        }, (Consumer<Throwable>) (error) -> {
            logError(error);
        });
    }

    private static ObservableSource requestLike(Context context, final String circleId, AnalyticsTracker analyticsTracker, final KokoV4NetworkApi networkApi, Pair<ReactionEventModel, MemberEntity> reaction) throws Exception {
        MemberEntity memberData = reaction.second;
        String memberId = memberData.getId().getValue();

        // Use the display state to determine what the member's cell shows
        MemberViewModel memberViewData = MapperToMemberViewModel
                .mapMember(memberData, context, circleId,true, false);
        String typeArg = "";
        String nameArg = "";
        String locationType = "";
        String metricsParam = "";

        MemberLocation locationData = memberData.getLocation();

        // PLACE sends name "named", "stationary" and the place name, with metric type "named".
        // IN_TRANSIT sends "unnamed", "moving" and the short address, with metric type "moving".
        // ADDRESS sends "unnamed", "stationary" and address1.
        switch(memberViewData.getProfileDisplayStatus()) {
            case PLACE:
                typeArg = "named";
                locationType = "stationary";
                // A null location gives empty text here, and the coordinates below fall back to 0.
                String placeName = locationData != null ? locationData.getName() : "";
                nameArg = "named";
                metricsParam = placeName;
                break;
            // typeArg stays empty here, so an address reaction sends the request but logs no tap
            // metric.
            case ADDRESS:
                String addressInfo = locationData != null ? locationData.getAddress1() : "";
                nameArg = "unnamed";
                locationType = "stationary";
                metricsParam = addressInfo;
                break;
            case IN_TRANSIT:
                String drivingLocation = locationData != null ? locationData.getShortAddress() : "";
                nameArg = "unnamed";
                locationType = "moving";
                metricsParam = drivingLocation;
                typeArg = "moving";
                break;
            // Any other status sends "like" with an empty name, location type and text, and logs
            // no metric.
            default:
                break;
        }

        // Record the tap metric only when a reaction type is set
        if(!TextUtils.isEmpty(typeArg)) {
            analyticsTracker.logEvent("reaction-heart-tap",
                    "type", typeArg);
        }

        // The coordinates default to 0,0 when the member has no location.
        return networkApi.react(memberId, memberData.getId().getCircleId(), "like", nameArg, locationType, metricsParam,
                locationData != null ? locationData.getLatitude() : 0,
                locationData != null ? locationData.getLongitude() : 0)
            .subscribeOn(Schedulers.io())
            .doOnError(ReactionUtil::logError)
            .onErrorComplete()
            .toObservable();
    }

    /**
     * A failed like request is logged here and skipped, so later taps still send theirs. Other
     * errors from the combined stream end up here too and are only logged.
     */
    private static void logError(Throwable throwable) throws Exception {
        AppLog.logError("ReactionUtil", "error in like call", throwable);
    }

    private static void onReactionSuccess(Object object) throws Exception {
        // Nothing to do on success.
    }

}
