/*
 * An immutable holder tagging a value of any type as a ResultSource; the value may be null.
 */
package app.drawer.folder;

/** A ResultSource holding its result. */
public class ResultWrapper<T> implements ResultSource {
    public final T result;

    public ResultWrapper(T result) {
        this.result = result;
    }
}
