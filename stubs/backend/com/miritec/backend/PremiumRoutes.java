// Stand-in for the app's REST backend: sharing the app with friends (POST share), which the free-premium offer
// counts. Each share is kept per account and texted (or e-mailed) through the outbox. Premium stays unpaid here:
// the count is reported, but no number of shares grants premium.
package com.miritec.backend;

import static com.miritec.backend.BackendState.arr;
import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Res;

import java.util.ArrayList;
import java.util.List;

final class PremiumRoutes {

    /** Shares the offer asks for, as the app's own text says ("share with 5 friends"). */
    private static final int REQUIRED_FOR_PREMIUM = 5;

    private PremiumRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.auth("POST", "/v3/share", req -> {
            state.circleFor(req.user, req.require("circleId"));
            JsonElement sent = new JsonParser().parse(req.require("shares"));
            if (!sent.isJsonArray()) {
                throw new ApiError(400, "shares must be a list");
            }
            List<JsonObject> shares = state.appShares.computeIfAbsent(req.user.id, id -> new ArrayList<>());
            JsonArray replies = new JsonArray();
            for (JsonElement element : sent.getAsJsonArray()) {
                JsonObject share = element.getAsJsonObject();
                shares.add(share);
                String text = req.user.firstName + " invites you to share locations with the app.";
                boolean texted = false;
                if (share.has("phone") && share.getAsJsonArray("phone").size() > 0) {
                    String countryCode = share.has("countryCode") ? share.getAsJsonArray("countryCode").get(0).getAsString() : "";
                    state.send("sms", "+" + countryCode + share.getAsJsonArray("phone").get(0).getAsString(), text);
                    texted = true;
                } else if (share.has("email") && share.getAsJsonArray("email").size() > 0) {
                    state.send("email", share.getAsJsonArray("email").get(0).getAsString(), text);
                }
                replies.add(obj("sentSMS", texted, "smsData", arr(List.of())));
            }
            return Res.json(obj("shares", replies, "totalSent", shares.size(), "requiredForPremium", REQUIRED_FOR_PREMIUM,
                    "isPremium", false, "freePremiumEarned", 0));
        });
    }
}
