/*
 * Forwards each preference click to PrefsHelper.handleClick together with the host it was built
 * for.
 */
package app.drawer.folder;

import androidx.preference.Preference;

public final class PrefClickForwarder implements Preference.OnPreferenceClickListener {

    private final PrefsHost owner;

    public PrefClickForwarder(PrefsHost fragment) {
        owner = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PrefsHelper.handleClick(owner, preference);
        // Returning false reports the click as unhandled, so the preference's default click
        // handling still runs.
        return false;
    }
}
