/*
 * Asks the server to reconnect one member of a circle with a blocking request, returning normally
 * on a 2xx response and throwing ApiException otherwise.
 */
package com.miritec.android.location;

import android.content.Context;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class MemberReconnector {

    public static void reconnectMember(Context context, Circle circle, FamilyMember member) throws ApiException {
        try {
            Call<ResponseBody> call = Life360Platform.getInterface(context).postMemberRequest(circle.getId(), member.id, "reconnect");
            Response<ResponseBody> resp = call.execute();
            // A successful body is closed to release the connection; its content is not needed.
            if (resp.isSuccessful()) {
                ResponseBody body = resp.body();
                if (body != null) {
                    body.close();
                }
                return;
            } else {
                ApiStatusCode code = ApiStatusCode.fromHttpCode(resp.code());
                // The HTTP code is mapped to a status code and the error body text becomes the
                // message; an IOException while reading that body falls to the catch below.
                throw new ApiException(code, resp.errorBody().string());
            }
        } catch (IOException e) {
            L360Log.logError("StaleLocation", "Unexpected result", e);
            throw new ApiException(context.getString(R.string.server_fail));
        }
    }
}
