package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkTest extends RunningApp {

    @Test
    public void ipAddressIsDottedIPv4OrEmpty() {
        assertTrue(app.m_JNI.GetIPAddress().matches("(\\d{1,3}\\.){3}\\d{1,3}|"));
    }

    @Test
    public void activeNetTypeFollowsTheConnectedNetwork() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_WIFI, app.m_JNI.GetActiveNetType());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_MOBILE, app.m_JNI.GetActiveNetType());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, app.m_JNI.GetActiveNetType());
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(-1, app.m_JNI.GetActiveNetType());
    }

    @Test
    public void callPhoneOpensTheDialer() {
        assertTrue(app.m_JNI.CallPhone("0123456789".getBytes()));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123456789", dial.getDataString());
    }
}
