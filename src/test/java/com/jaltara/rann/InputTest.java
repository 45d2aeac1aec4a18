package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jaltara.prd_sr.MainActivity;
import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class InputTest extends RunningApp {

    private static MotionEvent touch(int iAction, float[][] aPoints) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[aPoints.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[aPoints.length];
        for (int i = 0; i < aPoints.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = aPoints[i][0];
            coords[i].y = aPoints[i][1];
        }
        long lNow = SystemClock.uptimeMillis();
        return MotionEvent.obtain(lNow, lNow, iAction, aPoints.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithPointerIdPlusOneAndTheViewShift() {
        RMFrameworkActivity.m_View.setTranslationY(-100);
        app.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][] {{10, 20}}));
        app.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][] {{11, 21}, {300, 400}}));
        app.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[][] {{12, 22}}));
        assertTrue(engine().contains("TouchesBegan(1, 10, 120)\nTouchesMoved(1, 11, 121)\n"
                + "TouchesMoved(2, 300, 500)\nTouchesEnded(1, 12, 122)\n"));
    }

    @Test
    public void keysReachTheEngineAndBackIsNotConsumed() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        app.onKeyDown(KeyEvent.KEYCODE_A, down);
        app.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertTrue(engine().contains("EnqueKeyInput(29, true)\nEnqueKeyInput(29, false)\n"));
        assertFalse(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(app.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void nothingIsSentBeforeInit() {
        ActivityController<MainActivity> fresh = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        int iLength = engine().length();
        fresh.get().onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][] {{10, 20}}));
        fresh.get().onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        fresh.pause();
        assertFalse(engine().substring(iLength).contains("Touches"));
        assertFalse(engine().substring(iLength).contains("EnqueKeyInput"));
        assertEquals(false, fresh.get().m_bIsInitialized);
    }
}
