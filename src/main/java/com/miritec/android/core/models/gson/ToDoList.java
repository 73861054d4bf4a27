/*
 * Models a to-do list with its items, its per-circle exclusion relationships and a shareWithNew
 * flag stored as an int. save flattens the fields into a string map, with items and relationships
 * embedded as Gson JSON strings, and sends a PUT when an id is set or a POST otherwise. get,
 * getLists and save all decode the server reply through parseJSONToDoList, which fills curItemIds,
 * items, changedItems and relationships. Relationships are stored and read only under the "circle"
 * key.
 */
package com.miritec.android.core.models.gson;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.ResponseBody;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/** Structure for a single ToDo list for gson parsing */
public class ToDoList {

	private static final String LOG_TAG = "ToDoList";

	public static final String JSON_TAG_ID = "id";
	public static final String JSON_TAG_CLIENT_ID = "clientId";
	public static final String JSON_TAG_TITLE = "title";
	public static final String JSON_TAG_CREATED = "created";
	public static final String JSON_TAG_UPDATED = "updated";
	public static final String JSON_TAG_USER_ID = "userId";
	public static final String JSON_TAG_ITEMS = "items";
	public static final String JSON_TAG_LISTS = "lists";
	public static final String JSON_TAG_CHANGED_ITEMS = "changedItems";
	public static final String JSON_TAG_RELATIONSHIPS = "relationships";
	public static final String JSON_TAG_CIRCLE = "circle";
	public static final String JSON_TAG_SHARE_WITH_NEW = "shareWithNew";
	public static final String JSON_TAG_LIST = "list";
	public static final String JSON_TAG_LIST_ID = "listId";

	private String id;
	private String clientId;
	private String title;
	private String userId;
	private long created;
	private long updated;
	/**
	 * Holds 0 for false and any other value for true when saved. Both constructors start it at 1.
	 */
	private int shareWithNew;
	private List<ToDoItem> items;
	/**
	 * Holds the ids from the parsed "items" array or object keys. When those give none, it falls
	 * back to the changedItems keys. It stays null when neither source gives any.
	 */
	private String[] curItemIds;
	/**
	 * Set to a non-null list by parseJSONToDoList, and left null for lists built locally.
	 */
	private List<ToDoItem> changedItems;
	/**
	 * Keyed by relationship group. This class only reads and writes the "circle" entry.
	 */
	private Map<String, List<ToDoListRelationship>> relationships;

	/**
	 * A list built this way has no id, so its first save is a POST.
	 */
	public ToDoList(String title, String userId, long created, long updated) {
		setTitle(title);
		setUserId(userId);
		setCreated(created);
		setUpdated(updated);
		setShareWithNew(1);
	}

    /**
     * Used by the parser and to build a list for an update or delete of an existing id.
     */
    public ToDoList(String id) {
        setId(id);
		setShareWithNew(1);
    }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id : ")
				.append(getId())
				.append(" Title: ")
				.append(getTitle())
				.append(" created: ")
				.append(getCreated())
				.append(" updated: ")
				.append(getUpdated())
				.append(" userId: ")
				.append(getUserId())
				.append(" shareWithNew: ")
				.append(getShareWithNew());
        if (relationships != null) {
            sb.append("relationships: ").append(relationships);
        }

		if (curItemIds != null) {
			sb.append(" current item ids:{");
			for (String id : curItemIds) {
				sb.append(id).append(", ");
			}
			sb.append("} ");
		}

		if (changedItems != null) {
			sb.append(" changed items:{");
			for (ToDoItem item : changedItems) {
				sb.append(item.toString()).append(", ");
			}
			sb.append("} ");
		}

