package com.miritec.android.models.gson;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;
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

public class ToDoList {

    private String id;

    private String clientId;

    private String title;

    private String userId;

    private long created;

    private long updated;

    /**
     * Stored as an int but sent to the server as a boolean string; both constructors start it at
     * 1.
     */
    private int shareWithNew;
    
    /**
     * Filled only by parseJSONToDoList, from the items array or object keys, or else from the
     * changedItems keys.
     */
    private String[] curItemIds;

    /**
     * Always a non-null list on objects built by parseJSONToDoList, empty when the reply has no
     * changedItems object; null on objects built by the constructors.
     */
    private List<ToDoItem> changedItems;

    /**
     * Set only when the reply embeds items as an object and left null for an items array; save
     * sends it when it is non-empty.
     */
    private List<ToDoItem> items;

    /**
     * Only the "circle" key is used here; the map is created lazily when the first relationship is
     * added.
     */
    private Map<String, List<ToDoListRelationship>> relationships;

    private static final String LOG_TAG = "ToDoList";

    public static final String JSON_TAG_TITLE = "title";

    public static final String JSON_TAG_USER_ID = "userId";

    public static final String JSON_TAG_CREATED = "created";

    public static final String JSON_TAG_UPDATED = "updated";

    public static final String JSON_TAG_CIRCLE = "circle";

    public static final String JSON_TAG_SHARE_WITH_NEW = "shareWithNew";

    public static final String JSON_TAG_ID = "id";

    public static final String JSON_TAG_CLIENT_ID = "clientId";

    public static final String JSON_TAG_RELATIONSHIPS = "relationships";

    public static final String JSON_TAG_CHANGED_ITEMS = "changedItems";

    public static final String BASE_URL = "https://api.example/v3/lists";

    public static final String JSON_TAG_ITEMS = "items";

    public static final String JSON_TAG_LISTS = "lists";

    public static final String JSON_TAG_LIST_ID = "listId";

    public static final String JSON_TAG_LIST = "list";
    
    public static final String SPECIFIC_LIST_URL = BASE_URL + "/%s";

    public ToDoList(String title, String userId, long created, long updated) {
        setTitle(title);
        setUserId(userId);
        setCreated(created);
        setUpdated(updated);
        setShareWithNew(1);
    }

    /**
     * Creates a reference to a server list by id; parseJSONToDoList uses it as the starting
     * object.
     */
    public ToDoList(String id) {
        setId(id);
        setShareWithNew(1);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id : ").append(getId())
          .append(" Title: ").append(getTitle())
          .append(" created: ").append(getCreated())
          .append(" updated: ").append(getUpdated())
          .append(" userId: ").append(getUserId())
          .append(" shareWithNew: ").append(getShareWithNew());
        if (relationships != null) {
            sb.append("relationships: ").append(relationships);
        }
        if (curItemIds != null) {
            sb.append(" current item ids:{");
            for (String itemId : curItemIds)
                sb.append(itemId + ", ");
            sb.append("} ");
        }
        if (changedItems != null) {
            sb.append(" changed items:{");
            for (ToDoItem item : changedItems)
                sb.append(item.toString() + ", ");
            sb.append("} ");
        }
        return sb.toString();
    }

    /**
     * Finds the circle relationship whose id matches circleId ignoring case, or creates and
     * appends one, then records userId as excluded in it; repeated calls for the same user add
     * that user only once.
     */
    public void excludeUser(String circleId, String userId) {
        if (relationships == null) {
            relationships = new HashMap<String, List<ToDoListRelationship>>();
        }

        List<ToDoListRelationship> sharerList = relationships.get(ToDoList.JSON_TAG_CIRCLE);
        if (sharerList == null) {
            sharerList = new ArrayList<ToDoListRelationship>();
            relationships.put(ToDoList.JSON_TAG_CIRCLE, sharerList);
        }

        ToDoListRelationship excludedCircle = null;
        for (ToDoListRelationship tdlr : sharerList) {
            if (tdlr.getId().equalsIgnoreCase(circleId)) {
                excludedCircle = tdlr;
                break;
            }
        }
        if (excludedCircle == null) {
            excludedCircle = new ToDoListRelationship(circleId);
            sharerList.add(excludedCircle);
        }
        excludedCircle.excludeUser(userId);
    }

    /**
     * Appends without checking for an existing relationship with the same id, so two calls with
     * the same circle add two entries.
     */
    public void addRelationship(ToDoListRelationship relationship) {
        if (relationships == null) {
            relationships = new HashMap<String, List<ToDoListRelationship>>();
        }

        List<ToDoListRelationship> sharerList = relationships.get(ToDoList.JSON_TAG_CIRCLE);
        if (sharerList == null) {
            sharerList = new ArrayList<ToDoListRelationship>();
            relationships.put(ToDoList.JSON_TAG_CIRCLE, sharerList);
        }

        sharerList.add(relationship);
    }

    /**
     * Expects a "lists" object and reads only its first key, using that key as the list id:
     * {"lists":{"L1":{...}}} yields a list with id L1.
     */
    public static ToDoList fromServerResponse(JSONObject jsonObject) throws JSONException {
        JSONObject listObject = jsonObject.getJSONObject(ToDoList.JSON_TAG_LISTS);
        String listId = listObject.keys().next();
        return parseJSONToDoList(listId, listObject.getJSONObject(listId));
    }

