/*
 * Tests reminders end to end on Robolectric's shadows. Alarm rows are edited directly,
 * MainActivity arms the next alarm, the shadow alarm manager fires it, and notificationService
 * posts the notification. A tap on it passes through notificationreceiveActivity and MainActivity
 * to alertnoteActivity, which beeps and speaks. Other tests check that a later alarm replaces the
 * target of the notification, that a closed pop-up leaves no looper task, that the app is
 * restarted after ExitService marks it removed, and that SQLsps.getfirstalarm picks the earliest
 * alarm. Expected times are built with Calendar from the real clock, so they follow the day the
 * tests run.
 */
package net.solmelio.feverlog.alarms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import net.solmelio.feverlog.AppTestSupport;
import net.solmelio.feverlog.Globals;
import net.solmelio.feverlog.MainActivity;
import net.solmelio.feverlog.R;
import net.solmelio.feverlog.SQLcreate;
import net.solmelio.feverlog.SQLsps;
import net.solmelio.feverlog.notificationreceiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Job 9: an armed reminder fires, is notified, opens the pop-up that beeps and speaks, and re-arms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest extends AppTestSupport {

    @Test
    public void dueReminderIsNotifiedAndItsTapOpensThePopupThatBeepsAndSpeaks() throws Exception {
        launchMain();
        // Alarm 2 is set for every weekday at 10:00 with beep 1.
        setalarm(2, "1,1,1,1,1,1,1", "10:00", 1);
        // MainActivity arms the next alarm some seconds after it resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowAlarmManager.ScheduledAlarm armed = alarms().peekNextScheduledAlarm();
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ten.set(Calendar.MINUTE, 0);
        ten.set(Calendar.SECOND, 0);
        ten.set(Calendar.MILLISECOND, 0);
        // If 10:00 has already passed today, the expected trigger moves to tomorrow; for example,
        // at 11:30 it is 10:00 the next day.
        if (ten.getTimeInMillis() <= System.currentTimeMillis()) {
            ten.add(Calendar.DATE, 1);
        }
        assertEquals(ten.getTimeInMillis(), armed.getTriggerAtMs());

        // The alarm goes off: the receiver hands it to notificationService, which posts it.
        Intent delivered = shadowOf(armed.operation).getSavedIntent();
        alarms().fireAlarm(armed);
        idle();
        // Firing the alarm leaves job 1000 pending for notificationService; the test then runs
        // onHandleWork itself, with the intent the alarm carried.
        JobInfo job = shadowOf((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000);
        assertEquals(notificationService.class.getName(), job.getService().getClassName());
        Robolectric.buildService(notificationService.class).create().get().onHandleWork(delivered);
        // 127 is the id the notification is posted under, the same id read again in the next test.
        Notification note = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(127);
        assertEquals(context.getString(R.string.IDS_NOTIFICATIONTITLE), note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("feverLog01", note.getChannelId());
        // Posting the notification leaves the armed alarm's trigger time unchanged.
        assertEquals(armed.getTriggerAtMs(), alarms().peekNextScheduledAlarm().getTriggerAtMs());

        // The tap: the app is running, so MainActivity takes the alert from Globals and opens the pop-up.
        // Robolectric plays a sound it is told about: the beep resource, half a second long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Collects each MediaPlayer created from here on, so the beep's playback state can be
        // checked later.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        note.contentIntent.send();
        // send starts the activity through the application, so the started intent is read from the
        // Globals shadow rather than from an activity.
        Intent tap = shadowOf((Globals) context).getNextStartedActivity();
        notificationreceiveActivity receive = start(notificationreceiveActivity.class, tap);
        // notificationreceiveActivity only passes the alert on, and it is already finishing.
        assertTrue(receive.isFinishing());
        MainActivity front = start(MainActivity.class, nextStarted(receive));
        alertnoteActivity popup = start(alertnoteActivity.class, nextStarted(front));
        assertEquals(context.getString(R.string.IDS_CUSTOMALERT), ((TextView) popup.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.backpills).getVisibility());
        // Three seconds covers the 500 ms beep registered above, so the first player must have
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The spoken text must begin with a time written as two digits, a colon and two digits.
        assertTrue(shadowOf(tts).getLastSpokenText().matches("\\d\\d:\\d\\d.*"));
    }

    @Test
    public void aLaterAlarmsTapOpensItsOwnReminder() throws Exception {
        launchMain();
        // Both alerts are posted under the same id, so the second notification replaces the first.
        notificationService service = Robolectric.buildService(notificationService.class).create().get();
        service.onHandleWork(new Intent().putExtra("medicine_id", 0L).putExtra("message", "Take the temperature")
                .putExtra("icon", R.drawable.ic_stat_feverlog));
        // The first notification is not tapped before the next alarm replaces it.
        service.onHandleWork(new Intent().putExtra("medicine_id", 1L).putExtra("message", "Hourly check")
                .putExtra("icon", R.drawable.ic_stat_feverlog));
        Notification note = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(127);
        // The tap intent of the remaining notification carries the second message, so tapping it
        // opens the later reminder, not the first.
        assertEquals("Hourly check", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void aDismissedPopupLeavesNoTimerBehind() {
        Intent alert = new Intent().putExtra("message", "Take the temperature").putExtra("beep", 0);
        // Closed before the first phrase, and closed after it while the next one waits a minute.
        for (int seconds : new int[] {0, 2}) {
            ActivityController<alertnoteActivity> popup = Robolectric.buildActivity(alertnoteActivity.class, alert).setup();
            // At 0 s the pop-up closes before its first delayed step runs; at 2 s it closes after
            // one step has run while the next is waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            popup.get().findViewById(R.id.id_ok).performClick();
            popup.pause().stop().destroy();
            idle();
            // Duration.ZERO means no task is left waiting on the main looper, so a speech or timer
            // callback still queued would fail this check.
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void removedAppIsRestartedByTheNextAlarm() throws Exception {
        setalarm(2, "1,1,1,1,1,1,1", "10:00", 0);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Four seconds lets MainActivity arm the next alarm after it resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // Closing the app starts ExitService; removing the task marks the app deleted.
        main.pause().stop().destroy();
        // Destroying MainActivity started ExitService; the test runs that service itself, and
        // onTaskRemoved then sets the app-deleted flag.
        Intent exit = shadowOf((Globals) context).getNextStartedService();
        ServiceController<ExitService> service = Robolectric.buildService(ExitService.class, exit).create().startCommand(0, 1);
        service.get().onTaskRemoved(launch);
        assertTrue(Globals.isAppDeleted());

        // While the app is marked deleted, the fired alarm starts the app through an action
        // instead of queueing job 1000.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        Intent restart = shadowOf((Globals) context).getNextStartedActivity();
        assertEquals("OpenFeverlogfromalarm.intent.action.Launch", restart.getAction());
        assertEquals(MainActivity.class.getName(),
                context.getPackageManager().resolveActivity(restart, 0).activityInfo.name);
        assertNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000));

        // A start from that intent clears the deleted flag and arms an alarm again.
        start(MainActivity.class, restart);
        assertFalse(Globals.isAppDeleted());
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void tapReopensTheClosedOrRemovedAppWithThePopup() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        closed.pause().stop().destroy();
        // The medicine row is inserted directly; its new id goes into the tap, and the pop-up must
        // show that medicine's name.
        SQLiteDatabase db = new SQLcreate(context).getWritableDatabase();
        ContentValues med = new ContentValues();
        med.put("name", "Paracetamol");
        long medid = db.insert("medicines", null, med);
        db.close();
        Intent tap = new Intent(context, notificationreceiveActivity.class)
                .putExtra("medicine_id", medid).putExtra("message", "Time for a medicine").putExtra("beep", 0);

        // Closed: MainActivity is started with the alert in its extras.
        notificationreceiveActivity receive = start(notificationreceiveActivity.class, tap);
        Intent reopen = nextStarted(receive);
        // The default of -10 makes a missing extra fail the check instead of matching by chance.
        assertEquals(medid, reopen.getLongExtra("medicine_id", -10));
        MainActivity main = start(MainActivity.class, reopen);
        alertnoteActivity popup = start(alertnoteActivity.class, nextStarted(main));
        assertEquals("Paracetamol", ((TextView) popup.findViewById(R.id.medicine)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.backpills).getVisibility());

        // Removed from the recent tasks: the app is relaunched through its alarm action.
        Robolectric.buildService(ExitService.class).create().get().onTaskRemoved(launch);
        // After onTaskRemoved the same tap no longer opens MainActivity with extras but relaunches
        // the app through the alarm action, and the message still reaches the pop-up.
        receive = start(notificationreceiveActivity.class, tap);
        Intent relaunch = nextStarted(receive);
        assertEquals("OpenFeverlogfromalarm.intent.action.Launch", relaunch.getAction());
        main = start(MainActivity.class, relaunch);
        assertFalse(Globals.isAppDeleted());
        popup = start(alertnoteActivity.class, nextStarted(main));
        assertEquals("Time for a medicine", ((TextView) popup.findViewById(R.id.message)).getText().toString());
    }

    /** The next alarm is the earliest flagged weekday and hour of the active alarms and season medicines. */
    @Test
    public void firstAlarmIsTheEarliestOfTheActiveAlarms() throws Exception {
        launchMain();
        SQLsps sqlsps = new SQLsps(context);
        // With no active alarm the result is {"-1", "0", "", "0"}; the four fields are id, trigger
        // time in milliseconds, message and beep, as the following assertions show.
        assertArrayEquals(new String[] {"-1", "0", "", "0"}, sqlsps.getfirstalarm(-1));

        setalarm(2, weekday(6), "10:00", 1);
        assertArrayEquals(new String[] {"1", at(6, 10), context.getString(R.string.IDS_CUSTOMALERT), "1"},
                sqlsps.getfirstalarm(-1));

        // Hourly alarm 1 four days ahead has 24 hour flags from midnight, with hours 5 and 17 set,
        // so 05:00 four days ahead is now earlier than the custom alarm six days ahead.
        setalarm(1, weekday(4), "0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0", 0);
        assertArrayEquals(new String[] {"1", at(4, 5), context.getString(R.string.IDS_HOURLYALERT), "0"},
                sqlsps.getfirstalarm(-1));

        // A medicine chosen in the current season with its alarm flag on.
        SQLiteDatabase db = new SQLcreate(context).getWritableDatabase();
        // This alarm row is never set active; the season row below ties the medicine to subject 1
        // with alarm1 on and expired 0.
        ContentValues alarm = new ContentValues();
        alarm.put("weekdays", weekday(1));
        alarm.put("dayhours", "0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
        alarm.put("beep", 0);
        ContentValues med = new ContentValues();
        med.put("alarm_id", db.insert("alarms", null, alarm));
        med.put("name", "Paracetamol");
        long medid = db.insert("medicines", null, med);
        ContentValues season = new ContentValues();
        season.put("subject_id", 1);
        season.put("medicine1_id", medid);
        season.put("alarm1", 1);
        season.put("expired", 0);
        db.insert("seasons", null, season);
        db.close();
        // The medicine's alarm at 09:00 tomorrow is now the earliest, and the first field holds
        // the medicine's id, not an alarm id.
        assertArrayEquals(new String[] {String.valueOf(medid), at(1, 9), context.getString(R.string.IDS_MEDICINENOTE), "0"},
                sqlsps.getfirstalarm(-1));
    }

    /** Weekday flags from Sunday with only the day so many days from today set. */
    private static String weekday(int daysahead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysahead);
        // Seven flags indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday as 1; for example,
        // a Wednesday (4) sets index 3.
        String[] flags = "0,0,0,0,0,0,0".split(",");
        flags[day.get(Calendar.DAY_OF_WEEK) - 1] = "1";
        return String.join(",", flags);
    }

    /**
     * The time in milliseconds of the given whole hour on the day that many days ahead, in the
     * default time zone, as getfirstalarm reports it.
     */
    private static String at(int daysahead, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysahead);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return String.valueOf(day.getTimeInMillis());
    }

    /**
     * Changes and activates an existing alarms row; if no row has that id, the update changes
     * nothing.
     */
    private void setalarm(long id, String weekdays, String dayhours, int beep) {
        SQLiteDatabase db = new SQLcreate(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("weekdays", weekdays);
        values.put("dayhours", dayhours);
        values.put("isactive", 1);
        values.put("beep", beep);
        db.update("alarms", values, "_id=?", new String[] {String.valueOf(id)});
        db.close();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }
}
