// Stand-in for Retrofit's GsonConverterFactory: the Gson (with the app's Excluder) that writes bodies and reads answers.
package app.drawer.folder;

import com.google.gson.Gson;

public final class JsonConverterFactory {
    public final Gson gson;

    public JsonConverterFactory(Gson gson) {
        this.gson = gson.newBuilder().registerTypeAdapterFactory(Excluder.DEFAULT).create();
    }
}
