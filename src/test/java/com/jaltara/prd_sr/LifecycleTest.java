package com.jaltara.prd_sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class LifecycleTest extends RunningApp {

    @Test
    public void pauseStopsTheAppAndResumeBringsItBack() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        app.m_JNI.SetSensorOn("TRUE".getBytes());
        app.m_JNI.PopEditBox("10|1|1|hi".getBytes());
        runMainUntil(() -> app.m_JNI.IsEditBoxOpened());
        assertTrue(app.m_JNI.IsEditBoxOpened());

        controller.pause();
        assertFalse(app.m_bIsRunning);
        assertFalse(((Thread) app.m_MainLoop).isAlive());
        assertTrue(sensors.getListeners().isEmpty());
        assertFalse(app.m_JNI.IsEditBoxOpened());
        assertTrue(engine().contains("NativeCBForcedClose()\n"));
        assertTrue(engine().endsWith("PauseApp()\n"));

        int iResumed = engine().split("ResumeApp\\(\\)").length;
        controller.resume();
        assertEquals(iResumed + 1, engine().split("ResumeApp\\(\\)").length);
        assertTrue(app.m_bIsRunning);
        assertFalse(sensors.getListeners().isEmpty());
        app.m_JNI.SetSensorOn("FALSE".getBytes());
    }

    @Test
    public void checkPermissionAsksOnlyForTheDeniedOnes() {
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        app.CheckPermission(new String[] {Manifest.permission.VIBRATE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        assertEquals(1, shadowOf(app).getLastRequestedPermission().requestCode);
        assertEquals(1, shadowOf(app).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aRefusedPermissionShowsTheDialogWhoseOkEndsTheApp() {
        app.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        assertFalse(app.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }
}
