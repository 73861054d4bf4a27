/*
 * Router of the user story list. openUrl turns a web address into a web view screen.
 */
package com.miritec.koko.safety.crash_detection.user_story;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.webview.WebViewComponent;

public class UserStoryRouter extends ListItemPresenter<UserStoryListPresenter> {
    private final AppComponent host;

    public UserStoryRouter(AppComponent host, UserStoryListPresenter presenter) {
        super(host, presenter);
        this.host = host;
    }

    public void openUrl(String url) {
        // A new web view component per call is given the address before its screen is created, and
        // that screen is then handed to the list screen's presenter to render.
        WebViewComponent webViewComponent = new WebViewComponent(host);
        webViewComponent.getInteractor().setUrl(url);
        getScreen().getListPresenter().renderState(webViewComponent.createScreen());
    }

}
