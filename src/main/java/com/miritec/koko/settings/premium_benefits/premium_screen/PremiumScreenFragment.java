package com.miritec.koko.settings.premium_benefits.premium_screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.di.ComponentCache;
import com.miritec.kokocore.conductor.BaseActivity;

import java.util.Objects;

/**
 * Hosts the premium screen. Its presenter comes from a PremiumScreenComponent built during
 * initialization.
 */
public class PremiumScreenFragment extends KokoBaseController {

    private PremiumScreenPresenter presenter;

    /**
     * Initializes injection
     *
     * @param baseActivity - the hosting activity
     */
    @Override
    protected void initialize(BaseActivity baseActivity) {
        // Fetch app component
        AppComponent appComponent = (AppComponent) baseActivity.getApplication();
        // Inject subcomponent
        PremiumScreenComponent component = new PremiumScreenComponent(appComponent);
        // Only the presenter is kept; the component itself is not stored.
        presenter = component.getPresenter();
    }

    /**
     * Called when the view hierarchy needs to be inflated
     *
     * @param inflater  - the layout inflater used to inflate views
     * @param container - the container the view will sit in
     * @return - the view
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Initialize if it hasn't already
        BaseActivity activity = (BaseActivity) container.getContext();
        // Must run before setPresenter below so the view gets a presenter. The container's context
        // must be a BaseActivity, or the cast above throws.
        initializeOnce(activity);
        // Inflate
        PremiumScreenView view = (PremiumScreenView) inflater.inflate(
                R.layout.premium_screen_view,
                container,
                false);

        view.setPresenter(presenter);
        ViewUtils.showKeyboard(view);
        return view;
    }

    @Override
    protected void onDestroy() {
        // getActivity() must still return an activity after this call, or requireNonNull throws.
        super.onDestroy();
        // Destroy injection
        ComponentCache componentCache = ((AppComponent) Objects.requireNonNull(getActivity())
                .getApplication()).getRootSubcomponent();
        // Both this screen's entry and the premium benefits entry are set, so destroying this
        // screen affects both.
        componentCache.setPremiumScreenComponent();
        componentCache.setPremiumBenefitsComponent();
    }

}
