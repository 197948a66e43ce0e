/*
 * Arms one exact wake-up alarm at a time for the next record SQLsps.getfirstalarm returns, and
 * handles the broadcast when it fires. setAlarmForNotification stores that record's id, message
 * and beep flag in static fields, which getPendingIntent then packs with texts, icon ids and
 * launcher icon bytes into the broadcast intent. onReceive passes a fired intent to
 * notificationService, which posts the notification and calls setAlarmForNotification(-1) for the
 * following alarm; a record id of -2 only re-arms. When Globals.isAppDeleted() is true, onReceive
 * launches the app instead.
 */
package net.solmelio.feverlog.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import net.solmelio.feverlog.Globals;
import net.solmelio.feverlog.R;
import net.solmelio.feverlog.SQLsps;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Written by setAlarmForNotification and read by getPendingIntent, so they must be set before
     * an intent is built; they hold the last record read, even one with no alarm time.
     */
    private static long medicine_id=0;
    private static String message;
    private static int beep=0;
    /**
     * The same in every process. Every PendingIntent built shares this action, which lets
     * cancelAlarm match the armed one, even one armed before the app was restarted.
     */
    private static String uniquekey="net.solmelio.feverlog.alarms.AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("gamietai", "AlarmReceiver onReceive()");
        if(Globals.isAppDeleted())
        {
            Log.d("gamiesai", "AlarmReceiver onReceive() restarting app");
            restartapp(context);
        }
        else {
            long medicine_id = intent.getLongExtra("medicine_id", 0);

            // -2 only re-arms the next alarm instead of notifying
            if (medicine_id == -2) {
                setAlarmForNotification(-1);
            } else {
                notificationService.enqueueWork(context, intent);
            }
        }
    }

    public static void restartapp(Context context)
    {
        Log.d("gamietai", "AlarmReceiver restartapp()");
        Intent intent = new Intent( "OpenFeverlogfromalarm.intent.action.Launch" );
        intent.putExtra( "restartfromservice", true );
        // A receiver's context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );
    }

    public static void cancelAlarm()
    {
        try {
            AlarmManager alarmmgr = (AlarmManager) Globals.getInstance().getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingintent = getPendingIntent();
            if(pendingintent!=null) {
                alarmmgr.cancel(pendingintent);
                Log.d("gamietai", "ESBISA Pending intent");
            }
            else
                Log.d("gamietai", "DEN Esbisa Pending intent");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void setAlarmForNotification(long fromrecord)
    {
        SQLsps db = new SQLsps(Globals.getInstance(), null);

        // As parsed below: [0] is the record id, [1] the trigger time in epoch milliseconds where
        // 0 means none, [2] the message and [3] the beep flag.
        String[] payload=db.getfirstalarm(fromrecord);
        medicine_id=Long.parseLong(payload[0]);
        message=payload[2];
        beep=Integer.parseInt(payload[3]);

        if(Long.parseLong(payload[1])==0) {
            Log.d("gamietai", "setAlarmForNotification NO RECORDS FOUND!!!");
            cancelAlarm();
            return;
        }

        // do timer
        if(fromrecord==-2) // add 3 sec
        {
            // For -2 the record's time is replaced by now plus 3 seconds: called at 10:00:00, the
            // alarm fires at 10:00:03.
            final Calendar c = Calendar.getInstance();
            c.add(Calendar.SECOND, 3);
            payload[1]=String.valueOf(c.getTimeInMillis());
        }

        // Cancelling first keeps a single pending alarm, since every alarm built here uses the
        // same PendingIntent slot.
        cancelAlarm();

        AlarmManager alarmManager = (AlarmManager) Globals.getInstance().getSystemService(Context.ALARM_SERVICE);
        try
        {
            // From KitKat set() may be deferred for batching, so setExact is used; from
            // Marshmallow setExactAndAllowWhileIdle also fires in Doze.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,  Long.parseLong(payload[1]), getPendingIntent());
                else
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP,  Long.parseLong(payload[1]), getPendingIntent());
            }
            else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,  Long.parseLong(payload[1]), getPendingIntent());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static PendingIntent getPendingIntent()
    {
        Intent alarmintent = new Intent(Globals.getInstance(), AlarmReceiver.class);
        alarmintent.setAction(uniquekey);
        alarmintent.putExtra("medicine_id", medicine_id);
        alarmintent.putExtra("message", message);
        alarmintent.putExtra("beep", beep);
        alarmintent.putExtra("title", Globals.getInstance().getResources().getString(R.string.IDS_NOTIFICATIONTITLE));
        // Ids above 1 are medicine reminders with the pill icon and no play text; any id of 1 or
        // less gets the fever-log texts and icon.
        if(medicine_id>1)
        {
            alarmintent.putExtra("play", "");
            alarmintent.putExtra("text", Globals.getInstance().getResources().getString(R.string.IDS_MEDICINENOTE));
            alarmintent.putExtra("icon", R.drawable.ic_stat_pill);
        }
        else
        {
            alarmintent.putExtra("play", Globals.getInstance().getResources().getString(R.string.IDS_NOTIFICATIONPLAY));
            alarmintent.putExtra("text", Globals.getInstance().getResources().getString(R.string.IDS_NOTIFICATIONTEXT));
            alarmintent.putExtra("icon", R.drawable.ic_stat_feverlog);
        }
        // notificationService decodes these bytes into the large icon; if the resource cannot be
        // decoded the extra is left out.
        Bitmap largeIcon = BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.mipmap.ic_launcher);
        if (largeIcon != null)
        {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            largeIcon.compress(Bitmap.CompressFormat.PNG, 100, bas);
            alarmintent.putExtra("appicon", bas.toByteArray());
        }
        // Request code 0 plus the fixed action give one slot; FLAG_CANCEL_CURRENT cancels the
        // existing PendingIntent there and makes a new one with these extras.
        return PendingIntent.getBroadcast( Globals.getInstance(), 0, alarmintent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
