/*
 * Controller for the send-code screen. It reads the user data from its arguments and builds a
 * SendCodeScreen to get an injected presenter. It then inflates SendCodeView, hands it that
 * presenter, and releases the send-code component when its view detaches.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.conductor.BaseActivity;

public class SendCodeController extends KokoBaseController {

    private SendCodePresenter presenter;
    private UserData userData;

    public SendCodeController(Bundle bundle) {
        super(bundle);
        // The key must match the one SendCodeScreen.createScreen writes; if the key is missing,
        // userData is null.
        userData = bundle.getParcelable("user_data");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Context context = container.getContext();
        // The cast requires the container's context to be a BaseActivity.
        initializeOnce((BaseActivity) context);

        SendCodeView sendCodeView = (SendCodeView) inflater.inflate(R.layout.send_code_layout, container, false);
        // The view calls presenter methods once it is attached to the window, so the presenter is
        // set here, before the view is returned and attached.
        sendCodeView.setPresenter(presenter);
        return sendCodeView;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        AppComponent appComponent = (AppComponent) baseActivity.getApplication();
        SendCodeScreen screen = new SendCodeScreen(appComponent, userData);
        presenter = screen.getPresenter();
    }

    @Override protected void onDetach(View view) {
        super.onDetach(view);
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        appComponent.getRootSubcomponent().releaseSendCodeComponent();
    }
}
