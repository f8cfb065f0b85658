// Stand-in for Retrofit's Response: the HTTP status (rawResponse) and the parsed body (null unless successful).
package app.drawer.folder;

public final class ApiResponse<T> {
    public final Raw rawResponse;
    public final T body;

    /**
     * Any body is kept whatever the code, unlike Retrofit's Response.error, which gives a null
     * body.
     */
    public ApiResponse(int code, T body) {
        this.rawResponse = new Raw(code);
        this.body = body;
    }

    public static final class Raw {
        public final int code;

        Raw(int code) {
            this.code = code;
        }

        public boolean isSuccessful() {
            return code >= 200 && code < 300;
        }
    }
}
