/*
 * Tests launcher helpers one at a time, each built and called directly rather than reached through
 * a running home screen. Small fixture classes feed a Gson excluder, a tagged method feeds
 * MethodInvocationInfo, and lambdas take the place of the shortcut writer and result handler so
 * each result can be read back. Only the floating action button and shortcut tests need an
 * activity or installed apps; the others work on plain objects.
 */
package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutInfo;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.drawer.folder.AnimationController;
import app.drawer.folder.ContextCallable;
import app.drawer.folder.ElevationFreeRevealOutlineProvider;
import app.drawer.folder.Excluder;
import app.drawer.folder.FlushTask;
import app.drawer.folder.FractionUpdateListener;
import app.drawer.folder.MethodInvocationInfo;
import app.drawer.folder.MethodTag;
import app.drawer.folder.ResultHandler;
import app.drawer.folder.ResultRunnable;
import app.drawer.folder.ResultWrapper;
import app.drawer.folder.RotationProperty;
import app.drawer.folder.ShortcutActivityInfo;
import app.drawer.folder.ShortcutConfigHost;
import app.drawer.folder.ShortcutRecord;
import app.drawer.folder.ShortcutStore;
import projekt.launcher.activities.SettingsActivity;
import me.weltavik.floatingactionbutton.LabeledFloatingActionButton;

