package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jaltara.prd_sr.MainActivity;
import com.jaltara.prd_sr.RunningApp;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalNotificationTest extends RunningApp {
    private AlarmManager m_Alarms;
    private NotificationManager m_Notifications;

    @Before
    public void initialize() {
        m_Alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        m_Notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(PVLocalNotification.GetInstance().Initialize(app, MainActivity.class, android.R.drawable.ic_dialog_info, "news"));
    }

    @Test
    public void pushSchedulesAnAlarmWhoseReceiverPostsTheNotification() {
        assertNotNull(m_Notifications.getNotificationChannel("news"));
        long lNow = System.currentTimeMillis();
        PVLocalNotification.Push("daily", 60, "Title", "Come back");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(m_Alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(lNow + 60000, alarm.getTriggerAtMs(), 1000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Come back", intent.getStringExtra("Msg"));
        assertEquals(MainActivity.class.getName(), intent.getStringExtra("Class"));
        assertEquals(android.R.drawable.ic_dialog_info, intent.getIntExtra("IconID", 0));
        assertEquals("com.jaltara.prd_pf", intent.getStringExtra("PackageName"));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.jaltara.prd_pf";
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        new PVLocalNotiAlram().onReceive(app, intent);
        assertTrue(shadowOf(m_Notifications).getAllNotifications().isEmpty());

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        new PVLocalNotiAlram().onReceive(app, intent);
        Notification shown = shadowOf(m_Notifications).getAllNotifications().get(0);
        assertEquals("Title", shadowOf(shown).getContentTitle().toString());
        assertEquals("Come back", shadowOf(shown).getContentText().toString());
        assertEquals("news", shown.getChannelId());
    }

    @Test
    public void anAlarmThirtyDaysAheadIsSetThirtyDaysAhead() {
        long lNow = System.currentTimeMillis();
        PVLocalNotification.Push("monthly", 2592000, "Title", "A month already");
        assertEquals(lNow + 2592000000L, shadowOf(m_Alarms).getNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void popCancelsOneAlarmAndClearCancelsEverything() {
        PVLocalNotification.Push("daily", 60, "Title", "Come back");
        PVLocalNotification.Push("weekly", 600, "Title", "A week already");
        PVLocalNotification.Pop("daily");
        assertEquals(1, shadowOf(m_Alarms).getScheduledAlarms().size());
        assertEquals("weekly", shadowOf(shadowOf(m_Alarms).getNextScheduledAlarm().operation).getSavedIntent().getType());

        m_Notifications.notify(3, new Notification.Builder(app, "news").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        PVLocalNotification.Clear();
        assertTrue(shadowOf(m_Alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(m_Notifications).getAllNotifications().isEmpty());
    }
}
