// Stand-in for the app's REST backend: the IoT app survey (which partner apps are installed). The list of apps to
// look for is state the tests seed; the apps a device reports installed are kept per account.
package com.miritec.backend;

import static com.miritec.backend.BackendState.arr;
import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Res;

import java.util.ArrayList;
import java.util.List;

final class IotRoutes {

    private IotRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.auth("GET", "/v3/iot/interestingApps", req -> Res.json(obj("apps", arr(state.iotInterestingApps))));
        server.auth("POST", "/v3/iot/installedApps", req -> {
            JsonElement list = new JsonParser().parse(req.require("appList"));
            if (!list.isJsonArray()) {
                throw new ApiError(400, "appList must be a list");
            }
            List<String> installed = new ArrayList<>();
            for (JsonElement app : list.getAsJsonArray()) {
                if (state.iotInterestingApps.contains(app.getAsString())) {
                    installed.add(app.getAsString());
                }
            }
            state.iotInstalledApps.put(req.user.id, installed);
            return Res.ok();
        });
    }
}
