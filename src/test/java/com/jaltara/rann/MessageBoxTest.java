package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.jaltara.prd_sr.MainActivity;
import com.jaltara.prd_sr.RunningApp;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageBoxTest extends RunningApp {

    private final ExecutorService m_EngineThread = Executors.newSingleThreadExecutor();

    /** Runs the call on the engine's thread and answers the dialog it shows on the main thread. */
    private <T> T answer(Callable<T> call, int iButton) throws Exception {
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        Future<T> result = m_EngineThread.submit(call);
        runMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        if (iButton == KeyEvent.KEYCODE_BACK) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            dialog.getButton(iButton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    @Test
    public void popMessageBoxBlocksUntilYesNoOrBack() throws Exception {
        Callable<Integer> pop = () -> app.m_JNI.PopMessageBox("UTF-8|Hello|Yes|No".getBytes("UTF-8"));
        assertEquals(1, (int) answer(pop, DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, (int) answer(pop, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, (int) answer(pop, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aOneButtonBoxAfterAYesNoBoxHasNoNoButton() throws Exception {
        answer(() -> app.m_JNI.PopMessageBox("UTF-8|Hello|Yes|No".getBytes("UTF-8")), DialogInterface.BUTTON_NEGATIVE);
        answer(() -> app.m_JNI.PopMessageBox("UTF-8|Hello|NULL|NULL".getBytes("UTF-8")), DialogInterface.BUTTON_POSITIVE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void aBoxThatNoOneWaitsForLeavesTheNextOneWaiting() throws Exception {
        byte[] abParam = "UTF-8|Hello|Yes|No".getBytes();
        Callable<Integer> pop = () -> app.m_JNI.PopMessageBox(abParam);
        assertEquals(-1, app.m_JNI.PopMessageBox(abParam));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) answer(pop, DialogInterface.BUTTON_POSITIVE));

        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        boolean[] abInterrupted = {false};
        Thread engine = new Thread(() -> abInterrupted[0] = app.m_JNI.PopMessageBox(abParam) == -1 && Thread.currentThread().isInterrupted());
        engine.start();
        runMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        engine.interrupt();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(abInterrupted[0]);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, (int) answer(pop, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void popMessageBoxRefusesAWrongParameterOrAnAppNotInitialized() {
        assertEquals(-1, app.m_JNI.PopMessageBox("UTF-8|Hello".getBytes()));
        ActivityController<MainActivity> fresh = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(-1, fresh.get().m_JNI.PopMessageBox("UTF-8|Hello|Yes|No".getBytes()));
    }

    @Test
    public void systemPopupReturnsAfterAClickOrBack() throws Exception {
        Callable<Void> popUp = () -> {
            ((RMFrameworkActivity) app).m_SystemPopup.PopUp("Hello", "Yes", "No");
            return null;
        };
        answer(popUp, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(popUp, KeyEvent.KEYCODE_BACK);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
