// Stands in for Adobe Audience Manager's data collection server (/event), which the app's Adobe
// Mobile library signals through AudienceManager.signalWithData.
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the traits signaled for each visitor (the "c_" parameters, by the visitor's d_uuid, a new
 * one for a visitor without it) and answers the visitor's uuid and the segments whose trait the
 * visitor has signaled with the segment's value (data/segments.json), as one "aam" cookie
 * "segs=id,id".
 */
final class Audience {

    private final JsonArray segments;
    private final Map<String, Map<String, String>> visitors = new HashMap<>();

    Audience(JsonArray segments) {
        this.segments = segments;
    }

    synchronized JsonObject signal(Map<String, String> query) {
        String uuid = query.get("d_uuid");
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
        }
        Map<String, String> traits = visitors.computeIfAbsent(uuid, key -> new HashMap<>());
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            if (parameter.getKey().startsWith("c_")) {
                traits.put(parameter.getKey().substring(2), parameter.getValue());
            }
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement element : segments) {
            JsonObject segment = element.getAsJsonObject();
            if (segment.get("value").getAsString().equals(traits.get(segment.get("trait").getAsString()))) {
                ids.add(segment.get("id").getAsString());
            }
        }
        JsonArray stuff = new JsonArray();
        if (!ids.isEmpty()) {
            JsonObject cookie = new JsonObject();
            cookie.addProperty("cn", "aam");
            cookie.addProperty("cv", "segs=" + String.join(",", ids));
            cookie.addProperty("ttl", 30);
            stuff.add(cookie);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("uuid", uuid);
        answer.add("stuff", stuff);
        answer.add("dests", new JsonArray());
        return answer;
    }
}
