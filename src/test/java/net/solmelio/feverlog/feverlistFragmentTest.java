/*
 * Checks sharing the current season's readings from MainActivity's share menu. Readings go in with
 * addreading on 5 March 2024; the share menu either opens a format dialog, when exportdialog is
 * on, or goes straight to PDF. export picks a dialog option, and chosen waits out the list's delay
 * and unwraps the ACTION_SEND intent from the chooser. The shared file is then read back: CSV line
 * by line, PDF through PDFBox.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Job 11: sharing the fever list of the current season from the "share" menu of MainActivity, as
 * PDF (through the PDF renderer's stand-in, stubs/shadows) or as CSV.
 */
@RunWith(RobolectricTestRunner.class)
public class feverlistFragmentTest extends AppTestSupport {

    @Test
    public void sharesTheListAsCsv() throws Exception {
        MainActivity main = launchMain();
        // As the settings screen stores them: ask for the format, and a decimal comma.
        context.getSharedPreferences("appPrefs", 0).edit()
                .putBoolean("exportdialog", true).putString("delimiter", ",").commit();
        addreading(main, at(8, 15), 0, 38.5f, 2, "after nap");
        // The reading with event 1 and no temperature is written with Paracetamol in the value
        // column.
        addreading(main, at(9, 0), 1, 0f, 0, "");
        addreading(main, at(20, 0), 0, 37.2f, 0, "");

        menu(main, R.id.action_share);
        // The list carries forshare only while a share is in progress; it is checked false again
        // after the file is sent.
        assertTrue(visiblelist(main).getArguments().getBoolean("forshare"));

        Intent send = export(main, 1, "CSV");

        assertEquals("text/*", send.getType());
        assertEquals("Fever log of " + context.getString(R.string.IDS_DEFAULTSUBJECT),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Lines are newest first, fields split by semicolons: date and time, value, site wrapped
        // as -(axillary)-, then the note.
        assertEquals(Arrays.asList(
                "03/05/2024 20:00;37,2;;",
                "03/05/2024 09:00;Paracetamol;;",
                "03/05/2024 08:15;38,5;-(axillary)-;after nap"), Files.readAllLines(csv.toPath()));
        assertFalse(visiblelist(main).getArguments().getBoolean("forshare"));
    }

    @Test
    public void sharesTheListAsPdfByDefault() throws Exception {
        MainActivity main = launchMain();
        addreading(main, at(8, 15), 0, 38.5f, 2, "");
        addreading(main, at(20, 0), 0, 37.2f, 0, "");

        menu(main, R.id.action_share);
        // Without exportdialog no format dialog appears and the chooser gets a PDF directly.
        Intent send = chosen(main);

        assertEquals("application/pdf", send.getType());
        File pdf = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(1, document.getNumberOfPages());   // two readings and their day fit one page
        }
    }

    @Test
    public void sharesNothingWithoutReadings() throws Exception {
        MainActivity main = launchMain();

        menu(main, R.id.action_share);

        assertEquals(context.getString(R.string.IDS_NOTHINTOSHOW), ShadowToast.getTextOfLatestToast());
        // With no readings only the toast shows; no chooser is started and forshare is not left
        // set.
        assertNull(nextStarted(main));
        assertFalse(visiblelist(main).getArguments().getBoolean("forshare"));
    }

    /**
     * Picks option "which" in the format dialog of the share list and returns the share intent
     * the chooser got.
     */
    private static Intent export(Activity host, int which, String label) {
        // The dialog must offer exactly PDF then one other option; which is the index picked and
        // label the text it must carry.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup options = dialog.findViewById(R.id.radio_group);
        assertEquals(2, options.getChildCount());
        assertEquals("PDF", ((RadioButton) options.getChildAt(0)).getText().toString());
        RadioButton option = (RadioButton) options.getChildAt(which);
        assertEquals(label, option.getText().toString());
        option.performClick();
        idle();
        return chosen(host);
    }

    /** The share intent the chooser got, after the list's 500 ms wait. */
    private static Intent chosen(Activity host) {
        // Advances the main looper clock by 500 ms so the delayed start of the chooser runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static feverlistFragment visiblelist(Activity host) {
        return (feverlistFragment) host.getFragmentManager().findFragmentByTag("visible_fragment");
    }

    /** 5 March 2024 at the given time. */
    private static long at(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so each time is exact and the CSV lines can
        // be compared.
        cal.clear();
        cal.set(2024, Calendar.MARCH, 5, hour, minute);
        return cal.getTimeInMillis();
    }
}
