/*
 * Maps the keys of an App object onto its fields by name with a plain static Gson. That Gson has
 * no adapters registered, so it never calls back into this one, and absent keys leave fields null.
 */
package fr.synonia.nrj.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import fr.synonia.nrj.models.App;

import java.lang.reflect.Type;

/**
 * Reads an {@link App}: {"name", "url", "scheme", "icon"}, field by field.
 */
public class AppTypeAdapter implements JsonDeserializer<App> {

    private static final Gson GSON = new Gson();

    @Override
    public App deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return GSON.fromJson(json, App.class);
    }
}
