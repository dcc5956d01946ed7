package fr.synonia.nrj.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import fr.synonia.nrj.models.Playlist;

import java.lang.reflect.Type;

/**
 * Reads a {@link Playlist}: {"id", "triton", "metadatas":[{"playlistId", "ts", "sg", "title",
 * "artistName", "coverImage"}...]}, field by field.
 */
public class PlaylistTypeAdapter implements JsonDeserializer<Playlist> {

    private static final Gson GSON = new Gson();

    @Override
    public Playlist deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return GSON.fromJson(json, Playlist.class);
    }
}
