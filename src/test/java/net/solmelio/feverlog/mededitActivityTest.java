/*
 * Covers the medicine screens. medlistActivity is reached from MainActivity's drawer, and
 * mededitActivity adds, edits and deletes a medicine, with its hour and weekday pickers found as
 * fragments by tag. Results are checked in the medicines and alarms tables: each medicine's
 * alarm_id points at a row whose dayhours holds 24 comma-separated flags and whose weekdays holds
 * 7. Activities are started one by one with start and nextStarted, so a DialogActivity result is
 * forwarded to the editor by hand with receiveResult. toggles and checked turn a picker on screen
 * into the same flag string that is stored.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 7: medicines are listed, added, edited with their hourly reminder pattern, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class mededitActivityTest extends AppTestSupport {

    @Test
    public void medicineIsAddedEditedWithItsHourPatternAndDeleted() throws Exception {
        MainActivity main = launchMain();
        ListView drawer = main.findViewById(R.id.drawer);
        // Drawer item 1 is expected to start medlistActivity, and nextStarted takes its intent
        // below.
        drawer.performItemClick(null, 1, 1);
        ActivityController<medlistActivity> listc =
                Robolectric.buildActivity(medlistActivity.class, nextStarted(main)).setup();
        idle();
        medlistActivity list = listc.get();

        // Add: a dose of 3 a day gives the hours 0, 8 and 16; the user moves 16 to 20 and drops Sunday.
        list.findViewById(R.id.addnew).performClick();
        mededitActivity edit = start(mededitActivity.class, nextStarted(list));
        ((EditText) edit.findViewById(R.id.name)).setText("Paracetamol");
        ((EditText) edit.findViewById(R.id.dosi)).setText("3");
        edit.findViewById(R.id.sethour).performClick();
        // idle() lets the fragment transaction from sethour run, so the hour toggles exist before
        // they are collected.
        idle();
        // The toggles come back in display order, so list index equals hour of day.
        List<ToggleButton> hours = toggles(edit, "sethouralarmfrag");
        assertEquals("1,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0", checked(hours));
        // Clicking 16 clears it and clicking 20 sets it, which gives the stored pattern with flags
        // at 0, 8 and 20.
        hours.get(16).performClick();
        hours.get(20).performClick();
        edit.findViewById(R.id.showweekday).performClick();
        // Index 0 of the seven weekday toggles becomes the leading 0 in the stored weekdays
        // string.
        toggles(edit, "setweekdayalrmfrag").get(0).performClick();
        menu(edit, R.id.action_save);
        assertTrue(edit.isFinishing());
        // count() reads the first column: here the new medicine's id.
        long med = count("SELECT _id FROM medicines WHERE name='Paracetamol' AND dosi=3");
        // The join goes through alarm_id, so it checks the alarm row this medicine points at, not
        // just any alarm row.
        assertEquals(1, count("SELECT count(*) FROM medicines m JOIN alarms a ON a._id=m.alarm_id WHERE m._id=? AND "
                + "a.dayhours='1,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0' AND a.weekdays='0,1,1,1,1,1,1'",
                String.valueOf(med)));

        // The list shows it on return; edit: a dose of 4 a day gives 0, 6, 12 and 18.
        listc.pause().stop().restart().start().resume();
        idle();
        ListView rows = list.findViewById(R.id.listview);
        assertEquals("Paracetamol", ((MEDPROPS) rows.getItemAtPosition(0)).getName());
        // Clicking a row opens the editor for that medicine, with its dosi shown as stored.
        rows.performItemClick(null, 0, 0);
        edit = start(mededitActivity.class, nextStarted(list));
        assertEquals("3", ((EditText) edit.findViewById(R.id.dosi)).getText().toString());
        // The hour picker is opened before dosi changes, and the new value rebuilds all its flags.
        // The hand-set hour 20 is not kept, and four gives 24 / 4 = 6-hour steps: 0, 6, 12, 18.
        edit.findViewById(R.id.sethour).performClick();
        idle();
        ((EditText) edit.findViewById(R.id.dosi)).setText("4");
        idle();
        menu(edit, R.id.action_save);
        assertEquals(1, count("SELECT count(*) FROM medicines m JOIN alarms a ON a._id=m.alarm_id WHERE m._id=? AND m.dosi=4 AND "
                + "a.dayhours='1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0'", String.valueOf(med)));

        // Delete, confirmed in the dialog: the medicine and its alarm row go.
        listc.pause().stop().restart().start().resume();
        idle();
        // rows is still the list's ListView, because the same activity instance went through the
        // lifecycle cycle.
        rows.performItemClick(null, 0, 0);
        edit = start(mededitActivity.class, nextStarted(list));
        // Delete first asks through DialogActivity, and nothing is removed until that answer comes
        // back.
        edit.onOptionsItemSelected(shadowOf(edit).getOptionsMenu().findItem(R.id.action_delete));
        Intent ask = nextStarted(edit);
        DialogActivity dialog = start(DialogActivity.class, ask);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's result code and intent are handed to the editor by hand, because each
        // activity here was started separately.
        shadowOf(edit).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(0, count("SELECT count(*) FROM medicines WHERE _id=?", String.valueOf(med)));
        assertEquals(2, count("SELECT count(*) FROM alarms"));
    }

    @Test
    public void medicineInUseIsNotDeleted() throws Exception {
        launchMain();
        // The rows are written straight to the database: a medicine on alarm 1, and one fever row
        // that refers to it through medicine_id.
        SQLiteDatabase db = new SQLcreate(context).getWritableDatabase();
        ContentValues med = new ContentValues();
        med.put("alarm_id", 1);
        med.put("name", "Ibuprofen");
        med.put("showinpage", 1);
        long id = db.insert("medicines", null, med);
        ContentValues fever = new ContentValues();
        fever.put("medicine_id", id);
        db.insert("fever", null, fever);
        db.close();

        mededitActivity edit = start(mededitActivity.class,
                new Intent(context, mededitActivity.class).putExtra("medic_id", id));
        edit.onOptionsItemSelected(shadowOf(edit).getOptionsMenu().findItem(R.id.action_delete));
        // The delete prompt is answered directly with RESULT_OK and retvalue "1", without starting
        // DialogActivity.
        shadowOf(edit).receiveResult(nextStarted(edit), Activity.RESULT_OK, new Intent().putExtra("retvalue", "1"));
        idle();

        // Because a fever row still refers to the medicine, the editor shows this alert and stays
        // open instead of deleting.
        assertEquals(context.getString(R.string.IDS_CANNOTSUBJDELETE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(edit.isFinishing());
        assertEquals(1, count("SELECT count(*) FROM medicines WHERE _id=?", String.valueOf(id)));
    }

    @Test
    public void doseOutsideOneToTwelveIsClearedAndNamelessMedicineIsNotSaved() throws Exception {
        launchMain();
        // medic_id -1 opens the editor without a stored medicine.
        mededitActivity edit = start(mededitActivity.class,
                new Intent(context, mededitActivity.class).putExtra("medic_id", -1L));
        EditText dosi = edit.findViewById(R.id.dosi);
        // 13 and 0 both lie outside 1 to 12, so the field is emptied as each one is typed.
        dosi.setText("13");
        assertEquals("", dosi.getText().toString());
        dosi.setText("0");
        assertEquals("", dosi.getText().toString());

        // No name was typed, so saving finishes with RESULT_CANCELED and stores nothing.
        menu(edit, R.id.action_save);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // One medicines row is already present after launchMain, so a count of one means nothing
        // was added.
        assertEquals(1, count("SELECT count(*) FROM medicines"));
    }

    @Test
    public void hourPicksSurviveARotation() throws Exception {
        launchMain();
        ActivityController<mededitActivity> screen = Robolectric.buildActivity(mededitActivity.class,
                new Intent(context, mededitActivity.class).putExtra("medic_id", -1L)).setup();
        ((EditText) screen.get().findViewById(R.id.name)).setText("Paracetamol");
        screen.get().findViewById(R.id.sethour).performClick();
        idle();
        // No dosi is set, so only the clicked hour 20 ends up checked.
        toggles(screen.get(), "sethouralarmfrag").get(20).performClick();

        // recreate() rebuilds the activity as a rotation does, passing along its saved instance
        // state.
        mededitActivity edit = screen.recreate().get();
        idle();
        // The hour picker must come back once, not be added a second time on top of the restored
        // one.
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.content_houralarmset)).getChildCount());
        menu(edit, R.id.action_save);
        // The hour 20 picked before recreate is what gets saved.
        assertEquals(1, count("SELECT count(*) FROM medicines m JOIN alarms a ON a._id=m.alarm_id WHERE m.name='Paracetamol'"
                + " AND a.dayhours='0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0'"));
    }

    /** The toggles of the alarmsetFragment with the given tag, in the order they are shown. */
    static List<ToggleButton> toggles(Activity activity, String tag) {
        List<ToggleButton> found = new ArrayList<>();
        // This uses the framework fragment manager. A tag that finds no fragment ends in a
        // NullPointerException on getView.
        collect(activity.getFragmentManager().findFragmentByTag(tag).getView(), found);
        return found;
    }

    private static void collect(View view, List<ToggleButton> found) {
        // Walks the tree depth-first: a ToggleButton is taken as is, a ViewGroup's children are
        // visited in child order, and any other view is skipped, so the list follows layout order.
        if (view instanceof ToggleButton) {
            found.add((ToggleButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    static String checked(List<ToggleButton> toggles) {
        StringBuilder flags = new StringBuilder();
        for (ToggleButton t : toggles) {
            // The comma is added only once the builder is non-empty, so toggles on, off, on give
            // "1,0,1".
            flags.append(flags.length() == 0 ? "" : ",").append(t.isChecked() ? "1" : "0");
        }
        return flags.toString();
    }
}
