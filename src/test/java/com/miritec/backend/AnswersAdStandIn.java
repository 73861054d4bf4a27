package com.miritec.backend;

import static com.miritec.backend.BackendState.obj;

import java.lang.reflect.Field;
import java.util.List;

/**
 * For tests: makes the stand-in's lead-generation ad (GET /v4/answers/ad) answer one ad, whose image it serves under
 * /files/, where the stand-in itself never has an ad. The route is put ahead of the stand-in's own.
 */
public final class AnswersAdStandIn {

    private AnswersAdStandIn() {
    }

    @SuppressWarnings("unchecked")
    public static void serve(BackendStandIn server, byte[] image, int width, int height) throws ReflectiveOperationException {
        server.state().files.put("ad.png", image);
        server.auth("GET", "/v4/answers/ad", req -> BackendStandIn.Res.json(obj(
                "ad", obj("image", req.baseUrl + "/files/ad.png", "action", "https://offers.example/ad", "type", "image",
                        "width", width, "height", height),
                "score", obj("score", 80, "tripCount", 1, "totalMiles", 10.0))));
        Field field = BackendStandIn.class.getDeclaredField("routes");
        field.setAccessible(true);
        List<Object> routes = (List<Object>) field.get(server);
        routes.add(0, routes.remove(routes.size() - 1));
    }
}
