package net.solmelio.feverlog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test support: the app's AsyncTasks run their background part at once, so a test only has to
 * idle the main looper to see their results; activities start as the launcher or an intent
 * starts them, through the manifest.
 */
public abstract class AppTestSupport {

    protected Context context;

    @Before
    public void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    protected MainActivity launchMain() throws ClassNotFoundException {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).setup();
        idle();
        return (MainActivity) controller.get();
    }

    /** Starts the activity that the given intent (from the app) names. */
    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** The next activity the given one started, with the intent it used. */
    protected Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the given item of the activity's own options menu. */
    protected static void menu(Activity activity, int item) {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(item));
        idle();
    }

    /** The finished activity hands its result back to the one that started it, which comes back to the front. */
    protected static void back(Activity to, Intent request, Activity from) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(to);
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
        idle();
    }

    /** Answers yes in the DialogActivity the given screen started and hands the answer back. */
    protected void confirm(Activity screen) {
        Intent ask = nextStarted(screen);
        DialogActivity dialog = start(DialogActivity.class, ask);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isFinishing());
        shadowOf(screen).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    /**
     * Saves a reading (event 0) or a medicine intake (event 1, of a new medicine "Paracetamol") of
     * subject 1 as fevereditActivity saves it.
     */
    protected static void addreading(Activity from, long curdate, int event, float fever, int site, String notes) {
        FEVREC fevrec = new FEVREC(from);
        fevrec.setEvent((byte) event);
        fevrec.setCurdate(curdate);
        fevrec.setFever(fever);
        fevrec.setSite((byte) site);
        fevrec.setBlabla(notes);
        if (event == 1) {
            MEDICREC med = new MEDICREC();
            med.setName("Paracetamol");
            fevrec.setMedicine_id(new SQLsps(from).medicine_insert(med));
            fevrec.setMedicine(med.getName());
        }
        new SQLsps(from, null).new fever_insert().execute(fevrec, 1L, false);
        idle();
    }

    protected long count(String sql, String... args) {
        SQLiteDatabase db = new SQLcreate(context).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }
}
