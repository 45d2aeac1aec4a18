package com.jaltara.prd_sr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a device does: ANDROID_ID set, MainActivity created and resumed, the surface reported. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
    protected ActivityController<MainActivity> controller;
    protected MainActivity app;
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startApp() {
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                stdout.write(b, off, len);
                engine.write(b, off, len);
            }

            @Override
            public synchronized void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }
        }, true, StandardCharsets.UTF_8));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5d1f0a2b3c4e6f70");
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        app = controller.get();
        surface().onSurfaceChanged(null, 1080, 1920);
    }

    @After
    public void pauseApp() {
        if (app.m_bIsRunning) controller.pause();
        System.setOut(stdout);
    }

    protected GLSurfaceView.Renderer surface() {
        return (GLSurfaceView.Renderer) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the engine stand-in has printed since the app was started. */
    protected String engine() {
        return engine.toString(StandardCharsets.UTF_8);
    }

    /** Runs the main thread until done holds, for at most five seconds. */
    protected static void runMainUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the engine has received the line after iFrom. */
    protected void awaitEngine(String line, int iFrom) throws InterruptedException {
        runMainUntil(() -> engine().substring(iFrom).contains(line));
        assertTrue("engine never received " + line, engine().substring(iFrom).contains(line));
    }

    protected void awaitEngine(String line) throws InterruptedException {
        awaitEngine(line, 0);
    }
}
