/*
 * Starts the app from its launcher activity at a fixed screen configuration and checks the first
 * start. It expects the five database tables and subject 1 to exist, subject 1 to be stored as the
 * current subject, and the fever list fragment for that subject to be showing next to the subject
 * fragment. It then draws the window into a bitmap using native graphics and saves it as a PNG
 * under target.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1: the app starts from its launcher and shows the current subject's fever list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsWithDatabaseAndFeverListOfSubjectOne() throws Exception {
        MainActivity main = launchMain();

        // Each table must appear exactly once in sqlite_master; the table name is passed as the
        // assertion message, so a failure names the missing table.
        for (String table : new String[] {"fever", "medicines", "alarms", "subjects", "seasons"}) {
            assertEquals(table, 1, count("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", table));
        }
        assertEquals(1, count("SELECT count(*) FROM subjects WHERE _id=1"));
        // The default of 0 means the value 1 can only come from the app having stored subject 1
        // under "subjid".
        assertEquals(1L, context.getSharedPreferences("appPrefs", 0).getLong("subjid", 0));

        android.app.Fragment list = main.getFragmentManager().findFragmentByTag("visible_fragment");
        assertTrue(list instanceof feverlistFragment);
        assertEquals(1L, list.getArguments().getLong("subject_id"));
        RecyclerView fevers = list.getView().findViewById(R.id.feverlistbox);
        assertNotNull(fevers);
        assertNotNull(main.getFragmentManager().findFragmentByTag("subject"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade).getVisibility());

        // The first screen as a picture, for a person to look at (README).
        View screen = main.getWindow().getDecorView();
        // The decor view has already been laid out by setup at the configured qualifiers;
        // ARGB_8888 keeps the full colour of every pixel.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
