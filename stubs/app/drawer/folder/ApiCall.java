// Stand-in for Retrofit's Call.
package app.drawer.folder;

/**
 * Unlike Retrofit's Call, only enqueue exists; no execute, cancel or clone.
 */
public interface ApiCall<T> {
    void enqueue(ApiCallback<T> callback);
}
