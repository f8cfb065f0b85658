/*
 * Watches the focus of the search field only in order to hide it.
 */
package app.drawer.folder;

import android.text.TextUtils;
import android.view.View;

import projekt.launcher.views.qsb.AllAppsQsbLayout;
import projekt.launcher.views.qsb.FallbackAppsSearchView;

/**
 * Hides the in-place search field when it loses focus with no text; launchSearch shows it again.
 */
public class FocusListener implements View.OnFocusChangeListener {
    public final AllAppsQsbLayout qsb;

    public FocusListener(AllAppsQsbLayout qsb) {
        this.qsb = qsb;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        FallbackAppsSearchView field = AllAppsQsbLayout.getFallbackSearchView(qsb);
        // A field that has text stays visible, and a null field, when the layout has none, is
        // ignored.
        if (!hasFocus && field != null && TextUtils.isEmpty(field.getText())) {
            field.setVisibility(View.GONE);
        }
    }
}
