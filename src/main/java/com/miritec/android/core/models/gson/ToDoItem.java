/*
 * Models one to-do item that belongs to a server-side list. save flattens the fields into a string
 * map and sends a PUT when an id is present or a POST under the list otherwise, then decodes the
 * reply into a new item with fromPostResponse. delete only makes a call once an id exists. A
 * non-null id is the single test for whether the item is synced.
 */
package com.miritec.android.core.models.gson;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.ResponseBody;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/** Structure for a single item in list maintained in {@link ToDoList}. */
public class ToDoItem {
	private static final String LOG_TAG = "ToDoItem";

	/**
	 * These keys are used both in the request map that save sends and when reading the server's
	 * reply.
	 */
	public static final String JSON_TAG_ID = "id";
	public static final String JSON_TAG_CLIENT_ID = "clientId";
	public static final String JSON_TAG_ITEM = "item";
    public static final String JSON_TAG_ITEMS = "items";
	public static final String JSON_TAG_TITLE = "title";
	public static final String JSON_TAG_CREATED = "created";
	public static final String JSON_TAG_UPDATED = "updated";
	public static final String JSON_TAG_COMPLETED = "completed";
	public static final String JSON_TAG_COMPLETED_BY = "completedBy";
	public static final String JSON_TAG_COMPLETED_TIME = "completedTime";

	private String id;
	private String clientId;
	private String title;
	private long created;
	private long updated;
	private boolean completed;
	private String completedBy;
	private long completedTime;

	/**
	 * This constructor leaves the id null, so the first save of such an item is a POST.
	 */
	public ToDoItem(String title, long created, long updated) {
		setTitle(title);
		setCreated(created);
		setUpdated(updated);
	}

    public ToDoItem(String id) {
        setId(id);
    }

	/**
	 * Sets the completion flag, the completing user and the time together so that save sends a
	 * consistent set of values.
	 */
	public void setCompleted(boolean completed, String userId, long completedTime) {
		setCompleted(completed);
		setCompletedBy(userId);
		setCompletedTime(completedTime);
		Logger.debug(LOG_TAG, "marking item completed " + completed + " by " + userId);
	}

	/**
	 * Only the first key under "items" is read and taken as the item id. Its value is decoded with
	 * the shared Gson. A missing "items" object throws JSONException.
	 */
	public static ToDoItem fromPostResponse(JSONObject response) throws JSONException {
	    JSONObject itemObject = response.getJSONObject(JSON_TAG_ITEMS);
	    String itemId = itemObject.keys().next();
	    return Life360Platform.getGson().fromJson(itemObject.get(itemId).toString(), ToDoItem.class);
	}

    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id: ")
			.append(getId())
			.append(" text: ")
			.append(getTitle())
			.append(" cr: ")
			.append(getCreated())
			.append(" upd: ")
			.append(getUpdated())
			.append(" done: ")
			.append(isCompleted());

		if (isCompleted()) {
			sb.append(" by ").append(getCompletedBy());
		}

		return sb.toString();
	}

    /**
     * Saves {@link ToDoItem} to the server.
     * Uses POST for new item and PUT for updates
     * returns a new item with valid server item id
     * @param context
     * @param listId list the item belongs to
     * @return the item as returned by the server
     * @throws ApiException
     */
    public ToDoItem save(Context context, String listId) throws ApiException {
        // Only the list id is checked here. A missing item id does not fail and just leads to a
        // POST.
        if (TextUtils.isEmpty(listId)) {
            throw new ApiException("Cant save without listId or itemId");
        }

        Map<String, String> map = new HashMap<String, String>();
        // The server id takes precedence over clientId. If both are empty, neither key is sent.
        if (!TextUtils.isEmpty(getId())) {
            map.put(JSON_TAG_ID, getId());
        } else if (!TextUtils.isEmpty(getClientId())) {
            map.put(JSON_TAG_CLIENT_ID, getClientId());
        }

        map.put(JSON_TAG_TITLE, getTitle());
        map.put(JSON_TAG_CREATED, Long.toString(getCreated()));
        map.put(JSON_TAG_UPDATED, Long.toString(getUpdated()));
        // Completion is sent as "1" or "0". For an item that is not completed, the time is forced
        // to 0 and completedBy is left out, so values left in the object are not sent.
        if (isCompleted()) {
            map.put(JSON_TAG_COMPLETED, "1");
            if (getCompletedBy() != null)
                map.put(JSON_TAG_COMPLETED_BY, getCompletedBy());
            map.put(JSON_TAG_COMPLETED_TIME, Long.toString(getCompletedTime()));
        } else {
            map.put(JSON_TAG_COMPLETED, "0");
            map.put(JSON_TAG_COMPLETED_TIME, Long.toString(0));
        }

        Logger.debug(LOG_TAG, map.toString());

        Response<ResponseBody> response;
        try {
            // A synced item is updated with a PUT on its own id. Otherwise the item is posted
            // under listId.
            if (isSynced()) {
                response = Life360Platform.getInterface(context).putListItem(getId(), map).execute();
            } else {
                response = Life360Platform.getInterface(context).postListItem(listId, map).execute();
            }
        } catch (IOException e) {
            throw new ApiException(context, e);
        }

        if (!response.isSuccessful()) {
            // Any response outside the success range becomes an ApiException built by the platform
            // helper.
            throw Life360Platform.createApiException(context, response);
        }

        ToDoItem item = null;
        try {
            // The body is read once and parsed into a new item. This object is not given the
            // server id, so callers must use the returned item.
            JSONObject obj = new JSONObject(response.body().string());
            item = ToDoItem.fromPostResponse(obj);
            Logger.debug(LOG_TAG, item.toString());
        } catch (JSONException | IOException e) {
            Logger.error(LOG_TAG, "JSON parsing error when saving a ToDo list");
            throw new ApiException(context, e);
        }
        return item;
    }

	 /**
     * Deletes {@link ToDoItem} from the server.
     *
     * @return true represents successful deletion, false if the item was never synced
     * @throws ApiException
     */
    public boolean delete(Context context) throws ApiException {
        // A delete on an unsynced item returns false without any network call. Server failures
        // throw instead of returning false.
        if (!isSynced()) {
            Logger.error(LOG_TAG, "List not synced to server. Ignoring delete request");
            return false;
        }

        Response<Void> response;
        try {
            response = Life360Platform.getInterface(context).deleteListItem(getId()).execute();
        } catch (IOException e) {
            throw new ApiException(context, e);
        }

        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }
        return true;
    }

    /**
     * Only null counts as unsynced. An empty-string id counts as synced here, even though save
     * leaves it out of the map.
     */
    private boolean isSynced() {
        return getId() != null;
    }

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClientId() { return clientId; }

    public void setClientId(String clientId) { this.clientId = clientId; }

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