		return sb.toString();
	}

	/**
	 * Finds the circle relationship whose id matches, ignoring case, or creates and adds one, then
	 * excludes the user on it. For example, excludeUser("c1","u1") followed by
	 * excludeUser("C1","u2") leaves one entry whose excluded list is [u1, u2].
	 */
	public void excludeUser(String id, String userId) {
        if (relationships == null) {
            relationships = new HashMap<String, List<ToDoListRelationship>>();
        }

        List<ToDoListRelationship> circle = relationships.get(JSON_TAG_CIRCLE);
        if (circle == null) {
            circle = new ArrayList<ToDoListRelationship>();
            relationships.put(JSON_TAG_CIRCLE, circle);
        }

        ToDoListRelationship rel = null;
        for (ToDoListRelationship candidate : circle) {
            if (candidate.getId().equalsIgnoreCase(id)) {
                rel = candidate;
                break;
            }
        }
        if (rel == null) {
            rel = new ToDoListRelationship(id);
            circle.add(rel);
        }
        rel.excludeUser(userId);
    }

    /**
     * Unlike excludeUser, this appends without looking for an existing entry with the same id, so
     * two entries may share an id.
     */
    public void addRelationship(ToDoListRelationship rel) {
        if (relationships == null) {
            relationships = new HashMap<String, List<ToDoListRelationship>>();
        }

        List<ToDoListRelationship> circle = relationships.get(JSON_TAG_CIRCLE);
        if (circle == null) {
            circle = new ArrayList<ToDoListRelationship>();
			relationships.put(JSON_TAG_CIRCLE, circle);
        }
        circle.add(rel);
    }

	/**
	 * The server response to single list have this format:
	 * Same as {@link #parseJSONToDoList(String, JSONObject)} but wrapped
	 * { "lists": {
	 *     "LIST_ID": {
	 *       "id": "LIST_ID",
	 *       "title": "Groceries",
	 *       "created": 1000000000000,
	 *       "updated": 1000000000000,
	 *       "userId": "USER_ID",
	 *       "shareWithNew": "true",
	 *       "items": {
	 *          "Item_ID_1" : {
     *              "id": "Item_ID_1",
     *              "title": "ToDo 1",
     *              "created": 1000000000000,
     *              "updated": 1000000000000,
     *              "completed": "true",
     *              "completedBy": "USER_ID",
     *              "completedTime": 1000000000000,
     *          },
	 *          "Item_ID_2" : {
	 *          ...
	 *          }
	 *      },
	 *       "relationships": {
	 *         "circle": [
	 *            {
	 *            "id": -123,
	 *            "excluded": [123, 124, 125]
	 *            }
	 *          ]
	 *        }
	 *     }
	 *   }
	 * }
	 * @param json JSONObject of the type above
	 * @return {@link ToDoList} object parsed from the json
	 * @throws JSONException
	 */
	public static ToDoList fromServerResponse(JSONObject json) throws JSONException {
		// Only the first key under "lists" is parsed. Any further lists in the reply are ignored.
		JSONObject lists = json.getJSONObject(JSON_TAG_LISTS);
		String listId = lists.keys().next();
		return parseJSONToDoList(listId, lists.getJSONObject(listId));
	}


    /**
     * Saves {@link ToDoList} to the server.
     * Uses POST for new lists and PUT for updates
     * @return The fresh copy of {@link ToDoList}
     * @throws ApiException
     */
    public ToDoList save(Context context) throws ApiException {
        // Uses the same precedence as for items: the id is sent if present, otherwise clientId,
        // otherwise neither.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(getId())) {
            map.put(JSON_TAG_ID, getId());
        } else if (!TextUtils.isEmpty(getClientId())) {
            map.put(JSON_TAG_CLIENT_ID, getClientId());
        }

        map.put(JSON_TAG_TITLE, getTitle());
        map.put(JSON_TAG_USER_ID, getUserId());
        map.put(JSON_TAG_CREATED, Long.toString(getCreated()));
        map.put(JSON_TAG_UPDATED, Long.toString(getUpdated()));
        // For example, 0 is sent as "false", while 1 and any other value are sent as "true".
        map.put(JSON_TAG_SHARE_WITH_NEW, Boolean.toString(getShareWithNew() == 0 ? false : true));

        if (items != null && !items.isEmpty()) {
            // Items and relationships travel as nested JSON strings inside the flat map, and are
            // left out when null or empty.
            map.put(JSON_TAG_ITEMS, Life360Platform.getGson().toJson(items));
        }

        if (relationships != null && !relationships.isEmpty()) {
            map.put(JSON_TAG_RELATIONSHIPS, Life360Platform.getGson().toJson(relationships));
        }

        Response<ResponseBody> response;
        try {
            // A synced list is updated with a PUT on its id. Otherwise it is created with a POST.
            if (isSynced()) {
                response = Life360Platform.getInterface(context).putLists(getId(), map).execute();
            } else {
                response = Life360Platform.getInterface(context).postLists(map).execute();
            }
        } catch (IOException e) {
            throw new ApiException(context, e);
        }

        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }

        ToDoList list = null;
        try {
            // Returns a new list parsed from the reply. This object keeps its old id, so a newly
            // posted list's server id is only on the returned copy.
            JSONObject json = new JSONObject(response.body().string());
            list = ToDoList.fromServerResponse(json);
        } catch (JSONException | IOException e) {
            Logger.error(LOG_TAG, "JSON parsing error when saving a ToDo list " + e.getLocalizedMessage());
            throw new ApiException(context, e);
        }
        return list;
    }

    /**
     * Deletes a {@link ToDoList} from Server
     * @return whether deletion successful or not
     * @throws ApiException
     */
    public boolean delete(Context context) throws ApiException {
        // Returns false for an unsynced list without a network call. Server or network failures
        // throw instead.
        if (!isSynced()) {
            Logger.error(LOG_TAG, "List not synced to server. Ignoring delete request");
            return false;
        }

        Response<Void> response;
        try {
            response = Life360Platform.getInterface(context).deleteList(getId()).execute();
        } catch (IOException e) {
            throw new ApiException(context, e);
        }

        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }
        return true;
    }

    /**
     * Fetches one list by id and parses it the same way save does. Network, HTTP and parse
     * failures all surface as ApiException.
     */
    public static ToDoList get(Context context, String listId) throws ApiException {
        Response<ResponseBody> response;
        try {
            response = Life360Platform.getInterface(context).getList(listId).execute();
        } catch (IOException e) {
            throw new ApiException(context, e);
        }

        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }

        ToDoList list = null;
        try {
            JSONObject json = new JSONObject(response.body().string());
            list = ToDoList.fromServerResponse(json);
        } catch (JSONException | IOException e) {
            Logger.error(LOG_TAG, "JSON parsing error when getting a ToDo list " + e.getLocalizedMessage());
            throw new ApiException(context, e);
        }
        return list;
    }

    public static ArrayList<ToDoList> getLists(Context context, long circleId) throws ApiException {

        ArrayList<ToDoList> result = new ArrayList<>();
        JSONObject json;
        try {
            Response<ResponseBody> response;
            // A circleId of zero or below selects the unscoped request. A positive circleId scopes
            // the request to that circle.
            if (circleId <= 0) {
                response = Life360Platform.getInterface(context).getLists().execute();
            } else {
                response = Life360Platform.getInterface(context).getLists(circleId).execute();
            }
            if (!response.isSuccessful()) {
                throw Life360Platform.createApiException(context, response);
            }
            // The JSONException catch below covers both an unreadable body and a missing "lists"
            // object, and in both cases the method returns the empty list.
            json = new JSONObject(response.body().string()).getJSONObject(JSON_TAG_LISTS);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            // a response without a readable "lists" object yields an empty result
            return result;
        }

        // parse json
        try {
            // One list that fails to parse fails the whole call with ApiException, and no partial
            // result is returned.
            for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                String listId = iter.next();
                JSONObject list = json.getJSONObject(listId);
                result.add(ToDoList.parseJSONToDoList(listId, list));
            }
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }

        return result;
    }

    /**
     * Parses JSON object to {@link ToDoList}
     * JSON is expected to have the following format:
     * {
     *       "id": "LIST_ID",
     *       "title": "Groceries",
     *       "created": 1000000000000,
     *       "updated": 1000000000000,
     *       "userId": "USER_ID",
     *       "shareWithNew": "true",
	 *       "items": [
	 *          "Item_ID_1",
	 *          "Item_ID_2"
	 *          ],
	 *      "changedItems": {
	 *          "Item_ID_1" : {
	 *              "id": "Item_ID_1",
	 *              "title": "ToDo 1",
	 *              "created": 1000000000000,
	 *              "updated": 1000000000000,
	 *              "completed": "true",
	 *              "completedBy": "USER_ID",
	 *              "completedTime": 1000000000000,
	 *          },
	 *          "Item_ID_2" : {
	 *          ...
	 *          }
	 *      },
     *       "relationships": {
     *         "circle": [
     *            {
     *            "id": -123,
     *            "excluded": [123, 124, 125]
     *            }
     *          ]
     *        }
	 *     }
     * "items" may also be an object of item objects keyed by item id.
     *
	 * @param listId to be kept in {@link ToDoList}
	 * @param json in the format specified above
	 * @return {@link ToDoList} object parsed from the json
	 * @throws JSONException
	 */
	public static ToDoList parseJSONToDoList(String listId, JSONObject json) throws JSONException {

		// title, created, updated, userId, items and relationships must all be present, or this
		// method throws JSONException to the caller.
		ToDoList list = new ToDoList(listId);
		list.setTitle(json.getString(JSON_TAG_TITLE));
		list.setCreated(json.getLong(JSON_TAG_CREATED));
		list.setUpdated(json.getLong(JSON_TAG_UPDATED));
		list.setUserId(json.getString(JSON_TAG_USER_ID));
		// A boolean or the string "true"/"false" maps true to 1 and false to 0. Any other value
		// must read as an integer such as "1".
		if (json.has(JSON_TAG_SHARE_WITH_NEW)) {
			// This branch runs only when the key exists. Otherwise the 1 set by the constructor
			// remains. For example, "TRUE" gives 1 and "0" gives 0.
			if (json.get(JSON_TAG_SHARE_WITH_NEW) instanceof Boolean) {
				list.setShareWithNew(json.getBoolean(JSON_TAG_SHARE_WITH_NEW) ? 1 : 0);
			} else {
				String shareValue = json.getString(JSON_TAG_SHARE_WITH_NEW);
				if ("true".equalsIgnoreCase(shareValue) || "false".equalsIgnoreCase(shareValue)) {
					list.setShareWithNew(Boolean.parseBoolean(shareValue) ? 1 : 0);
				} else {
					list.setShareWithNew(Integer.parseInt(shareValue));
				}
			}
		}

		// An array gives only ids. An object gives full items keyed by id. JSON null or any other
		// type sets neither items nor curItemIds here.
		Object listItem = json.get(JSON_TAG_ITEMS);
		if (listItem != null && listItem instanceof JSONArray) {
			try {
				JSONArray items = json.getJSONArray(JSON_TAG_ITEMS);
				// An empty array leaves curItemIds null, so the changedItems keys can fill it
				// below.
				if (items != null && items.length() > 0) {
					list.curItemIds = new String[items.length()];
					for (int i = 0; i < list.curItemIds.length; i++) {
						list.curItemIds[i] = items.getString(i);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(listItem != null && listItem instanceof JSONObject) {
			// Parse item json
			list.items = new ArrayList<ToDoItem>();
			try {
				// items is created before this block, so an object-shaped "items" always yields a
				// non-null list, even if a JSONException stops the loop partway.
				JSONObject jsonItems = json.optJSONObject(JSON_TAG_ITEMS);
				if (jsonItems != null) {
					List<String> keys = new ArrayList<>();
					Iterator<String> iter = jsonItems.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						ToDoItem item = Life360Platform.getGson().fromJson(jsonItems.getString(key), ToDoItem.class);
						list.items.add(item);
						keys.add(key);
					}
					// The ids follow the key iteration order, which is the same order used for the
					// items list.
					list.curItemIds = keys.toArray(new String[0]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Always set, even when "changedItems" is missing, so parsed lists never return null from
		// getChangedItems.
		list.changedItems = new ArrayList<>();
		try {
			JSONObject jsonItems = json.optJSONObject(JSON_TAG_CHANGED_ITEMS);
			if (jsonItems != null) {
				List<String> keys = new ArrayList<>();
				Iterator<String> iter = jsonItems.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					ToDoItem item = Life360Platform.getGson().fromJson(jsonItems.getString(key), ToDoItem.class);
					list.changedItems.add(item);
					keys.add(key);
				}
				// For example, an empty "items" array together with changedItems {a:…, b:…} gives
				// curItemIds [a, b].
				if(list.curItemIds == null) {
					list.curItemIds = keys.toArray(new String[0]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // The "circle" array is optional, but "relationships" must exist. Each element's JSON text
        // is decoded with Gson and added without de-duplication.
        JSONArray excluded = json.getJSONObject(JSON_TAG_RELATIONSHIPS).optJSONArray(JSON_TAG_CIRCLE);
        if (excluded != null) {
            for (int i = 0; i < excluded.length(); i++) {
                list.addRelationship(Life360Platform.getGson().fromJson(excluded.getString(i), ToDoListRelationship.class));
            }
        }
        return list;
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

	public String getClientId() { return clientId; }

    public void setClientId(String clientId) { this.clientId = clientId; }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String[] getCurItemIds() {
		// Returns a copy, so callers cannot change the stored array. getItems and getChangedItems
		// hand back the stored lists themselves.
		return curItemIds != null ? curItemIds.clone() : null;
	}

	public List<ToDoItem> getChangedItems() {
		return changedItems;
	}

    public List<ToDoItem> getItems() { return items; }

	public List<ToDoListRelationship> getRelationships() {
		// Exposes only the "circle" group, as the live list.
		return relationships != null ? relationships.get(JSON_TAG_CIRCLE) : null;
	}

	public int getShareWithNew() {
		return shareWithNew;
	}

	public void setShareWithNew(int shareWithNew) {
		this.shareWithNew = shareWithNew;
	}
}
