// Stand-in for the adapter Gson's Excluder makes for an excluded type: skips it in the excluded direction(s) and
// hands the other direction on to the next Gson adapter.
package app.drawer.folder;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ExcludedTypeAdapter<T> extends TypeAdapter<T> {
    private final Excluder excluder;
    private final boolean skipDeserialize;
    private final boolean skipSerialize;
    private final Gson gson;
    private final TypeToken<T> type;
    private TypeAdapter<T> delegate;

    public ExcludedTypeAdapter(Excluder excluder, boolean skipDeserialize, boolean skipSerialize, Gson gson, TypeToken<T> type) {
        this.excluder = excluder;
        this.skipDeserialize = skipDeserialize;
        this.skipSerialize = skipSerialize;
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        if (skipDeserialize) {
            in.skipValue();
            return null;
        }
        return delegate().read(in);
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (skipSerialize) {
            out.nullValue();
            return;
        }
        delegate().write(out, value);
    }

    private TypeAdapter<T> delegate() {
        if (delegate == null) delegate = gson.getDelegateAdapter(excluder, type);
        return delegate;
    }
}
