/*
 * Maps the keys of a Frequency object onto its fields by name with a plain static Gson that has no
 * adapters, so it never calls back into this one. Absent keys leave strings null and coordinates
 * 0.
 */
package fr.synonia.nrj.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import fr.synonia.nrj.models.Frequency;

import java.lang.reflect.Type;

/**
 * Reads a {@link Frequency}: {"city", "frequency", "latitude", "longitude"}, field by field.
 */
public class FrequencyTypeAdapter implements JsonDeserializer<Frequency> {

    private static final Gson GSON = new Gson();

    @Override
    public Frequency deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return GSON.fromJson(json, Frequency.class);
    }
}
