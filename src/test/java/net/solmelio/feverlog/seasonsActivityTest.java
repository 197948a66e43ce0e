/*
 * Covers the seasons screen opened from MainActivity's drawer: editing the current season,
 * starting a new one, and deleting one, with each outcome checked in the seasons table. The kept
 * MainActivity controller and the away flag let openSeasons send MainActivity to the background
 * while a seasons screen is open, then bring it back before the next opening. Confirmations go
 * through DialogActivity; answer clicks a button there and hands the result back to the activity
 * that asked. current() reads the unexpired season of subject 1. daysago() dates readings counted
 * back from now, and those readings decide whether a new season is asked for.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Job 5: seasons (illness episodes), from drawer item 2 of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class seasonsActivityTest extends AppTestSupport {

    /**
     * The controller comes from launch() and is used by openSeasons to pause, stop, restart and
     * resume MainActivity.
     */
    private ActivityController<MainActivity> maincontroller;
    /**
     * Set to true once openSeasons has sent MainActivity to the background, so the next opening
     * brings it back first.
     */
    private boolean away;

    @Test
    public void editsCurrentSeasonWithItsMedicine() throws Exception {
        MainActivity main = launch();
        MEDICREC med = new MEDICREC();
        med.setName("Paracetamol");
        med.setDosi(3);
        // medicine_insert returns the new medicine's id, which is compared later with the season's
        // medicine1_id.
        long med_id = new SQLsps(main).medicine_insert(med);

        seasonsActivity seasons = openSeasons(main);
        // The seasons screen receives the current season's id as the seasons_id extra.
        long seasons_id = seasons.getIntent().getLongExtra("seasons_id", 0);
        assertEquals(1, count("SELECT count(*) FROM seasons WHERE _id=? AND subject_id=1 AND expired=0",
                String.valueOf(seasons_id)));

        // The medicine: its text opens the selector, whose first row (after the header) is chosen.
        seasons.findViewById(R.id.medicine1).performClick();
        Intent pick = nextStarted(seasons);
        assertEquals(122, pick.getIntExtra("selectfrom", 0));
        selectActivity select = start(selectActivity.class, pick);
        ListView list = select.findViewById(R.id.lista);
        shadowOf(list).performItemClick(1);
        // The selector's result is forwarded to the seasons screen by hand, and idle() then lets
        // the screen update the medicine text.
        shadowOf(seasons).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
        // The text joins the name with the stored dosi 3 as x3/24h.
        assertEquals("Paracetamol  x3/24h", ((TextView) seasons.findViewById(R.id.medicine1)).getText().toString());

        ((EditText) seasons.findViewById(R.id.name)).setText("Flu");
        ((EditText) seasons.findViewById(R.id.blabla)).setText("Started at school");
        menu(seasons, R.id.action_save);

        assertTrue(seasons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(seasons).getResultCode());
        assertEquals(1, count("SELECT count(*) FROM seasons WHERE _id=? AND name='Flu' AND blabla='Started at school'"
                + " AND medicine1_id=? AND medicine1='Paracetamol' AND expired=0",
                String.valueOf(seasons_id), String.valueOf(med_id)));
        // Saving changes the existing row; no second season is made.
        assertEquals(1, count("SELECT count(*) FROM seasons"));

        // Turned, the screen shows the list of earlier seasons once.
        seasons = Robolectric.buildActivity(seasonsActivity.class, seasons.getIntent()).setup().recreate().get();
        idle();
        assertEquals(1, ((ViewGroup) seasons.findViewById(R.id.content_oldseasons)).getChildCount());
    }

    @Test
    public void startsNewSeasonOnConfirmOrAfterLongPause() throws Exception {
        MainActivity main = launch();
        seasonsActivity seasons = openSeasons(main);
        long first = seasons.getIntent().getLongExtra("seasons_id", 0);

        // With no readings the app asks first; "No" keeps the season.
        seasons.findViewById(R.id.addnew).performClick();
        // The question comes from DialogActivity, so answer() runs it and forwards the No.
        answer(seasons, false);
        assertEquals(1, count("SELECT count(*) FROM seasons"));

        seasons.findViewById(R.id.addnew).performClick();
        // Yes marks the first season expired=1, makes a new season current and finishes the
        // screen.
        answer(seasons, true);
        assertTrue(seasons.isFinishing());
        assertEquals(1, count("SELECT count(*) FROM seasons WHERE _id=? AND expired=1", String.valueOf(first)));
        // The test expects the new season's id to be larger than the first one's.
        long second = current();
        assertTrue(second > first);

        // The last reading is 20 days old (more than the 15 newseasondays): a new season without asking.
        addreading(main, daysago(20), 0, 38.0f, 0, "");
        // openSeasons first brings MainActivity back from the background, then opens the second
        // season.
        seasons = openSeasons(main);
        assertEquals(second, seasons.getIntent().getLongExtra("seasons_id", 0));
        ((EditText) seasons.findViewById(R.id.name)).setText("Flu");
        ((EditText) seasons.findViewById(R.id.blabla)).setText("Started at school");
        seasons.findViewById(R.id.addnew).performClick();
        idle();
        // No DialogActivity is started, because the last reading is older than the limit and the
        // new season begins at once.
        assertNull(nextStarted(seasons));
        assertTrue(seasons.isFinishing());
        assertEquals(3, count("SELECT count(*) FROM seasons"));
        // The new season takes its name from getnewseasonname() and an empty blabla, so the text
        // typed before addnew is not carried over.
        assertEquals(1, count("SELECT count(*) FROM seasons WHERE expired=0 AND _id>? AND name=? AND blabla=''",
                String.valueOf(second), new SQLsps(context).getnewseasonname()));
    }

    @Test
    public void deletesOnlyAnEmptySeasonThatIsNotTheLast() throws Exception {
        MainActivity main = launch();
        // Both refusal messages are read from resources so the alerts can be matched exactly.
        String cannotlast = context.getString(R.string.IDS_CANNOTSEASCURRENTDELETE);
        String cannotfevers = context.getString(R.string.IDS_CANNOTSEASDELETE);

        // The only season of the subject is refused.
        seasonsActivity seasons = openSeasons(main);
        long first = seasons.getIntent().getLongExtra("seasons_id", 0);
        // delete() confirms in the dialog, and the refusal arrives after that answer as an alert
        // on the still-open screen.
        delete(seasons);
        assertEquals(cannotlast, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(seasons.isFinishing());
        assertEquals(1, count("SELECT count(*) FROM seasons WHERE _id=?", String.valueOf(first)));

        // A season that holds readings is refused, even with another season present.
        addreading(main, daysago(1), 0, 38.2f, 0, "");
        seasons.findViewById(R.id.addnew).performClick();
        answer(seasons, true);
        long second = current();
        // This reading goes into the second season, which is why deleting that season is refused.
        addreading(main, daysago(0), 0, 37.5f, 0, "");
        seasons = openSeasons(main);
        delete(seasons);
        // The refusal for a season with readings is a different message from the one for the only
        // season.
        assertEquals(cannotfevers, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, count("SELECT count(*) FROM seasons WHERE _id=?", String.valueOf(second)));

        // An empty current season is deleted and the newest one left becomes current again.
        seasons.findViewById(R.id.addnew).performClick();
        answer(seasons, true);
        long third = current();
        seasons = openSeasons(main);
        // The third season, which is empty, is current when the screen opens.
        assertEquals(third, seasons.getIntent().getLongExtra("seasons_id", 0));
        delete(seasons);
        assertTrue(seasons.isFinishing());
        assertEquals(0, count("SELECT count(*) FROM seasons WHERE _id=?", String.valueOf(third)));
        // After the delete, the second season is the unexpired one again.
        assertEquals(second, current());
    }

    /** launchMain, keeping the controller of MainActivity to send it to the background and back. */
    private MainActivity launch() {
        // The launch intent from the package manager must point at MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, and the controller is kept for openSeasons.
        maincontroller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return maincontroller.get();
    }

    /**
     * Drawer item 2 of MainActivity, and the seasons screen it opens. MainActivity goes to the
     * background meanwhile and comes back before the next opening, as it does on the device (its
     * onResume lets the drawer open the same item again).
     */
    private seasonsActivity openSeasons(MainActivity main) {
        // Skipped on the first call, while MainActivity has not yet left the foreground.
        if (away) {
            maincontroller.restart().resume();
            idle();
        }
        ListView drawer = main.findViewById(R.id.drawer);
        shadowOf(drawer).performItemClick(2);
        Intent intent = nextStarted(main);
        assertEquals(seasonsActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped only after its intent has been taken, as the new
        // screen comes to the front.
        maincontroller.pause().stop();
        away = true;
        return start(seasonsActivity.class, intent);
    }

    /** The menu's delete, confirmed in the dialog. */
    private void delete(seasonsActivity seasons) {
        seasons.onOptionsItemSelected(shadowOf(seasons).getOptionsMenu().findItem(R.id.action_delete));
        answer(seasons, true);
    }

    /** Answers the DialogActivity that from started, and hands its result back to from. */
    private void answer(Activity from, boolean yes) {
        Intent ask = nextStarted(from);
        DialogActivity dialog = start(DialogActivity.class, ask);
        // The prompt is a MessageBoxFrag under the tag "dialog" in the support fragment manager,
        // and its AlertDialog supplies the buttons.
        MessageBoxFrag box = (MessageBoxFrag) dialog.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) box.getDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        idle();
        // Clicking either button must finish DialogActivity, which sets the result that is
        // forwarded next.
        assertTrue(dialog.isFinishing());
        shadowOf(from).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    private static long daysago(int days) {
        // The calendar is not cleared, so the time of day stays the current one: daysago(0) is
        // now, and 20 means 20 calendar days back.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return cal.getTimeInMillis();
    }

    private long current() {
        // count() returns the first column, here the _id, and the tests expect exactly one
        // unexpired season for subject 1.
        return count("SELECT _id FROM seasons WHERE subject_id=1 AND expired=0");
    }
}
