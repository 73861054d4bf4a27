/*
 * Layout that displays one safety detail. Its constructors inflate safety_detail_view into itself
 * and bind four child views. setData then copies a DetailViewModel's picture, title, subtitle and
 * description into those views. When the view is added to a window it attaches itself to the
 * presenter given by setPresenter, and it detaches when removed.
 */
package com.miritec.koko.safety.crime_offender_report.crime_offender_details;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.kokocore.mvp.BasePresenter;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.safety.viewmodel.DetailViewModel;

import lombok.NonNull;

public class SafetyDetailView extends CoordinatorLayout implements SafetyDetailContract {

    static final String TAG = "SafetyDetailView";

    @BindView(R2.id.safety_detail_description)
    TextView description;
    @BindView(R2.id.safety_detail_image)
    ImageView image;
    @BindView(R2.id.safety_detail_subtitle)
    TextView subtitle;
    @BindView(R2.id.safety_detail_title)
    TextView title;

    /**
     * Null until setPresenter runs; onAttachedToWindow dereferences it, so it must be set before
     * the view is attached.
     */
    private BasePresenter<SafetyDetailContract> presenter;

    public void setPresenter(BasePresenter<SafetyDetailContract> presenter) {
        this.presenter = presenter;
    }

    public SafetyDetailView(Context context) {
        this(context, null);
    }

    public SafetyDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. Inflating must come before ButterKnife.bind, because the bound
     * ids exist only in the inflated layout.
     */
    public SafetyDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.safety_detail_view, this);
        ButterKnife.bind(this);
    }

    public void setData(@NonNull DetailViewModel safetyDetailViewModel) {
        // Fails at once with the parameter name, rather than later at the first getter call.
        if (safetyDetailViewModel == null) {
            throw new NullPointerException("safetyDetailViewModel");
        }

        // TextUtils.isEmpty counts both a null URL and a zero-length URL as no photo, so the
        // model's image resource is shown directly.
        if (TextUtils.isEmpty(safetyDetailViewModel.getPhotoUrl())) {
            image.setImageResource(safetyDetailViewModel.getImageId());
        } else {
            getResources().getDimensionPixelSize(R.dimen.safety_detail_image_size);

            // The model's image resource serves as both placeholder and error image, so a failed
            // download leaves the same picture as the no-URL case; dontAnimate stops Glide from
            // crossfading to the loaded photo.
            RequestOptions options = new RequestOptions()
                    .placeholder(safetyDetailViewModel.getImageId())
                    .error(safetyDetailViewModel.getImageId())
                    .dontAnimate();

            // Glide ties the request to this view's context, and into(image) replaces any request
            // an earlier setData started on the same ImageView.
            Glide.with(getContext())
                    .load(safetyDetailViewModel.getPhotoUrl())
                    .apply(options)
                    .into(image);
        }

        title.setText(safetyDetailViewModel.getTitle());
        subtitle.setText(safetyDetailViewModel.getSubtitle());
        description.setText(safetyDetailViewModel.getDescription());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public void addChild(MvpView child) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void removeChild(MvpView child) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void refresh() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void render(ViewState viewState) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public View getView() {
        return this;
    }

}
