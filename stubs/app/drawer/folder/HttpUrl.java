// Stand-in for the HttpUrl Retrofit reads: hands on to OkHttp's HttpUrl, with its path segments as a field.
package app.drawer.folder;

import java.util.List;

public final class HttpUrl {
    public final okhttp3.HttpUrl url;
    public final List<String> pathSegments;

    private HttpUrl(okhttp3.HttpUrl url) {
        this.url = url;
        this.pathSegments = url.pathSegments();
    }

    public static HttpUrl get(String url) {
        return new HttpUrl(okhttp3.HttpUrl.get(url));
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
