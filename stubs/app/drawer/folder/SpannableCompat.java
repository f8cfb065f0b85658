// Stand-in for NotificationCompat.Builder.limitCharSequenceLength (protected in androidx.core): hands on to it.
package app.drawer.folder;

import androidx.core.app.NotificationCompat;

public final class SpannableCompat extends NotificationCompat.Builder {
    private SpannableCompat() {
        super(null, null);
    }

    public static CharSequence limitLength(CharSequence text) {
        return limitCharSequenceLength(text);
    }
}
