/*
 * Loads the current member and shows its login phone through the presenter, then on save validates
 * the entered number and either flags an error, shows a toast, closes the screen or sends an
 * updated member to the repository. onStart must run before a save can proceed, since member stays
 * null until the first lookup delivers; onStop disposes every subscription added through
 * addDisposable.
 */
package com.miritec.koko.settings.edit_phone;

import android.content.Context;
import android.util.Log;

import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.koko.R;
import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.koko.utilities.country_picker.CountryPhoneUtils;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

public class EditPhoneInteractor extends BaseInteractor {

    private final String logTag = EditPhoneInteractor.class.getSimpleName();
    private EditPhonePresenter view;
    /**
     * Null until onStart's lookup delivers; onSaveClicked checks it, but hasPhoneNumberChanged and
     * saveNewPhoneNumber dereference it directly.
     */
    private MemberEntity member;
    private Context context;
    private MemberRepository memberStore;
    private MemberStore memberRepository;
    private final AnalyticsTracker tracker;

    public EditPhoneInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, EditPhonePresenter view,
            Context context, MemberRepository memberStore, MemberStore memberRepository,
            AnalyticsTracker tracker) {
        super(subscribeScheduler, observeScheduler);
        this.view = view;
        this.context = context;
        this.memberStore = memberStore;
        this.memberRepository = memberRepository;
        this.tracker = tracker;
    }

    @Override
    public void onStart() {

        // Looks the member up for the circle stored as active; firstElement takes only the first
        // emission, so later changes to the member do not reach the field.
        CompoundCircleId compoundCircleId = ActiveCircleUtils.getActiveCompoundCircleId(context);

        this.addDisposable(memberStore.getMemberWithTimeout(compoundCircleId)
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<MemberEntity>() {
                    @Override
                    public void accept(MemberEntity memberEntity) throws Exception {
                        handleMember(memberEntity);
                    }

                    public void handleMember(MemberEntity memberEntity) throws Exception {
                        member = memberEntity;
                        Phonenumber.PhoneNumber number = CountryPhoneUtils.parseNumberFromInput(context,
                                memberEntity.getLoginPhone());
                        // An unparseable login phone leaves the field untouched, but member is
                        // still stored and later compared as the raw string.
                        if (number != null) {
                            // For +14155550123 this gives country code 1 and national number
                            // 4155550123; the national number is a long, so the string can carry
                            // no leading zero.
                            view.setPhoneNumber(number.getCountryCode(),
                                    String.valueOf(number.getNationalNumber()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; member stays null, so a later save shows the
                        // connection-error toast.
                        Log.w(logTag, "Member could not be loaded", throwable);
                    }
                }));
    }

    /**
     * Check if the phone number entered is valid and if the same as the old one or not
     */
    public void onSaveClicked() {
        // Validity comes first so bad input is flagged even while the member is loading; member is
        // checked before hasPhoneNumberChanged, which dereferences it.
        if (!isPhoneNumberValid()) {
            view.setErrorIconVisibility(R.string.please_enter_valid_phone_number);
        } else if (member == null) {
            view.showToast(R.string.connection_error_toast);
        } else if (hasPhoneNumberChanged()) {
            saveNewPhoneNumber();
        } else {
            view.closeScreen();
        }
    }

    /**
     * Checks if the entered phone number (country code included) is valid
     */
    private boolean isPhoneNumberValid() {
        // Unparseable input yields null and counts as invalid.
        Phonenumber.PhoneNumber phoneNumber = CountryPhoneUtils.parseNumberFromInput(context, getFullPhoneNumber());
        return phoneNumber != null && CountryPhoneUtils.isValidNumber(phoneNumber);
    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * @return true if phone number is changed
     */
    public boolean hasPhoneNumberChanged() {
        // Exact string comparison: the same number stored in another format counts as changed and
        // is saved again.
        return !getFullPhoneNumber().equals(member.getLoginPhone());
    }

    private String getFullPhoneNumber() {

        // Country code 44 with national number 7700900123 gives +447700900123; with no view
        // attached the presenter supplies 0 and null, giving +0null.
        return ("+"
                + view.getCountryCode() + view.getNationalNumber());
    }

    /**
     * Send the request to the repository for saving
     */
    public void saveNewPhoneNumber() {
        // Copies every field of the loaded member except the login phone, which becomes the
        // entered number.
        MemberEntity updatedMember = new MemberEntity(
                member.getId(),
                member.getFirstName(),
                member.getLastName(),
                member.getLoginEmail(),
                getFullPhoneNumber(),
                member.getAvatar(),
                member.isAdmin(),
                member.getFeatures(),
                member.getCommunications(),
                member.getIssues(),
                member.getLocation(),
                member.getPosition(),
                member.getCreatedAt()
        );

        // The country code is sent as a string and the national number on its own, with the last
        // two arguments null; work subscribes on one scheduler and results return on the other.
        this.addDisposable(memberRepository.updateMemberDetails(updatedMember, view.getCountryCode() + "",
                view.getNationalNumber(), null, null)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<Result<MemberEntity>>() {
                    @Override
                    public void accept(Result<MemberEntity> memberEntityResult) throws Exception {
                        handleResult(memberEntityResult);
                    }

                    public void handleResult(Result<MemberEntity> memberEntityResult) throws Exception {
                        // States other than SUCCESS and ERROR are ignored, leaving the screen open
                        // with no message.
                        if (memberEntityResult.getState().equals(Result.State.SUCCESS)) {
                            tracker.logEvent("settings-account-accessed", "action", "phone-changed");
                            view.closeScreen();
                        } else if (memberEntityResult.getState().equals(Result.State.ERROR)) {
                            view.showToast(R.string.connection_error_toast);
                        }
                    }
                }));
    }
}
