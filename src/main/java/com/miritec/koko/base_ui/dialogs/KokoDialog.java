/*
 * Builds a dialog view with an optional title, body, custom top content, up to two buttons and a
 * close button, and exposes clicks as RxJava observables. A Builder gathers the settings and picks
 * one of three constructors. Each constructor copies the settings through populateFields and then
 * runs setupDialog, which sets a default dismiss listener, inflates base_dialog, binds views with
 * ButterKnife and fills them in bindContent. Consumers passed in are subscribed during bindContent
 * and disposed when the view leaves the window.
 */
package com.miritec.koko.base_ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.koko.R;
import com.miritec.kokocore.base_ui.BaseDialogView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

@SuppressLint("ViewConstructor")
public class KokoDialog extends BaseDialogView {
    @BindView(R.id.dialog_background) RelativeLayout dialogBackground;
    @BindView(R.id.tv_body) TextView bodyText;
    @BindView(R.id.tv_title) TextView titleText;
    @BindView(R.id.button_container) RelativeLayout buttonContainer;
    @BindView(R.id.btn_primary) Button primaryButton;
    @BindView(R.id.btn_secondary) Button secondaryButton;
    @BindView(R.id.close_btn) ImageView closeButton;
    @BindView(R.id.top_content_container) protected FrameLayout topContentContainer;

    /**
     * Subscriptions made from the constructor's consumers, held so that onDetachedFromWindow can
     * dispose them.
     */
    private Disposable primaryDisposable;
    private Disposable secondaryDisposable;
    private Disposable cancelDisposable;

    /**
     * When a spanned title is set, bindContent uses it over the plain one; the spanned body takes
     * priority over the plain body in the same way.
     */
    protected String title;
    protected Spanned titleSpanned;
    protected String body;
    protected Spanned bodySpanned;
    protected String primaryText;
    protected String secondaryText;
    protected View contentView;
    protected boolean hasPrimaryButton;
    protected boolean hasSecondaryButton;
    protected boolean clickable;
    protected boolean showCloseButton;
    protected boolean cancelable;

    /**
     * Each is subscribed to its matching click observable in bindContent. A null consumer means no
     * subscription is made.
     */
    protected Consumer<KokoDialog> onPrimaryClick;
    protected Consumer<KokoDialog> onSecondaryClick;
    protected Consumer<KokoDialog> onCancelClick;

    /**
     * Set in bindContent. The primary and secondary observables stay null when their button is
     * off, while the cancel observable is always created.
     */
    private Observable<KokoDialog> primaryClickObservable;
    private Observable<KokoDialog> secondaryClickObservable;
    private Observable<KokoDialog> cancelClickObservable;
    private View.OnClickListener primaryClickListener;
    private View.OnClickListener secondaryClickListener;
    /**
     * Starts as the constructor's value or the default this::onDismissClick. It is replaced by an
     * emitting listener whenever the cancel observable is subscribed.
     */
    private View.OnClickListener dismissClickListener;

    /**
     * Returns null when the dialog has no secondary button.
     */
    public Observable<KokoDialog> getSecondaryClickObservable() {
        return secondaryClickObservable;
    }

    /**
     * Each subscription replaces both the dismiss listener and the close button's listener with
     * one that emits this dialog, so the close button then no longer calls onClick.
     */
    public Observable<KokoDialog> getCancelClickObservable() {
        return cancelClickObservable;
    }

    /**
     * Returns null when the dialog has no primary button.
     */
    public Observable<KokoDialog> getPrimaryClickObservable() {
        return primaryClickObservable;
    }

    /**
     * A listener set after construction reaches onClick, but not the dialog's own click listener,
     * which bindContent has already set.
     */
    public void setDismissClickListener(View.OnClickListener listener) {
        dismissClickListener = listener;
    }

    public View.OnClickListener getDismissClickListener() {
        return dismissClickListener;
    }

    /**
     * Spanned-title variant with a plain body; the plain title and the spanned body are passed as
     * null.
     */
    public KokoDialog(Context context, Spanned spanTitle, String body, String primaryText, String secondaryText,
            View contentView, boolean hasPrimaryButton, boolean hasSecondaryButton, boolean clickable,
            Consumer<KokoDialog> onPrimaryClick, Consumer<KokoDialog> onSecondaryClick, Consumer<KokoDialog> onCancelClick,
            View.OnClickListener dismissClickListener, boolean cancelable, boolean showCloseButton) {
        super(context);
        populateFields(null, spanTitle, body, null, primaryText, secondaryText, contentView, hasPrimaryButton, hasSecondaryButton,
                clickable,
                onPrimaryClick, onSecondaryClick, onCancelClick, dismissClickListener, cancelable, showCloseButton);
        setupDialog();
    }

