/*
 * Controller that, when its view is created, builds the feature through EditCircleNameBuilder,
 * inflates the edit layout, hands the presenter to the view and opens the keyboard.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class EditCircleNameScreen extends KokoBaseController {

    private EditCircleNamePresenter presenter;

    @Override
    protected void initialize(BaseActivity baseActivity) {
        AppComponent component = (AppComponent) baseActivity.getApplication();
        presenter = new EditCircleNameBuilder(component).getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity, and the presenter has to exist before
        // setPresenter, because the view attaches itself to it when added to the window.
        initializeOnce((BaseActivity) container.getContext());
        EditCircleNameView rootView = (EditCircleNameView) inflater.inflate(R.layout.setting_edit_circle_name, container, false);
        rootView.setPresenter(presenter);
        ViewUtils.showKeyboard(rootView);
        return rootView;
    }
}
