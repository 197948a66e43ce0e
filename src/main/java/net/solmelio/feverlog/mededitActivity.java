/*
 * Edits one medicine record together with the hourly pattern of its alarm. On first creation,
 * onCreate loads the record and its alarm row through SQLsps. For a new record it instead creates
 * an empty MEDICREC and inserts a fresh ALARMREC so the record already owns an alarm id. On
 * recreation it restores everything from the saved bundle. The form is filled from medrec in
 * onStart and read back in onPause, while dayhours is kept in step with the houralarmFragment
 * tagged "hourlyalarm" and with the dose field. Saving, cancelling and deleting all end in async
 * SQLsps tasks or finishme.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.solmelio.feverlog.alarms.AlarmReceiver;

public class mededitActivity extends AppCompatActivity {
    private long medic_id;
    private MEDICREC medrec;
    /**
     * Twenty-four comma-separated flags, one per hour of the day starting at hour 0. It is handed
     * to and read back from the hourly fragment, and it starts as all zeros.
     */
    private String dayhours;

    public mededitActivity () {
        dayhours = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mededit);

        // A restored bundle skips the database reads, the alarm insert and the analytics count, so
        // recreation never inserts a second alarm row.
        if (savedInstanceState != null) {
            this.medic_id = savedInstanceState.getLong("medic_id");
            medrec = savedInstanceState.getParcelable("medrec");
            dayhours = savedInstanceState.getString("dayhours");
        } else {
            Intent intent = getIntent();
            // A missing extra gives 0. Ids above 0 load an existing record; 0 or below (the list
            // passes -1) start a new one.
            this.medic_id = intent.getLongExtra("medic_id", 0);
            //
            //setup sqlsp connection, select medicine & alarm
            //
            SQLsps sqlsp = new SQLsps(this, null);
            if (this.medic_id > 0) {
                medrec = sqlsp.medic_getrecord(this.medic_id);
                //
                //read alarm
                //
                ALARMREC alarmrec = sqlsp.alarms_getrecord(medrec.get_Alarm_id());
                if (alarmrec != null) {
                    dayhours=alarmrec.getDayhours();
                }
            } else {
                //new medic record
                medrec = new MEDICREC();
                //
                //insert new ALARM record to sql
                //
                long result = sqlsp.alarms_insert(new ALARMREC());
                // The new alarm row's id is stored at once, so the hour fragment can be given a
                // real alarm_id before the medicine itself is saved.
                medrec.set_Alarm_id(result);
            }
            //for analytics -->
            ((Globals) this.getApplication()).addscreenclick("MedicineEdit");
            //<--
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
                getResources().getString(R.string.banner_ad_mededit));

        //delete bacgrounds if setup
        SharedPreferences sp = getSharedPreferences("appPrefs", MODE_PRIVATE);
        boolean nobackground = sp.getBoolean("nobackgrounds", false);
        if (nobackground) {
            LinearLayout layback = findViewById(R.id.screen_background);
            if (layback != null) {
                layback.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }

        Button sethour = findViewById(R.id.sethour);
        if (sethour != null) {
            // The button toggles the hour panel. If the fragment is showing, its flags are pulled
            // into dayhours before it is removed; otherwise the keyboard is hidden and the panel
            // is added.
            sethour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fragmentManager = getFragmentManager();
                    Fragment frg = fragmentManager.findFragmentByTag("hourlyalarm");
                    if (frg instanceof houralarmFragment) {
                        dayhours = ((houralarmFragment) frg).getdata(true);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.remove(frg);
                        ft.commit();
                    } else {
                        //hide keyboard first
                        library lb = new library(mededitActivity.this);
                        lb.hidekeyboard(mededitActivity.this);
                        //create trigger screen
                        createfragments();
                    }
                }
            });
        }
    }

    /**
     * Turns a doses-per-day string into evenly spaced hour flags, always starting with a dose at
     * hour 0, then refreshes an open hour panel with the new pattern.
     */
    private void fixdosialarms(String mdosi) {
        String newdayhours = "";
        //resetdays
        if ((!mdosi.isEmpty()) && (Integer.parseInt(mdosi) != 0)) {
            // The step uses integer division. For "3", step is 8, giving flags at hours 0, 8 and
            // 16. For "5", step is 4, giving flags at 0, 4, 8, 12, 16 and 20.
            int step = 24 / Integer.parseInt(mdosi);
            //build one flag per hour, spaced by step
            for (int indx = 0, lastplh = 0; indx < 24; indx++) {
                if (indx == 0) {
                    newdayhours = "1";
                } else {
                    // The distance is measured from the last flagged hour, so each flag lands
                    // exactly step hours after the previous one.
                    if (indx - lastplh >= step) {
                        newdayhours = String.format("%s,1", newdayhours);
                        lastplh = indx;
                    } else {
                        newdayhours = String.format("%s,0", newdayhours);
                    }
                }
            }
            //substitute dayhours
            dayhours = newdayhours;
        } else {
            //reset dayhours as all zeros
            dayhours = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        }
        //if fragment visible must change params
        FragmentManager fragmentManager = getFragmentManager();
        Fragment frg = fragmentManager.findFragmentByTag("hourlyalarm");
        // Pushing the pattern into an open panel keeps the panel from overwriting it with stale
        // flags the next time getdata is read.
        if (frg instanceof houralarmFragment) {
            ((houralarmFragment)frg).setdata(dayhours);
        }
    }

    /**
     * Builds the hour panel from the current alarm id and dayhours. It is added under the
     * "hourlyalarm" tag, which every other lookup in this class depends on.
     */
    private void createfragments() {
        Fragment newFragment = new houralarmFragment();
        Bundle args = new Bundle();
        args.putLong("alarm_id", medrec.get_Alarm_id());
        args.putString("dayhours", dayhours);
        newFragment.setArguments(args);

        // Add the fragment to that layout.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down,
                R.animator.slide_up, R.animator.slide_down);
        ft.add(R.id.content_hourlyalarm, newFragment, "hourlyalarm");
        ft.show(newFragment);
        ft.commit();
    }

    private void setscreenfields() {
        EditText controlet = findViewById(R.id.name);
        if (controlet != null) {
            controlet.setText(medrec.getName());
        }
        controlet = findViewById(R.id.dosi);
        if (controlet != null) {
            // A dose of 0 or less leaves the field blank rather than showing "0".
            if (medrec.getDosi() > 0) {
                controlet.setText(String.valueOf(medrec.getDosi()));
            }
        }
        controlet = findViewById(R.id.blabla);
        if (controlet != null) {
            controlet.setText(medrec.getBlabla());
        }
    }

    /**
     * Copies the form back into medrec and, when the hour panel is open, refreshes dayhours from
     * it. This runs on every onPause and before every save.
     */
    private void getscreenfields() {
        EditText controlet = findViewById(R.id.name);
        if (controlet != null) {
            medrec.setName(controlet.getText().toString());
        }
        controlet = findViewById(R.id.dosi);
        if (controlet != null) {
            // An empty dose field leaves the record's previous dose unchanged.
            if (!controlet.getText().toString().isEmpty()) {
                medrec.setDosi(Integer.parseInt(controlet.getText().toString()));
            }
        }
        controlet = findViewById(R.id.blabla);
        if (controlet != null) {
            medrec.setBlabla(controlet.getText().toString());
        }
        //must gather dayhours if timemode available
        FragmentManager fragmentManager = getFragmentManager();
        Fragment frg = fragmentManager.findFragmentByTag("hourlyalarm");
        if (frg instanceof houralarmFragment) {
            dayhours = ((houralarmFragment) frg).getdata(true);
        }
    }

    public void scrolldown() {
        ScrollView scrollview = findViewById(R.id.scroll);
        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                goback();
                return true;
            // Saves without forcing a close; savetosql only calls finish itself when closealways
            // is true.
            case R.id.action_save:
                if (medrec != null) {
                    savetosql(false);
                }
                return true;
            case R.id.action_delete:
                //ask todelete
                //hide keyboard
                library lb = new library(this);
                lb.hidekeyboard(this);
                // Asks for confirmation in DialogActivity. The answer comes back in
                // onActivityResult under DEFINES.CONFIRM_DELETE.
                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("dlgtitle", R.string.IDS_DELETETITLE);
                intent.putExtra("dlgtext", R.string.IDS_CONFIRMDELETE);
                intent.putExtra("dlgtype", 1);
                intent.putExtra("icon", android.R.drawable.ic_delete);
                startActivityForResult(intent, DEFINES.CONFIRM_DELETE);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("medic_id", this.medic_id);
        savedInstanceState.putString("dayhours", dayhours);
        // When medrec is null, an empty record is stored in the field and in the bundle, so
        // onCreate never restores a null record.
        if (medrec != null) {
            savedInstanceState.putParcelable("medrec", medrec);
        } else {
            medrec = new MEDICREC();
            savedInstanceState.putParcelable("medrec", medrec);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The watcher is attached after onCreate, so the dosi text set in onStart goes through it
        // as well.
        final EditText dosi = findViewById(R.id.dosi);

        if (dosi != null) {
            dosi.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        if (!s.toString().isEmpty()) {
                            // Doses from 1 to 12 rebuild dayhours. Any other number clears the
                            // field, and the resulting empty text passes through the watcher again
                            // without effect.
                            if (Integer.parseInt(s.toString()) > 0 && Integer.parseInt(s.toString()) < 13) {
                                fixdosialarms(s.toString());
                            } else {
                                dosi.setText("");
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Filling here and reading back in onPause keeps medrec current, because onPause always
        // runs before the activity stops and before its state is saved.
        if (medrec != null) setscreenfields();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        if (medrec != null) getscreenfields();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feveredit, menu);
        //new record: hide the delete menu button
        MenuItem delete;
        // A medic_id of 0 or below means the record is unsaved, so there is nothing to delete.
        if (medic_id <= 0) {
            delete = menu.findItem(R.id.action_delete);
            if (delete != null) {
                delete.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        //if mode=1->cancel behavior
        SharedPreferences sp = getSharedPreferences("appPrefs", MODE_PRIVATE);
        boolean cancelsave = false;
        if (sp != null) {
            if (sp.contains("cancelbehavior")) {
                cancelsave = sp.getBoolean("cancelbehavior", false);
            }
        }
        if (cancelsave == true) {
            Toast.makeText(this, getResources().getString(R.string.IDS_CANCELSAVE), Toast.LENGTH_SHORT).show();
            finishme(false, true);
        } else {
            goback();
        }
    }

    /**
     * Saves with closealways false, so the activity does not finish here and the SQL task is given
     * true.
     */
    private void goback () {
        //save all parameters as usual
        savetosql(false);
    }

    /**
     * closealways true finishes with RESULT_OK here; the SQL task receives the opposite flag.
     */
    private void savetosql(boolean closealways) {
        getscreenfields();
        // A record without a name is never written; the activity just leaves with RESULT_CANCELED.
        if (medrec.getName().isEmpty()) {
            finishme(false, true);
            return;
        }
        // New records (id 0 or below) are inserted, existing ones updated; both run
        // asynchronously.
        if (medic_id <= 0) {
            new SQLsps(this, null).new medic_insert().execute(medrec, !closealways);
        } else {
            new SQLsps(this, null).new medic_correct().execute(medrec, !closealways);
        }
        if (closealways) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }


    /**
     * resultok cancels the pending notification alarm through setAlarmForNotification(-1) before
     * reporting RESULT_OK. With closing false, only the result is set and the activity stays open.
     */
    public void finishme(boolean resultok, boolean closing) {
        if (resultok) {
            //cancel pending alarms
            AlarmReceiver.setAlarmForNotification(-1);
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        if (closing) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String retValue;

        if (requestCode == DEFINES.CONFIRM_DELETE) {
            if (data != null) {
                retValue = data.getStringExtra("retvalue");
                if (retValue != null) {
                    // The dialog returns its choice as a string, and only "1" goes ahead. The
                    // delete task gets both the medicine id and its alarm id.
                    if (Integer.parseInt(retValue) == 1) {
                        //continue with deletion
                        new SQLsps(this, null).new medic_delete().execute(medrec.get_id(), medrec.get_Alarm_id(), true);
                    }
                }
            }
        }
    }

}
