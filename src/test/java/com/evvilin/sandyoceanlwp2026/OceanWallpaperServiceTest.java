/*
 * Tests the live wallpaper engine under Robolectric. Each test builds the service's engine and
 * drives it through the surface, visibility, touch and preference callbacks that the system would
 * call. It then reads the engine's private renderer fields by reflection to check the result.
 * GlRecorder takes the place of GLES20, so the render thread's uniform lookups, shader sources and
 * draw calls land in static collections; setUp clears them before each test. tearDown destroys the
 * surface so no render thread outlives its test.
 */
package com.evvilin.sandyoceanlwp2026;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OceanWallpaperServiceTest.GlRecorder.class)
public class OceanWallpaperServiceTest {

    /** Records what the renderer hands to GL; Robolectric's own shadow answers the rest. */
    @Implements(GLES20.class)
    public static class GlRecorder extends ShadowGLES20 {
        /**
         * Every uniform name the renderer looked up. The render thread adds to it while the test
         * thread reads it, so it has to be a concurrent set.
         */
        static final Set<String> uniforms = ConcurrentHashMap.newKeySet();
        /**
         * Shader sources in the order they were handed over. The shader test takes index 0 as the
         * vertex shader and index 1 as the fragment shader.
         */
        static final List<String> shaderSources = new CopyOnWriteArrayList<>();
        static final AtomicInteger draws = new AtomicInteger();
        /**
         * Volatile, so the test thread sees the thread that drew last, for checking its name and
         * whether it has ended.
         */
        static volatile Thread drawThread;

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            uniforms.add(name);
            // Any location will do here. The lookup is recorded whatever the renderer does with
            // the answer.
            return 0;
        }

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            shaderSources.add(source);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            // Records the drawing thread before counting, so once a waiter sees the count rise,
            // drawThread is already set.
            drawThread = Thread.currentThread();
            draws.incrementAndGet();
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;
    private SharedPreferences prefs;
    private WallpaperService.Engine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // These statics outlive a single test, so counts and names from an earlier test would
        // otherwise leak into this one.
        GlRecorder.uniforms.clear();
        GlRecorder.shaderSources.clear();
        GlRecorder.draws.set(0);
    }

    /** Ends a render thread that a failed test left running. */
    @After
    public void tearDown() {
        // Called even for an engine that was never shown, because a failed test may stop at any
        // point.
        if (engine != null) ((SurfaceHolder.Callback) engine).surfaceDestroyed(engine.getSurfaceHolder());
    }

    /** The engine as the system gets it when it binds the service. */
    private SurfaceHolder.Callback newEngine() {
        // setupService creates the service the way binding would, so the engine exists but has no
        // surface yet.
        engine = Robolectric.setupService(OceanWallpaperService.class).onCreateEngine();
        return (SurfaceHolder.Callback) engine;
    }

    /** A new engine whose surface the system has created and then shown, in that order. */
    private SurfaceHolder.Callback shownEngine() {
        SurfaceHolder.Callback callback = newEngine();
        // The surface must exist before the engine is made visible, so there is something to draw
        // on.
        callback.surfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        return callback;
    }

    /**
     * getDeclaredField sees only fields declared by the runtime class itself, not fields it
     * inherits.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private OceanRenderer renderer() throws Exception {
        return (OceanRenderer) field(engine, "renderer");
    }

    private float[] ripples() throws Exception {
        return (float[]) field(renderer(), "ripples");
    }

    private int rippleCount() throws Exception {
        return (int) field(renderer(), "rippleCount");
    }

    private void touch(int action, float x, float y, float pressure) {
        // Arguments are down time, event time, action, x, y, pressure, size, meta state, x and y
        // precision, device and edge flags. Every event carries time 0, so the sleeps below are
        // what separate touches in time.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, pressure, 1f, 0, 1f, 1f, 0, 0);
        engine.onTouchEvent(e);
        e.recycle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails with "timed out" after 5 seconds, so a stalled render thread
        // cannot hang the run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @Test
    public void surfaceRunsRenderThreadThatPausesWhenHiddenAndEndsWithSurface() throws Exception {
        SurfaceHolder.Callback callback = shownEngine();
        // More than two draws shows the thread loops on its own, not just one frame per callback.
        waitFor(() -> GlRecorder.draws.get() > 2);
        assertEquals("OceanEglThread", GlRecorder.drawThread.getName());

        engine.onVisibilityChanged(false);
        // The first 50 ms lets a frame already in progress finish. The count must then stay flat
        // for 100 ms.
        Thread.sleep(50);
        int hidden = GlRecorder.draws.get();
        Thread.sleep(100);
        assertEquals(hidden, GlRecorder.draws.get());
        engine.onVisibilityChanged(true);
        waitFor(() -> GlRecorder.draws.get() > hidden);

        callback.surfaceDestroyed(engine.getSurfaceHolder());
        // Checked with no wait, so surfaceDestroyed must not return until the render thread has
        // ended.
        assertFalse(GlRecorder.drawThread.isAlive());
    }

    @Test
    public void sizeChangeReachesRunningRendererAndTouchLandsAtItsUv() throws Exception {
        SurfaceHolder.Callback callback = shownEngine();
        waitFor(() -> GlRecorder.draws.get() > 0);
        // The size reaches the renderer through its own thread, hence the wait below.
        callback.surfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 400, 800);
        waitFor(() -> {
            try {
                return (int) field(renderer(), "viewW") == 400 && (int) field(renderer(), "viewH") == 800;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The touch lands at UV (100 / 400, 1 - 200 / 800) = (0.25, 0.75): x is scaled and y is
        // flipped.
        touch(MotionEvent.ACTION_DOWN, 100f, 200f, 1f);
        assertEquals(1, rippleCount());
        assertEquals(0.25f, ripples()[0], 1e-6f);
        assertEquals(0.75f, ripples()[1], 1e-6f);
    }

    @Test
    public void touchesAreThrottledByTimeAndDistanceAndGainFollowsPressureAndSpeed() throws Exception {
        newEngine(); // no surface yet: the renderer is 1x1, so UV = (x, 1 - y)
        // Gain runs from 0.50 to 1.35 across intensity 0 to 100. For example, intensity 50 gives
        // 0.50 + 0.85 × 0.5 = 0.925.
        float gain = 0.50f + (1.35f - 0.50f) * Prefs.DEFAULT_RIPPLE_INTENSITY / 100f;

        // Each ripple takes four floats: x and y at 0 and 1, and the strength checked here at 3.
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.5f, 2f);
        touch(MotionEvent.ACTION_MOVE, 0.7f, 0.5f, 1f); // within 35 ms
        assertEquals(1, rippleCount());
        // The expected strength at pressure 2 is 1.75 × gain.
        assertEquals(1.75f * gain, ripples()[3], 1e-5f);

        Thread.sleep(40);
        // This move is 0.01 from the last ripple, below the distance threshold. The next move, 0.1
        // away, passes it and fills slot 4.
        touch(MotionEvent.ACTION_MOVE, 0.51f, 0.5f, 1f); // closer than the threshold
        assertEquals(1, rippleCount());
        touch(MotionEvent.ACTION_MOVE, 0.6f, 0.5f, 1f);
        assertEquals(2, rippleCount());
        assertEquals(0.6f, ripples()[4], 1e-6f);
        // The expected strength for this move is 1.10 × 1.18 × gain.
        assertEquals(1.10f * 1.18f * gain, ripples()[7], 1e-5f);

        touch(MotionEvent.ACTION_UP, 0.6f, 0.5f, 1f);
        Thread.sleep(40);
        // After ACTION_UP, a move adds nothing, even once the time gap has passed.
        touch(MotionEvent.ACTION_MOVE, 0.9f, 0.5f, 1f); // no finger down
        assertEquals(2, rippleCount());
    }

    @Test
    public void ringKeepsTwentyNewestAndRipplesOffIgnoresTouchesAndClearsIt() throws Exception {
        newEngine();
        // Each of the 21 presses adds a ripple at x = 0.00, 0.01, up to 0.20. The ring holds 20,
        // so the last one overwrites slot 0.
        for (int i = 0; i < 21; i++) {
            touch(MotionEvent.ACTION_DOWN, i / 100f, 0.5f, 1f);
            touch(MotionEvent.ACTION_UP, i / 100f, 0.5f, 1f);
        }
        assertEquals(20, rippleCount());
        assertEquals(0.20f, ripples()[0], 1e-6f); // the 21st replaced the oldest

        prefs.edit().putBoolean(Prefs.KEY_RIPPLES_ENABLED, false).commit();
        // Checked right after commit with no wait, so the engine's preference listener must act
        // before commit returns.
        assertEquals(0, rippleCount());
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.5f, 1f);
        assertEquals(0, rippleCount());
    }

    @Test
    public void savedSettingsApplyAtStartAndChangesReachRunningEngine() throws Exception {
        // Caustic size 0 must map to causticScale 8.5, and brightness 100 to causticIntensity
        // 0.92.
        prefs.edit().putInt(Prefs.KEY_CAUSTIC_SIZE, 0).putBoolean(Prefs.KEY_RIPPLES_ENABLED, false)
                .commit();
        newEngine();
        // Checked before any surface exists, so saved values are read when the engine is created.
        assertEquals(8.5f, (float) field(renderer(), "causticScale"), 1e-6f);
        assertFalse(renderer().areRipplesEnabled());

        prefs.edit().putInt(Prefs.KEY_CAUSTIC_BRIGHTNESS, 100).commit();
        assertEquals(0.92f, (float) field(renderer(), "causticIntensity"), 1e-6f);
    }

    @Test
    public void shadersCompileAndReadEveryUniformTheRendererUploads() throws Exception {
        shownEngine();
        waitFor(() -> GlRecorder.draws.get() > 0);

        File vert = tmp.newFile("vertex_shader.vert");
        File frag = tmp.newFile("present_shader.frag");
        Files.writeString(vert.toPath(), GlRecorder.shaderSources.get(0));
        Files.writeString(frag.toPath(), GlRecorder.shaderSources.get(1));
        // -l links both stages together and -q prints the reflection, which lists each active
        // uniform as a line starting with its name and a colon.
        Process p = new ProcessBuilder("glslangValidator", "-l", "-q", vert.getPath(), frag.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The validator's output becomes the failure message, so compile errors show up in the
        // report.
        assertEquals(out, 0, p.waitFor());
        // The reflection lists active uniforms only: one the shader does not read is missing.
        for (String name : GlRecorder.uniforms) {
            // Array uniforms are looked up as name[0] but reflected without the index, so the
            // suffix is stripped before matching.
            assertTrue(name + " unread\n" + out, out.contains("\n" + name.replace("[0]", "") + ":"));
        }
    }

    @Test
    public void rawReaderReadsShaderAsUtf8Text() throws Exception {
        // The path is relative to the working directory of the test run, so this test must run
        // from the module directory.
        assertEquals(Files.readString(new File("src/main/res/raw/vertex_shader.vert").toPath()),
                RawReader.readText(app, R.raw.vertex_shader));
    }
}