    public KokoDialog(Context context, String title, String body, String primaryText, String secondaryText,
            View contentView, boolean hasPrimaryButton, boolean hasSecondaryButton, boolean clickable,
            Consumer<KokoDialog> onPrimaryClick, Consumer<KokoDialog> onSecondaryClick, Consumer<KokoDialog> onCancelClick,
            View.OnClickListener dismissClickListener, boolean cancelable, boolean showCloseButton) {
        super(context);
        populateFields(title, null, body, null, primaryText, secondaryText, contentView, hasPrimaryButton, hasSecondaryButton,
                clickable,
                onPrimaryClick, onSecondaryClick, onCancelClick, dismissClickListener, cancelable, showCloseButton);
        setupDialog();
    }

    /**
     * Fully spanned variant; the plain title and plain body are passed as null.
     */
    public KokoDialog(Context context, Spanned spanTitle, Spanned spanBody, String primaryText, String secondaryText,
            View contentView, boolean hasPrimaryButton, boolean hasSecondaryButton, boolean clickable,
            Consumer<KokoDialog> onPrimaryClick, Consumer<KokoDialog> onSecondaryClick, Consumer<KokoDialog> onCancelClick,
            View.OnClickListener dismissClickListener, boolean cancelable, boolean showCloseButton) {
        super(context);
        populateFields(null, spanTitle, null, spanBody, primaryText, secondaryText, contentView, hasPrimaryButton,
                hasSecondaryButton, clickable, onPrimaryClick, onSecondaryClick, onCancelClick, dismissClickListener, cancelable,
                showCloseButton);
        setupDialog();
    }

