package fr.synonia.nrj.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import fr.synonia.nrj.models.Frequencies;
import fr.synonia.nrj.models.Frequency;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads {@link Frequencies} from the bare JSON array that get_frequencies answers, each element
 * going through the registered Frequency adapter.
 */
public class FrequenciesTypeAdapter implements JsonDeserializer<Frequencies> {

    @Override
    public Frequencies deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ArrayList<Frequency> frequencies = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            frequencies.add(context.deserialize(element, Frequency.class));
        }
        return new Frequencies(frequencies);
    }
}
