/*
 * An Application subclass whose onCreate saves the instance for getInstance, sets an empty
 * StrictMode VM policy and creates the notification channel named by DEFINES.CHANEL_ID. The rest
 * is state kept in static fields: running and deleted flags, a medicine id, an alert message and a
 * beep value. These fields live only as long as the process and are shared by every caller that
 * sets or reads them.
 */
package net.solmelio.feverlog;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Globals extends Application {
    private static Globals mcontext = null;
    private static boolean apprunning = false;
    private static boolean appdeleted = false;

    /**
     * Holds -10 until setMedicine_id changes it.
     */
    private static long medicine_id = -10;
    private static String message = "";
    private static int beep;

    private boolean iamsaving = false;
    public boolean iamreadingserver = false;

    public boolean getIamsaving() {
         return iamsaving;
    }
     public void setIamsaving(boolean saving) {
         iamsaving = saving;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        mcontext = this;
        // A VmPolicy built with no detect calls replaces any earlier VM policy with one that
        // checks nothing.
        StrictMode.setVmPolicy(
                new StrictMode.VmPolicy.Builder()
                        .build()
        );

        createnotificationchannel(DEFINES.CHANEL_ID);
    }

    /**
     * Returns null until onCreate has run and the saved instance after that.
     */
    public static Globals getInstance(){
        if (mcontext == null)
            return null;
        else
            return mcontext;
    }

    public static boolean isAppRunning(){
        return apprunning;
    }
    public static boolean isAppDeleted(){
        return appdeleted;
    }

    /**
     * Resuming also clears the deleted flag, while appDestroyed clears only the running flag and
     * leaves the deleted flag as it was.
     */
    public static void appResumed(){
        apprunning = true;
        appdeleted = false;
    }
    public static void appDestroyed(){
        apprunning = false;
    }
    public static void appDeleted(){
        appdeleted = true;
    }

    public static void setMedicine_id(long globid) {
        medicine_id = globid;
    }
    public static void setAlertmessage(String globmessage) {
        message = globmessage;
    }
    public static void setBeep(int beepvalue) {
        beep = beepvalue;
    }

    public static long getMedicine_id() {
        return medicine_id;
    }
    public static String getAlertmessage() {return message;}
    public static int getBeep() {return beep;}



    public void createnotificationchannel( String id) {
        // NotificationChannel exists only from API 26, so on older versions no channel is created.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int notificationImportance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(
                    id,
                    "FeverLogAlerts",
                    notificationImportance);
            channel.setDescription("notifications for you");
            channel.setLightColor(Color.parseColor("#0070aa"));
            channel.canShowBadge();
            channel.setShowBadge(true);
            // The pattern waits 0 ms, vibrates for 1000 ms, pauses for 500 ms, then vibrates for
            // 1000 ms.
            long[] pattern = { 0, 1000, 500, 1000 };
            channel.setVibrationPattern(pattern);
            channel.enableVibration(true);

            // And now create it
            notificationManager.createNotificationChannel(channel);
         }
    }

    /**
     * Logs a SELECT_CONTENT analytics event whose location parameter is the given screen name,
     * using the static instance saved in onCreate.
     */
    public void addscreenclick(String screenname) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.mcontext);
        Bundle params = new Bundle();
        params.putString("location", screenname);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    }

}
