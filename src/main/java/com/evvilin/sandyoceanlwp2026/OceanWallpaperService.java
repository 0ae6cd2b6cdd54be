/*
 * Runs the live wallpaper by giving each engine one OceanRenderer, feeding it the saved settings
 * and any later changes, and passing touch gestures on as ripple input while ripples are enabled.
 * Drawing happens on a dedicated EGL thread. That thread is created when the surface appears,
 * paused and resumed with wallpaper visibility, and stopped and joined when the surface is
 * destroyed. Surface size reaches it through volatile fields that it checks once per loop pass.
 * The renderer's GL setup and its frame draws run only on that thread, because its EGL context is
 * made current there.
 */
package com.evvilin.sandyoceanlwp2026;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

public class OceanWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each call builds a fresh engine, and each engine owns its own renderer and render
        // thread.
        return new EngineImpl();
    }

    private class EngineImpl extends Engine
            implements SurfaceHolder.Callback {

        private OceanRenderer renderer;
        private RenderThread renderThread;
        /**
         * Starts false, so a render thread created before the first visibility callback starts
         * paused.
         */
        private boolean visible = false;

        // --- SharedPreferences (live updates from Settings) ---
        private SharedPreferences prefs;

        /**
         * Kept in a field so it stays strongly reachable, since SharedPreferences holds registered
         * listeners only weakly.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener prefListener =
                (sp, key) -> {
                    if (renderer != null) renderer.applyPreferences(sp);
                };

        EngineImpl() {
            setTouchEventsEnabled(true);
            // Registering as the surface callback is what routes surface creation, resizing and
            // destruction to the methods below.
            getSurfaceHolder().addCallback(this);

            // Create renderer once for this engine
            renderer = new OceanRenderer(getApplicationContext());

            // Apply saved settings + live-update when user changes them
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Stored values are applied before the listener is registered, so the renderer starts
            // from the saved state and then tracks changes.
            renderer.applyPreferences(prefs);
            prefs.registerOnSharedPreferenceChangeListener(prefListener);
        }

        @Override
        public void onTouchEvent(MotionEvent e) {
            // The setting is checked on every event, so turning ripples off takes effect at the
            // next touch.
            if (renderer == null || !renderer.areRipplesEnabled()) return;

            final float x = e.getX();
            final float y = e.getY();
            final float p = e.getPressure();

            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    renderer.onDown(x, y, p);
                    break;
                case MotionEvent.ACTION_MOVE:
                    renderer.onMove(x, y, p);
                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture ends the ripple input the same way a lifted finger does.
                case MotionEvent.ACTION_CANCEL:
                    renderer.onUp();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onVisibilityChanged(boolean v) {
            visible = v;
            // The thread may not exist yet; the recorded flag is then used when surfaceCreated
            // starts it.
            if (renderThread != null) {
                // Pause/resume drawing based on visibility
                renderThread.setPaused(!visible);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            try {
                // Any failure while unregistering is swallowed so that teardown continues.
                if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
            } catch (Throwable ignored) {}
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Guards against starting a second thread if the surface is reported created again
            // while one is running.
            if (renderThread != null) return;
            renderThread = new RenderThread(getApplicationContext(), holder.getSurface(), renderer);
            // Paused is set before start so the first loop pass already respects the current
            // visibility.
            renderThread.setPaused(!visible);
            renderThread.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (renderThread != null) {
                renderThread.onSurfaceSize(width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (renderThread != null) {
                renderThread.requestExit();
                try {
                    // Waiting here lets the thread release its EGL surface before the Surface goes
                    // away. Clearing the field afterwards lets a later surfaceCreated start a
                    // fresh thread.
                    renderThread.join();
                } catch (InterruptedException ignored) {
                }
                renderThread = null;
            }
        }
    }

    // ------------------------------------------------------------
    // EGL render thread
    // ------------------------------------------------------------
    private static class RenderThread extends Thread {

        private final Context appCtx;
        private final Surface surface;

        private EGLDisplay eglDisplay;
        private EGLContext eglContext;
        private EGLSurface eglSurface;

        private final OceanRenderer renderer;

        /**
         * Both flags are written from engine callbacks and read by the loop, so they are volatile.
         */
        private volatile boolean running = true;
        private volatile boolean paused = false;

        /**
         * Both start at 1, so the viewport and renderer see 1x1 rather than zero until
         * surfaceChanged reports the real size.
         */
        private volatile int surfW = 1;
        private volatile int surfH = 1;
        /** Set by onSurfaceSize; the loop hands the new size to the renderer before its next frame. */
        private volatile boolean sizeChanged = false;

        RenderThread(Context ctx, Surface surf, OceanRenderer renderer) {
            super("OceanEglThread");
            this.appCtx = ctx.getApplicationContext();
            this.surface = surf;
            this.renderer = renderer;
        }

        void setPaused(boolean p) {
            paused = p;
        }

        void onSurfaceSize(int w, int h) {
            // Clamped, so a reported width of 0 becomes 1.
            surfW = Math.max(1, w);
            surfH = Math.max(1, h);
            sizeChanged = true;
        }

        void requestExit() {
            running = false;
            // The interrupt wakes the loop's sleep, so the exit is seen at once rather than after
            // the rest of the frame interval.
            interrupt();
        }

        @Override
        public void run() {
            // Nothing is drawn if any EGL step fails; what was made before it is released.
            if (!initEgl()) {
                destroyEgl();
                return;
            }

            // Initialize renderer GL resources
            renderer.onSurfaceCreated(null, null);
            // Gives the renderer whatever size is known now; if a size arrived meanwhile,
            // sizeChanged makes the loop apply it again.
            renderer.onSurfaceChanged(null, surfW, surfH);

            while (running) {
                long t0 = System.nanoTime();
                if (sizeChanged) {
                    // The flag is cleared before the dimensions are read, so a size posted during
                    // this call sets it again and is applied on the next pass.
                    sizeChanged = false;
                    renderer.onSurfaceChanged(null, surfW, surfH);
                }
                // While paused the loop keeps turning, skipping draw and swap but still sleeping
                // about one frame per pass.
                if (!paused) {
                    // Draw
                    renderer.onDrawFrame(null);

                    // Present
                    EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                }

                // Lightweight frame pacing (target ~60fps)
                try {
                    // Example: a pass that took 5,000,000 ns leaves 11,666,667 ns, which becomes
                    // sleep(11 ms, 666,667 ns).
                    long target = 16_666_667L; // 60fps in ns
                    long dt = System.nanoTime() - t0;
                    long sleep = target - dt;
                    if (sleep > 0) {
                        long ms = sleep / 1_000_000L;
                        int ns = (int)(sleep % 1_000_000L);
                        Thread.sleep(ms, ns);
                    } else {
                        // When a frame overran the budget the thread only yields, so it does not
                        // fall further behind.
                        Thread.yield();
                    }
                } catch (InterruptedException ignored) {}
            }

            destroyEgl();
        }

        /**
         * Each failed step returns false with the handles made so far left in fields, and run then
         * releases them through destroyEgl.
         */
        private boolean initEgl() {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) return false;

            int[] version = new int[2];
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) return false;

            // Asks for 8 bits per RGBA channel and a config that can render OpenGL ES 3.
            int[] attribs = new int[] {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                    EGL14.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0)) return false;

            EGLConfig config = configs[0];

            int[] ctxAttribs = new int[] {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                    EGL14.EGL_NONE
            };

            eglContext = EGL14.eglCreateContext(eglDisplay, config, EGL14.EGL_NO_CONTEXT, ctxAttribs, 0);
            if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) return false;

            int[] surfAttribs = new int[] { EGL14.EGL_NONE };
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, config, surface, surfAttribs, 0);
            if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) return false;

            // Binds the context to this thread, so every GL call the renderer makes must happen
            // here.
            if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) return false;

            // Uses the size known at this point, which is 1x1 if surfaceChanged has not arrived
            // yet.
            GLES30.glViewport(0, 0, surfW, surfH);
            return true;
        }

        private void destroyEgl() {
            // Unbinds the context first, then destroys surface and context and terminates the
            // display, nulling each handle. Errors are swallowed so cleanup after a partial init
            // cannot throw.
            try {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != null) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface);
                    eglSurface = null;
                }
                if (eglContext != null) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                    eglContext = null;
                }
                if (eglDisplay != null) {
                    EGL14.eglTerminate(eglDisplay);
                    eglDisplay = null;
                }
            } catch (Throwable ignored) {}
        }
    }
}
