// Stand-in for the Kotlin null checks the code calls: hands on to kotlin.jvm.internal.Intrinsics
// (whose throwParameterIsNull is private; checkNotNullParameter(null, name) throws the same exception).
package app.drawer.folder;

import kotlin.jvm.internal.Intrinsics;

public final class NullChecks {
    public static void throwParameterIsNull(String name) {
        Intrinsics.checkNotNullParameter(null, name);
    }

    public static void throwNpe() {
        Intrinsics.throwNpe();
    }

    public static void checkExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
