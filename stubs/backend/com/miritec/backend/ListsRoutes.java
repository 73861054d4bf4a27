// Stand-in for the app's REST backend: shared to-do lists (lists, their items and per-user list settings, as the
// older generation's list models call them) and the partner sign-in's login state (the state, nonce and token key
// the partner login asks for before it opens the partner's web login). Real state, per server; tests read and seed
// it through ListsRoutes.of(server.state()).
package com.miritec.backend;

import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Req;
import com.miritec.backend.BackendStandIn.Res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ListsRoutes {

    /** A list: its owner, the circles it is shared with (each with the members left out) and its items. */
    public static final class TodoList {
        public final String id = BackendState.newId();
        public String clientId, title, ownerId;
        public long created, updated;
        public boolean shareWithNew = true;
        public final Map<String, List<String>> circles = new LinkedHashMap<>();
        public final Map<String, TodoItem> items = new LinkedHashMap<>();
    }

    public static final class TodoItem {
        public final String id = BackendState.newId();
        public String clientId, title, completedBy;
        public boolean completed;
        public long completedTime, created, updated;
    }

    /** Everything one server holds for lists and the partner sign-in. */
    public static final class Lists {
        public final Map<String, TodoList> lists = new LinkedHashMap<>();
        /** Per list and user ("listId\nuserId"): receiveNotifs and visible. */
        public final Map<String, boolean[]> settings = new LinkedHashMap<>();
        /** Login state handed out per token key: partner id, state, nonce. */
        public final Map<String, String[]> partnerLogins = new LinkedHashMap<>();
        /** The lock the server's handlers hold: the state's. */
        private final Object lock;

        Lists(Object lock) {
            this.lock = lock;
        }

        /** Seeds a list, as POST lists would create it. */
        public TodoList create(String ownerId, String title, String circleId) {
            synchronized (lock) {
                return createLocked(ownerId, title, circleId);
            }
        }

        private TodoList createLocked(String ownerId, String title, String circleId) {
            TodoList list = new TodoList();
            list.ownerId = ownerId;
            list.title = title;
            list.created = list.updated = System.currentTimeMillis();
            if (circleId != null) {
                list.circles.put(circleId, new ArrayList<String>());
            }
            lists.put(list.id, list);
            return list;
        }

        /** Seeds an item of a list. */
        public TodoItem addItem(TodoList list, String title) {
            synchronized (lock) {
                TodoItem item = new TodoItem();
                item.title = title;
                item.created = item.updated = System.currentTimeMillis();
                list.items.put(item.id, item);
                return item;
            }
        }

        public TodoList byTitle(String title) {
            synchronized (lock) {
                for (TodoList list : lists.values()) {
                    if (title.equals(list.title)) {
                        return list;
                    }
                }
                return null;
            }
        }
    }

    private static final Map<BackendState, Lists> ALL = Collections.synchronizedMap(new WeakHashMap<BackendState, Lists>());

    private ListsRoutes() {
    }

    public static Lists of(BackendState state) {
        synchronized (ALL) {
            Lists lists = ALL.get(state);
            if (lists == null) {
                lists = new Lists(state);
                ALL.put(state, lists);
            }
            return lists;
        }
    }

    static void register(BackendStandIn server, BackendState state) {
        Lists data = of(state);

        server.open("GET", "/v3/partners/{partnerId}/token", req -> {
            String tokenKey = BackendState.newId();
            String loginState = BackendState.newId();
            String nonce = BackendState.newId();
            data.partnerLogins.put(tokenKey, new String[] { req.path("partnerId"), loginState, nonce });
            return Res.json(obj("token_key", tokenKey, "state", loginState, "nonce", nonce));
        });

        server.auth("GET", "/v3/lists", req -> {
            long since = req.queryLong("since", -1);
            JsonObject lists = new JsonObject();
            for (TodoList list : data.lists.values()) {
                if (visible(state, list, req.user.id) && (since < 0 || list.updated > since)) {
                    lists.add(list.id, listJson(list));
                }
            }
            return Res.json(obj("lists", lists));
        });
        server.auth("POST", "/v3/lists", req -> {
            String clientId = req.field("clientId");
            TodoList list = null;
            for (TodoList existing : data.lists.values()) {
                if (clientId != null && clientId.equals(existing.clientId) && req.user.id.equals(existing.ownerId)) {
                    list = existing;
                }
            }
            if (list == null) {
                list = new TodoList();
                list.clientId = clientId;
                list.ownerId = req.user.id;
                data.lists.put(list.id, list);
            }
            fillList(list, req);
            return Res.json(obj("lists", obj(list.id, listJson(list))));
        });
        server.auth("GET", "/v3/lists/{listId}", req -> {
            TodoList list = visibleList(state, data, req);
            return Res.json(obj("lists", obj(list.id, listJson(list))));
        });
        server.auth("PUT", "/v3/lists/{listId}", req -> {
            TodoList list = visibleList(state, data, req);
            fillList(list, req);
            return Res.json(obj("lists", obj(list.id, listJson(list))));
        });
        server.auth("DELETE", "/v3/lists/{listId}", req -> {
            TodoList list = visibleList(state, data, req);
            data.lists.remove(list.id);
            return Res.ok();
        });

        server.auth("POST", "/v3/lists/{listId}/listItems", req -> {
            TodoList list = visibleList(state, data, req);
            String clientId = req.field("clientId");
            TodoItem item = null;
            for (TodoItem existing : list.items.values()) {
                if (clientId != null && clientId.equals(existing.clientId)) {
                    item = existing;
                }
            }
            if (item == null) {
                item = new TodoItem();
                item.clientId = clientId;
                list.items.put(item.id, item);
            }
            fillItem(item, req);
            list.updated = Math.max(list.updated, item.updated);
            return Res.json(obj("items", obj(item.id, itemJson(item))));
        });
        server.auth("PUT", "/v3/lists/listItems/{itemId}", req -> {
            TodoItem item = visibleItem(state, data, req);
            fillItem(item, req);
            return Res.json(obj("items", obj(item.id, itemJson(item))));
        });
        server.auth("DELETE", "/v3/lists/listItems/{itemId}", req -> {
            TodoItem item = visibleItem(state, data, req);
            for (TodoList list : data.lists.values()) {
                list.items.remove(item.id);
            }
            return Res.ok();
        });

        server.auth("GET", "/v3/lists/{listId}/settings", req -> {
            TodoList list = visibleList(state, data, req);
            boolean[] values = data.settings.get(list.id + "\n" + req.user.id);
            return Res.json(obj("userId", req.user.id, "listId", list.id,
                    "receiveNotifs", values == null || values[0], "visible", values == null || values[1]));
        });
        server.auth("POST", "/v3/lists/{listId}/settings", req -> {
            TodoList list = visibleList(state, data, req);
            data.settings.put(list.id + "\n" + req.user.id, new boolean[] {
                    "1".equals(req.require("receiveNotifs")), "1".equals(req.require("visible")) });
            return Res.ok();
        });
    }

    /** The owner sees a list, and so does each member of a circle it is shared with who is not left out. */
    private static boolean visible(BackendState state, TodoList list, String userId) {
        if (userId.equals(list.ownerId)) {
            return true;
        }
        for (Map.Entry<String, List<String>> circle : list.circles.entrySet()) {
            BackendState.Circle c = state.circles.get(circle.getKey());
            if (c != null && c.members.containsKey(userId) && !circle.getValue().contains(userId)) {
                return true;
            }
        }
        return false;
    }

    private static TodoList visibleList(BackendState state, Lists data, Req req) {
        TodoList list = data.lists.get(req.path("listId"));
        if (list == null || !visible(state, list, req.user.id)) {
            throw new ApiError(404, "No such list");
        }
        return list;
    }

    private static TodoItem visibleItem(BackendState state, Lists data, Req req) {
        for (TodoList list : data.lists.values()) {
            TodoItem item = list.items.get(req.path("itemId"));
            if (item != null && visible(state, list, req.user.id)) {
                return item;
            }
        }
        throw new ApiError(404, "No such item");
    }

    private static void fillList(TodoList list, Req req) {
        list.title = req.require("title");
        list.created = (long) req.number("created", list.created);
        list.updated = (long) req.number("updated", System.currentTimeMillis());
        if (req.field("shareWithNew") != null) {
            list.shareWithNew = "true".equals(req.field("shareWithNew")) || "1".equals(req.field("shareWithNew"));
        }
        String relationships = req.field("relationships");
        if (relationships != null) {
            list.circles.clear();
            JsonElement parsed = new JsonParser().parse(relationships);
            JsonArray circles = parsed.isJsonObject() && parsed.getAsJsonObject().has("circle")
                    ? parsed.getAsJsonObject().getAsJsonArray("circle") : new JsonArray();
            for (JsonElement circle : circles) {
                List<String> excluded = new ArrayList<>();
                JsonElement out = circle.getAsJsonObject().get("excluded");
                if (out != null && out.isJsonArray()) {
                    for (JsonElement userId : out.getAsJsonArray()) {
                        excluded.add(userId.getAsString());
                    }
                }
                list.circles.put(circle.getAsJsonObject().get("id").getAsString(), excluded);
            }
        }
        String items = req.field("items");
        if (items != null) {
            for (JsonElement element : new JsonParser().parse(items).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                TodoItem item = new TodoItem();
                item.clientId = BackendState.string(json, "clientId");
                item.title = BackendState.string(json, "title");
                item.completed = json.has("completed") && json.get("completed").getAsBoolean();
                item.completedBy = BackendState.string(json, "completedBy");
                item.created = json.has("created") ? json.get("created").getAsLong() : list.created;
                item.updated = json.has("updated") ? json.get("updated").getAsLong() : list.updated;
                list.items.put(item.id, item);
            }
        }
    }

    private static void fillItem(TodoItem item, Req req) {
        item.title = req.require("title");
        item.created = (long) req.number("created", item.created);
        item.updated = (long) req.number("updated", System.currentTimeMillis());
        item.completed = "1".equals(req.field("completed"));
        item.completedBy = item.completed ? req.field("completedBy") : null;
        item.completedTime = item.completed ? (long) req.number("completedTime", 0) : 0;
    }

    private static JsonObject listJson(TodoList list) {
        JsonObject items = new JsonObject();
        for (TodoItem item : list.items.values()) {
            items.add(item.id, itemJson(item));
        }
        JsonArray circles = new JsonArray();
        for (Map.Entry<String, List<String>> circle : list.circles.entrySet()) {
            circles.add(obj("id", circle.getKey(), "excluded", BackendState.arr(circle.getValue())));
        }
        return obj("title", list.title, "created", list.created, "updated", list.updated, "userId", list.ownerId,
                "shareWithNew", list.shareWithNew, "items", items, "relationships", obj("circle", circles));
    }

    private static JsonObject itemJson(TodoItem item) {
        return obj("id", item.id, "clientId", item.clientId, "title", item.title, "completed", item.completed,
                "completedBy", item.completedBy, "completedTime", item.completedTime, "created", item.created,
                "updated", item.updated);
    }
}
