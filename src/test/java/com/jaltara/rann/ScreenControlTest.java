package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.HapticFeedbackConstants;
import android.view.WindowManager;

import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;

public class ScreenControlTest extends RunningApp {

    private boolean hasFlag(int iFlag) {
        return (app.getWindow().getAttributes().flags & iFlag) != 0;
    }

    @Test
    public void showStatusBarSwitchesFullscreenAndTellsTheHeight() {
        int iHeight = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        app.m_JNI.ShowStatusBar("TRUE".getBytes());
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
        assertTrue(!hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertEquals(iHeight, app.getStatusBarHeight());
        assertTrue(engine().contains("SetStatusBarHeight(" + iHeight + ")"));

        app.m_JNI.ShowStatusBar("FALSE".getBytes());
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(!hasFlag(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
        assertTrue(engine().endsWith("SetStatusBarHeight(0)\n[1] [FWK] Status Bar Visibility: false(0px)\n"));
    }

    @Test
    public void setRenderingAreaSetsTheActiveScreenAndTheBottomGap() {
        app.m_JNI.SetRenderingArea("0|0|1080|1700".getBytes());
        assertEquals(1080, RMFrameworkActivity.m_View.m_iActiveWidth);
        assertEquals(220, RMFrameworkActivity.m_View.getScreenBottomGap());
    }

    @Test
    public void setBackLightKeepsTheScreenOn() {
        assertTrue(app.m_JNI.SetBackLight("TRUE".getBytes()));
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        app.m_JNI.SetBackLight("FALSE".getBytes());
        assertTrue(!hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Test
    public void vibrateTapsShortAndPressesLong() {
        app.m_JNI.Vibrate("5".getBytes());
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(RMFrameworkActivity.m_View).lastHapticFeedbackPerformed());
        app.m_JNI.Vibrate("50".getBytes());
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(RMFrameworkActivity.m_View).lastHapticFeedbackPerformed());
    }
}
