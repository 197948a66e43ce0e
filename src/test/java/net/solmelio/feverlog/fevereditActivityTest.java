/*
 * Runs the fever editor end to end from MainActivity and reads the results back from the fever and
 * seasons tables. The first test adds a reading, edits it from the list and deletes it, calling
 * back after each editor finishes so the list is used again. Other tests cover season splitting by
 * reading dates, Fahrenheit entry stored in Celsius, and a single recycled list row bound to
 * several positions. The helpers find the add button, the list and a tapped row's intent in
 * MainActivity's fragments.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Job 3: log a temperature reading from MainActivity, then edit and delete it from the fever list. */
@RunWith(RobolectricTestRunner.class)
public class fevereditActivityTest extends AppTestSupport {

    @Test
    public void logEditAndDeleteAReading() throws Exception {
        MainActivity main = launchMain();
        // No season exists before the first reading.
        assertEquals(0, count("SELECT count(*) FROM seasons"));

        // New reading: the bar starts at 36.6; two steps up, a mood, chills and a note.
        Intent toNew = addReading(main);
        // The default of 9 differs from 0, so this proves the intent carries event 0 rather than
        // lacking the extra.
        assertEquals(0, toNew.getByteExtra("event", (byte) 9));
        fevereditActivity add = start(fevereditActivity.class, toNew);
        assertEquals("36.6", text(add, R.id.displaynumber));
        // The bar is drawn 1000dp wide inside its scroll view.
        assertEquals(Math.round(1000 * add.getResources().getDisplayMetrics().density),
                add.findViewById(R.id.feverbar).getWidth());
        // Each arrow step moves the reading by 0.1: two steps take 36.6 to 36.8. The bar's
        // progress is checked too, so the label and the bar must move together.
        add.findViewById(R.id.arrowplus).performClick();
        add.findViewById(R.id.arrowplus).performClick();
        assertEquals("36.8", text(add, R.id.displaynumber));
        assertEquals(28, ((FeverSeekBar) add.findViewById(R.id.feverbar)).getProgress());
        add.findViewById(R.id.mood2).performClick();
        ((CheckBox) add.findViewById(R.id.rigi)).setChecked(true);
        ((EditText) add.findViewById(R.id.blabla)).setText("after lunch");
        menu(add, R.id.action_save);
        assertTrue(add.isFinishing());

        // The first reading opened the subject's season.
        assertEquals(1, count("SELECT count(*) FROM seasons WHERE subject_id=1 AND expired=0"));
        // Temperatures are compared within 0.01, as the stored value need not equal 36.8 exactly.
        assertEquals(1, count("SELECT count(*) FROM fever f JOIN seasons s ON f.seasons_id=s._id"
                + " WHERE s.subject_id=1 AND f.event=0 AND abs(f.fever-36.8)<0.01 AND f.moodicon=2 AND f.rigi=1"
                + " AND f.blabla='after lunch'"));
        back(main, toNew, add);

        // Tapping the reading in the list opens it; one step down and save.
        Intent toEdit = openRow(main, 1);
        fevereditActivity edit = start(fevereditActivity.class, toEdit);
        assertEquals("36.8", text(edit, R.id.displaynumber));
        edit.findViewById(R.id.arrowminus).performClick();
        menu(edit, R.id.action_save);
        assertEquals(1, count("SELECT count(*) FROM fever WHERE abs(fever-36.7)<0.01 AND blabla='after lunch'"));
        // Saving an opened reading updates it in place; a second row would mean the edit was
        // inserted instead.
        assertEquals(1, count("SELECT count(*) FROM fever"));
        back(main, toEdit, edit);

        // Open it again and delete it, confirmed in the dialog.
        toEdit = openRow(main, 1);
        edit = start(fevereditActivity.class, toEdit);
        menu(edit, R.id.action_delete);
        confirm(edit);
        assertEquals(0, count("SELECT count(*) FROM fever"));
        assertTrue(edit.isFinishing());
        back(main, toEdit, edit);
        // With the last reading gone not even a day header remains.
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void aReadingMoreThanFifteenDaysAfterTheLastStartsANewSeason() throws Exception {
        MainActivity main = launchMain();
        // Readings 20 and 17 days back are 3 days apart and share one season; the first season's
        // id is read right after it is created.
        logReadingDaysAgo(main, 20);
        long first = count("SELECT _id FROM seasons WHERE subject_id=1 AND expired=0");
        logReadingDaysAgo(main, 17);
        assertEquals(1, count("SELECT count(*) FROM seasons"));

        // 17 days after the last reading: a new active season, the old one expired.
        logReadingDaysAgo(main, 0);
        assertEquals(2, count("SELECT count(*) FROM seasons WHERE subject_id=1"));
        assertEquals(1, count("SELECT expired FROM seasons WHERE _id=?", String.valueOf(first)));
        long second = count("SELECT _id FROM seasons WHERE subject_id=1 AND expired=0");
        // The two older readings stay in the first season; only today's goes to the new one.
        assertEquals(2, count("SELECT count(*) FROM fever WHERE seasons_id=?", String.valueOf(first)));
        assertEquals(1, count("SELECT count(*) FROM fever WHERE seasons_id=?", String.valueOf(second)));
    }

    @Test
    public void aReadingInFahrenheitIsStoredInCelsius() throws Exception {
        // With unitscelsius false the editor shows Fahrenheit: the starting 36.6 °C shows as 97.9.
        context.getSharedPreferences("appPrefs", 0).edit().putBoolean("unitscelsius", false).commit();
        MainActivity main = launchMain();
        fevereditActivity add = start(fevereditActivity.class, addReading(main));
        assertEquals("97.9", text(add, R.id.displaynumber));
        // Steps remain 0.1 °C: 14 of them take 36.6 to 38.0 °C, shown as 100.4 °F and stored as
        // 38.0.
        for (int i = 0; i < 14; i++) {
            add.findViewById(R.id.arrowplus).performClick();
        }
        assertEquals("100.4", text(add, R.id.displaynumber));
        menu(add, R.id.action_save);
        assertEquals(1, count("SELECT count(*) FROM fever WHERE abs(fever-38.0)<0.01"));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnSiteAndNote() throws Exception {
        // Notes are shown in list rows only with this setting on.
        context.getSharedPreferences("appPrefs", 0).edit().putBoolean(DEFINES.SHOWNOTES, true).commit();
        MainActivity main = launchMain();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 8);
        addreading(main, day.getTimeInMillis(), 0, 38.5f, 2, "after nap");
        day.set(Calendar.HOUR_OF_DAY, 7);
        addreading(main, day.getTimeInMillis(), 0, 37.2f, 0, "");
        // Relaunching loads both readings into the list: the day row, then 38.5 at 8 and 37.2 at
        // 7, newest first.
        main = launchMain();

        // Rows: the day, 38.5 at 8 with its site and note, 37.2 at 7 with neither. One view shows them in turn.
        RecyclerView.Adapter rows = list(main).getAdapter();
        // One holder of view type 0 is bound to several positions in turn, as recycling would, so
        // text left over from an earlier binding would show up.
        RecyclerView.ViewHolder row = rows.createViewHolder(list(main), 0);
        rows.bindViewHolder(row, 1);
        // The value 2 passed to addreading appears as "(axillary)" in the site field.
        assertEquals("(axillary)", text(row, R.id.site));
        assertEquals("after nap", text(row, R.id.blabla));
        rows.bindViewHolder(row, 2);
        assertEquals("", text(row, R.id.site));
        // Binding a reading and then the day header checks that the header hides the note view
        // even right after a reading filled it.
        rows.bindViewHolder(row, 1);
        rows.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.blabla).getVisibility());
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** Logs a reading dated the given number of days back, picking the date in the date dialog. */
    private void logReadingDaysAgo(MainActivity main, int days) throws Exception {
        Intent toNew = addReading(main);
        fevereditActivity add = start(fevereditActivity.class, toNew);
        Calendar day = Calendar.getInstance();
        // Moves back the requested number of days from now, keeping the current time of day.
        day.add(Calendar.DAY_OF_MONTH, -days);
        add.findViewById(R.id.curdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar and DatePickerDialog both count months from 0, so the month passes straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        menu(add, R.id.action_save);
        back(main, toNew, add);
    }

    private Intent addReading(MainActivity main) {
        // The add button is looked up in the view of the fragment tagged subject.
        main.getFragmentManager().findFragmentByTag("subject").getView().findViewById(R.id.addnew).performClick();
        return nextStarted(main);
    }

    private static RecyclerView list(MainActivity main) {
        return main.getFragmentManager().findFragmentByTag("visible_fragment").getView().findViewById(R.id.feverlistbox);
    }

    /** Taps a row of the fever list (row 0 is the day header) and returns the intent it fires. */
    private Intent openRow(MainActivity main, int position) {
        RecyclerView rows = list(main);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStarted(main);
    }
}
