// Stand-in for the Gson JsonObject the validation client sends: a name → JsonElement map, which Gson writes as a JSON object.
package app.drawer.folder;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.LinkedHashMap;

public final class ValidationRequest extends LinkedHashMap<String, JsonElement> {
    /** value is a JsonPrimitive or a Gson JsonElement (e.g. JsonNull.INSTANCE). */
    public void add(String name, Object value) {
        put(name, value instanceof JsonPrimitive ? ((JsonPrimitive) value).element
                : value == null ? JsonNull.INSTANCE : (JsonElement) value);
    }
}