/** The parts that work through their own calls. */
@RunWith(RobolectricTestRunner.class)
public class StandalonePartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Since(2.0) static class Future { int a = 1; }
    @Until(2.0) static class Current { int a = 2; }
    static class Secret { int a = 3; }
    /**
     * Field order f, c, s gives the order of the JSON keys.
     */
    static class Holder { Future f = new Future(); Current c = new Current(); Secret s = new Secret(); }
    /**
     * Not static, so it is an inner class; with serializeInnerClasses off it is written as null.
     */
    class Inner { int a = 4; }

    @Test
    public void excluder_skipsByVersionInnerClassAndStrategyPerDirection() {
        // Cloned so the shared DEFAULT excluder keeps its settings.
        Excluder excluder = (Excluder) Excluder.DEFAULT.clone();
        excluder.version = 1.0;
        excluder.serializeInnerClasses = false;
        // Set only for serialization, so Secret is skipped when writing but still read, as the
        // later assertions show.
        excluder.serializationStrategies = List.of(new ExclusionStrategy() {
            @Override public boolean shouldSkipField(FieldAttributes f) { return false; }
            @Override public boolean shouldSkipClass(Class<?> c) { return c == Secret.class; }
        });
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(excluder).create();
        assertEquals("{\"c\":{\"a\":2}}", gson.toJson(new Holder()));
        Holder read = gson.fromJson("{\"f\":{\"a\":7},\"c\":{\"a\":8},\"s\":{\"a\":9}}", Holder.class);
        assertNull(read.f);
        assertEquals(8, read.c.a);
        assertEquals(9, read.s.a); // the strategy only skips writing
        assertEquals("null", gson.toJson(new Inner()));
    }

    @MethodTag("validate")
    public void tagged(String receipt) { }

    @Test
    public void methodInvocationInfo_namesTheTaggedMethodAndItsArguments() throws Exception {
        // Mutable on purpose: the 2 added after construction appears in toString, so the info
        // reads the caller's list, not a copy.
        List<Object> args = new ArrayList<>(List.of("receipt"));
        MethodInvocationInfo info = new MethodInvocationInfo(getClass().getMethod("tagged", String.class), args);
        args.add(2);
        // Expected form: class name, a dot, the method name with (), then the arguments as a list.
        assertEquals(getClass().getName() + ".tagged() [receipt, 2]", info.toString());
        assertEquals("validate", info.method.getAnnotation(MethodTag.class).value());
    }

    @Test
    public void tasks_flushTheirRecordOrFailTheStore_deliverResults_loadOnExecutor() throws Exception {
        List<String> written = new ArrayList<>();
        // The writer throws IOException for a negative id and otherwise records "id data", so one
        // task of each kind shows both outcomes.
        ShortcutStore store = new ShortcutStore((id, record) -> {
            if (id < 0) throw new IOException("closed");
            written.add(id + " " + record.data);
        });
        new FlushTask(store, "flush %s", new Object[] {"shortcuts"}, 7, new ShortcutRecord("home")).run();
        assertEquals(List.of("7 home"), written);
        assertFalse(store.failed);
        // Id -1 makes the writer throw; run() is expected to absorb it and mark the store failed
        // instead.
        new FlushTask(store, "flush", new Object[0], -1, new ShortcutRecord("x")).run();
        assertTrue(store.failed);

        int[] delivered = {0};
        // The handler counts its calls; one run must deliver exactly once.
        new ResultRunnable(new ResultWrapper<ResultHandler>(() -> delivered[0]++)).run();
        assertEquals(1, delivered[0]);

        // Runs on another thread; assertSame holds because getSharedPreferences returns one cached
        // instance per name, here with mode 0 (MODE_PRIVATE).
        Object prefs = Executors.newSingleThreadExecutor().submit(new ContextCallable(app, "projekt.launcher_data")).get();
        assertSame(app.getSharedPreferences("projekt.launcher_data", 0), prefs);
    }

    @Test
    public void animationHelpers_rotateView_trackFraction_revealWithoutElevation() {
        View view = new View(app);
        AnimationController.State state = new AnimationController.State();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, new RotationProperty("rotation"), 0f, 90f);
        animator.addUpdateListener(new FractionUpdateListener(state));
        // At 0.5 the default accelerate-decelerate interpolator also gives 0.5, so rotation is 0.5
        // × 90 = 45 and the listener stores 0.5.
        animator.setCurrentFraction(0.5f);
        assertEquals(45f, view.getRotation(), 0.01f);
        assertEquals(0.5f, state.fraction, 0.01f);

        // Built with null and rects of 10 by 10 and 30 by 50; only its elevation flag is checked.
        ElevationFreeRevealOutlineProvider reveal = new ElevationFreeRevealOutlineProvider(null, 0, 10,
                new Rect(0, 0, 10, 10), new Rect(0, 0, 30, 50));
        assertTrue(reveal.shouldRemoveElevationDuringAnimation());
    }

    @Test
    public void fab_titleFromAttribute_labelFollowsTitleAndVisibility() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LabeledFloatingActionButton fab = new LabeledFloatingActionButton(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fab_title, "New tab").build());
        assertEquals("New tab", fab.getTitle());
        TextView label = new TextView(activity);
        // The label is found through the tag R.id.fab_label, so setting the tag links it to the
        // button.
        fab.setTag(R.id.fab_label, label);
        fab.setTitle("New folder");
        // Both the title and the visibility change are expected to reach the label.
        fab.setVisibility(View.GONE);
        assertEquals("New folder", label.getText().toString());
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.GONE, fab.getVisibility());
    }

    @Test
    public void shortcutActivityInfo_createsShortcutFromOwnersActivity() {
        Host.installApp("com.example.notes", "Notes");
        Host.installApp("com.example.other", "Other");
        LauncherAppState.getInstance(app);
        List<LauncherActivityInfo> apps = app.getSystemService(LauncherApps.class)
                .getActivityList(null, Process.myUserHandle());
        // The order of getActivityList is not relied on; the apps are told apart by label.
        LauncherActivityInfo notes = apps.get(0).getLabel().equals("Notes") ? apps.get(0) : apps.get(1);
        LauncherActivityInfo other = notes == apps.get(0) ? apps.get(1) : apps.get(0);
        // The host wraps Notes and Other comes second; the intent must point at Notes, so the
        // component comes from the host's activity.
        ShortcutInfo shortcut = new ShortcutActivityInfo(new ShortcutConfigHost(notes), other).createShortcutInfo();
        assertEquals(notes.getComponentName(), shortcut.intent.getComponent());
        assertEquals(Process.myUserHandle(), shortcut.user);
    }
}
