/*
 * Drives the chart screen end to end under Robolectric. Readings are stored through MainActivity
 * with addreading, and the chart is opened from MainActivity's options menu. The tests then check
 * the LineChart's data set, marker text and share intent. openChart and draw serve every test, and
 * draw must follow highlightValue before the marker text is read. Unit and axis preferences are
 * written to "appPrefs" before the chart opens, because the tests expect them to change what is
 * plotted.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** Job 10: the fever chart of the current season, from the "graphs" menu of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class linechartActivityTest extends AppTestSupport {

    @Test
    public void chartsEachReadingOfTheSeasonWithMarker() throws Exception {
        MainActivity main = launchMain();
        addreading(main, at(5, 8, 0), 0, 38.5f, 0, "");
        addreading(main, at(5, 12, 30), 0, 39.2f, 0, "");
        addreading(main, at(5, 13, 0), 1, 0f, 0, ""); // a medicine intake is no point of the chart
        addreading(main, at(6, 9, 0), 0, 37.4f, 0, "");

        LineChart chart = openChart(main);

        // Only the first data set is checked. Its entries take the reading's order (0, 1, 2) as x
        // rather than its time, and carry their label string as entry data.
        LineDataSet points = chart.getData().getDataSetByIndex(0);
        assertEquals(3, points.getEntryCount());
        float[] values = {38.5f, 39.2f, 37.4f};
        String[] labels = {"Mar 5 08:00", " 12:30", "Mar 6 09:00"};   // the date only on a day's first point
        for (int i = 0; i < 3; i++) {
            assertEquals(i, points.getEntryForIndex(i).getX(), 0f);
            assertEquals(values[i], points.getEntryForIndex(i).getY(), 0.001f);
            assertEquals(labels[i], points.getEntryForIndex(i).getData());
        }

        // Touching the second point: the marker shows it (by default, as its label).
        chart.highlightValue(1, 0);
        // MPAndroidChart refreshes the marker's content while it draws highlighted values, so the
        // marker text is read only after draw.
        draw(chart);
        assertEquals(" 12:30", ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString());

        // Sharing the chart offers a one-page PDF of it.
        linechartActivity screen = (linechartActivity) chart.getContext();
        menu(screen, R.id.action_share);
        // Sharing is expected to wrap the send intent in a chooser, and the inner ACTION_SEND is
        // read from EXTRA_INTENT.
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The test opens the stream URI's path as a local file with PDFBox, and try-with-resources
        // closes the document.
        try (PDDocument document = Loader.loadPDF(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()))) {
            assertEquals(1, document.getNumberOfPages());
        }
    }

    @Test
    public void markerShowsTemperatureWhenLabelsAreOnTheAxis() throws Exception {
        MainActivity main = launchMain();
        // The flag is written before the chart opens. With it set, the x axis draws labels and the
        // marker shows the temperature instead of the label.
        context.getSharedPreferences("appPrefs", 0).edit().putBoolean(DEFINES.XAXISFEVER, true).commit();
        addreading(main, at(5, 8, 0), 0, 38.5f, 0, "");
        addreading(main, at(5, 12, 30), 0, 39.25f, 0, "");

        LineChart chart = openChart(main);
        assertTrue(chart.getXAxis().isDrawLabelsEnabled());
        chart.highlightValue(1, 0);
        draw(chart);
        // 39.25 is shown as "39.3" because the marker prints one decimal.
        assertEquals("39.3", ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void plotsInFahrenheitForAFahrenheitUser() throws Exception {
        // This is set before launchMain so the app starts in Fahrenheit. 38.0 gives 38.0 × 9 / 5 +
        // 32 = 100.4 on the chart.
        context.getSharedPreferences("appPrefs", 0).edit().putBoolean("unitscelsius", false).commit();
        MainActivity main = launchMain();
        addreading(main, at(5, 8, 0), 0, 38.0f, 0, "");

        LineChart chart = openChart(main);
        assertEquals(100.4f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f);
    }

    @Test
    public void opensEmptyWithoutReadings() throws Exception {
        MainActivity main = launchMain();

        LineChart chart = openChart(main);

        // With no readings the chart gets no data at all, and drawing it must still raise no
        // toast.
        assertNull(chart.getData());
        draw(chart);
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Opens the chart as a user would. The graphs item of MainActivity's options menu must start
     * linechartActivity, which is then started with that intent; the view returned is the one
     * found by R.id.chart.
     */
    private LineChart openChart(MainActivity main) {
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_graphs));
        Intent intent = nextStarted(main);
        assertEquals(linechartActivity.class.getName(), intent.getComponent().getClassName());
        linechartActivity activity = start(linechartActivity.class, intent);
        return activity.findViewById(R.id.chart);
    }

    private static void draw(LineChart chart) {
        // The chart must already have a size from layout, because Bitmap.createBitmap rejects a
        // zero width or height.
        assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A day of March 2024 at the given time. */
    private static long at(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so each time is an exact minute in the
        // default time zone and labels such as 08:00 stay stable.
        cal.clear();
        cal.set(2024, Calendar.MARCH, day, hour, minute);
        return cal.getTimeInMillis();
    }
}
