/*
 * Turns the spinner's selected row into the fragment's pendingAction, using the fragment's
 * availableActions array as the table from row to action.
 */
package app.drawer.folder;

import android.view.View;
import android.widget.AdapterView;

/** Remembers the overview action chosen in the add dialog; row 0 ("none") means no choice. */
public class ActionSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final OverviewCustomizeFragment fragment;

    public ActionSpinnerListener(OverviewCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String[] actions = fragment.availableActions;
        // A row beyond the array, e.g. position 5 with 4 actions, counts as no action instead of
        // throwing.
        String action = position < actions.length ? actions[position] : null;
        fragment.pendingAction = "none".equals(action) ? null : action;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        fragment.pendingAction = null;
    }
}
