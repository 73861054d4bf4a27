/*
 * Shows one emergency contact, with name, avatar, formatted phone number, email and an owner note,
 * plus resend and delete buttons. The constructor inflates the layout, binds views and creates
 * click streams that the presenter reads. Attaching to the window sets up the toolbar and attaches
 * the presenter; detaching detaches it and stops any avatar load. Data arrives through
 * setEmergencyContactData, setIsAdmin and showMemberStatus in any order, and each records its part
 * before button visibility is recomputed from the stored contact, admin and owner flags.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.safety.emergency_contacts.model.EmergencyContactData;
import com.miritec.koko.utilities.country_picker.CountryPhoneUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EmergencyContactDetailView extends FrameLayout implements EmergencyContactDetailView2 {

    @BindView(R2.id.admin_info)
    TextView contactOwnerInfo;

    @BindView(R2.id.name)
    TextView contactName;

    @BindView(R2.id.image)
    ImageView contactImageView;

    /**
     * Null until setEmergencyContactData runs. updateButtonVisibility does nothing while it is
     * null, and setDialogActions needs it set.
     */
    private EmergencyContactData contactModel;

    /**
     * Both flags default to false, so the buttons stay hidden until one is reported true.
     */
    private boolean isAdmin;
    private boolean isContactOwner;

    @BindView(R2.id.btn_resend)
    Button resendInviteBtn;
    private Observable<Object> resendClicks;
    @BindView(R2.id.resend_fl)
    FrameLayout resendFrameLayout;


    @BindView(R2.id.phone_number)
    TextView phoneNumberTextView;

    @BindView(R2.id.divider2)
    View emailDividerLine;
    @BindView(R2.id.email)
    TextView emailTextView;

    @BindView(R2.id.btn_delete)
    Button deleteBtn;
    private Observable<Object> deleteClicks;

    /**
     * Must be set through setPresenter before the view is attached, since onAttachedToWindow calls
     * attachView on it.
     */
    EmergencyContactDetailPresenter presenter;
    private Disposable avatarDisposable;

    public void setPresenter(EmergencyContactDetailPresenter presenter) {
        this.presenter = presenter;
    }

    public EmergencyContactDetailView(Context context) {
        this(context, null);
    }

    public EmergencyContactDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmergencyContactDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Binding must follow inflation, and the click streams must follow binding because they
        // wrap the bound buttons.
        inflate(context, R2.layout.emergency_contact_detail_view, this);
        ButterKnife.bind(this);
        bindClickObservables();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewUtils.addStatusBarMargin(this);
        setupToolbar();
        presenter.attachView(this);
    }

    @Override
    public void setEmergencyContactData(EmergencyContactData data) {
        contactModel = data;
        updateButtonVisibility();

        String firstName = contactModel.getFirstName() == null ? "" : contactModel.getFirstName();
        String lastName = contactModel.getLastName() == null ? "" : contactModel.getLastName();
        // First 'Ana' and last 'Lee' show 'Ana Lee'; a null or empty last name shows just 'Ana',
        // and a null first name becomes empty.
        String fullName = lastName.isEmpty() ? firstName : String.format("%1$s %2$s", firstName, lastName);
        contactName.setText(fullName);
        // The avatar loads on the io scheduler and is applied on the main thread. Its disposable
        // is kept so that detaching can cancel it, and only the latest load is held.
        avatarDisposable =
                new AvatarBitmapBuilder(new BitmapRenderer()).loadAvatar(contactImageView.getContext(), contactModel.getAvatarInfo())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Bitmap>) this::setContactImage,
                                (Consumer<Throwable>) EmergencyContactDetailView::logError);


        // When formatting yields null, the phone view keeps its previous text and link settings.
        String phoneNumber = CountryPhoneUtils.formatInternational(CountryPhoneUtils
                .parseNumberWithContext(getContext(), contactModel.getPhoneNumber()));
        if (phoneNumber != null) {
            phoneNumberTextView.setText(phoneNumber);
            phoneNumberTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            phoneNumberTextView.setLinksClickable(true);
            phoneNumberTextView.setMovementMethod(LinkMovementMethod.getInstance());

        }

        // The email and its divider show only when the invite status is nonzero and an email
        // exists; otherwise both are hidden.
        if (contactModel.getInviteStatus() != 0 && contactModel.getEmail() != null) {
            emailDividerLine.setVisibility(VISIBLE);
            emailTextView.setVisibility(VISIBLE);
            emailTextView.setText(contactModel.getEmail());
        } else {
            emailDividerLine.setVisibility(GONE);
            emailTextView.setVisibility(GONE);
        }
    }

    private void setContactImage(Bitmap bitmap) throws Exception {
        contactImageView.setImageBitmap(bitmap);
    }

    private static void logError(Throwable throwable) throws Exception {
        L360Log.logError("ECDetailView", throwable.getMessage());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
        // Cancels an avatar load still in progress so its result is not applied to a detached
        // view.
        if (avatarDisposable != null && !avatarDisposable.isDisposed()) {
            avatarDisposable.dispose();
        }
    }

    @Override
    public void addChild(MvpView mvpView) {
    }

    @Override
    public void removeChild(MvpView mvpView) {
    }

    @Override
    public Context getViewContext() {
        // Returns the activity found from this view's context, which the dialogs and owner text
        // below use.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void renderOverlay(ViewState viewState) {
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void refresh() {

    }

    public void bindClickObservables() {
        //resend
        resendClicks = com.jakewharton.rxbinding2.view.RxView.clicks(resendInviteBtn);
        //delete
        deleteClicks = com.jakewharton.rxbinding2.view.RxView.clicks(deleteBtn);
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R2.string.emergency_contact_detail_title);
        toolbar.setVisibility(VISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Observable<Object> getResendButtonObservable() {
        return resendClicks;
    }

    @Override
    public Observable<Object> getDeleteButtonObservable() {
        return deleteClicks;
    }

    @Override
    public void showMessage(int messageResId) {
        Activity activity = ViewUtils.getActivity(getContext());

        // This dialog cannot be dismissed by back or an outside touch. It closes only through its
        // OK button, whose handler adds nothing beyond the dialog's default dismissal.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageResId).setCancelable(false)
                .setPositiveButton(R2.string.ok_caps, EmergencyContactDetailView::onDialogOk);
        builder.create().show();
    }

    @Override
    public void setDialogActions(Consumer<KokoDialog> onPrimaryClick,
                                 Consumer<KokoDialog> onSecondaryClick) {

        String firstName = contactModel.getFirstName() == null ? "" : contactModel.getFirstName();
        String lastName = contactModel.getLastName() == null ? "" : contactModel.getLastName();
        // Null name parts become empty strings before they are formatted into the title, so a
        // contact with no last name passes an empty second argument.
        String title = getContext().getString(R2.string.contact_delete_title, firstName, lastName);

        // Both button callbacks come from the caller. The dialog is built against the host
        // activity and can be cancelled.
        KokoDialog dialog = new KokoDialog.Builder()
                .setTitle(title)
                .setBody(getContext().getString(R2.string.contact_delete_msg))
                .setPrimaryButton(getContext().getString(R2.string.yes_delete))
                .setSecondaryButton(getContext().getString(R2.string.no_keep))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(onPrimaryClick)
                .setOnSecondaryClick(onSecondaryClick)
                .build(getViewContext());

        dialog.showDialog();
    }

    private static void onDialogOk(DialogInterface dialogInterface, int i) {
    }

    @Override
    public void refreshView() {
        // Leaves this screen by popping the current controller from the router that hosts this
        // view.
        ConductorUtils.findRouter(this).popCurrentController();
    }

    @Override
    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
        // Admin hides the owner note; false does not show it again, because that is left to
        // showMemberStatus.
        if (this.isAdmin) {
            contactOwnerInfo.setVisibility(GONE);
        }
        updateButtonVisibility();
    }

    @Override
    public void showMemberStatus(boolean isContactOwner, String name) {
        this.isContactOwner = isContactOwner;

        if (!this.isContactOwner) {
            // For a non-owner the note shows the name unless isAdmin is set, and its text is set
            // even when it is hidden.
            contactOwnerInfo.setVisibility(isAdmin ? GONE : VISIBLE);
            contactOwnerInfo.setText(getViewContext().getString(R2.string.contact_admin_info, name));
        } else {
            contactOwnerInfo.setVisibility(GONE);
        }
        updateButtonVisibility();
    }

    private void updateButtonVisibility() {
        if (contactModel != null) {
            // Resend needs invite status 0, an invite id, and admin or owner; delete needs only
            // admin or owner. With status 0, an invite id present and owner true, both show; with
            // status 1, only delete shows.
            resendFrameLayout.setVisibility(contactModel.getInviteStatus() == 0 && contactModel.getInviteId() != null && (isAdmin || isContactOwner)
                    ? VISIBLE : GONE);
            deleteBtn.setVisibility(isAdmin || isContactOwner ? VISIBLE : GONE);
        }
    }
}
