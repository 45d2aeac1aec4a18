package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.Constants;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;

public class PushTest extends RunningApp {

    @Test
    public void aNotificationMessageReachesTheEngineAndADataMessageDoesNot() {
        Bundle notification = new Bundle();
        notification.putString(Constants.MessageNotificationKeys.ENABLE_NOTIFICATION, "1");
        notification.putString(Constants.MessageNotificationKeys.TITLE, "Event");
        notification.putString(Constants.MessageNotificationKeys.BODY, "Double rewards today");
        new PVPush().onMessageReceived(new RemoteMessage(notification));
        assertTrue(engine().endsWith("onPushActiveAppNotification(Event, Double rewards today)\n"));

        Bundle data = new Bundle();
        data.putString("score", "10");
        int iLength = engine().length();
        new PVPush().onMessageReceived(new RemoteMessage(data));
        assertEquals(iLength, engine().length());
    }
}
