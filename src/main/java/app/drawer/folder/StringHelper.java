package app.drawer.folder;

public class StringHelper {

    public static StringBuilder of(String start) {
        return new StringBuilder(start);
    }

    public static String join(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
