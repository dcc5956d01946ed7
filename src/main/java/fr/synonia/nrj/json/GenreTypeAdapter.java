/*
 * Builds a Genre by hand: each element of highlightWebRadios is read as an int and wrapped in a
 * GenreRadio in array order, and id and name are read as strings. For
 * {"id":"7","name":"Pop","highlightWebRadios":[12,30]} it returns genre "7", "Pop" with radios 12
 * and 30. A missing key ends in an exception.
 */
package fr.synonia.nrj.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.GenreRadio;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads a {@link Genre}: {"id", "name", "highlightWebRadios":[radioId...]}, each radio id becoming
 * a {@link GenreRadio}.
 */
public class GenreTypeAdapter implements JsonDeserializer<Genre> {

    @Override
    public Genre deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject genre = json.getAsJsonObject();
        ArrayList<GenreRadio> radios = new ArrayList<>();
        for (JsonElement radioId : genre.getAsJsonArray("highlightWebRadios")) {
            radios.add(new GenreRadio(radioId.getAsInt()));
        }
        return new Genre(genre.get("id").getAsString(), genre.get("name").getAsString(), radios);
    }
}
