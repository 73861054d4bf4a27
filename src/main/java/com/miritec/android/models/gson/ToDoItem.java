/*
 * Models one to-do entry and syncs it with the server over HTTP. An item counts as synced once it
 * has an id: save then PUTs to the item URL, while an unsynced item POSTs to its list's items URL,
 * and delete skips unsynced items. On success save parses the reply through fromPostResponse,
 * which builds a fresh item with Gson rather than updating this one. Network and JSON failures,
 * and non-success status codes, are all rethrown as ApiException.
 */
package com.miritec.android.models.gson;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToDoItem {

    /**
     * Server-assigned identifier; null means the item was never saved, which isSynced and save use
     * to choose PUT or POST.
     */
    private String id;
    
    /**
     * Sent in place of id when id is empty, so an unsaved item still carries an identifier.
     */
    private String clientId;
    
    private String title;
    
    private boolean completed;
    
    private String completedBy;
    
    private long completedTime;
    
    private long created;
    
    private long updated;
    
    private static final String LOG_TAG = "ToDoItem";

    private static final String SPECIFIC_ITEM_URL = "https://api.example/v3/lists/listItems/%s";

    private static final String SPECIFIC_LIST_ITEMS_URL = "https://api.example/v3/lists/%s/listItems";

    public static final String JSON_TAG_COMPLETED_TIME = "completedTime";

    public static final String JSON_TAG_COMPLETED_BY = "completedBy";

    public static final String JSON_TAG_COMPLETED = "completed";

    public static final String JSON_TAG_UPDATED = "updated";

    public static final String JSON_TAG_CREATED = "created";

    public static final String JSON_TAG_TITLE = "title";

    public static final String JSON_TAG_ID = "id";

    public static final String JSON_TAG_ITEM = "item";
    
    /**
     * Builds an unsaved item: id and clientId stay null and completed is false.
     */
    public ToDoItem(String title, long created, long updated) {
        setTitle(title);
        setCreated(created);
        setUpdated(updated);
    }

    /**
     * Builds a reference to an existing server item, which is enough for delete or for an update
     * through save.
     */
    public ToDoItem (String id) {
        setId(id);
    }

    public static final String JSON_TAG_CLIENT_ID = "clientId";

    public static final String JSON_TAG_ITEMS = "items";

    /**
     * Sets the three completion fields together, so save sends a consistent completed, completedBy
     * and completedTime triple.
     */
    public void setCompleted(boolean completedBool, String byUserId, long completedTime) {
        setCompleted(completedBool);
        setCompletedBy(byUserId);
        setCompletedTime(completedTime);
        Log.d(LOG_TAG, "marking item completed " + completedBool + " by " + byUserId);
    }
    
    /**
     * Expects an "items" object and reads only its first key's value: for {"items":{"k":{...}}}
     * the item is parsed from the value under k, and any further keys are ignored.
     */
    public static ToDoItem fromPostResponse(JSONObject jsonObject) throws JSONException {
        JSONObject itemsObject = jsonObject.getJSONObject(JSON_TAG_ITEMS);
        String listId = itemsObject.keys().next();
        return HttpRequests.getGson().fromJson(itemsObject.get(listId).toString(), ToDoItem.class);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id: ").append(getId())
          .append(" text: ").append(getTitle())
          .append(" cr: ").append(getCreated())
          .append(" upd: ").append(getUpdated())
          .append(" done: ").append(isCompleted());
        if(isCompleted()) {
            sb.append(" by ").append(getCompletedBy());
        }

        return sb.toString();
    }
    
    public ToDoItem save(Context context, String listId) throws ApiException {
        HttpClient.HttpResponse response;
        String url;
        
        // A synced item uses its own URL; otherwise listId is needed to address the list's items
        // collection, and with neither there is no URL to call.
        if (isSynced())
            url = String.format(SPECIFIC_ITEM_URL, getId());
        else if (!TextUtils.isEmpty(listId)) {
            url = String.format(SPECIFIC_LIST_ITEMS_URL, listId);
        } else {
            throw new ApiException("Cant save without listId or itemId");
        }

        Map<String, String> params = new HashMap<String, String>();

        // id takes precedence, and clientId is sent only when id is null or empty; an empty but
        // non-null id still counts as synced above, so it selects PUT while clientId is sent here.
        if (!TextUtils.isEmpty(getId()))
            params.put("id", getId());
        else if (!TextUtils.isEmpty(getClientId()))
            params.put("clientId", getClientId());
        params.put("title", getTitle());
        params.put("created", Long.toString(getCreated()));
        params.put("updated", Long.toString(getUpdated()));
        
        // Completion is sent as "1" or "0"; an incomplete item sends completedBy as null and
        // completedTime as 0, whatever values are stored.
        if(isCompleted()) {
            params.put(ToDoItem.JSON_TAG_COMPLETED, "1");
            params.put(ToDoItem.JSON_TAG_COMPLETED_BY, getCompletedBy());
            params.put(ToDoItem.JSON_TAG_COMPLETED_TIME, Long.toString(getCompletedTime()));
        } else {
            params.put(ToDoItem.JSON_TAG_COMPLETED, "0");
            params.put(ToDoItem.JSON_TAG_COMPLETED_BY, null);
            params.put(ToDoItem.JSON_TAG_COMPLETED_TIME, Long.toString(0));
        }

        Log.d(LOG_TAG, params.toString());
        try {
            // Must match the URL chosen above: PUT for the item URL, POST for the list items URL.
            if (isSynced())
                response = HttpRequests.put(context, url, params);
            else
                response = HttpRequests.post(context, url, params);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }

        if (HttpStatus.isSuccess(response.statusCode)) {
            try {
                // The returned object is newly parsed from the response; callers must use it,
                // because this instance still has no id after a first POST.
                ToDoItem item = ToDoItem.fromPostResponse(response.json);
                Log.d(LOG_TAG, item.toString());
                return item;
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSON parsing error when saving a ToDo list");
                throw new ApiException(context, e);
            } 
        } else {
            throw new ApiException(response.statusCode, response.message);
        }
    }

    public boolean delete(Context context) throws ApiException {
        // An unsaved item has no item URL, so no request is sent and false reports that nothing
        // was deleted.
        if (!isSynced()) {
            Log.e(LOG_TAG, "List not synced to server. Ignoring delete request");
            return false;
        }
        HttpClient.HttpResponse response;
        String url = String.format(SPECIFIC_ITEM_URL, getId());
    
        try {
            response = HttpRequests.delete(context, url);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }
    
        // Returns true only on success and throws on any other status, so false only ever means
        // the unsynced case.
        if (HttpStatus.isSuccess(response.statusCode)) {
            return true;
        } else {
            throw new ApiException(response.statusCode, response.message);
        }
    }

    private boolean isSynced() {
        return getId() != null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String text) {
        this.title = text;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getCompletedBy() {
        return completedBy;
    }

    public void setCompletedBy(String completedBy) {
        this.completedBy = completedBy;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
