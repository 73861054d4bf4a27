/*
 * Hosts the profile screen as a controller. The constructor reads the selected member id, circle
 * id and name from its arguments. View creation builds a ProfileFlow from the application's
 * AppComponent to get the presenter and interactor, inflates ProfileView and hands it that
 * presenter. Destruction releases the profile scope through the stored AppComponent.
 */
package com.miritec.koko.pillar_child.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.utils360.error_handling.Preconditions;

public class ProfileController extends KokoBaseController {

    private CompoundCircleId memberId;
    private String memberName;
    private PillarChildProfilePresenter interactor;
    private ProfilePresenter presenter;
    /**
     * Holds the AppComponent once initialize has run; onDestroy uses it to release the profile
     * scope and then clears it.
     */
    private AppComponent flow = null;

    public PillarChildProfilePresenter getInteractor() {
        return interactor;
    }

    public ProfileController(Bundle args) {
        super(args);
        // These keys match the ones ProfileFlow.createProfileController writes; a missing key
        // leaves that part of the id null.
        memberId = new CompoundCircleId(args.getString("selected_member_id", null),
                args.getString("active_circle_id", null));
        memberName = args.getString("selected_member_name");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The presenter given to the view is the one initialize stores from the flow, so this call
        // must come before setPresenter.
        initializeOnce((BaseActivity) container.getContext());
        ProfileView view = (ProfileView) inflater.inflate(R.layout.view_profile, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activityContext) {
        Preconditions.checkNotNull(activityContext);
        if (activityContext != null) {
            // The application object is cast to AppComponent, so the app class must implement it.
            AppComponent appComponent = (AppComponent) activityContext.getApplication();
            ProfileFlow flow = new ProfileFlow(appComponent, this.memberId, memberName);
            this.interactor = flow.getInteractor();
            this.presenter = flow.getPresenter();
            this.flow = appComponent;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If initialize never ran there is no scope handle, and the failure to end the scope is
        // only logged.
        if (flow != null) {
            flow.getRootSubcomponent().releaseProfileScope();
            flow = null;
        } else {
            L360Log.logError("ProfileController", "not able to end scope");
        }
    }

}