    /**
     * Only copies values. It must run before setupDialog, which reads every one of them.
     */
    private void populateFields(String title, Spanned spanTitle, String body, Spanned spanBody,
            String primaryText, String secondaryText,
            View contentView, boolean hasPrimaryButton, boolean hasSecondaryButton, boolean clickable,
            Consumer<KokoDialog> onPrimaryClick, Consumer<KokoDialog> onSecondaryClick, Consumer<KokoDialog> onCancelClick,
            View.OnClickListener dismissClickListener, boolean cancelable, boolean showCloseButton) {
        this.title = title;
        this.titleSpanned = spanTitle;
        this.body = body;
        this.bodySpanned = spanBody;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.contentView = contentView;
        this.hasPrimaryButton = hasPrimaryButton;
        this.hasSecondaryButton = hasSecondaryButton;
        this.clickable = clickable;
        this.onPrimaryClick = onPrimaryClick;
        this.onSecondaryClick = onSecondaryClick;
        this.onCancelClick = onCancelClick;
        this.dismissClickListener = dismissClickListener;
        this.showCloseButton = showCloseButton;
        this.cancelable = cancelable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The default dismiss listener must exist before bindContent hands it to setOnClickListener.
     * Inflation must come before ButterKnife.bind so the required views exist, and bind must come
     * before bindContent, which uses the bound fields. Because constructors call this, subclass
     * overrides of these steps run before subclass fields are initialised.
     */
    protected void setupDialog() {
        if (getDismissClickListener() == null) {
            setDismissClickListener(this::onDismissClick);
        }
        inflateBaseLayout();
        ButterKnife.bind(this);

        bindContent();
    }

    /**
     * Default dismiss action used when no listener is supplied.
     */
    private void onDismissClick(View view) {
        dismissDialog();
    }

    /**
     * Inflates into this view itself. An override must supply a layout with every id the binding
     * requires.
     */
    protected void inflateBaseLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.base_dialog, this);
    }

    /**
     * Runs once per construction, so reattaching the view does not resubscribe consumers that were
     * disposed on detach.
     */
    protected void bindContent() {
        if (contentView != null) {
            topContentContainer.addView(contentView);
        }
        // A spanned title is set without touching visibility, so it shows as the layout declares.
        // A null or empty plain title hides the view; for example, a title of "" with no span
        // gives GONE.
        if (titleSpanned != null) {
            titleText.setText(titleSpanned);
        } else if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        if (bodySpanned != null) {
            bodyText.setText(bodySpanned);
        } else if (TextUtils.isEmpty(body)) {
            bodyText.setVisibility(View.GONE);
        } else {
            bodyText.setVisibility(View.VISIBLE);
            bodyText.setText(body);
        }

        // Buttons are only ever set to VISIBLE here, so an unused button keeps the visibility from
        // the layout.
        if (hasPrimaryButton || hasSecondaryButton) {
            // Set button container to visible to support possibility of having one button set and the other not.
            buttonContainer.setVisibility(View.VISIBLE);

            if (hasSecondaryButton) {
                // Set secondary button separately from primary.
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText(secondaryText);
                // Observable.create runs subscribeSecondaryClick once for each subscriber. Each
                // run installs a new listener on the button, so only the latest subscriber
                // receives clicks.
                secondaryClickObservable = Observable.create(emitter -> subscribeSecondaryClick(emitter));
            }

            if (hasPrimaryButton) {
                // Set primary button separately from secondary.
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(primaryText);
                primaryClickObservable = Observable.create(emitter -> subscribePrimaryClick(emitter));
            }
        }

        // Created whatever the buttons are. Subscribing to it swaps both the close button's
        // listener and the dismiss listener field.
        cancelClickObservable = Observable.create(emitter -> subscribeDismissClick(emitter));

        // Dismiss when the dialog itself is clicked, if clickable.
        if (clickable) {
            // Uses the dismiss listener as it stands before any cancel subscription below replaces
            // the field, so a click on the dialog keeps the original dismiss action.
            setOnClickListener(dismissClickListener);
        } else {
            setOnClickListener(null);
        }

        // If we have specific Rx on click listeners then apply them.
        if (onPrimaryClick != null) {
            // primaryClickObservable exists only when hasPrimaryButton is true, so a primary
            // consumer needs that button enabled. The secondary pair follows the same rule.
            primaryDisposable = primaryClickObservable.subscribe(onPrimaryClick);
        }
        if (onSecondaryClick != null) {
            secondaryDisposable = secondaryClickObservable.subscribe(onSecondaryClick);
        }
        if (onCancelClick != null) {
            // After this subscription, the close button emits to onCancelClick instead of
            // dismissing, and the consumer decides whether to close.
            cancelDisposable = cancelClickObservable.subscribe(onCancelClick);
        }
        // Only ever hides the close button; when showCloseButton is true, the layout's visibility
        // applies.
        if (!showCloseButton) {
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * The emitter is never completed, so the stream stays open until its subscriber disposes of
     * it.
     */
    private void subscribeSecondaryClick(ObservableEmitter e) throws Exception {
        secondaryClickListener = v -> emitOnSecondaryClick(e, v);
        secondaryButton.setOnClickListener(secondaryClickListener);
    }

    /**
     * Emits the dialog rather than the clicked view, so consumers receive the dialog they can act
     * on.
     */
    private void emitOnSecondaryClick(ObservableEmitter e, View v) {
        e.onNext(this);
    }

    private void subscribePrimaryClick(ObservableEmitter e) throws Exception {
        primaryClickListener = v -> emitOnPrimaryClick(e, v);
        primaryButton.setOnClickListener(primaryClickListener);
    }

    private void emitOnPrimaryClick(ObservableEmitter e, View v) {
        e.onNext(this);
    }

    /**
     * Overwrites dismissClickListener as well as the close button's listener, so onClick also
     * emits from then on.
     */
    private void subscribeDismissClick(ObservableEmitter e) throws Exception {
        dismissClickListener = v -> emitOnDismissClick(e, v);
        closeButton.setOnClickListener(dismissClickListener);
    }

    private void emitOnDismissClick(ObservableEmitter e, View v) {
        e.onNext(this);
    }

    /**
     * Only the three subscriptions made from constructor consumers are tracked here. Subscriptions
     * made through the getters belong to their callers.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clean up disposables.
        if (primaryDisposable != null && !primaryDisposable.isDisposed()) {
            primaryDisposable.dispose();
        }
        if (secondaryDisposable != null && !secondaryDisposable.isDisposed()) {
            secondaryDisposable.dispose();
        }
        if (cancelDisposable != null && !cancelDisposable.isDisposed()) {
            cancelDisposable.dispose();
        }
    }

    /**
     * Wired to the close button by the binding class. It forwards to whichever dismiss listener is
     * current and passes this dialog as the view.
     */
    @OnClick
    public void onClick() {
        dismissClickListener.onClick(this);
    }

    /**
     * Reports the cancelable flag to the base dialog view; it is false unless the builder sets it.
     */
    @Override
    public boolean isDismissable() {
        return cancelable;
    }

    /**
     * Defaults are no buttons, not clickable, not cancelable, and the close button shown. The
     * plain and spanned setters for title and body may both be used, and build picks which values
     * reach the dialog.
     */
    public static class Builder  {
        private String title = null;
        private Spanned titleSpanned = null;
        private String body = null;
        private Spanned bodySpanned = null;
        private String primaryText = null;
        private String secondaryText = null;
        private View contentView = null;
        private boolean hasPrimaryButton = false;
        private boolean hasSecondaryButton = false;
        private boolean clickable = false;
        private boolean showCloseButton = true;
        private boolean cancelable = false;

        private Consumer<KokoDialog> onPrimaryClick = null;
        private Consumer<KokoDialog> onSecondaryClick = null;
        private Consumer<KokoDialog> onCancelClick = null;
        private View.OnClickListener dismissClickListener = null;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(Spanned spannedTitle) {
            this.titleSpanned = spannedTitle;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setBody(Spanned spannedBody) {
            this.bodySpanned = spannedBody;
            return this;
        }

        /**
         * Like setPrimaryButton, this enables the button even when the text is null.
         */
        public Builder setSecondaryButton(String text) {
            secondaryText = text;
            hasSecondaryButton = true;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * When true, a click anywhere on the dialog view runs the dismiss listener.
         */
        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Enables the primary button even when text is null, which shows a button with no text.
         */
        public Builder setPrimaryButton(String text) {
            primaryText = text;
            hasPrimaryButton = true;
            return this;
        }

        public Builder setOnPrimaryClick(Consumer<KokoDialog> action) {
            this.onPrimaryClick = action;
            return this;
        }

        public Builder setOnSecondaryClick(Consumer<KokoDialog> action) {
            this.onSecondaryClick = action;
            return this;
        }

        public Builder setOnCancelClick(Consumer<KokoDialog> action) {
            this.onCancelClick = action;
            return this;
        }

        /**
         * Replaces the default dismiss action; a null listener keeps the default.
         */
        public Builder setDismissClickListener(View.OnClickListener listener) {
            this.dismissClickListener = listener;
            return this;
        }

        public Builder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        /**
         * Case 1: titleSpanned and bodySpanned are set and body is null. The first test fails, the
         * second passes, and both spans are used. Case 2: plain title "Hi" with bodySpanned. This
         * takes the second branch, which wraps "Hi" in a SpannedString. Case 3: titleSpanned, body
         * "x" and bodySpanned are all set. This takes the first branch and drops bodySpanned.
         */
        public KokoDialog build(Context context) {
            // The first branch wins when both a plain and a spanned body are set. A spanned body
            // is used only when no plain body is set. Otherwise the plain title and body are
            // passed.
            if (titleSpanned != null && (body != null || bodySpanned == null)) {
                return new KokoDialog(context, titleSpanned, body, primaryText, secondaryText, contentView, hasPrimaryButton, hasSecondaryButton,
                        clickable, onPrimaryClick, onSecondaryClick, onCancelClick, dismissClickListener, cancelable, showCloseButton);
            } else if (bodySpanned != null && body == null) {
                // An empty plain title becomes null, so bindContent finds both title values empty
                // and hides the title.
                return new KokoDialog(context, titleSpanned != null ? titleSpanned
                        : (TextUtils.isEmpty(title) ? null : new SpannedString(title)), bodySpanned, primaryText, secondaryText,
                        contentView, hasPrimaryButton,
                        hasSecondaryButton,
                        clickable, onPrimaryClick, onSecondaryClick, onCancelClick, dismissClickListener, cancelable, showCloseButton);
            } else {
                // Reached only when titleSpanned is null, because a non-null spanned title always
                // satisfies one of the tests above. A bodySpanned set alongside a plain body is
                // dropped here.
                return new KokoDialog(context, title, body, primaryText, secondaryText, contentView, hasPrimaryButton, hasSecondaryButton,
                        clickable, onPrimaryClick, onSecondaryClick, onCancelClick, dismissClickListener, cancelable, showCloseButton);
            }
        }
    }
}
