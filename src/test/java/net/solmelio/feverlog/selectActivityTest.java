/*
 * Covers picking a medicine for an intake. fevereditActivity, opened from MainActivity's subject
 * fragment, starts selectActivity, whose list, letter filter and add and cancel buttons are driven
 * directly. The selector's result is forwarded to the editor by hand. Saving is checked in the
 * fever and medicines tables, including each medicine's popularity, which decides the list order.
 * Medicines are stored through SQLsps before MainActivity starts, and position() finds a name in
 * the list past its header.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: log a medicine intake, picking the medicine in selectActivity. */
@RunWith(RobolectricTestRunner.class)
public class selectActivityTest extends AppTestSupport {

    @Test
    public void logAMedicineIntake() throws Exception {
        // Both are stored before launchMain, so they are present when the selector loads.
        long aspirin = addMedicine("Aspirin");
        long ibuprofen = addMedicine("Ibuprofen");
        MainActivity main = launchMain();

        fevereditActivity edit = start(fevereditActivity.class, addIntake(main));
        edit.findViewById(R.id.medicine1).performClick();
        Intent toSelect = nextStarted(edit);
        selectActivity select = start(selectActivity.class, toSelect);
        ListView list = select.findViewById(R.id.lista);
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());

        // Clicking the row both finishes the selector and raises that medicine's popularity, which
        // is checked before any intake is saved.
        shadowOf(list).performItemClick(position(list, "Ibuprofen"));
        idle();
        assertTrue(select.isFinishing());
        assertEquals(1, count("SELECT popularity FROM medicines WHERE _id=?", String.valueOf(ibuprofen)));
        assertEquals(0, count("SELECT popularity FROM medicines WHERE _id=?", String.valueOf(aspirin)));

        // The result is handed back by hand, and the editor then shows the picked name.
        shadowOf(edit).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
        assertEquals("Ibuprofen", ((TextView) edit.findViewById(R.id.medicine1)).getText().toString());
        menu(edit, R.id.action_save);
        assertTrue(edit.isFinishing());
        // The intake row must belong to the current season of subject 1, with event 1 and with
        // both the medicine's id and its name copied into it.
        assertEquals(1, count("SELECT count(*) FROM fever f JOIN seasons s ON f.seasons_id=s._id"
                + " WHERE s.subject_id=1 AND s.expired=0 AND f.event=1 AND f.medicine_id=? AND f.medicine='Ibuprofen'",
                String.valueOf(ibuprofen)));

        // The more popular medicine now leads the list.
        edit = start(fevereditActivity.class, addIntake(main));
        edit.findViewById(R.id.medicine1).performClick();
        select = start(selectActivity.class, nextStarted(edit));
        list = select.findViewById(R.id.lista);
        // Position 1 is the first row after the header: Ibuprofen's popularity of 1 puts it ahead
        // of Aspirin's 0.
        assertEquals(1, position(list, "Ibuprofen"));
    }

    @Test
    public void typedLettersFilterTheListAddANewMedicineAndAnIntakeNeedsOne() throws Exception {
        addMedicine("Aspirin");
        addMedicine("Ibuprofen");
        MainActivity main = launchMain();
        fevereditActivity edit = start(fevereditActivity.class, addIntake(main));
        edit.findViewById(R.id.medicine1).performClick();
        Intent toSelect = nextStarted(edit);
        selectActivity select = start(selectActivity.class, toSelect);
        ListView list = select.findViewById(R.id.lista);
        EditText letters = select.findViewById(R.id.inletters);
        View add = select.findViewById(R.id.idadd);

        // The add button stays hidden for a name that exists and for fewer than four letters;
        // letters match the start of a name in any case.
        letters.setText("Aspirin");
        // An existing name hides add, even with more than three letters.
        assertEquals(View.INVISIBLE, add.getVisibility());
        letters.setText("asp");
        // Lower-case "asp" still matches Aspirin, so the list narrows to that one row.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        assertEquals("Aspirin", ((MEDPROPS) list.getItemAtPosition(1)).getName());
        assertEquals(View.INVISIBLE, add.getVisibility());
        letters.setText("Paracetamol");
        // An unknown name of four or more letters shows add.
        assertEquals(View.VISIBLE, add.getVisibility());

        // Adding stores the new medicine and returns it.
        add.performClick();
        // Adding inserts the medicine with showinpage set to 1.
        assertEquals(1, count("SELECT count(*) FROM medicines WHERE name='Paracetamol' AND showinpage=1"));
        // The result's target_id is the new row's id.
        assertEquals(count("SELECT _id FROM medicines WHERE name='Paracetamol'"),
                shadowOf(select).getResultIntent().getLongExtra("target_id", 0));

        // Clearing the pick returns "no medicine", and an intake without one is not stored.
        select = start(selectActivity.class, toSelect);
        select.findViewById(R.id.idcancel).performClick();
        shadowOf(edit).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The pick was cleared, so saving finishes without storing an intake row.
        menu(edit, R.id.action_save);
        assertTrue(edit.isFinishing());
        assertEquals(0, count("SELECT count(*) FROM fever"));
    }

    /** Where the named medicine is in the list (position 0 is the list header). */
    private static int position(ListView list, String name) {
        // The scan starts after the header rows; if nothing matches, an AssertionError names the
        // missing medicine.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (name.equals(((MEDPROPS) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Stores a medicine as selectActivity's add button does. */
    private long addMedicine(String name) {
        MEDICREC medicine = new MEDICREC();
        medicine.setName(name);
        return new SQLsps(context).medicine_insert(medicine);
    }

    private Intent addIntake(MainActivity main) {
        // addnewmed sits in the fragment tagged "subject", and clicking it starts the intake
        // editor.
        main.getFragmentManager().findFragmentByTag("subject").getView().findViewById(R.id.addnewmed).performClick();
        Intent intent = nextStarted(main);
        // The default of 9 makes a missing extra fail the check, since an intake is expected as
        // event 1.
        assertEquals(1, intent.getByteExtra("event", (byte) 9));
        return intent;
    }
}
