// Stand-in for the app's REST backend: pending circle invites of the signed-in user (matched by e-mail or phone), and
// their answers (accept joins the circle, decline drops the invite), each checked against the invite's secret.
// Invites sent again to a circle (POST circles/{id}/invites) become pending invites too.
package com.miritec.backend;

import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Req;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.Circle;
import com.miritec.backend.BackendState.Invite;

final class InviteRoutes {

    private InviteRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.auth("GET", "/v3/users/invites/pending", req -> {
            JsonArray pending = new JsonArray();
            for (Invite invite : state.invites.values()) {
                Circle circle = state.circles.get(invite.circleId());
                if (circle != null && isFor(invite, req.user)) {
                    Account inviter = state.accounts.get(invite.inviterId());
                    pending.add(obj("invitedBy", obj("firstName", inviter.firstName, "lastName", inviter.lastName),
                            "invite", obj("udid", invite.id(), "secret", invite.secret(), "firstName", invite.firstName(),
                                    "lastName", "", "phone", invite.phone(), "email", invite.email()),
                            "circle", state.circleJson(circle, req.user)));
                }
            }
            return Res.json(pending);
        });
        // Invites sent again (a reminder): each invitee becomes a pending invite; the answer lists what was stored.
        server.auth("POST", "/v3/circles/{circleId}/invites", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            JsonArray sent = new JsonArray();
            for (JsonElement element : new JsonParser().parse(req.require("invites")).getAsJsonArray()) {
                JsonObject invitee = element.getAsJsonObject().deepCopy();
                Invite invite = state.invite(circle, req.user.id, BackendState.string(invitee, "name"),
                        BackendState.string(invitee, "email"), BackendState.string(invitee, "phone"));
                invitee.addProperty("id", invite.id());
                sent.add(invitee);
            }
            return Res.json(obj("invites", sent));
        });
        server.auth("POST", "/v3/invites/{inviteId}/accept", req -> {
            Invite invite = answered(state, req);
            Circle circle = state.circles.get(invite.circleId());
            if (circle == null) {
                throw new ApiError(404, "The circle no longer exists");
            }
            for (BackendState.Member member : circle.members.values()) {
                state.push(state.accounts.get(member.accountId), req.user.fullName() + " joined " + circle.name);
            }
            circle.addMember(req.user.id, false);
            return Res.noContent();
        });
        server.auth("POST", "/v3/invites/{inviteId}/decline", req -> {
            answered(state, req);
            return Res.noContent();
        });
    }

    /** The invite the request answers, removed from the pending ones; 404 unknown or not the user's, 403 wrong secret. */
    private static Invite answered(BackendState state, Req req) {
        Invite invite = state.invites.get(req.path("inviteId"));
        if (invite == null || !isFor(invite, req.user)) {
            throw new ApiError(404, "No such invite");
        }
        if (!invite.secret().equals(req.field("secret"))) {
            throw new ApiError(403, "Wrong invite secret");
        }
        state.invites.remove(invite.id());
        return invite;
    }

    private static boolean isFor(Invite invite, Account account) {
        boolean byEmail = invite.email() != null && account.email != null && invite.email().equalsIgnoreCase(account.email);
        String phone = BackendState.digits(invite.phone());
        return byEmail || !phone.isEmpty() && phone.equals(BackendState.digits(account.phone));
    }
}
