package projekt.launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appCreatesAndHomeStarts() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.get());
        assertNotNull(app.appComponent);
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        assertNotNull(launcher.getWorkspace());
    }
}
