// Stand-in for Retrofit's BuiltInConverters: Retrofit lists it first; this client converts every body with Gson
// (JsonConverterFactory), so it adds no conversion of its own.
package app.drawer.folder;

public final class BuiltInConverters {
}
