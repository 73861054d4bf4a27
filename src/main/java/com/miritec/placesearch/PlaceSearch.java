/*
 * Base class for place search providers that take their queries from the event bus. After
 * register, each event of the subscribed type delivers a Bundle holding a query and a session
 * token. The token goes to onSessionToken first, and then a non-empty query goes to search.
 * Subclasses override search, select and onSessionToken, whose defaults respectively log an error
 * and return false, emit nothing, and do nothing.
 */
package com.miritec.placesearch;

import android.content.Context;
import android.os.Bundle;

import com.google.maps.PlaceAutocompleteRequest;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.StringUtils;

import io.reactivex.Observable;

import java.io.Serializable;

abstract public class PlaceSearch {
    private final static String TAG = "PlaceSearch";

    protected Context context;
    protected EventBus eventBus;

    protected PlaceSearch(Context context, EventBus eventBus) {
        this.context = context;
        this.eventBus = eventBus;
    }

    public void register() {
        // Drops any earlier subscription of this instance before subscribing again.
        eventBus.unsubscribe(this);
        // event type 6 carries place search queries
        eventBus.subscribe(6, this, bundle ->
                handleSearchBundle(bundle)
        );
    }

    private void handleSearchBundle(Bundle bundle) throws Exception {
        String searchQuery = bundle.getString("KEY_PLACE_SEARCH_QUERY");
        SerializedSessionToken sessionToken =
                (SerializedSessionToken) bundle.getSerializable("KEY_SESSION_TOKEN");
        // The token is delivered even when the query is empty, and it is null if the bundle holds
        // none.
        onSessionToken(sessionToken);
        String s = "Query= " + searchQuery;
        if (!StringUtils.isEmpty(searchQuery)) {
            search(searchQuery);
        }
    }

    public void unregister() {
        eventBus.unsubscribe(this);
    }

    public boolean search(String query) {
        L360Log.logError(TAG, "Override to Search with query= " + query);
        return false;
    }

    public Observable<PlaceSearchResult> select(PlaceSearchResult result) {
        return Observable.empty();
    }

    public void onSessionToken(SerializedSessionToken token) {}

    public static class SerializedSessionToken implements Serializable {

        private final PlaceAutocompleteRequest.SessionToken token;

        public SerializedSessionToken(PlaceAutocompleteRequest.SessionToken token) {
            this.token = token;
        }

        public PlaceAutocompleteRequest.SessionToken getToken() {
            return token;
        }

    }
}
