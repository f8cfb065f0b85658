package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.core.content.ContextCompat;

import com.android.launcher3.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.views.qsb.AllAppsQsbLayout;
import projekt.launcher.views.qsb.FallbackAppsSearchView;

@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

    private ProjektLauncher home() {
        ProjektLauncher home = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static List<ComponentName> shown(ProjektLauncher home) {
        List<ComponentName> shown = new ArrayList<>();
        for (AppInfo app : home.getAppsView().getApps().mFilteredApps) shown.add(app.componentName);
        return shown;
    }

    @Test
    public void typingFiltersInPlaceSubmitLaunchesFirstMatchAndClearRestores() {
        ComponentName mail = Host.installApp("com.example.mail", "Mail");
        ComponentName maps = Host.installApp("com.example.maps", "Maps");
        Host.installApp("com.example.camera", "Camera");
        ProjektLauncher home = home();
        AllAppsQsbLayout qsb = home.findViewById(R.id.search_container_all_apps);
        qsb.performClick();
        FallbackAppsSearchView field = AllAppsQsbLayout.getFallbackSearchView(qsb);
        assertNotNull(field);

        field.setText("ma");
        assertEquals(List.of(mail, maps), shown(home));
        assertTrue(field.searchBarController.onEditorAction(field, EditorInfo.IME_ACTION_SEARCH, null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(mail, started.getComponent());

        field.setText("zz");
        assertTrue(shown(home).isEmpty());
        assertFalse(field.searchBarController.onEditorAction(field, EditorInfo.IME_ACTION_SEARCH, null));

        field.setText("");
        assertEquals(3, shown(home).size());
        qsb.resetSearch();
        assertNull(AllAppsQsbLayout.getFallbackSearchView(qsb));
    }
}
