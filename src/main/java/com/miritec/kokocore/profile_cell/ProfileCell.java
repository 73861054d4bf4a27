/*
 * Displays one member as a list cell: it inflates a layout into itself, binds its child views
 * through ButterKnife, and renders a MemberViewModel's place, time, battery and wifi state, avatar
 * and reaction buttons. Models arrive after setMemberViewModelObservable and then bind(), which
 * subscribes updateMember and hands the Disposable back to the caller. The avatar loads on the io
 * scheduler and is delivered on the main thread; lastAvatarKey avoids reloading an unchanged
 * avatar, and reset() cancels a pending load when the cell is reused. Taps leave the cell through
 * two subjects: likes through getReactionEventModelObservable, and add-place taps through the
 * subject given to setNamePlaceSubject.
 */
package com.miritec.kokocore.profile_cell;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.kokocore.R;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.kokocore.utils.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class ProfileCell extends FrameLayout {

    private static final String TAG = ProfileCell.class.getSimpleName();
    /**
     * Key of the last avatar that finished loading. It is set only on completion, so an avatar
     * load that is disposed or fails leaves the old key, and the next update tries again.
     */
    private String lastAvatarKey = null;
    /**
     * Last place name from a model that was a valid transit place. It is shown in place of the
     * model's text while a new name is being retrieved, and reset() clears it.
     */
    private String cachedPlaceName = null;
    private Observable<MemberViewModel> memberViewModelObservable;
    /**
     * Subscription of the avatar load in flight. It is disposed before a new load starts and on
     * reset.
     */
    private Disposable disposable;
    /**
     * May stay null, in which case add-place taps are dropped.
     */
    private PublishSubject<PlaceViewModel> namePlaceSubject;

    /**
     * Package-private so ProfileCell_ViewBinding can assign these fields; they are filled when
     * inflateLayout calls ButterKnife.bind.
     */
    @BindView(R.id.add_place_name_btn) Button addPlaceNameButton;
    @BindView(R.id.battery_percentages_textView) TextView batteryPercentage;
    @BindView(R.id.place_textView) TextView placeTextView;
    @BindView(R.id.profile_imageView) ImageView profileImageView;
    @BindView(R.id.reaction_imageButton) ImageView reactionImageButton;
    @BindView(R.id.name_textView) TextView nameTextView;
    @BindView(R.id.time_textView) TextView timeTextView;
    @BindView(R.id.battery_pill) ViewGroup batteryPill;
    @BindView(R.id.battery_state_imageView) ImageView batteryImageView;
    @BindView(R.id.wifioff_state_imageView) ImageView wifiOffStateImageView;
    @BindView(R.id.reaction_parent_frameLayout) FrameLayout reactionParentFrameLayout;
    @BindView(R.id.warning_icon) ImageView warningIcon;

    /**
     * Emits one LIKE event per reaction-button tap; outside code sees it only through
     * getReactionEventModelObservable.
     */
    private PublishSubject<ReactionEventModel> reactionEventSubject = PublishSubject.create();
    /**
     * Stays -1 until setPosition is called, and is copied into every PlaceViewModel this cell
     * emits.
     */
    private int position = -1;

    public void setPosition(int position) {
        this.position = position;
    }

    public ProfileCell(Context context) {
        this(context, null);
    }

    public ProfileCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating in the constructor means every bound field is set before any model can arrive.
        inflateLayout(R.layout.profile_list_cell_2);
    }

    private void inflateLayout(int layoutRes) {
        // With this view as the root, the layout's children are attached straight into this
        // FrameLayout; the bind call must follow, otherwise the ids cannot be found.
        inflate(getContext(), layoutRes, this);
        ButterKnife.bind(this);
    }

    public void setNamePlaceSubject(PublishSubject<PlaceViewModel> subject) {
        this.namePlaceSubject = subject;
    }

    private void setBatteryWifiInfo(MemberViewModel model) {
        MemberViewModel.BatteryDisplay batteryDisplay = model.getBatteryDisplay();

        String msg = "Name= " + model.getFirstName() + " isWifiDisplayOn= " + model.isWifiDisplayOn() + " isWifiOn= " + model.isWifiOn();

        nameTextView.setText(model.getFirstName());

        // The wifi-off icon shows only when the display flag is on and wifi is off: for example,
        // display on with wifi off gives VISIBLE, and display off with wifi off gives GONE.
        int wifiOffStateVis = (model.isWifiDisplayOn() && !model.isWifiOn()) ? VISIBLE : GONE;

        wifiOffStateImageView.setVisibility(wifiOffStateVis);

        // NONE hides the whole pill and returns early, leaving the icon and percentage views as an
        // earlier model set them.
        if (batteryDisplay == MemberViewModel.BatteryDisplay.NONE) {
            batteryPill.setVisibility(GONE);
            return;
        } else {
            batteryPill.setVisibility(VISIBLE);
        }

        int batteryPercentageInt = model.getBatteryPercentage();

        int batteryIcon = model.getBatteryIconResId();
        // -1 means the model has no battery icon, so the image is hidden instead of being set.
        if (batteryIcon != -1) {
            batteryImageView.setImageResource(batteryIcon);
            batteryImageView.setVisibility(VISIBLE);
        } else {
            batteryImageView.setVisibility(GONE);
        }

        // A negative percentage hides the text. LOW uses the "less than" format string, so LOW
        // with 15 formats battery_percent_less_than with 15, while any other display formats
        // battery_percent.
        if (batteryPercentageInt >= 0) {
            if (batteryDisplay == MemberViewModel.BatteryDisplay.LOW) {
                batteryPercentage.setText(String.format(getContext().getString(R.string.battery_percent_less_than), batteryPercentageInt));
            } else {
                batteryPercentage.setText(String.format(getContext().getString(R.string.battery_percent), batteryPercentageInt));
            }
            batteryPercentage.setVisibility(VISIBLE);
        } else {
            batteryPercentage.setVisibility(GONE);
        }
    }

    private void setAvatar(MemberViewModel model) {

        // A new builder is made on every call, but it is used only when the avatar key has
        // changed.
        final AvatarBitmapBuilder avatarBitmapBuilder =
                new AvatarBitmapBuilder(new BitmapRenderer());

        String avatarKey = buildAvatarKey(model);
        // lastAvatarKey starts as null, so the first model always loads. After that, a model whose
        // member id, URL and status give the same concatenated key is skipped.
        if (!avatarKey.equals(lastAvatarKey)) {

            //Clear image while loading new one
            Bitmap emptyGreyBit = BitmapUtils.createColorBitmap(getContext().getResources().getDimensionPixelSize(R.dimen.map_avatar_pin_profile_size),
                    AvatarColors.getGreyColor());
            profileImageView.setImageBitmap(emptyGreyBit);

            // Disposing of the previous load stops a slower, older avatar from overwriting this
            // one after it arrives.
            cancelAvatarLoad();
            // A null first name is passed as an empty string, and the avatar colour is picked from
            // the model's position. Each emitted bitmap replaces the grey placeholder, and the
            // completion step records the key.
            disposable = avatarBitmapBuilder.loadAvatar(getContext(), new AvatarBitmapBuilder.AvatarBitmapInfo(model.getAvatarUrl(),
                    model.getFirstName() != null ? model.getFirstName() : "",
                    AvatarColors.getColor(model.getPosition()), model.getAvatarStatus()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> setProfileImage(bitmap),
                            ProfileCell::logError,
                            () -> onAvatarLoaded(model));
        } else {
            String msg = "Avatar image already loaded " + lastAvatarKey;
        }
    }

    private void setProfileImage(Bitmap bitmap) throws Exception {
        profileImageView.setImageBitmap(bitmap);
    }

    /**
     * Only the error message is logged; the stack trace is not kept.
     */
    private static void logError(Throwable err) throws Exception {
        L360Log.logError(TAG, err.getMessage());
    }

    /**
     * Recomputes the key from the same model that started the load, so a later skip check compares
     * against what was actually shown.
     */
    private void onAvatarLoaded(MemberViewModel model) throws Exception {
        String msg = "Avatar image loaded for member ID:" + model.getMemberId() + ", name: " + model.getFirstName();
        lastAvatarKey = buildAvatarKey(model);
    }

    private void cancelAvatarLoad() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Plain string concatenation with no separator; a null part becomes the text "null", so a
     * missing URL still yields a stable key.
     */
    private String buildAvatarKey(MemberViewModel model) {
        return model.getMemberId() + model.getAvatarUrl() + model.getAvatarStatus();
    }

    private void setSinceTime(String sinceText) {
        // Both null and empty text hide the time view, so a stale time from a reused cell does not
        // remain.
        if (!TextUtils.isEmpty(sinceText)) {
            timeTextView.setVisibility(VISIBLE);
            timeTextView.setText(sinceText);
        } else {
            timeTextView.setVisibility(GONE);
        }
    }

    private void setReactionIcon(MemberViewModel.Reaction reaction) {
        // With the like-reaction flag on, the reaction value alone decides which of the two
        // buttons shows; with it off, the reaction button is never shown.
        if (Features.isEnabledForAnyCircle(getContext(), "isLikeReactionV2Enabled")) {

            switch (reaction) {
                case NONE:
                    reactionImageButton.setVisibility(GONE);
                    addPlaceNameButton.setVisibility(GONE);
                    break;
                case CAN_REQUEST_CHECK_IN:
                    addPlaceNameButton.setVisibility(GONE);
                    reactionImageButton.setVisibility(VISIBLE);
                    reactionImageButton.setImageResource(R.drawable.request_checkin);
                    break;
                case CAN_LIKE:
                    addPlaceNameButton.setVisibility(GONE);
                    reactionImageButton.setVisibility(VISIBLE);
                    break;
                case CAN_ADD_PLACE_NAME:
                    // The add-place button appears only while the history-screen disable flag is
                    // off; otherwise the reaction button takes its place.
                    boolean showTransitAddPlaceButton = !Features.isEnabledForAnyCircle(getContext(), "isAddPlaceFromHistoryScreenDisabled");
                    if (showTransitAddPlaceButton) {
                        reactionImageButton.setVisibility(GONE);
                        addPlaceNameButton.setVisibility(VISIBLE);
                    } else {
                        addPlaceNameButton.setVisibility(GONE);
                        reactionImageButton.setVisibility(VISIBLE);
                    }
                    break;
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the row does
            // not shift.
            reactionImageButton.setVisibility(INVISIBLE);

            if (reaction.equals(MemberViewModel.Reaction.CAN_ADD_PLACE_NAME)
                    && !Features.isEnabledForAnyCircle(getContext(), "isAddPlaceFromHistoryScreenDisabled")) {
                addPlaceNameButton.setVisibility(VISIBLE);
            } else {
                addPlaceNameButton.setVisibility(GONE);
            }
        }
    }

    @OnClick(R.id.reaction_imageButton)
    void reactionButtonClicked() {
        showLikeAnimation();
        reactionEventSubject.onNext(new ReactionEventModel(ReactionEventModel.ReactionEventType.LIKE));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setMemberViewModelObservable(Observable<MemberViewModel> observable) {
        this.memberViewModelObservable = observable;
    }

    /**
     * Returns null when no observable has been set. The caller owns the returned Disposable, and
     * an error ends the subscription after onBindError logs it.
     */
    public Disposable bind() {
        if (memberViewModelObservable != null) {
            return memberViewModelObservable
                    .subscribe(this::updateMember, this::onBindError);
        } else {
            return null;
        }
    }

    private void onBindError(Throwable err) throws Exception {
        // The failure goes both to the file log and to a metrics event carrying the same message.
        FileLoggerApi.logMessage(getContext(), TAG, "Failure ProfileCell bind: " + err.getMessage());
        MetricsApi.trackAnswersEvent(getContext(), "profile-member-cell-bind-error", "error", err.getMessage());
    }

    public void updateMember(MemberViewModel model) {

        // The listener is replaced on every update, so a tap always builds its place from the most
        // recent model.
        addPlaceNameButton.setOnClickListener(v -> onAddPlaceNameClicked(model, v));

        // Proceeds when the cell shows no place yet, or when the model's place is not the "getting
        // address" placeholder. Once a place is shown, a placeholder-only model is ignored
        // entirely, including its battery and avatar.
        if (TextUtils.isEmpty(placeTextView.getText())
                || !getContext().getString(R.string.getting_address).equals(model.getPlace())) {

            String placeName;
            // While a name is being retrieved, the cached transit name is shown instead of the
            // interim text, if one exists.
            if (model.isRetrievingPlaceName() && !TextUtils.isEmpty(cachedPlaceName)) {
                placeName = cachedPlaceName;
            } else {
                placeName = model.getPlace();
            }

            placeTextView.setText(placeName);

            //Cache a valid transit place name to populate as an intermediate state
            if (model.isValidTransitPlace()) {
                cachedPlaceName = model.getPlace();
            }

            setSinceTime(model.getTime());
            setBatteryWifiInfo(model);
            setAvatar(model);

            MapperToMemberViewModel.ProfileDisplayStatus status = model.getProfileDisplayStatus();
            // These five statuses turn the place text red, hide both reaction buttons and show the
            // warning icon; the normal reaction logic is skipped for them.
            if (status == MapperToMemberViewModel.ProfileDisplayStatus.POWER_SAVE_MODE ||
                    status == MapperToMemberViewModel.ProfileDisplayStatus.BATTERY_OPTIMIZATION_ON ||
                    status == MapperToMemberViewModel.ProfileDisplayStatus.LOCATION_PERMISSION_OFF ||
                    status == MapperToMemberViewModel.ProfileDisplayStatus.LOCATION_PERMISSION_WHILE_IN_USE ||
                    status == MapperToMemberViewModel.ProfileDisplayStatus.GPS_OFF) {

                placeTextView.setTextColor(getResources().getColor(R.color.red_warning));
                reactionImageButton.setVisibility(INVISIBLE);
                addPlaceNameButton.setVisibility(GONE);
                warningIcon.setVisibility(VISIBLE);
            } else {
                placeTextView.setTextColor(getResources().getColor(R.color.grey_900));
                warningIcon.setVisibility(GONE);
                MemberViewModel.Reaction reaction = model.getReaction();
                setReactionIcon(reaction);
            }

            // Tags the view with the member id so that the cell can be found by member.
            setTag("ProfileCell-" + model.getMemberId());
        }
    }

    private void onAddPlaceNameClicked(MemberViewModel model, View v) {
        // Built from the model captured when the listener was set, and stamped with this cell's
        // current position.
        PlaceViewModel placeViewModel = new PlaceViewModel(model.getPlace(), model.getLocation());
        placeViewModel.setPosition(position);
        if (namePlaceSubject != null) {
            namePlaceSubject.onNext(placeViewModel);
        }
    }

    /**
     * Resets the view and cancels any pending avatar load.
     */
    public void reset() {
        // lastAvatarKey is kept, so a reused cell that is bound again to the same member, URL and
        // status skips the reload.
        clearPlaceText();
        cachedPlaceName = null;
        cancelAvatarLoad();
    }

    private void clearPlaceText() {
        placeTextView.setText(null);
    }

    private void onReactionEvent(ReactionEventModel reactionEventModel) throws Exception {
        String msg = reactionEventModel.getType() + " " + this.toString();
    }

    public Observable<ReactionEventModel> getReactionEventModelObservable() {
        // hide() stops subscribers from casting back to the subject and pushing events; doOnNext
        // runs once per event for each subscriber.
        return reactionEventSubject
                .doOnNext(this::onReactionEvent)
                .hide();
    }

    private void showLikeAnimation() {
        //set the view the animation etc will be relative to, parent of the reactionImageButton
        View parent = (View) reactionImageButton.getParent();
        //Keep going up the tree until you find a coordinator
        while (!(parent instanceof CoordinatorLayout)) {
            if (!(parent.getParent() instanceof View)) {
                //No coordinator layout ancestor, cancel animation
                return;
            }
            parent = (View) parent.getParent();
        }

        // The heart copies the reaction button's layout params, so it starts at the same size and
        // place inside the reaction frame.
        ImageView animImage = new ImageView(getContext());
        animImage.setLayoutParams(new LayoutParams(reactionImageButton.getLayoutParams()));
        animImage.setImageResource(R.drawable.ic_filled_heart);
        animImage.setScaleType(ImageView.ScaleType.CENTER);

        reactionParentFrameLayout.addView(animImage);

        //Move the image to the coordinator's overlay after a short delay
        View finalParent = parent;
        postDelayed(() -> runLikeAnimation(finalParent, animImage), 100);
    }

    private void runLikeAnimation(View parent, ImageView animImage) {

        // This cast holds because showLikeAnimation only posts once it has found a
        // CoordinatorLayout.
        CoordinatorLayout coordParent = (CoordinatorLayout) parent;

        // Adding the view to the overlay takes it out of its current parent, so the heart is drawn
        // above the coordinator's content and is not clipped by the cell.
        coordParent.getOverlay().add(animImage);

        // The animations are played together, and all of them end at 500 ms: the rise of 150 px
        // runs from 0 to 500 ms, the 1.5x scale from 150 to 500 ms, and the fade from 250 to 500
        // ms.
        ObjectAnimator upAnim = ObjectAnimator.ofFloat(animImage, "translationY", -150);
        upAnim.setDuration(500);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(animImage, "scaleX", 1.5f);
        scaleXAnim.setDuration(350);
        scaleXAnim.setStartDelay(150);
        scaleXAnim.setInterpolator(new android.view.animation.DecelerateInterpolator());

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(animImage, "scaleY", 1.5f);
        scaleYAnim.setDuration(350);
        scaleYAnim.setStartDelay(150);
        scaleYAnim.setInterpolator(new android.view.animation.DecelerateInterpolator());

        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(animImage, View.ALPHA, 1, 0);
        fadeOutAnim.setDuration(250);
        fadeOutAnim.setStartDelay(250);
        fadeOutAnim.setInterpolator(new android.view.animation.DecelerateInterpolator());

        AnimatorSet mainSet = new AnimatorSet();
        mainSet.playTogether(upAnim, scaleXAnim, scaleYAnim, fadeOutAnim);

        mainSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing the heart on both end and cancel keeps it from lingering in the
                // overlay.
                coordParent.getOverlay().remove(animImage);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                coordParent.getOverlay().remove(animImage);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mainSet.start();
    }
}
