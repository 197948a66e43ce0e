/*
 * Drives the alarm editor through its own widgets under Robolectric, then checks the alarms table
 * row with _id 2 and, in the first test, the next alarm in the shadow AlarmManager. Times are
 * added, edited and deleted through the TimePickerDialog that each tap opens, and setTime always
 * answers the newest dialog. row forces a layout so the RecyclerView has bound view holders, and
 * shown builds on row to read every visible hour. The tests cover saving from the menu, the back
 * key with and without the cancel setting, and weekday picks kept across a recreate.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/** Job 8: the custom weekly reminder (alarm row 2): times, weekdays, flags, saved and armed. */
@RunWith(RobolectricTestRunner.class)
public class alarmsActivityTest extends AppTestSupport {

    @Test
    public void timesWeekdaysAndFlagsAreSavedAndTheNextAlarmIsArmed() throws Exception {
        // Calendar.MONDAY is 2, so this makes the weekday toggles start on Monday; the assertion
        // on toggle 0's label depends on it.
        context.getSharedPreferences("appPrefs", 0).edit().putInt(DEFINES.FIRSTWEEKDAY, 2).commit();
        MainActivity main = launchMain();
        ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 0, 0);
        // Drawer item 0 fires the intent that opens the alarm editor, and nextStarted hands it
        // over to start.
        alarmsActivity alarms = start(alarmsActivity.class, nextStarted(main));

        // Each addnew tap opens a time dialog that the next setTime answers; the times go in out
        // of order to show the list sorts them.
        alarms.findViewById(R.id.addnew).performClick();
        setTime(20, 15);
        alarms.findViewById(R.id.addnew).performClick();
        setTime(8, 30);
        alarms.findViewById(R.id.addnew).performClick();
        setTime(7, 5);
        RecyclerView times = alarms.findViewById(R.id.alarmlistbox);
        assertEquals("07:05 08:30 20:15", shown(times));
        // Row 1 is 08:30, so the reopened picker starts at hour 8. Changing it to 09:00 keeps it
        // in place, which leaves 20:15 at row 2 for the delete.
        row(times, 1).itemView.performClick();
        assertEquals(8, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        setTime(9, 0);
        row(times, 2).itemView.findViewById(R.id.delete).performClick();
        assertEquals("07:05 09:00", shown(times));

        // The weekdays are shown from Monday; Monday is turned off.
        alarms.findViewById(R.id.showweekday).performClick();
        ToggleButton monday = mededitActivityTest.toggles(alarms, "setweekdayalrmfrag").get(0);
        assertEquals(new DateFormatSymbols().getShortWeekdays()[Calendar.MONDAY], monday.getText().toString());
        monday.performClick();
        ((CheckBox) alarms.findViewById(R.id.isactive)).setChecked(true);
        ((CheckBox) alarms.findViewById(R.id.beep)).setChecked(true);
        menu(alarms, R.id.action_save);

        assertTrue(alarms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(alarms).getResultCode());
        // Weekdays are stored Sunday first whatever the display order: Monday off gives
        // 1,0,1,1,1,1,1, while the rotation test turns off the first toggle of a Sunday-first
        // display and gets 0,1,1,1,1,1,1.
        assertEquals(1, count("SELECT count(*) FROM alarms WHERE _id=2 AND dayhours='07:05,09:00' "
                + "AND weekdays='1,0,1,1,1,1,1' AND isactive=1 AND beep=1"));
        ShadowAlarmManager.ScheduledAlarm next = alarmManager().getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerAtMs());
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        // The armed alarm must be in the future, on a day other than the disabled Monday, and at
        // one of the two saved times.
        assertTrue(at.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        assertTrue(time, time.equals("07:05") || time.equals("09:00"));
    }

    @Test
    public void backSavesUnlessTheCancelSettingIsOn() throws Exception {
        launchMain();
        // The cancel case runs first, so its expected count of 0 is checked before the second pass
        // saves the same row.
        for (boolean cancel : new boolean[] {true, false}) {
            context.getSharedPreferences("appPrefs", 0).edit().putBoolean(DEFINES.CANCELBEHAVIOR, cancel).commit();
            alarmsActivity alarms = start(alarmsActivity.class, new Intent(context, alarmsActivity.class));
            alarms.findViewById(R.id.addnew).performClick();
            setTime(6, 45);
            ((CheckBox) alarms.findViewById(R.id.isactive)).setChecked(true);
            alarms.onBackPressed();
            // Lets the work posted by the back handling run before the result and the database are
            // checked.
            idle();

            assertTrue(alarms.isFinishing());
            assertEquals(cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(alarms).getResultCode());
            assertEquals(cancel ? 0 : 1, count("SELECT count(*) FROM alarms WHERE _id=2 AND dayhours='06:45' AND isactive=1"));
        }
    }

    @Test
    public void weekdayPicksSurviveARotation() throws Exception {
        launchMain();
        // Built through a controller rather than start so the same screen can be recreated as a
        // rotation would do.
        ActivityController<alarmsActivity> screen =
                Robolectric.buildActivity(alarmsActivity.class, new Intent(context, alarmsActivity.class)).setup();
        screen.get().findViewById(R.id.showweekday).performClick();
        mededitActivityTest.toggles(screen.get(), "setweekdayalrmfrag").get(0).performClick();   // Sunday off

        // After the recreate the weekday panel must hold exactly one child; a second copy of the
        // panel would make the count 2.
        alarmsActivity alarms = screen.recreate().get();
        idle();
        assertEquals(1, ((ViewGroup) alarms.findViewById(R.id.content_weekdayalarmset)).getChildCount());
        menu(alarms, R.id.action_save);
        assertEquals(1, count("SELECT count(*) FROM alarms WHERE _id=2 AND weekdays='0,1,1,1,1,1,1'"));
    }

    /**
     * Sets the time on the latest dialog and confirms it with the positive button, then idles so
     * the list updates before the next step reads it.
     */
    private static void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static RecyclerView.ViewHolder row(RecyclerView times, int position) {
        // measure with 0 (an unspecified spec) and a fixed 1000 by 2000 layout give the
        // RecyclerView bounds; without a layout findViewHolderForAdapterPosition has no holders
        // and returns null.
        times.measure(0, 0);
        times.layout(0, 0, 1000, 2000);
        return times.findViewHolderForAdapterPosition(position);
    }

    /**
     * Joins the hour text of every adapter row with single spaces, for example "07:05 08:30
     * 20:15".
     */
    private static String shown(RecyclerView times) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < times.getAdapter().getItemCount(); i++) {
            text.append(i == 0 ? "" : " ").append(((TextView) row(times, i).itemView.findViewById(R.id.hour)).getText());
        }
        return text.toString();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }
}
