/*
 * Android view for the avatar header. It inflates the given layout into itself, binds its child
 * views with ButterKnife and keeps the header hidden until a member is shown. Entering and leaving
 * a window attach and detach the presenter, and the back button pushes a click value into the
 * shared subject. showMember sets the name at once and loads the avatar bitmap on the io
 * scheduler, delivering it on the main thread. Only the latest bitmap load is kept; it is disposed
 * when a new member is shown or when the view detaches.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import lombok.NonNull;

public class AvatarHeaderView extends FrameLayout implements AvatarView{
    /**
     * Shared with whoever created the builder; this view only emits into it.
     */
    PublishSubject<Integer> clickSubject;

    @BindView(R.id.header_view)
    ViewGroup headerView;

    @BindView(R.id.avatar_image)
    ImageView avatarImageView;

    @BindView(R.id.name_text)
    TextView nameView;

    @BindView(R.id.backspace)
    ImageView navigateBackImageView;

    private static final String TAG = "AvatarHeaderView";

    private AvatarHeaderPresenter presenter;

    /**
     * The avatar bitmap load currently in flight, if any.
     */
    Disposable disposable;

    public AvatarHeaderView(@NonNull Context context,
                            AvatarHeaderPresenter presenter,
                            PublishSubject<Integer> clickSubject,
                            int layoutId) {

        super(context);
        // Explicit check after super so a null context fails with a NullPointerException naming
        // the parameter.
        if (context == null) throw new NullPointerException("context");

        this.presenter =  presenter;
        this.clickSubject = clickSubject;

        inflateLayout(layoutId);
    }

    private void inflateLayout(final int layoutId) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);
        // Must follow inflation, since the bound ids are looked up among the children just
        // inflated into this view; a missing id throws here.
        ButterKnife.bind(this);
        // Hidden until showMember makes it visible, so an empty header is not shown while the
        // member loads.
        headerView.setVisibility(View.GONE);

        navigateBackImageView.setOnClickListener(
                view -> onNavigateBackClicked(view)
        );
    }

    private void onNavigateBackClicked(View view) {
        // Emits 0 for the back button into the subject whose hidden stream createAvatarHeader
        // returns.
        this.clickSubject.onNext(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers this view with the presenter each time it enters a window;
        // onDetachedFromWindow undoes it.
        presenter.attachView(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);

        // Cancels an unfinished bitmap load so its result is not set on a view that has left the
        // window.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addChild(MvpView child) {
        View childView = child.getView();
        // Children fill the width and take their own height, stacked inside this FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        childView.setLayoutParams(params);
        addView(childView);
    }

    @Override
    public void removeChild(MvpView child) {
        removeView(child.getView());
    }

    @Override
    public void refresh() {
        // Removes every child, the inflated header layout included; nothing in this class inflates
        // it again.
        removeAllViews();

    }

    @Override
    public Context getViewContext() {
        // Returns the hosting activity found from the view's context, not the raw context.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState screenModel) {
        ConductorUtils.pushScreenToView(screenModel, this);
    }

    @Override
    public void renderOverlay(ViewState screenModel) {

    }

    @Override
    public void showMember(String url, String name, int colorId) {
        // Header and name appear immediately; the avatar image follows when the asynchronous load
        // finishes.
        headerView.setVisibility(VISIBLE);
        nameView.setText(name);
        AvatarBitmapBuilder bitmapFactory = new AvatarBitmapBuilder(new BitmapRenderer());

        // Only the latest request may set the image: the earlier load is cancelled so a slower
        // earlier bitmap cannot overwrite the new one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // A null name is passed to the bitmap builder as an empty string, and the color id is
        // mapped through AvatarColors. The load runs on the io scheduler and the result is
        // observed on the main thread, where the ImageView may be changed.
        disposable = bitmapFactory.loadAvatar(
                getContext(),
                new AvatarBitmapBuilder.AvatarBitmapInfo(
                    url,
                            name == null? "" : name,
                    AvatarColors.getColor(colorId),
                    AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE)
                ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setAvatarBitmap, AvatarHeaderView::logError);
    }

    private void setAvatarBitmap(final Bitmap bitmap) throws Exception {
        avatarImageView.setImageBitmap(bitmap);
    }

    private static void logError(final Throwable t) throws Exception {
        // Logs only the throwable's message, not its stack trace.
        AppLog.logError(TAG, t.getMessage());
    }


    @Override
    public void setBackgroundDrawable(int id) {
        // The drawable is resolved against the activity that getViewContext returns.
        headerView.setBackground(
                AndroidUtils
                        .getDrawableCompat(
                                getViewContext(),
                                id));
    }
}
