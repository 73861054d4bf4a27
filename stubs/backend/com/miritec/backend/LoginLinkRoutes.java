// Stand-in for the app's REST backend: sign-in links (superlinks). An invite's link carries its id and secret;
// exchanging them signs the invitee in (their account, found by the invite's e-mail or phone, or a new one made
// from the invite), puts them in the invite's circle and uses the invite up.
package com.miritec.backend;

import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.Circle;
import com.miritec.backend.BackendState.Invite;

final class LoginLinkRoutes {

    private LoginLinkRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.open("POST", "/v3/invites/{inviteUdid}/exchange", req -> {
            Invite invite = state.invites.get(req.path("inviteUdid"));
            if (invite == null || !invite.secret().equals(req.field("secret"))) {
                throw new ApiError(404, "This link is not valid any more");
            }
            Account account = invite.email() != null ? state.accountByEmail(invite.email()) : null;
            account = account != null || invite.phone() == null ? account : state.accountByPhone(invite.phone(), null);
            boolean newUser = account == null;
            if (newUser) {
                account = state.createAccount(invite.firstName(), null, invite.email(), invite.phone(), null,
                        BackendState.newId());
            }
            Circle circle = state.circles.get(invite.circleId());
            if (circle != null) {
                circle.addMember(account.id, false);
            }
            state.invites.remove(invite.id());
            return BackendStandIn.Res.json(state.tokenJson(account, newUser));
        });
    }
}
