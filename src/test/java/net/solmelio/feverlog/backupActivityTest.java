/*
 * Checks the backup screen reached from drawer item 4 by a round trip: a reading is saved through
 * the editor, backed up, deleted around the UI and restored. After the restore the row must be
 * back in the fever table and in a freshly launched fever list. A second test restores with no
 * backup and expects a toast and an unchanged table.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: readings backed up, deleted and restored are back in the fever list. */
@RunWith(RobolectricTestRunner.class)
public class backupActivityTest extends AppTestSupport {

    /**
     * Confirms the drawer intent targets backupActivity before starting it, so a wrong drawer
     * position fails here.
     */
    private backupActivity openBackupFromDrawer(MainActivity main) {
        ListView drawer = main.findViewById(R.id.drawer);
        drawer.performItemClick(null, 4, 4);
        Intent intent = nextStarted(main);
        assertEquals(backupActivity.class.getName(), intent.getComponent().getClassName());
        return start(backupActivity.class, intent);
    }

    private RecyclerView feverList(MainActivity main) {
        // The fever list lives in the fragment tagged visible_fragment; the RecyclerView is looked
        // up inside its view.
        android.app.Fragment list = main.getFragmentManager().findFragmentByTag("visible_fragment");
        return list.getView().findViewById(R.id.feverlistbox);
    }

    @Test
    public void deletedReadingIsBackAfterRestore() throws Exception {
        MainActivity main = launchMain();
        main.findViewById(R.id.addnew).performClick();
        fevereditActivity edit = start(fevereditActivity.class, nextStarted(main));
        edit.findViewById(R.id.arrowplus).performClick();                       // 36.6 -> 36.7
        ((EditText) edit.findViewById(R.id.blabla)).setText("before the backup");
        menu(edit, R.id.action_save);
        assertEquals(1, count("SELECT count(*) FROM fever WHERE blabla=?", "before the backup"));
        // count returns the first column of the first row, so with a single reading this reads its
        // _id.
        long feverId = count("SELECT _id FROM fever");

        backupActivity backup = openBackupFromDrawer(main);
        backup.findViewById(R.id.backup).performClick();
        assertEquals(context.getString(R.string.IDS_BACKUPDONE), ShadowToast.getTextOfLatestToast());

        // Deletes the reading directly through SQLsps, not through the UI; idle lets the queued
        // deletion finish before the count.
        new SQLsps(main, null).new fever_delete().execute(feverId, 1L, false);
        idle();
        assertEquals(0, count("SELECT count(*) FROM fever"));

        backup.findViewById(R.id.restore).performClick();
        assertEquals(context.getString(R.string.IDS_RESTOREDONE), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT count(*) FROM fever WHERE blabla=?", "before the backup"));

        // A fresh MainActivity reloads the list from the restored database; the row holds 36.7
        // because the editor's single plus step moved it up from 36.6.
        RecyclerView fevers = feverList(launchMain());
        assertEquals(2, fevers.getAdapter().getItemCount());                  // day header + reading
        TextView fever = fevers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fever);
        assertEquals("36.7C", fever.getText().toString());
    }

    @Test
    public void restoreWithoutBackupSaysSoAndChangesNothing() throws Exception {
        // The one saved reading must still be there after the failed restore.
        MainActivity main = launchMain();
        main.findViewById(R.id.addnew).performClick();
        fevereditActivity edit = start(fevereditActivity.class, nextStarted(main));
        menu(edit, R.id.action_save);

        backupActivity backup = openBackupFromDrawer(main);
        backup.findViewById(R.id.restore).performClick();

        assertEquals(context.getString(R.string.IDS_NOBACKUPFOUND), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT count(*) FROM fever"));
    }
}
