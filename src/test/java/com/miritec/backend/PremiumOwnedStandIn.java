/*
 * Overrides the premium-status route of a running BackendStandIn for one test. own registers an
 * authenticated handler that answers with one owned plan for the given circle, owner, type and
 * period. The answer also carries one package with fixed monthly and yearly prices. own then moves
 * that handler to the front of the server's route list by reflection, so it answers before the
 * server's own route.
 */
package com.miritec.backend;

import static com.miritec.backend.BackendState.arr;
import static com.miritec.backend.BackendState.obj;

import java.lang.reflect.Field;
import java.util.List;

/**
 * For tests: makes the stand-in's premium status (GET /v3/users/premium) report one owned plan,
 * which the stand-in itself never has. The route is put ahead of the stand-in's own.
 */
public final class PremiumOwnedStandIn {

    /**
     * No instances; own is static.
     */
    private PremiumOwnedStandIn() {
    }

    @SuppressWarnings("unchecked")
    public static void own(BackendStandIn server, String circleId, String ownerId, String type, String period)
            throws ReflectiveOperationException {
        // The owned product id is built from the period. For example, period "monthly" gives
        // sku2_monthly, which matches the package's monthly product id.
        server.auth("GET", "/v3/users/premium", req -> BackendStandIn.Res.json(obj(
                "owned", arr(List.of(obj("circleId", circleId, "skuId", "2", "productId", "sku2_" + period,
                        "ownerId", ownerId, "type", type, "period", period))),
                "previous", arr(List.of()),
                "packages", arr(List.of(obj("skuId", "2", "tier", "1", "skuName", "Plus",
                        "productIdsMonthly", arr(List.of("sku2_monthly")), "productIdsYearly", arr(List.of("sku2_yearly")),
                        "features", arr(List.of()), "priceMonthly", "4.99", "priceYearly", "49.99",
                        "trialLengthDaysMonthly", 0, "trialLengthDaysYearly", 0, "priceLocale", "US"))),
                "isPlayPrices", false)));
        // The route list is reached by reflection on its field name.
        Field field = BackendStandIn.class.getDeclaredField("routes");
        field.setAccessible(true);
        List<Object> routes = (List<Object>) field.get(server);
        // Removes the last route, the one auth just added, and inserts it at index 0, ahead of the
        // server's own premium route.
        routes.add(0, routes.remove(routes.size() - 1));
    }
}
