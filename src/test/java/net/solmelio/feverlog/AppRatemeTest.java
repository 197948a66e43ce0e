/*
 * Tests the rate prompt that MainActivity shows when it starts. Each test seeds the app
 * preferences with a launch count and a first-launch time, starts the manifest's launcher
 * activity, and reads the dialogs Robolectric recorded. The tests cover four paths: rating opens
 * the app's store page and stops later prompts, "later" restarts both the count and the wait,
 * "never" from a forced prompt stops both prompting and counting, and the prompt waits until both
 * thresholds are met. Each launch adds one to the stored count, so seeds one short of
 * LAUNCHES_UNTIL_PROMPT let the next launch reach it.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: MainActivity.onStart prompts to rate the app after 30 launches and 6 days. */
@RunWith(RobolectricTestRunner.class)
public class AppRatemeTest extends AppTestSupport {

    /**
     * Milliseconds in a day, used to backdate the first-launch time; for example, 7 days back is
     * 604800000 ms before now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Opens the same preferences file the app uses, in private mode (0), so seeded values are the
     * ones MainActivity reads.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(DEFINES.APP_PREFERENCES, 0);
    }

    /** A user who has seen the first-time warning, launched the app so often, first that long ago. */
    private void launchedBefore(int launches, long daysAgo) {
        // commit writes at once, so the launch that follows sees these values. The first-launch
        // time is counted back from the current clock, so DAYS_UNTIL_PROMPT + 1 is always past the
        // wait and DAYS_UNTIL_PROMPT - 1 always short of it.
        prefs().edit()
                .putBoolean(DEFINES.FIRSTTIMEWARNING, false)
                .putInt(DEFINES.RATEME_LOUNCHCOUNT, launches)
                .putLong(DEFINES.RATEME_DATELOUNCH, System.currentTimeMillis() - daysAgo * DAY)
                .commit();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the label
     * exactly; it returns null when none matches, which lets a test assert that a button is
     * absent.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The label the rate button is expected to carry: the rate string, one space, then the app's
     * long name.
     */
    private String rateLabel() {
        return context.getString(R.string.IDS_RATEAPP) + " " + context.getString(R.string.app_longname);
    }

    @Test
    public void promptAfterEnoughLaunchesAndDaysRatesInTheStore() throws Exception {
        // One launch short, with the wait already passed, so the launch below brings the count to
        // LAUNCHES_UNTIL_PROMPT and the prompt appears.
        launchedBefore(DEFINES.LAUNCHES_UNTIL_PROMPT - 1, DEFINES.DAYS_UNTIL_PROMPT + 1);

        MainActivity main = launchMain();

        assertEquals(DEFINES.LAUNCHES_UNTIL_PROMPT, prefs().getInt(DEFINES.RATEME_LOUNCHCOUNT, 0));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        View content = prompt.getWindow().getDecorView();
        // A prompt the app shows on its own offers no "never" button.
        assertNull(button(content, context.getString(R.string.IDS_RATENOO)));

        button(content, rateLabel()).performClick();

        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=net.solmelio.feverlog"), store.getData());
        assertTrue(prefs().getBoolean(DEFINES.RATEME_SUPPOSEDONE, false));
        assertFalse(prompt.isShowing());

        // Rated: later launches ask no more.
        int shown = ShadowDialog.getShownDialogs().size();
        // The check compares the number of all dialogs shown so far, so any new dialog from this
        // launch would fail it, not only a new prompt.
        launchMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void promptWaitsForBothLaunchesAndDays() throws Exception {
        launchMain();                                   // first launch: counting starts now
        assertEquals(1, prefs().getInt(DEFINES.RATEME_LOUNCHCOUNT, 0));
        long first = prefs().getLong(DEFINES.RATEME_DATELOUNCH, 0);
        assertTrue(first > 0 && first <= System.currentTimeMillis());
        int shown = ShadowDialog.getShownDialogs().size();     // the first-time warning

        // Each seed overwrites the earlier values, so each launch below misses exactly one of the
        // two conditions.
        launchedBefore(DEFINES.LAUNCHES_UNTIL_PROMPT - 1, DEFINES.DAYS_UNTIL_PROMPT - 1);
        launchMain();                                   // enough launches, too few days

        launchedBefore(DEFINES.LAUNCHES_UNTIL_PROMPT - 2, DEFINES.DAYS_UNTIL_PROMPT + 1);
        launchMain();                                   // enough days, too few launches

        // The count rose by one from LAUNCHES_UNTIL_PROMPT - 2, so the last launch was counted
        // without prompting, and neither seeded launch added a dialog.
        assertEquals(DEFINES.LAUNCHES_UNTIL_PROMPT - 1, prefs().getInt(DEFINES.RATEME_LOUNCHCOUNT, 0));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterRestartsTheCountAndTheWait() throws Exception {
        launchedBefore(DEFINES.LAUNCHES_UNTIL_PROMPT - 1, DEFINES.DAYS_UNTIL_PROMPT + 1);
        launchMain();
        long beforeLater = System.currentTimeMillis();

        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                context.getString(R.string.IDS_RATELATER)).performClick();

        // "Later" sets the count back to 1 and the first-launch time to no earlier than the click,
        // so a new wait begins.
        assertEquals(1, prefs().getInt(DEFINES.RATEME_LOUNCHCOUNT, 0));
        assertTrue(prefs().getLong(DEFINES.RATEME_DATELOUNCH, 0) >= beforeLater);
        launchMain();
        // Only the first prompt was ever shown; the launch after "later" is well short of both
        // thresholds.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void neverStopsThePromptAndTheCount() throws Exception {
        MainActivity main = launchMain();
        // Only a forced prompt offers "never"; the app itself never forces one.
        new AppRateme(main, DEFINES.RATEFROM_MAIN).app_launched(true);
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                context.getString(R.string.IDS_RATENOO)).performClick();
        assertTrue(prefs().getBoolean(DEFINES.RATEMEDONTSHOW, false));
        int shown = ShadowDialog.getShownDialogs().size();

        // The seeds are past both thresholds, yet with RATEMEDONTSHOW set the launch neither
        // prompts nor adds to the count.
        launchedBefore(DEFINES.LAUNCHES_UNTIL_PROMPT - 1, DEFINES.DAYS_UNTIL_PROMPT + 1);
        launchMain();

        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(DEFINES.LAUNCHES_UNTIL_PROMPT - 1, prefs().getInt(DEFINES.RATEME_LOUNCHCOUNT, 0));
    }
}
