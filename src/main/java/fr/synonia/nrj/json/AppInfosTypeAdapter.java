/*
 * Deserializes AppInfos with its own static Gson rather than the context, mapping JSON keys to
 * fields by name, while the registered GenreTypeAdapter and AppTypeAdapter build each genre and
 * each app. If this adapter is registered for AppInfos, handing the same type back to the context
 * would call it again.
 */
package fr.synonia.nrj.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import fr.synonia.nrj.models.App;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Genre;

import java.lang.reflect.Type;

/**
 * Reads {@link AppInfos} field by field, its genres and apps going through their own adapters.
 */
public class AppInfosTypeAdapter implements JsonDeserializer<AppInfos> {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Genre.class, new GenreTypeAdapter())
            .registerTypeAdapter(App.class, new AppTypeAdapter())
            .create();

    @Override
    public AppInfos deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return GSON.fromJson(json, AppInfos.class);
    }
}
