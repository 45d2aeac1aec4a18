/*
 * Receives the broadcast scheduled by PVLocalNotification.Push and posts a notification built from
 * its extras. It skips posting when a foreground process is named like the package in the extras.
 * Tapping the notification opens the activity class named in the extras. Each notification gets a
 * new ID from a static counter, so earlier ones stay visible.
 */
package com.jaltara.rann;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class PVLocalNotiAlram extends BroadcastReceiver {
    static Class RunIntentClass;
    static int s_iNotificationID = 0;

    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {

        // 사용중일때 로컬노티 표시하지 않음.
        String sPackageName = intent.getStringExtra("PackageName");
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // A process matches only when it has foreground importance and its name equals the package
        // name from the extras.
        List<ActivityManager.RunningAppProcessInfo> rapi = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo row : rapi) {

            if(row.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if(row.processName.equals(sPackageName)) {
                    return;
                }
            }
        }

        String sTitle = intent.getStringExtra("Title");
        String sMsg = intent.getStringExtra("Msg");
        String sClass = intent.getStringExtra("Class");
        String sChannelID = intent.getStringExtra("ChannelID");
        int iIconID = intent.getIntExtra("IconID", 0);

        try {
            // If the lookup fails, it is logged and the static RunIntentClass keeps whatever value
            // it held before in this process.
            RunIntentClass = Class.forName(sClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("PV", "PVLocalNotiAlram onReceive Fail :  "+sClass);
        }

        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, updated in place.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, RunIntentClass), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context).setContentIntent(pendingIntent)
                                                                    .setContentTitle(sTitle)
                                                                    .setContentText(sMsg)
                                                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        builder.setSmallIcon(iIconID);

        // Channel IDs apply only from Android O onward. The channel itself is created in
        // PVLocalNotification.Initialize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(sChannelID);
        }

        Notification nt = builder.build();

        // The counter starts at 0 in each new process and increments after use, giving IDs 0, 1, 2
        // and so on.
        nm.notify(s_iNotificationID++, nt); // unique  추가안하면 덮어씌워짐
    }
}