    public ToDoList save(Context context) throws ApiException {
        HttpClient.HttpResponse response;
        // An unsynced list is created at the collection URL; a synced one is updated at its own
        // URL.
        String url = ToDoList.BASE_URL;
        if (isSynced())
            url = String.format(ToDoList.SPECIFIC_LIST_URL, getId());

        Map<String, String> params = new HashMap<String, String>();

        // id wins over clientId, and only one of them is sent.
        if (!TextUtils.isEmpty(getId()))
            params.put(JSON_TAG_ID, getId());
        else if (!TextUtils.isEmpty(getClientId()))
            params.put(JSON_TAG_CLIENT_ID, getClientId());
        params.put(JSON_TAG_TITLE, getTitle());
        params.put(JSON_TAG_USER_ID, getUserId());
        params.put(JSON_TAG_CREATED, Long.toString(getCreated()));
        params.put(JSON_TAG_UPDATED, Long.toString(getUpdated()));
        // 0 is sent as "false" and any other value, such as 1 or 2, as "true".
        params.put(JSON_TAG_SHARE_WITH_NEW, Boolean.toString(getShareWithNew() == 0 ? false : true));
        // Items and relationships are serialized with the shared Gson instance and left out
        // entirely when they are null or empty.
        if (items != null && !items.isEmpty())
            params.put(JSON_TAG_ITEMS, HttpRequests.getGson().toJson(items));
        if (relationships != null && !relationships.isEmpty())
            params.put(JSON_TAG_RELATIONSHIPS, HttpRequests.getGson().toJson(relationships));
        try {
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
                // Returns a new parsed object; this instance is not updated in place.
                return ToDoList.fromServerResponse(response.json);
            } catch (JSONException e) {
                Logger.d(LOG_TAG, "JSON parsing error when saving a ToDo list "
                        + e.getLocalizedMessage());
                throw new ApiException(context, e);
            }
        } else {
            throw new ApiException(response.statusCode, response.message);
        }
    }

    public boolean delete(Context context) throws ApiException {
        // Nothing exists on the server to delete, so the request is skipped and false is returned;
        // success returns true, and any other status throws.
        if (!isSynced()) {
            Logger.d(LOG_TAG, "List not synced to server. Ignoring delete request");
            return false;
        }
        HttpClient.HttpResponse response;
        String url = String.format(ToDoList.SPECIFIC_LIST_URL, getId());

        try {
            response = HttpRequests.delete(context, url);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }

        if (HttpStatus.isSuccess(response.statusCode)) {
            return true;
        } else {
            throw new ApiException(response.statusCode, response.message);
        }
    }

    /**
     * Fetches one list by id and parses the first entry of the reply's lists object; a non-success
     * status becomes an ApiException carrying the code and message.
     */
    public static ToDoList get(Context context, String listId) throws ApiException {
        HttpClient.HttpResponse response;
        String url = String.format(ToDoList.SPECIFIC_LIST_URL, listId);
        try {
            response = HttpRequests.get(context, url);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }

        if (HttpStatus.isSuccess(response.statusCode)) {
            try {
                return ToDoList.fromServerResponse(response.json);
            } catch (JSONException e) {
                Logger.d(LOG_TAG, "JSON parsing error when getting a ToDo list "
                        + e.getLocalizedMessage());
                throw new ApiException(context, e);
            }
        } else {
            throw new ApiException(response.statusCode, response.message);
        }
    }

    public static ArrayList<ToDoList> getLists(Context context, long sinceTime)
            throws ApiException {
        HttpClient.HttpResponse response;
        Map<String, String> params = null;
        // A negative sinceTime leaves out the since parameter; 0 or more is passed as the since
        // query value.
        if (sinceTime >= 0) {
            params = new HashMap<String, String>();
            params.put("since", Long.toString(sinceTime));
        }

        ArrayList<ToDoList> lists = new ArrayList<ToDoList>();
        try {
            if (params == null)
                response = HttpRequests.get(context, BASE_URL);
            else
                response = HttpRequests.get(context,
                        ToDoList.BASE_URL, params);

            if (HttpStatus.isSuccess(response.statusCode)) {
                JSONObject listObject = null;
                try {
                    // A successful reply with no lists object is treated as having no lists and
                    // returns the empty result instead of failing.
                    listObject = response.json.getJSONObject(JSON_TAG_LISTS);
                } catch (JSONException exception) {
                    return lists;
                }
                try {
                    // Each key of the lists object is a list id and its value the list body; one
                    // malformed list fails the whole call.
                    Iterator<String> listIter = listObject.keys();
                    while (listIter.hasNext()) {
                        String listId = listIter.next();
                        JSONObject toDoListObj = listObject.getJSONObject(listId);
                        lists.add(parseJSONToDoList(listId, toDoListObj));
                    }
                } catch (JSONException exception) {
                    throw new ApiException(context, exception);
                }
            } else
                throw new ApiException(response.statusCode, response.message);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }
        return lists;
    }

    public static ToDoList parseJSONToDoList(String listId, JSONObject jsonListObj)
            throws JSONException {
        // title, created, updated and userId are read with throwing getters, so a missing key
        // aborts the parse with a JSONException.
        ToDoList list = new ToDoList(listId);
        list.setTitle(jsonListObj.getString(ToDoList.JSON_TAG_TITLE));
        list.setCreated(jsonListObj.getLong(ToDoList.JSON_TAG_CREATED));
        list.setUpdated(jsonListObj.getLong(ToDoList.JSON_TAG_UPDATED));
        list.setUserId(jsonListObj.getString(ToDoList.JSON_TAG_USER_ID));
        if (jsonListObj.has(ToDoList.JSON_TAG_SHARE_WITH_NEW)) {
            // shareWithNew may arrive as a boolean, the string "true"/"false" or a numeric value.
            String shareValue = jsonListObj.getString(JSON_TAG_SHARE_WITH_NEW);
            // A Boolean or a true/false string maps to 1 or 0; anything else is parsed as an int,
            // so "2" gives 2, and a non-numeric string throws NumberFormatException.
            if (jsonListObj.get(ToDoList.JSON_TAG_SHARE_WITH_NEW) instanceof Boolean
                    || "true".equalsIgnoreCase(shareValue) || "false".equalsIgnoreCase(shareValue))
                list.setShareWithNew(Boolean.parseBoolean(shareValue) ? 1 : 0);
            else
                list.setShareWithNew(Integer.parseInt(shareValue));
        }

        // get throws when the items key is absent, so the key is required; its value decides which
        // of the two shapes below is read.
        Object items = jsonListObj.get(ToDoList.JSON_TAG_ITEMS);
        // Array form: the elements are item ids only, items stays null, and an empty array leaves
        // curItemIds null; a parse error here is printed and swallowed, keeping whatever was
        // already filled.
        if (items != null && items instanceof JSONArray) {
            try {
                JSONArray itemsArr = jsonListObj.getJSONArray(JSON_TAG_ITEMS);
                if (itemsArr != null && itemsArr.length() > 0) {
                    list.curItemIds = new String[itemsArr.length()];
                    for (int i = 0; i < list.curItemIds.length; i++) {
                        list.curItemIds[i] = itemsArr.getString(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            if (items != null && items instanceof JSONObject) {
            list.items = new ArrayList<ToDoItem>();
            try {
                JSONObject itemsArr = jsonListObj.optJSONObject(JSON_TAG_ITEMS);
                if (itemsArr != null) {
                    Iterator<String> iter = itemsArr.keys();
                    ArrayList<String> ids = new ArrayList<String>();
                    while (iter.hasNext()) {
                        String itemId = iter.next();
                        ToDoItem item = HttpRequests.getGson().fromJson(
                                itemsArr.getString(itemId), ToDoItem.class);
                        list.items.add(item);
                        ids.add(itemId);
                    }
                    list.curItemIds = ids.toArray(new String[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set on every parse, so lists built here never return null from getChangedItems.
        list.changedItems = new ArrayList<ToDoItem>();
        try {
            JSONObject changeItems = jsonListObj.optJSONObject(JSON_TAG_CHANGED_ITEMS);
            if (changeItems != null) {
                Iterator<String> iter = changeItems.keys();
                ArrayList<String> ids = new ArrayList<String>();
                while (iter.hasNext()) {
                    String itemId = iter.next();
                    ToDoItem item = HttpRequests.getGson()
                            .fromJson(changeItems.getString(itemId), ToDoItem.class);
                    list.changedItems.add(item);
                    ids.add(itemId);
                }
                // Changed-item keys supply curItemIds only when the items field gave none; an
                // empty items array plus two changed items yields two ids.
                if(list.curItemIds == null)
                    list.curItemIds = ids.toArray(new String[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The relationships object is required and throws when missing; its circle array is
        // optional, and each element is parsed with Gson and appended through addRelationship.
        JSONObject relationshipsJSON = jsonListObj.getJSONObject(ToDoList.JSON_TAG_RELATIONSHIPS);
        JSONArray circleArr = relationshipsJSON.optJSONArray(JSON_TAG_CIRCLE);
        if (circleArr != null) {
            for (int i = 0; i < circleArr.length(); i++) {
                ToDoListRelationship toDoListRelationship = HttpRequests
                        .getGson().fromJson(circleArr.getString(i), ToDoListRelationship.class);
                list.addRelationship(toDoListRelationship);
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

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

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

    public String[] getCurItemIds(){
        return curItemIds;
    }
    
    public List<ToDoItem> getChangedItems() {
        return changedItems;
    }

    public List<ToDoItem> getItems() {
        return items;
    }

    public List<ToDoListRelationship> getRelationships() {
        // Exposes only the circle relationships, or null when none were ever added.
        return (relationships != null) ? relationships.get(JSON_TAG_CIRCLE) : null;
    }

    public int getShareWithNew() {
        return shareWithNew;
    }

    public void setShareWithNew(int shareWithNew) {
        this.shareWithNew = shareWithNew;
    }
}
