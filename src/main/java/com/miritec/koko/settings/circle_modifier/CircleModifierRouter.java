/*
 * Navigation side of the circle settings screen. It builds the section presenters for the list,
 * and it opens the edit-name, delete-members, admin-status and add-members screens by rendering a
 * new screen on the presenter.
 */
package com.miritec.koko.settings.circle_modifier;

import android.app.Application;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusBuilder;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMInjector;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListInjector;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListPresenter;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameBuilder;

import java.util.Queue;

public class CircleModifierRouter extends BaseListScreenPresenter {
    /**
     * The Application cast to AppComponent and given to every screen builder.
     */
    private final AppComponent application;
    private OptionListInjector optionList;
    private CircleModifierPresenter presenter;

    /**
     * Set by addChild after construction; it is null until CircleModifierModule wires it.
     */
    private CircleModifierInteractor interactor;

    public CircleModifierRouter(Application application, CircleModifierPresenter presenter) {
        super(presenter);
        // The Application must implement AppComponent, or this cast, and the next line, throw
        // ClassCastException.
        this.application = (AppComponent) application;
        optionList = new OptionListInjector((AppComponent) application);
        this.presenter = presenter;
    }

    public void addChild(CircleModifierInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public Queue<OptionListPresenter> createInteractorQueue() {
        // Returns the presenters held by the option-list view model; the interactor later iterates
        // them as its sections.
        return optionList.getViewModel().getPresenters();
    }

    @Override
    protected Queue<? extends ListItemPresenter> createItemQueue() {
        return null;
    }

    /**
     * Each navigation method creates a new builder and renders its screen for the given circle id.
     */
    public void editCircleName(String s) {
        EditCircleNameBuilder builder = new EditCircleNameBuilder(application);
        presenter.renderState(builder.createScreen(s));
    }

    public void deleteCircleMembers(String s) {
        DCMInjector builder = new DCMInjector(application);
        presenter.renderState(builder.createScreen(s));
    }

    public void setAdminStatus(String s, boolean adminSet) {
        AdminStatusBuilder builder = new AdminStatusBuilder(application);
        // adminSet is passed straight to the builder: true from the change option and false from
        // the view-only option.
        presenter.renderState(builder.createInviteScreen(s, adminSet));
    }

    public void addCircleMembers() {
        CircleCodeInviteBuilder builder = new CircleCodeInviteBuilder(application);
        // Opens the invite screen with false; no circle id is passed.
        presenter.renderState(builder.createController(false));
    }
}
