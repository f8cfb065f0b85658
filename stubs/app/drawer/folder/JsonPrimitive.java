// Stand-in for Gson's JsonPrimitive under the validation client's name: Gson's own has no (Object) constructor, so this
// hands the value to Gson and keeps the element it makes.
package app.drawer.folder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public final class JsonPrimitive {
    public final JsonElement element;

    public JsonPrimitive(Object value) {
        this.element = new Gson().toJsonTree(value);
    }
}
