/*
 * Shows one older season of a subject: it loads the season record and the subject record, fills a
 * header with the avatar, the subject name and the season name, and hosts a feverlistFragment in
 * content_frame. The share menu item swaps in a share-mode fragment, and when that fragment
 * finishes exporting it calls createfeverlistfragment(false) here to bring back the normal list.
 * Tapping the season name opens seasonsActivity to edit it, and onActivityResult reloads the name.
 * seasons_id, subject_id and the season record survive recreation through the saved state.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

public class feverlistoldActivity extends AppCompatActivity {

    private long seasons_id;
    private long subject_id;
    /**
     * The loaded season; only its name is used on screen.
     */
    private SEASREC seasrec;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feverlistold);
        library mylib = new library(this);
        SQLsps sqLsps = new SQLsps(this, null);
        // On recreation the season comes from the saved parcel rather than the database, and no
        // screen click is recorded.
        if (savedInstanceState != null) {
            seasons_id = savedInstanceState.getLong("seasons_id");
            subject_id = savedInstanceState.getLong("subject_id");
            seasrec = savedInstanceState.getParcelable("seasrec");
        } else {
            Intent intent = getIntent();
            seasons_id = intent.getLongExtra("seasons_id", 0);
            subject_id = intent.getLongExtra("subject_id", 0);
            // --- trackerclick
            Globals g = (Globals) getApplication();
            g.addscreenclick("OldFeverslist");
            seasrec = sqLsps.seasons_getrecord(seasons_id);
            if (seasrec == null) {
                // Finishes, and builds no screen, when the season record is missing from the
                // database.
                Toast.makeText(this, getResources().getString(R.string.ERR_DATABASEERROR), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View au = getWindow().findViewById(android.R.id.content);
        // Attaches the ad banner to the activity's content view.
        new getappedition(this).displayad(au, getResources().getString(R.string.banner_ad_feveroldlist));
        ViewCompat.setElevation(toolbar, 0);
        SharedPreferences prefs = getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        if(prefs.getBoolean("nobackgrounds", false)){
            LinearLayout layout=findViewById(R.id.screen_background);
            if(layout!=null){
                layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }
        // ------ avatar and subjectname
        ImageButton avatar = findViewById(R.id.avatar);
        // When the subject record is missing, the avatar and the subject name stay as the layout
        // defines them.
        SUBJREC subjrec = sqLsps.subject_getrecord(subject_id);
        if (subjrec != null) {
            if (avatar != null) avatar.setImageBitmap(mylib.getavatar(subjrec.getFoto()));
            TextView subject = findViewById(R.id.subject);
            subject.setText(subjrec.getName());
        }
        // ---- season name
        TextView name = findViewById(R.id.name);
        if (name != null) {
            name.setText(seasrec.getName());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(feverlistoldActivity.this,seasonsActivity.class);
                    intent.putExtra("subject_id",subject_id);
                    intent.putExtra("seasons_id",seasons_id);
                    // isoldseason tells seasonsActivity that an older season is being edited; the
                    // result arrives in onActivityResult under the same request code.
                    intent.putExtra("isoldseason",true);
                    startActivityForResult(intent, DEFINES.SEASONEDIT_ACTIVITY);
                }
            });
        }
        // Called on every onCreate. After a recreation the framework may already have restored a
        // list fragment, and createfeverlistfragment removes that one first.
        createfeverlistfragment(false);

    }

    /**
     * Removes any feverlistFragment tagged "visible_fragment" before adding the new one, so only
     * one list is shown. The new fragment gets the subject, the season and the share flag as
     * arguments.
     */
    public void createfeverlistfragment(boolean forshare){
        FragmentManager fm = getFragmentManager();
        android.app.Fragment visibleFragment = fm.findFragmentByTag("visible_fragment");
        if(visibleFragment instanceof feverlistFragment) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(visibleFragment);
            ft.commit();
        }
        Fragment fragment = new feverlistFragment();
        Bundle args = new Bundle();
        args.putLong("subject_id",subject_id);
        args.putLong("seasons_id",seasons_id);
        args.putBoolean("forshare",forshare);
        fragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.content_frame, fragment,"visible_fragment");
        // Each swap goes on the back stack, but the back key finishes the activity through goback
        // rather than popping the stack.
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goback();
                return true;
            case R.id.action_share:
                // Replaces the list with a share-mode fragment, which exports and then swaps
                // itself back.
                createfeverlistfragment(true);
                return true;
            case R.id.action_graphs:
                Intent next = new Intent(this, linechartActivity.class);
                next.putExtra("subject_id", subject_id);
                next.putExtra("seasons_id", seasons_id);
                startActivity(next);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("seasons_id", seasons_id);
        outState.putLong("subject_id", subject_id);
        // When no season is loaded, an empty SEASREC is saved, so a restore always finds a parcel
        // under "seasrec".
        if (seasrec != null) {
            outState.putParcelable("seasrec", seasrec);
        } else {
            seasrec = new SEASREC(this);
            outState.putParcelable("seasrec", seasrec);
        }
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_share);
        if (item != null) {
            // Sharing is hidden below KitKat.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_oldfever, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        goback();
    }

    private void goback() {

        finish();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ---call super
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 129 comes from editing the season name. The record is reloaded only when the
            // edit was confirmed, and the title is refreshed either way, unless the season is gone.
            case DEFINES.SEASONEDIT_ACTIVITY:
                // The season is reread only after a confirmed edit; if it can no longer be found,
                // the activity shows an error and closes.
                if (resultCode == Activity.RESULT_OK) {
                    SQLsps sqLsps = new SQLsps(this, null);
                    seasrec = sqLsps.seasons_getrecord(seasons_id);
                    if (seasrec == null) {
                        Toast.makeText(this, getResources().getString(R.string.ERR_DATABASEERROR), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    }
                }
                TextView title=findViewById(R.id.name);
                if(title!=null) title.setText(seasrec.getName());
                break;
            default:
                break;
        }
    }
}
