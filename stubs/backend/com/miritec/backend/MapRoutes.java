// Stand-in for the app's REST backend: reactions to a member's place or check-in (POST placeack, form or JSON),
// delivered to the member as a message from the one who reacted.
package com.miritec.backend;

import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Circle;
import com.miritec.backend.BackendState.Message;

import java.util.Set;
import java.util.TreeSet;

final class MapRoutes {

    private MapRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        // account_id is the circle, user_id the member reacted to, name the place or check-in.
        server.auth("POST", "/v3/placeack", req -> {
            Circle circle = state.circleFor(req.user, req.require("account_id"));
            String memberId = req.require("user_id");
            if (!circle.members.containsKey(memberId)) {
                throw new ApiError(404, "No such member");
            }
            String name = req.field("name");
            Set<String> receivers = new TreeSet<>();
            receivers.add(memberId);
            Message message = MessageRoutes.post(state, circle, req.user, receivers, req.user.firstName + " sent you "
                    + req.require("type") + (name == null || name.isEmpty() ? "" : " at " + name), null, null);
            message.intention = "act";
            return Res.noContent();
        });
    }
}
