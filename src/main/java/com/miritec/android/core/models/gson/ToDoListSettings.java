/*
 * Holds one user's settings for one list: whether notifications are received and whether the list
 * is visible. save sends only these two flags, as "1" or "0" strings, in a PUT addressed by the
 * list id. userId is never sent. get fetches the settings, and the object is built by the
 * converter on the service interface rather than by code here.
 */
package com.miritec.android.core.models.gson;

import android.content.Context;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class ToDoListSettings {

    public static final String JSON_TAG_RECV_NOTIFS = "receiveNotifs";
    public static final String JSON_TAG_VISIBLE = "visible";
    private static final String LOG_TAG = "ToDoListSettings";

    private String userId;
    private String listId;
    private boolean receiveNotifs;
    private boolean visible;

    public ToDoListSettings(String userId, String listId, boolean receiveNotifs, boolean visible) {
        this.userId = userId;
        this.listId = listId;
        this.receiveNotifs = receiveNotifs;
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "listId " + listId +
                "user Id " + userId +
                "notifications " + receiveNotifs +
                "visible " + visible;
    }


    /**
     * Returns true on success. Both network and HTTP failures throw, so this method never returns
     * false.
     */
    public boolean save(Context context) throws ApiException {


        Map<String, String> map = new HashMap<String, String>();
        // Only the two flags form the body. listId chooses the target of the request, and userId
        // is not used.
        map.put(JSON_TAG_RECV_NOTIFS, isReceiveNotifs() ? "1" : "0");
        map.put(JSON_TAG_VISIBLE, isVisible() ? "1" : "0");

        Logger.debug(LOG_TAG, map.toString());

        Response<Void> response;
        try {
            response = Life360Platform.getInterface(context).putListSettings(getListId(), map).execute();
        } catch (IOException e) {
            throw new ApiException(context, e);
        }

        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }
        return true;
    }

    public static ToDoListSettings get(Context context, String listId) throws ApiException {
        try {
            // The converter builds the settings object directly from the response body. The fields
            // are not checked or filled in afterwards, so listId or userId may be missing if the
            // body does not carry them.
            Response<ToDoListSettings> response = Life360Platform.getInterface(context).getListSettings(listId).execute();
            if (!response.isSuccessful()) {
                // An unsuccessful response is thrown as ApiException from inside the try. The
                // catch below handles only network IOExceptions.
                throw Life360Platform.createApiException(context, response);
            }
            return response.body();
        } catch (IOException e) {
            throw new ApiException(context, e);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public boolean isReceiveNotifs() {
        return receiveNotifs;
    }

    public void setReceiveNotifs(boolean receiveNotifs) {
        this.receiveNotifs = receiveNotifs;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


}
