package com.jaltara.rann;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltara.prd_sr.RunningApp;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends RunningApp {

    private static final String OPEN = "10|20|600|800|255|255|255|255|https://example.com/event|0|0|0|48|158|171|255|1";

    private WebView open() {
        app.m_JNI.OpenWebView(OPEN.getBytes());
        return app.m_WebView.m_WebView;
    }

    private void finishPage(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /** What the web view reports when the page, or a resource of it, times out. */
    private void timeOut(WebView view, boolean bPage) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://example.com/event") : bPage);
        shadowOf(view).getWebViewClient().onReceivedError(view, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_TIMEOUT; }
            public CharSequence getDescription() { return "timeout"; }
        });
    }

    private void bridge(WebView view, String sMethod, Object... args) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("VSWebViewBridge");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(sMethod)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
    }

    @Test
    public void openLoadAndCloseReportTheStatesAndThePagesData() throws Exception {
        WebView view = open();
        ShadowWebView shadow = shadowOf(view);
        assertEquals("https://example.com/event", shadow.getLastLoadedUrl());
        assertEquals(590, view.getLayoutParams().width);
        assertEquals(780, view.getLayoutParams().height);
        assertTrue(view.getRootView() == app.getWindow().getDecorView());
        assertTrue(engine().contains("SetStateJNI(0)\n"));
        assertTrue(engine().contains("SetStateJNI(1)\n"));
        finishPage(view);
        assertTrue(engine().endsWith("SetStateJNI(2)\n[1] [FWK] [WEB] State has been changed: RMWEB_LOADED\n"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/next"));
        assertEquals("https://example.com/next", shadow.getLastLoadedUrl());
        finishPage(view);

        bridge(view, "SetData", "score=10");
        app.m_JNI.CloseWebView();
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        assertTrue(engine().contains("SetStateJNI(3)\n"));
        finishPage(view);
        assertFalse(view.getRootView() == app.getWindow().getDecorView());
        assertTrue(engine().contains("NativeCB(score=10)\nSetStateJNI(4)\n"));
        assertTrue(app.m_WebView.IsClosed());
    }

    @Test
    public void goBackWalksTheHistoryThenClosesAndReloadLoadsAgain() {
        WebView view = open();
        finishPage(view);
        shadowOf(view).setCanGoBack(true);
        app.m_JNI.GoBackWebView();
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        app.m_JNI.ReloadWebView();
        assertTrue(engine().endsWith("SetStateJNI(1)\n[1] [FWK] [WEB] State has been changed: RMWEB_LOADING\n"));
        finishPage(view);
        shadowOf(view).setCanGoBack(false);
        app.m_JNI.GoBackWebView();
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aTimedOutPageIsLoadedOnceMoreAndATimedOutResourceNever() {
        WebView view = open();
        timeOut(view, false);
        assertEquals(0, shadowOf(view).getReloadInvocations());
        timeOut(view, true);
        timeOut(view, true);
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void theBridgeClosesTheViewAndOpensTheBrowser() throws Exception {
        WebView view = open();
        finishPage(view);
        bridge(view, "OpenBrowser", "https://example.com/shop");
        assertEquals("https://example.com/shop", shadowOf(app).getNextStartedActivity().getDataString());
        bridge(view, "CloseView");
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aWrongFieldCountOpensNothing() {
        app.m_JNI.OpenWebView(OPEN.substring(0, OPEN.lastIndexOf('|')).getBytes());
        assertTrue(app.m_WebView.IsClosed());
        assertFalse(engine().contains("SetStateJNI"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aChosenFileReachesThePage() throws Exception {
        WebView view = open();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        chrome.onShowFileChooser(view, value -> chosen[0] = value, null);
        assertEquals(1, shadowOf(app).getNextStartedActivityForResult().requestCode);
        Uri photo = Uri.parse("content://media/photo/1");
        app.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[] {photo}, chosen[0]);
        assertNull(app.m_WebView.m_FilePathCallback);

        Uri[] old = new Uri[1];
        ValueCallback<Uri> oldCallback = value -> old[0] = value;
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        openFileChooser.setAccessible(true);
        openFileChooser.invoke(chrome, oldCallback, "");
        assertEquals(2, shadowOf(app).getNextStartedActivityForResult().requestCode);
        app.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, old[0]);
    }
}
