/*
 * A FrameLayout that inflates the header layout into itself and keeps the header hidden until the
 * presenter supplies a member. It then shows the member's name and loads an avatar bitmap off the
 * main thread. Attaching to and detaching from the window attach and detach the view from the
 * presenter. The single pending avatar load is tracked, so a newer load or a detach can cancel it.
 */
package com.miritec.koko.settings.home.profile_header;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import io.reactivex.schedulers.Schedulers;

import lombok.NonNull;

public class ProfileHeaderView extends FrameLayout implements ProfileHeaderMvpView {

    private static final String TAG = ProfileHeaderView.class.getSimpleName();

    private ProfileHeaderPresenter presenter;
    @BindView(R.id.header_view)
    ViewGroup headerView;
    @BindView(R.id.avatar_image)
    ImageView avatarImageView;
    @BindView(R.id.name_text)
    TextView nameView;
    /**
     * The avatar load in progress, if any; it is null before the first showProfile.
     */
    private Disposable disposable;

    public ProfileHeaderView(@NonNull Context context, ProfileHeaderPresenter presenter, int layoutRes) {
        super(context);
        this.presenter = presenter;
        inflateView(layoutRes);
    }

    private void inflateView(int layoutRes) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root adds the layout as a child, so ButterKnife can then find the
        // bound views under this view; binding must follow inflation.
        inflater.inflate(layoutRes, this);
        ButterKnife.bind(this);
        // Kept hidden so that no empty header shows before a member arrives.
        headerView.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
        // Cancelling here stops a late bitmap from being set on a detached view.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void addChild(MvpView child) {
        View childView = child.getView();
        // Children fill the width and take only the height they need.
        childView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(childView);
    }

    @Override
    public void removeChild(MvpView child) {
        removeView(child.getView());
    }

    @Override
    public void refresh() {
        // Removes every child, the inflated header included.
        removeAllViews();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) { }

    @Override
    public void showProfile(String imageUrl, String name, int position) {
        headerView.setVisibility(View.VISIBLE);
        nameView.setText(name);
        // Cancels the previous load so that an older, slower result cannot overwrite the avatar of
        // the newer member.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // A null name becomes an empty string in the bitmap info, and the color comes from the
        // position, so equal positions share a color. Loading runs on the io scheduler, and the
        // result is delivered on the main thread, where the ImageView may be touched.
        disposable = new AvatarBitmapBuilder(new BitmapRenderer()).loadAvatar(
                getContext(),
                new AvatarBitmapBuilder.AvatarBitmapInfo(
                        imageUrl,
                        name == null ? "" : name,
                        AvatarColors.getColor(position),
                        AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setAvatar, ProfileHeaderView::logError);
    }

    private void setAvatar(Bitmap bitmap) throws Exception {
        avatarImageView.setImageBitmap(bitmap);
    }

    private static void logError(Throwable throwable) throws Exception {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.e(TAG, String.valueOf(throwable.getMessage()));
    }
}
