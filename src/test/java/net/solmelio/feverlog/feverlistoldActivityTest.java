/*
 * Checks the old-seasons flow from MainActivity's menu. Readings 30 and 29 days back form a season
 * that today's reading expires; the old list must show just that season. Tapping it opens
 * feverlistoldActivity with its seasons_id, whose fever list, chart and CSV share are each checked
 * against the two readings. A second test expects the screen to finish when its season is missing,
 * at start or after the season editor returns.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Job 6: old seasons, from the "old seasons" menu of MainActivity: the list, one season's fevers,
 * its chart and its CSV share.
 */
@RunWith(RobolectricTestRunner.class)
public class feverlistoldActivityTest extends AppTestSupport {

    @Test
    public void opensAnOldSeasonWithItsChartAndShare() throws Exception {
        MainActivity main = launchMain();
        // Turns on the format dialog so the share below can pick CSV.
        context.getSharedPreferences("appPrefs", 0).edit().putBoolean("exportdialog", true).commit();
        // Two readings a month ago; today's comes more than 15 days later and starts a new season.
        addreading(main, daysago(30), 0, 39.1f, 0, "");
        addreading(main, daysago(29), 0, 38.4f, 0, "");
        addreading(main, daysago(0), 0, 37.0f, 0, "");
        // Only the month-old season is expired, so this reads its id.
        long old = count("SELECT _id FROM seasons WHERE expired=1");

        menu(main, R.id.action_oldlogs);
        seasonsoldlistFragment oldlist =
                (seasonsoldlistFragment) main.getFragmentManager().findFragmentByTag("visible_fragment");
        ListView seasons = oldlist.getView().findViewById(R.id.listview);
        assertEquals(1, seasons.getCount());
        assertEquals(old, ((SEASPROPS) seasons.getItemAtPosition(0)).get_id());

        shadowOf(seasons).performItemClick(0);
        Intent intent = nextStarted(main);
        assertEquals(old, intent.getLongExtra("seasons_id", 0));
        feverlistoldActivity fevers = start(feverlistoldActivity.class, intent);
        assertEquals(((SEASPROPS) seasons.getItemAtPosition(0)).getName(),
                ((TextView) fevers.findViewById(R.id.name)).getText().toString());
        // The list is newest first: 38.4 from 29 days back, then 39.1.
        assertEquals(Arrays.asList("38.4C", "39.1C"), readings(fevers));

        // The menu item is taken from the shadow's options menu and passed to
        // onOptionsItemSelected directly.
        fevers.onOptionsItemSelected(shadowOf(fevers).getOptionsMenu().findItem(R.id.action_graphs));
        intent = nextStarted(fevers);
        assertEquals(old, intent.getLongExtra("seasons_id", 0));
        LineChart chart = start(linechartActivity.class, intent).findViewById(R.id.chart);
        LineDataSet points = chart.getData().getDataSetByIndex(0);
        assertEquals(2, points.getEntryCount());
        // The chart runs in time order, the reverse of the list: 39.1 first, 38.4 second.
        assertEquals(39.1f, points.getEntryForIndex(0).getY(), 0.001f);
        assertEquals(38.4f, points.getEntryForIndex(1).getY(), 0.001f);

        menu(fevers, R.id.action_share);
        RadioGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        // Index 1 of the format dialog is CSV, index 0 being PDF as the share tests show.
        RadioButton csv = (RadioButton) options.getChildAt(1);
        assertEquals("CSV", csv.getText().toString());
        csv.performClick();
        idle();
        // Waits out the 500 ms delay before the chooser is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent send = shadowOf(fevers).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<String> lines = Files.readAllLines(
                new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        assertEquals(2, lines.size());
        // The second semicolon field is the value; with no delimiter set it keeps the point, and
        // lines are newest first.
        assertEquals("38.4", lines.get(0).split(";")[1]);
        assertEquals("39.1", lines.get(1).split(";")[1]);
        assertEquals(Arrays.asList("38.4C", "39.1C"), readings(fevers));   // the plain list again
    }

    @Test
    public void aSeasonMissingFromTheDatabaseClosesTheScreen() throws Exception {
        launchMain();
        // No season has _id 99, so the screen must finish as soon as it starts.
        Intent intent = new Intent(context, feverlistoldActivity.class).putExtra("seasons_id", 99L).putExtra("subject_id", 1L);
        assertTrue(start(feverlistoldActivity.class, intent).isFinishing());

        // Or one deleted in the season editor that its name opens.
        SQLiteDatabase db = new SQLcreate(context).getWritableDatabase();
        ContentValues season = new ContentValues();
        season.put("subject_id", 1);
        season.put("name", "Flu");
        season.put("expired", 1);
        long old = db.insert("seasons", null, season);
        feverlistoldActivity fevers = start(feverlistoldActivity.class, intent.putExtra("seasons_id", old));
        // Tapping the name opens the season editor; the season is deleted behind it and RESULT_OK
        // is delivered as if the editor had returned.
        fevers.findViewById(R.id.name).performClick();
        Intent toEdit = nextStarted(fevers);
        db.delete("seasons", "_id=?", new String[] {String.valueOf(old)});
        db.close();
        shadowOf(fevers).receiveResult(toEdit, Activity.RESULT_OK, null);
        assertTrue(fevers.isFinishing());
    }

    /** The temperatures the fever list of the activity shows, top down. */
    private static List<String> readings(feverlistoldActivity fevers) {
        feverlistFragment list = (feverlistFragment) fevers.getFragmentManager().findFragmentByTag("visible_fragment");
        RecyclerView rows = list.getView().findViewById(R.id.feverlistbox);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView fever = rows.getChildAt(i).findViewById(R.id.fever);
            if (fever.getVisibility() == View.VISIBLE) {
                values.add(fever.getText().toString());
            }
        }
        return values;
    }

    private static long daysago(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        // Every reading is set at 10:00, so readings on consecutive days are exactly one day
        // apart.
        cal.set(Calendar.HOUR_OF_DAY, 10);
        return cal.getTimeInMillis();
    }
}
