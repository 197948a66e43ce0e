/*
 * Drives settingsActivity under Robolectric, started with the intent MainActivity's drawer sends,
 * and checks each control twice: in the SharedPreferences it writes, and in a new instance started
 * from the same intent. The first test changes every control once, reads the stored values,
 * reopens the screen, and then checks that a touch which does not move the volume bar leaves the
 * stored value alone. The other two tests cover the value stored when the new-season-days field is
 * emptied, and a delimiter that follows the locale until the user picks one.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Job 12: the settings screen stores each change in "appPrefs" and shows it again on reopening. */
@RunWith(RobolectricTestRunner.class)
public class settingsActivityTest extends AppTestSupport {

    private Intent openSettingsFromDrawer() throws Exception {
        MainActivity main = launchMain();
        ListView drawer = main.findViewById(R.id.drawer);
        // Position 3 is the fourth drawer entry. The assertion below checks that this entry starts
        // settingsActivity, and the same intent is reused to open the screen again later.
        drawer.performItemClick(null, 3, 3);
        Intent intent = nextStarted(main);
        assertEquals(settingsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RadioButton child(settingsActivity activity, int group, int index) {
        // The index counts the group's children in layout order. The cast fails if that child is
        // not a RadioButton.
        return (RadioButton) ((RadioGroup) activity.findViewById(group)).getChildAt(index);
    }

    @Test
    public void changesAreStoredAndReadBackOnReopening() throws Exception {
        Intent intent = openSettingsFromDrawer();
        settingsActivity settings = start(settingsActivity.class, intent);

        child(settings, R.id.unitscelsius, 1).performClick();     // Fahrenheit
        child(settings, R.id.delimiter, 1).performClick();        // ","
        child(settings, R.id.firstweekday, 2).performClick();     // Monday
        ((EditText) settings.findViewById(R.id.newseasondays)).setText("20");
        // Each click flips a checkbox away from its default. The asserts below expect all four
        // stored as true, so each of them starts unchecked.
        settings.findViewById(R.id.cancelbehavior).performClick();
        settings.findViewById(R.id.nobackgrounds).performClick();
        settings.findViewById(R.id.shownotes).performClick();
        settings.findViewById(R.id.exportdialog).performClick();

        settings.findViewById(R.id.muteafter).performClick();
        Dialog muteDialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) muteDialog.findViewById(R.id.radio_group)).getChildAt(4).performClick();  // 10 minutes
        // Choosing an option is expected to close the dialog by itself, with no OK button.
        assertFalse(muteDialog.isShowing());

        settings.findViewById(R.id.speaktime).performClick();     // off

        // Progress 6 on the bar is stored scaled. With the stream's 15 steps mapped onto 0..10, 6
        // × 10 / 15 = 4 is stored, and the reopened bar shows 6 again, so the screen converts back
        // the other way.
        SeekBar volume = settings.findViewById(R.id.volumelevel);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress to imitate a finger drag. The stored
        // value is read only after onStopTrackingTouch has run.
        drag.onStartTrackingTouch(volume);
        volume.setProgress(6);
        drag.onStopTrackingTouch(volume);
        idle();

        SharedPreferences prefs = context.getSharedPreferences(DEFINES.APP_PREFERENCES, 0);
        assertFalse(prefs.getBoolean(DEFINES.UNITSCELSIUS, true));
        assertEquals(",", prefs.getString(DEFINES.DELIMITER, null));
        assertEquals(2, prefs.getInt(DEFINES.FIRSTWEEKDAY, -1));
        assertEquals(20, prefs.getInt(DEFINES.NEWSEASONDAYS, -1));
        assertTrue(prefs.getBoolean(DEFINES.CANCELBEHAVIOR, false));
        assertTrue(prefs.getBoolean(DEFINES.NOBACKGROUNDS, false));
        assertTrue(prefs.getBoolean(DEFINES.SHOWNOTES, false));
        assertTrue(prefs.getBoolean(DEFINES.EXPORTDIALOG, false));
        // 4 is the index of the option clicked in the mute dialog (the fifth child), not a number
        // of minutes.
        assertEquals(4, prefs.getInt(DEFINES.MUTEAFTER, -1));
        assertFalse(prefs.getBoolean(DEFINES.SPEAKTIME, true));
        assertEquals(4, prefs.getInt(DEFINES.MUSICVOLUME, -1));     // 6 of the stream's 15, on 0..10

        // The new instance has no saved state, so everything it shows must come from what was
        // stored above.
        settingsActivity reopened = start(settingsActivity.class, intent);
        assertTrue(child(reopened, R.id.unitscelsius, 1).isChecked());
        assertTrue(child(reopened, R.id.delimiter, 1).isChecked());
        assertTrue(child(reopened, R.id.firstweekday, 2).isChecked());
        assertEquals("20", ((EditText) reopened.findViewById(R.id.newseasondays)).getText().toString());
        assertTrue(((CheckBox) reopened.findViewById(R.id.cancelbehavior)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.nobackgrounds)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.shownotes)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.exportdialog)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.speaktime)).isChecked());
        Button mute = reopened.findViewById(R.id.muteafter);
        assertTrue(mute.getText().toString().endsWith("10 minutes"));
        assertEquals(View.INVISIBLE, mute.getVisibility());
        assertEquals(6, ((SeekBar) reopened.findViewById(R.id.volumelevel)).getProgress());

        // A touch that does not move the thumb keeps the stored volume.
        volume = reopened.findViewById(R.id.volumelevel);
        shadowOf(volume).getOnSeekBarChangeListener().onStartTrackingTouch(volume);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(4, prefs.getInt(DEFINES.MUSICVOLUME, -1));
    }

    @Test
    public void emptiedNewSeasonDaysStoresTheDefault() throws Exception {
        settingsActivity settings = start(settingsActivity.class, openSettingsFromDrawer());
        EditText days = settings.findViewById(R.id.newseasondays);
        // The field starts at 15 when nothing is stored yet.
        assertEquals("15", days.getText().toString());

        // Typing 7 first makes the later empty text a real change after another value, so the
        // stored 15 comes from the empty case and not from an untouched default.
        days.setText("7");
        days.setText("");

        assertEquals(15, context.getSharedPreferences(DEFINES.APP_PREFERENCES, 0).getInt(DEFINES.NEWSEASONDAYS, -1));
    }

    @Test
    public void delimiterFollowsTheLocaleUntilOneIsChosen() throws Exception {
        Locale before = Locale.getDefault();
        // Germany writes numbers with a decimal comma, so the default delimiter is expected to be
        // "," (the second button) even though nothing is stored.
        Locale.setDefault(Locale.GERMANY);
        try {
            settingsActivity settings = start(settingsActivity.class, openSettingsFromDrawer());
            assertTrue(child(settings, R.id.delimiter, 1).isChecked());
            // The checked button comes from the locale alone; no key is written until a choice is
            // made.
            assertFalse(context.getSharedPreferences(DEFINES.APP_PREFERENCES, 0).contains(DEFINES.DELIMITER));

            child(settings, R.id.delimiter, 0).performClick();
            // After "." is chosen, getappedition reads the stored choice instead of the locale.
            assertEquals(".", new getappedition(settings).getdelimiter(settings));
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails, to
            // keep other tests unaffected.
            Locale.setDefault(before);
        }
    }
}
