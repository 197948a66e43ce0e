package net.solmelio.feverlog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.solmelio.feverlog.alarms.AlarmReceiver;

/**
 * Edits the custom weekly alarms (alarm record 2) through alarmcustomFragment. Save, Up and back
 * store them; back discards them instead when the cancel behaviour setting is on.
 */
public class alarmsActivity extends AppCompatActivity {
    private final Handler timerhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content_customalarm, new alarmcustomFragment(), DEFINES.TAG_CUSTOMALARM);
            ft.commit();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //display add-AdView
        getappedition getapp = new getappedition(this);
        getapp.displayad(getWindow().findViewById(android.R.id.content),
                getResources().getString(R.string.banner_ad_rest));

        //delete bacgrounds if setup
        SharedPreferences sp = getSharedPreferences(DEFINES.APP_PREFERENCES, MODE_PRIVATE);
        boolean nobackground = sp.getBoolean(DEFINES.NOBACKGROUNDS, DEFINES.nobackgrounds_DEF);
        if (nobackground) {
            LinearLayout layback = findViewById(R.id.screen_background);
            if (layback != null) {
                layback.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                goback();
                return true;
            case R.id.action_save:
                savetosql();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feveredit, menu);
        // The custom alarm record always exists and is never deleted: hide the delete button
        MenuItem delete = menu.findItem(R.id.action_delete);
        if (delete != null) {
            delete.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        //if mode=1->cancel behavior
        SharedPreferences sp = getSharedPreferences(DEFINES.APP_PREFERENCES, MODE_PRIVATE);
        boolean cancelsave = DEFINES.cancelbehavior_DEF;
        if (sp != null) {
            // Without the preference, back saves as usual through goback.
            if (sp.contains(DEFINES.CANCELBEHAVIOR)) {
                cancelsave = sp.getBoolean(DEFINES.CANCELBEHAVIOR, DEFINES.cancelbehavior_DEF);
            }
        }
        if (cancelsave == true) {
            // The fragment is told the screen is cancelled, so nothing is written.
            Fragment frg = getFragmentManager().findFragmentByTag(DEFINES.TAG_CUSTOMALARM);
            if (frg instanceof alarmcustomFragment) {
                ((alarmcustomFragment) frg).getdata(false);
            }
            Toast.makeText(this, getResources().getString(R.string.IDS_CANCELSAVE), Toast.LENGTH_SHORT).show();
            finishme(false, true);
        } else {
            goback();
        }
    }

    private void goback() {
        //save all parameters as usual
        savetosql();
    }

    /**
     * The fragment writes the record in the background (alarms_correct), which raises the
     * application's saving flag until the write ends. The screen closes and the next alarm is
     * armed only after that, so the alarm is taken from the saved record.
     */
    private void savetosql() {
        Fragment frg = getFragmentManager().findFragmentByTag(DEFINES.TAG_CUSTOMALARM);
        if (frg instanceof alarmcustomFragment) {
            ((alarmcustomFragment) frg).getdata(true);
            timerhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (((Globals) getApplication()).getIamsaving()) {
                        timerhandler.postDelayed(this, 100);
                    } else {
                        finishme(true, true);
                    }
                }
            });
        } else {
            finishme(false, true);
        }
    }

    /**
     * resultok also rearms the alarm receiver with -1 for the next pending alarm; closing decides
     * whether the screen finishes.
     */
    public void finishme(boolean resultok, boolean closing) {
        if (resultok) {
            //set the next pending alarm
            AlarmReceiver.setAlarmForNotification(-1);
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        if (closing) {
            finish();
        }
    }
}
