package com.miritec.android.circle;

import android.content.Context;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Sends profile field changes for the current user, then refreshes the local user.
 */
public class FamilyMemberEditor
{
    final Context context;
    public String lastError = "";
    Response response;

    public FamilyMemberEditor(Context context)
    {
        this.context = context;
    }

    /**
     * Updates user fields on the server and refreshes the local user.
     *
     * @param fieldMap the fields to update on the server.
     */
    public void updateMember(Map<String, String> fieldMap) throws ApiException
    {
        lastError = "";
        // Copied into a new HashMap, so the caller's map is not modified.
        HashMap<String, String> map = new HashMap<>(fieldMap);
        try
        {
            response = Life360Platform.getInterface(context).updateUser(map).execute();
        }
        catch (IOException ex)
        {
            L360Log.logError("FamilyMemberEditor", "Could not connect", ex);
            throw new ApiException(context, ex);
        }

        // A non-successful response throws here, so the local user is refreshed only after a
        // successful update.
        checkResponse();
        UserManager.getInstance(context).refresh();
    }

    private void checkResponse() throws ApiException
    {
        if (response != null && !response.isSuccessful())
        {
            throw Life360Platform.createApiException(context, response);
        }
    }
}
