/*
 * Holds the suggestion section item that the component injects during construction; getItem
 * returns that injected item.
 */
package com.miritec.koko.circlecreate.suggestion;

import com.miritec.koko.di.AppComponent;

public class CircleNameSuggestionProvider {
    CircleNameSuggestionSectionItem item;

    public CircleNameSuggestionSectionItem getItem(){
        return item;
    }

    public CircleNameSuggestionProvider(AppComponent app){
        app.getRootSubcomponent().getCircleNameSuggestionComponent().inject(this);
    }
}
