/*
 * Controller for the edit-phone screen: initialize builds an EditPhoneBuilder from the
 * application's AppComponent and keeps the injected presenter, and onCreateView inflates the
 * layout as an EditPhoneView, gives it that presenter and opens the keyboard.
 */
package com.miritec.koko.settings.edit_phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

/**
 * Screen for editing the user's phone number
 */

public class EditPhoneScreen extends KokoBaseController {

    EditPhonePresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater,
            ViewGroup container) {

        // Runs before setPresenter so the presenter field is filled first; the container's context
        // is cast to BaseActivity, and initialize casts the application to AppComponent, both
        // failing for other types.
        initializeOnce(((BaseActivity) container.getContext()));
        EditPhoneView view = (EditPhoneView) inflater.inflate(R.layout.view_edit_phone, container, false);
        view.setPresenter(presenter);
        ViewUtils.showKeyboard(view);

        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent component = (AppComponent) activity.getApplication();
        EditPhoneBuilder editPhoneBuilder = new EditPhoneBuilder(component);
        presenter = editPhoneBuilder.getPresenter();
    }
}
