/*
 * Holds the query subject it was built with and forwards two user actions to the attached view,
 * cast to CircleCreateView. Either action does nothing when no view is attached.
 */
package com.miritec.koko.circlecreate;

import com.miritec.koko.base_list.BaseListPresenter2;

import io.reactivex.subjects.PublishSubject;

public class CircleCreatePresenter extends BaseListPresenter2 {
    private PublishSubject<String> queryPublisher;

    public PublishSubject<String> getQueryPublisher() {
        return queryPublisher;
    }

    public CircleCreatePresenter(PublishSubject<String> queryPublisher) {
        this.queryPublisher = queryPublisher;
    }

    public void onAddCircleClicked() {
        // The cast throws ClassCastException if the attached view is not a CircleCreateView.
        CircleCreateView circleCreateView = (CircleCreateView) getView();
        if(circleCreateView != null) {
            circleCreateView.navigateBack();
        }
    }

    public void onSuggestionSelected(int name) {
        CircleCreateView circleCreateView = (CircleCreateView) getView();
        if(circleCreateView != null) {
            // The int argument is passed through unchanged to the view's onScrollStateChanged.
            circleCreateView.onScrollStateChanged(name);
        }
    }
}
