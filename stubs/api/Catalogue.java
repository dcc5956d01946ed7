// Stands in for the app's backend: the catalogue acts (radios, layout, questionnaire, premium
// regions, now playing, votes, mixtapes, podcasts, mood, frequencies, live video).
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The catalogue read from stubs/api/data, with string values starting with "/" turned into
 * absolute URLs of the server. The song on air of each playlist follows the wall clock: its songs
 * loop from the data's epoch. Votes and questionnaire answers are kept in memory.
 */
final class Catalogue {

    private static final int PLAYLIST_LENGTH = 6;

    final JsonObject setup;
    final JsonObject layout;
    final JsonObject form;
    final JsonObject mixtapes;
    final JsonObject podcasts;
    final JsonObject mood;
    final JsonArray frequencies;
    private final JsonArray regions;
    private final JsonArray videos;
    private final long epoch;
    private final JsonObject playlists;
    private final Map<String, Integer> votes = new HashMap<>();
    private final Map<String, Map<String, String>> answers = new HashMap<>();

    Catalogue(String base) throws IOException {
        setup = load("setup.json", base).getAsJsonObject();
        layout = load("layout.json", base).getAsJsonObject();
        form = load("form.json", base).getAsJsonObject();
        mixtapes = load("mixtapes.json", base).getAsJsonObject();
        podcasts = load("podcasts.json", base).getAsJsonObject();
        mood = load("mood.json", base).getAsJsonObject();
        frequencies = load("frequencies.json", base).getAsJsonArray();
        regions = load("regions.json", base).getAsJsonArray();
        videos = load("videos.json", base).getAsJsonObject().getAsJsonArray("videos");
        JsonObject songs = load("songs.json", base).getAsJsonObject();
        epoch = songs.get("epoch").getAsLong();
        playlists = songs.getAsJsonObject("playlists");
    }

    static JsonElement load(String name, String base) throws IOException {
        return absolute(ApiServer.read(name), base);
    }

    private static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(absolute(item, base));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return object;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    /**
     * The regional variant of the premium radio nearest to the point (great-circle distance).
     */
    ApiServer.Reply premium(double latitude, double longitude) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : regions) {
            JsonObject region = element.getAsJsonObject();
            double distance = distance(latitude, longitude, region.get("latitude").getAsDouble(), region.get("longitude").getAsDouble());
            if (distance < best) {
                best = distance;
                nearest = region;
            }
        }
        JsonObject answer = nearest.deepCopy();
        answer.remove("latitude");
        answer.remove("longitude");
        return ApiServer.Reply.ok(answer);
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * get_cur: the song on air of each listed playlist id; unknown ids are left out.
     */
    ApiServer.Reply current(String ids) {
        JsonArray metadatas = new JsonArray();
        for (String id : ids.split(",")) {
            JsonArray songs = songsOf(Integer.parseInt(id.trim()));
            if (songs != null) {
                metadatas.add(onAir(Integer.parseInt(id.trim()), songs, 1).get(0));
            }
        }
        return ApiServer.Reply.ok(playlist(0, metadatas));
    }

    /**
     * get_plist: the song on air, then the ones that follow it.
     */
    ApiServer.Reply playlist(int id) {
        JsonArray songs = songsOf(id);
        if (songs == null) {
            return ApiServer.Reply.error(404, "no playlist " + id);
        }
        return ApiServer.Reply.ok(playlist(id, onAir(id, songs, PLAYLIST_LENGTH)));
    }

    private JsonArray songsOf(int id) {
        return playlists.getAsJsonArray(String.valueOf(id));
    }

    private static JsonObject playlist(int id, JsonArray metadatas) {
        JsonObject playlist = new JsonObject();
        playlist.addProperty("id", id);
        playlist.addProperty("triton", false);
        playlist.add("metadatas", metadatas);
        return playlist;
    }

    /**
     * The songs from the one on air, with their start times (epoch seconds).
     */
    private JsonArray onAir(int id, JsonArray songs, int count) {
        long cycle = 0;
        for (JsonElement song : songs) {
            cycle += song.getAsJsonObject().get("duration").getAsLong();
        }
        long now = System.currentTimeMillis() / 1000;
        long start = now - Math.floorMod(now - epoch, cycle);
        int index = 0;
        long duration;
        while (start + (duration = songs.get(index).getAsJsonObject().get("duration").getAsLong()) <= now) {
            start += duration;
            index++;
        }
        JsonArray metadatas = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject song = songs.get((index + i) % songs.size()).getAsJsonObject();
            JsonObject metadata = new JsonObject();
            metadata.addProperty("playlistId", id);
            metadata.addProperty("ts", start);
            metadata.add("sg", song.get("sg"));
            metadata.add("title", song.get("title"));
            metadata.add("artistName", song.get("artistName"));
            metadata.add("coverImage", song.get("coverImage"));
            metadatas.add(metadata);
            start += song.get("duration").getAsLong();
        }
        return metadatas;
    }

    /**
     * rec_votes: keeps the last vote (0 or 1) of a client (its User-Agent) for a song of a playlist.
     */
    synchronized ApiServer.Reply vote(String client, Map<String, String> query) {
        int vote = Integer.parseInt(ApiServer.need(query, "vote"));
        int id = Integer.parseInt(ApiServer.need(query, "id_wr"));
        String song = ApiServer.need(query, "id_song");
        if ((vote != 0 && vote != 1) || songsOf(id) == null) {
            return ApiServer.Reply.error(400, "bad vote");
        }
        votes.put(client + "|" + id + "|" + song, vote);
        return ApiServer.Reply.empty();
    }

    /**
     * put_mobile_market_form: every field names a question of the form; the answers are kept per
     * device.
     */
    synchronized ApiServer.Reply putForm(String deviceId, Map<String, String> fields) {
        for (String question : fields.keySet()) {
            boolean known = false;
            for (JsonElement element : form.getAsJsonArray("questions")) {
                known |= element.getAsJsonObject().get("id").getAsString().equals(question);
            }
            if (!known) {
                return ApiServer.Reply.error(400, "unknown question " + question);
            }
        }
        answers.put(String.valueOf(deviceId), new HashMap<>(fields));
        return ApiServer.Reply.empty();
    }

    /**
     * get_video_replay: the videos with their dates set from the *Minutes offsets to now, in the
     * local time zone.
     */
    JsonObject videos() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonElement element : videos) {
            JsonObject video = element.getAsJsonObject().deepCopy();
            for (String date : new String[] {"promoStart", "start", "end"}) {
                long minutes = video.remove(date + "Minutes").getAsLong();
                video.addProperty(date + "Date", format.format(new Date(now + minutes * 60000)));
            }
            list.add(video);
        }
        JsonObject answer = new JsonObject();
        answer.add("videos", list);
        return answer;
    }
}
