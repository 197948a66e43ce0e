package net.solmelio.feverlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the database file to a backup file and back. The backup folder is the one stored under
 * "backuppath" in "appPrefs", or the app's own external files folder when none is stored.
 * SQLsps opens and closes the database on every call, so no connection is open here.
 */
public class backupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /*
     * The backup file: the database name with ".bak" in the backup folder
     */
    private File getbackupfile() {
        SharedPreferences settings = getSharedPreferences(DEFINES.APP_PREFERENCES, Context.MODE_PRIVATE);
        String path = settings.getString(DEFINES.BACKUPPATH, null);
        File folder = (path != null) ? new File(path) : getExternalFilesDir(null);
        return new File(folder, DEFINES.SQLDB_NAME + ".bak");
    }

    private void copyfile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }

    /*
     * Called when the user presses the backup button
     */
    public void onBackupButtonClicked(View view) {
        try {
            copyfile(getDatabasePath(DEFINES.SQLDB_NAME), getbackupfile());
            Toast.makeText(this, getString(R.string.IDS_BACKUPDONE), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.IDS_BACKUPFAILED), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Called when the user presses the restore button
     */
    public void onRestoreButtonClicked(View view) {
        File backup = getbackupfile();
        if (!backup.exists()) {
            Toast.makeText(this, getString(R.string.IDS_NOBACKUPFOUND), Toast.LENGTH_SHORT).show();
            return;
        }
        File db = getDatabasePath(DEFINES.SQLDB_NAME);
        try {
            copyfile(backup, db);
            // Left-over journal files belong to the replaced database and must not be applied
            // to the restored one.
            new File(db.getPath() + "-journal").delete();
            new File(db.getPath() + "-wal").delete();
            new File(db.getPath() + "-shm").delete();
            Toast.makeText(this, getString(R.string.IDS_RESTOREDONE), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.IDS_RESTOREFAILED), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button in the action bar arrives as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
