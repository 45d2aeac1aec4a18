/*
 * Schedules and cancels local notifications through AlarmManager, with all state in static fields.
 * Initialize must run first: it stores the context, target activity, icon and channel, and on
 * Android O or later creates that channel. Push sets a one-shot alarm whose broadcast reaches
 * PVLocalNotiAlram and records the type string. Pop and Clear cancel alarms by rebuilding a
 * matching intent, since the type is what tells pending alarms apart.
 */
package com.jaltara.rann;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Objects;

public class PVLocalNotification {
    private final static String TAG = "PV";
    private static PVLocalNotification s_Instance = null;
    private static int m_iNotificationIconID;
    /**
     * Holds types in the order they were pushed. A type pushed repeatedly appears once per push.
     */
    private static ArrayList<String> m_ScheduledTypes = new ArrayList<String>();
    public static Class RunIntentClass;
    public static Context m_Context;
    public static String m_sPackageName;
    public static String m_sChannelID;

    public static PVLocalNotification GetInstance() {
        if (s_Instance == null) {
            s_Instance = new PVLocalNotification();
        }

        return s_Instance;
    }

    // 초기화
    public boolean Initialize(Context _Context, Class _RunIntentClass, int _iNotificationIconID, String _sChannelID)
    {
        m_Context = _Context;
        RunIntentClass = _RunIntentClass;
        m_iNotificationIconID = _iNotificationIconID;
        m_sPackageName = m_Context.getPackageName();
        m_sChannelID = _sChannelID;
        NotificationManager notificationManager = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel ID is also used as its user-visible name.
            NotificationChannel channel = new NotificationChannel(m_sChannelID, m_sChannelID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        return true;
    }

    // 노티 생성
    public static void Push(String _sType, int _iValue, String _sTitle, String _sContent) {
        Intent intent = new Intent(m_Context, PVLocalNotiAlram.class);
        intent.putExtra("Title", _sTitle);
        intent.putExtra("Msg", _sContent);
        intent.putExtra("Class", RunIntentClass.getName());
        intent.putExtra("IconID", m_iNotificationIconID);
        intent.putExtra("PackageName", m_sPackageName);
        intent.putExtra("ChannelID", m_sChannelID);
        // Intent matching includes the type but not the extras, so each type gets its own
        // PendingIntent. A second Push of the same type reuses it, and FLAG_UPDATE_CURRENT
        // replaces the extras. Because AlarmManager.set replaces an alarm for an equal
        // PendingIntent, pushing "daily" at 60 seconds and then at 120 seconds leaves only the
        // 120-second alarm.
        intent.setType(_sType);
        PendingIntent sender = PendingIntent.getBroadcast(m_Context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);
        // _iValue is a delay in seconds. Multiplying by 1000L keeps the result in long, so 3600
        // becomes now plus 3,600,000 ms. RTC_WAKEUP fires even while the device sleeps.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (_iValue * 1000L), sender);
        m_ScheduledTypes.add(_sType);
    }

    // 예약된 알람 취소
    public static void PopNotifiaction(String _sType) {
        // An intent with only the component and type matches the PendingIntent created by Push,
        // because extras play no part in matching.
        Intent intent = new Intent(m_Context, PVLocalNotiAlram.class);
        intent.setType(_sType);
        PendingIntent pi = PendingIntent.getBroadcast(m_Context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    // 노티 제거 add 노티 구분을 Type로 함
    public static void Pop(String _sType) {
        for(int i = 0 ; i<m_ScheduledTypes.size() ; i++){
            if(Objects.equals(_sType, m_ScheduledTypes.get(i))){
                PopNotifiaction(_sType);
                // Decrementing i after removal re-checks the element that shifted into slot i. For
                // example, ["a","a"] loses both entries, and the alarm is cancelled once per
                // entry.
                m_ScheduledTypes.remove(i--);
            }
        }
    }

    // 모든 노티 제거
    public static void Clear() {
        for(int i = 0 ; i<m_ScheduledTypes.size() ; i++){
            PopNotifiaction(m_ScheduledTypes.get(i));
        }
        // cancelAll also removes every notification this app is already showing, beyond the
        // recorded alarms.
        m_ScheduledTypes.clear();
        NotificationManager nManager = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();
    }
}
