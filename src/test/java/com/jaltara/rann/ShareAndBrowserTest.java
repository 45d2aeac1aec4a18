package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;

public class ShareAndBrowserTest extends RunningApp {

    @Test
    public void shareTextStartsAChooserOfTheMessageWithTheTitleAsSubject() throws Exception {
        app.m_JNI.ShareText("UTF-8|Come play with me|Invite".getBytes("UTF-8"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Come play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Invite", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void openBrowserViewsTheUrl() {
        app.m_JNI.OpenBrowser("https://example.com/news".getBytes());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }
}
