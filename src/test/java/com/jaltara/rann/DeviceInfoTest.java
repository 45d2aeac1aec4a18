package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class DeviceInfoTest extends RunningApp {

    @Test
    public void gettersAnswerTheHostsValues() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        RMJNIMethod jni = app.m_JNI;
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        assertEquals("5d1f0a2b3c4e6f70", jni.GetDeviceID());
        assertEquals(Build.MODEL, jni.GetModelName());
        assertEquals("SR", jni.GetAppName());
        assertEquals("com.jaltara.prd_pf", jni.GetAppID());
        assertEquals(new java.io.File(app.getApplicationInfo().publicSourceDir).getName(), jni.GetPackageName());
        assertEquals("en", jni.GetLangCode());
        assertEquals("en_US", jni.GetLocaleCode());
        assertEquals(Build.VERSION.RELEASE, jni.GetOSVersion());
        assertEquals(35, app.GetOSCodeNumber());
        assertEquals(metrics.widthPixels, jni.GetScreenWidth());
        assertEquals(metrics.heightPixels, jni.GetScreenHeight());
        assertEquals(metrics.densityDpi, jni.GetScreenDPI());
        assertEquals(4L << 30, jni.GetTotalMemSize());
        assertEquals(1L << 30, jni.GetFreeMemSize());
        assertEquals("", jni.GetDeviceNumber());
    }

    @Test
    public void hasNotchForListedModelsAndPrefixesOnly() {
        ShadowBuild.setModel("SH-03K");
        assertTrue(app.m_JNI.HasNotch());
        ShadowBuild.setModel("SM-G9750");
        assertTrue(app.m_JNI.HasNotch());
        ShadowBuild.setModel("Pixel 7");
        assertFalse(app.m_JNI.HasNotch());
    }

    @Test
    public void isAppInstalledLooksUpThePackage() {
        assertTrue(app.IsAppInstalled("com.jaltara.prd_pf".getBytes()));
        assertFalse(app.IsAppInstalled("com.example.absent".getBytes()));
    }
}
