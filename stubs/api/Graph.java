// Stands in for Facebook's Graph API (graph.facebook.com), which the Facebook SDK calls for the
// sign-up form's profile and the listening shares; the host routes the device's requests for it
// to /graph/ on this server.
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users of data/facebook.json, each known by its access token. GET me answers the token's
 * user with its id and the fields asked for that it has; POST me/{namespace.action} records an
 * Open Graph action of that user with its parameters and answers the action's id. Graph's error
 * answers otherwise: an unknown token, an unsupported request.
 */
final class Graph {

    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final List<Map<String, String>> actions = new ArrayList<>();

    Graph(JsonArray users) {
        for (JsonElement user : users) {
            profiles.put(user.getAsJsonObject().get("access_token").getAsString(),
                    user.getAsJsonObject().getAsJsonObject("profile"));
        }
    }

    /**
     * Answers a request: its method, its path without the API version, its query and form
     * parameters.
     */
    synchronized ApiServer.Reply answer(String method, String path, Map<String, String> parameters) {
        JsonObject profile = profiles.get(parameters.get("access_token"));
        if ((path.equals("me") || path.startsWith("me/")) && profile == null) {
            return error("OAuthException", 190, "Invalid OAuth access token.");
        }
        if (method.equals("GET") && path.equals("me")) {
            JsonObject answer = new JsonObject();
            answer.add("id", profile.get("id"));
            for (String field : parameters.getOrDefault("fields", "").split(",")) {
                if (profile.has(field)) {
                    answer.add(field, profile.get(field));
                }
            }
            return ApiServer.Reply.ok(answer);
        }
        if (method.equals("POST") && path.matches("me/\\w+\\.\\w+")) {
            Map<String, String> action = new HashMap<>(parameters);
            action.keySet().removeAll(Arrays.asList("access_token", "format", "sdk"));
            action.put("user", profile.get("id").getAsString());
            action.put("action", path.substring("me/".length()));
            actions.add(action);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", profile.get("id").getAsString() + "_" + actions.size());
            return ApiServer.Reply.ok(answer);
        }
        return error("GraphMethodException", 100, "Unsupported " + method.toLowerCase() + " request.");
    }

    synchronized List<Map<String, String>> actions() {
        return new ArrayList<>(actions);
    }

    private static ApiServer.Reply error(String type, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return ApiServer.Reply.status(400, body);
    }
}
