package net.solmelio.feverlog.alarms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.solmelio.feverlog.Globals;

/**
 * Started by MainActivity.onDestroy. When the user then removes the app's task, the app is marked
 * as deleted, so AlarmReceiver and notificationreceiveActivity reopen it through its launch action
 * instead of handing the alarm to a running app.
 */
public class ExitService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        Log.d("gamiesai", "ExitService onTaskRemoved()");
        // Cleared again by Globals.appResumed when MainActivity resumes.
        Globals.appDeleted();
        stopSelf();
    }
}
