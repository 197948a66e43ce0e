/*
 * Turns a fired alarm's intent into a notification on a background worker and then arms the next
 * alarm. enqueueWork queues the intent; onHandleWork reads the title, text, icon and PNG icon
 * bytes that AlarmReceiver packed, builds a one-shot tap intent for notificationreceiveActivity
 * carrying the record id, message and beep flag, and posts the notification under a fixed id. It
 * finishes by calling AlarmReceiver.setAlarmForNotification(-1), so each shown reminder schedules
 * the one after it.
 */
package net.solmelio.feverlog.alarms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.JobIntentService;

import net.solmelio.feverlog.DEFINES;
import net.solmelio.feverlog.notificationreceiveActivity;

public class notificationService extends JobIntentService
{
    /**
     * JobIntentService needs the same job id for every enqueue of this class.
     */
    private static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work)
    {
        enqueueWork(context, notificationService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        String title=intent.getStringExtra("title");
        String text=intent.getStringExtra("text");
        byte[] payload=intent.getByteArrayExtra("appicon");

        Bitmap largeIcon=null;
        // A missing or undecodable icon leaves largeIcon null and the notification without one.
        if (payload != null)
             largeIcon = BitmapFactory.decodeByteArray(payload, 0, payload.length);

        long medicine_id=intent.getLongExtra("medicine_id", 0);// 0 default is for feverlog
        String message=intent.getStringExtra("message");
        int beep=intent.getIntExtra("beep", 0);
        int icon=intent.getIntExtra("icon", 0);
        Intent notificationIntent = new Intent(getApplicationContext(), notificationreceiveActivity.class);
        notificationIntent.putExtra("medicine_id", medicine_id);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("beep", beep);
        // FLAG_ONE_SHOT makes the tap intent usable only once. FLAG_UPDATE_CURRENT puts this
        // alarm's extras into a tap intent that is still unused.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From Oreo the notification goes on channel "feverLog01"; sound, vibration and
            // priority then come from the channel, and this branch sets none of them.
            Notification.Builder builder = new Notification.Builder(this, "feverLog01");
            builder.setColorized(true);
            builder.setContentTitle(title);
            builder.setContentText(text);
            if (largeIcon != null)
                builder.setLargeIcon(largeIcon);
            builder.setSmallIcon(icon);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // Ongoing keeps it from being swiped away; auto-cancel removes it once tapped.
            builder.setOngoing(true);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setColor(Color.parseColor("#0070aa"));
            notification = builder.build();
        }
        else {
            Notification.Builder builder = new Notification.Builder(this);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // for kitkat or later use extended notification
                if (largeIcon != null)
                    builder.setLargeIcon(largeIcon);
                builder.setAutoCancel(true);
                builder.setOngoing(true);
                // The pattern alternates wait and vibrate, 1000 ms each, starting with a wait.
                builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                    builder.setColor(Color.parseColor("#0070aa"));
                }
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setSmallIcon(icon);
            builder.setPriority(Notification.PRIORITY_HIGH);
            notification = builder.build();
        }
        // The fixed id makes each new reminder replace the one still showing.
        notificationManager.notify(DEFINES.NOTIFY_ID, notification);

        // set alarm for the next feverlogging
        AlarmReceiver.setAlarmForNotification(-1);

        stopSelf();
    }
}
