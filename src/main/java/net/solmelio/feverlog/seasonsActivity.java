/*
 * Edits one season record for a subject. onCreate loads the record by id, builds a new one with a
 * generated name, or restores it from saved state. onStart copies the record into the views, and
 * onPause and savetosql copy the views back into it. savetosql chooses insert or update by
 * seasons_id and hands the record to the asynchronous SQLsps tasks. The medicine picker and the
 * delete and add-season confirmation dialogs report back through onActivityResult. For a stored
 * current season, the fragment listing the subject's earlier seasons is added below the form.
 */
package net.solmelio.feverlog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import java.util.Calendar;

import net.solmelio.feverlog.alarms.AlarmReceiver;

public class seasonsActivity extends AppCompatActivity
{
    /**
     * Database id of the edited season. A value of zero or below means the record is not stored
     * yet: savetosql then inserts instead of updating, and the delete menu item is hidden.
     */
    private long seasons_id;
    private long subject_id;
    /**
     * True when the screen shows an earlier season. This hides the help link, the add-new button
     * and the notify section, and stops the old-seasons list from being added.
     */
    private boolean isoldseason;
    /**
     * The record being edited. Between onPause and onStart it is the only holder of the field
     * values, so every screen refresh reads from it.
     */
    private SEASREC seasrec;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seasonsedit);
        final library lib = new library(this);
        final SQLsps sp = new SQLsps(this, null);

        // After recreation the record comes from the bundle, not the database, so edits that
        // onPause copied into seasrec survive. onSaveInstanceState never stores a null record.
        if(savedInstanceState !=null)
        {
            seasons_id =        savedInstanceState.getLong("seasons_id");
            subject_id =        savedInstanceState.getLong("subject_id");
            isoldseason =       savedInstanceState.getBoolean("isoldseason", false);
            seasrec =           savedInstanceState.getParcelable("seasrec");
        }
        else
        {
            Intent intent = getIntent();

            // Missing extras default to 0, which takes the new-record branch below.
            seasons_id =  intent.getLongExtra("seasons_id", 0);
            subject_id =  intent.getLongExtra("subject_id", 0);
            isoldseason = intent.getBooleanExtra("isoldseason", false);

            ((Globals) getApplication()).addscreenclick("Seasonsedit");

            if (seasons_id > 0)
            {
                seasrec = sp.seasons_getrecord(seasons_id);
                // A stored id whose record cannot be read ends the screen through finishme(false,
                // true), which finishes with RESULT_CANCELED.
                if (seasrec == null)
                {
                    Toast.makeText(this,getResources().getString(R.string.ERR_DATABASEERROR),Toast.LENGTH_SHORT).show();
                    finishme(false, true);
                }
            }
            else
            {
                //SEASREC
                seasrec = new SEASREC(this);
                // A new season belongs to the subject passed in, and its name comes from
                // sp.getnewseasonname, so it can be saved without typing a name.
                seasrec.setSubject_id(subject_id);

                String  name =  sp.getnewseasonname();
                seasrec.setName(name);
            }
        }
        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
            actionbar.setDisplayHomeAsUpEnabled(true);

        //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ADS
        new getappedition(this).displayad(getWindow().findViewById(android.R.id.content), getResources().getString(R.string.banner_ad_seasons));
        ViewCompat.setElevation(toolbar, 0);
        ImageButton avatars = findViewById(R.id.avatar);

        //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Background
        SharedPreferences settings = getSharedPreferences("appPrefs", 0);
        // With the nobackgrounds preference on, the screen background becomes transparent.
        // Otherwise the layout's own background stays.
        boolean nobackgrounds = settings.getBoolean("nobackgrounds", false);
        if (nobackgrounds)
        {
            LinearLayout ll = findViewById(R.id.screen_background);
            if (ll != null)
                ll.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

        //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        SUBJREC subj = sp.subject_getrecord(subject_id);
        // Without a subject record, the header keeps its layout defaults for avatar and name.
        if (subj != null)
        {
            if (avatars != null)
                avatars.setImageBitmap(lib.getavatar(subj.getFoto()));
            TextView subject = findViewById(R.id.subject);
            subject.setText(subj.getName());
        }

        // The medicine section is hidden entirely when no medicine records exist. Otherwise both
        // the label and the value open the picker.
        boolean hasrecors = sp.medic_hasrecs();

        LinearLayout medsection = findViewById(R.id.medsection);
        if (medsection != null)
        {
            if (!hasrecors)
                medsection.setVisibility(View.GONE);
        }
        if (hasrecors)
        {
            TextView medicine1 = findViewById(R.id.referred);
            medicine1.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    callselectFragment();
                }
            });
            medicine1 = findViewById(R.id.medicine1);
            medicine1.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    callselectFragment();
                }
            });
        }
        //>>>>>>>>>>>>>>>>> >>>>>>>>>>>>>>>>>>>>>>>>> >>>>>>>>>>>>>>>>>>>>>>>>> >>>>>>>>>>
        TextView help = findViewById(R.id.help);
        if(help!=null)
        {
            // An earlier season gets no help toggle.
            if (isoldseason)
            {
                help.setVisibility(View.GONE);
            }
            else
                //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
                help.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View view)
                    {
                        new library(seasonsActivity.this).hidekeyboard(seasonsActivity.this);
                        Button addnew =  findViewById(R.id.addnew);
                        if (addnew != null)
                        {
                            TextView hint = findViewById(R.id.hint);
                            TextView hint1 = findViewById(R.id.hint1);
                            TextView hint2 = findViewById(R.id.hint2);
                            TextView help = findViewById(R.id.help);
                            ScrollView sv = findViewById(R.id.scroll);
                            sv.fullScroll(ScrollView.FOCUS_UP);
                            sv.smoothScrollTo(0, 0);
                            // The click toggles on the hint's visibility. If the hints are
                            // visible, it hides them and the add-new button and relabels the link
                            // as "show help". Otherwise it shows the hints.
                            if (hint.getVisibility() == View.VISIBLE)
                            {
                                addnew.setVisibility(View.GONE);
                                if (hint != null)   hint.setVisibility(View.GONE);
                                if (hint1 != null)  hint1.setVisibility(View.GONE);
                                if (hint2 != null)  hint2.setVisibility(View.GONE);
                                if (help != null)   help.setHint(seasonsActivity.this.getResources().getString(R.string.IDS_SHOWHELP));
                            }
                            else
                            {
                                // nur wenn mindestens ein season vorhanden
                                long last = sp.seasons_getlastfever(seasrec.get_id());
                                // The add-new button and its hint1 appear only when
                                // seasons_getlastfever returns a nonzero value for the current
                                // record.
                                if (last == 0L)
                                {
                                    addnew.setVisibility(View.GONE);
                                    if (hint1 != null)  hint1.setVisibility(View.GONE);
                                }
                                else
                                {
                                    addnew.setVisibility(View.VISIBLE);
                                    if (hint1 != null)  hint1.setVisibility(View.VISIBLE);
                                }
                                if (hint != null)   hint.setVisibility(View.VISIBLE);
                                if (hint2 != null)  hint2.setVisibility(View.VISIBLE);
                                // The link takes the hint's paint flags plus underline, so it
                                // stays underlined while the hints are open.
                                if (help != null)   help.setPaintFlags(hint.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                if (help != null)   help.setHint(seasonsActivity.this.getResources().getString(R.string.IDS_HIDEHELP));
                            }
                        }
                    }
                });
        }

        Button addnew =  findViewById(R.id.addnew);
        if (addnew != null)
        {
            // Earlier seasons cannot start a new one.
            if (isoldseason)
                addnew.setVisibility(View.GONE);
            else
            {
                addnew.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View view)
                    {
                        // wenn letzte fieberzeit länger als newseasondays Tage her
                        // wird ein neuer seasons satz ohne nachfrage angelegt.
                        long last = sp.seasons_getlastfever(seasrec.get_id());
                        int newseasondays = DEFINES.newseasondays_DEF;
                        SharedPreferences settings = getSharedPreferences("appPrefs", 0);
                        if (settings.contains(DEFINES.NEWSEASONDAYS))
                            newseasondays = settings.getInt(DEFINES.NEWSEASONDAYS, DEFINES.newseasondays_DEF);

                        Calendar cal = Calendar.getInstance();
                        long timenow = lib.datetolong(cal);
                        // This starts a season without asking. For example, with newseasondays at
                        // 14 the limit is 14 × 86400000 = 1,209,600,000 ms. The long literal keeps
                        // the product in long. A last value of 0 never takes this path, so it
                        // always asks.
                        if (last > 0L && timenow - last > newseasondays * 86400000L)
                        {
                            //NEW SEASONS
                            seasrec = new SEASREC(seasonsActivity.this);
                            seasrec.setSubject_id(subject_id);

                            String  name =  sp.getnewseasonname();
                            seasrec.setName(name);
                            // Setting -1 makes savetosql take the insert path for the new record.
                            // The screen shows the new record first, as savetosql reads it back.
                            seasons_id = -1;
                            setscreenfields();
                            // closealways is false, so the screen stays open on the new record
                            // instead of finishing.
                            savetosql(false);
                        }
                        else
                        {
                            // The confirmation answer arrives in onActivityResult under
                            // CONFIRM_ADDSEASON.
                            Intent intent = new Intent(seasonsActivity.this, DialogActivity.class);
                            intent.putExtra("dlgtitle", R.string.IDS_ADDSEASON);
                            intent.putExtra("dlgtext", R.string.IDS_CONFIRADDSEASON);
                            intent.putExtra("dlgtype", 1);
                            startActivityForResult(intent, DEFINES.CONFIRM_ADDSEASON);
                        }
                    }
                });
            }
        }

        //alte seasons Liste aufbauen
        if (seasons_id > 0 && !isoldseason && savedInstanceState == null)
        {
            // The list of earlier seasons is added only for a saved, current season. An old season
            // opened from that list does not nest another list. After recreation the fragment
            // manager restores it.
            Fragment fragment = new seasonsoldlistFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("subject_id", subject_id);
            fragment.setArguments(bundle);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content_oldseasons, fragment, "oldseasons");
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        // The keyboard is hidden 100 ms later, after the layout has been shown. The help view only
        // serves as the handler for posting.
        help.postDelayed(new Runnable()
        {
            @Override  public void run()
            {
                lib.hidekeyboard(seasonsActivity.this);
            }
        }, 100);
    }
    /**
     * Opens selectActivity with the current medicine name and id, so it can preselect them. The
     * choice returns under DEFINES.SELECTMEDICINE.
     */
    private void callselectFragment()
    {
        Intent intent = new Intent(seasonsActivity.this, selectActivity.class);
        intent.putExtra("selectfrom", DEFINES.SELECTMEDICINE);
        intent.putExtra("letters", seasrec.getMedicine1());
        intent.putExtra("id", seasrec.getMedicine1_id());
        startActivityForResult(intent, DEFINES.SELECTMEDICINE);
    }
    private void showhidepanels()
    {
        LinearLayout notifysection = findViewById(R.id.notifysection1);
        if (notifysection != null)
            if (seasrec.getMedicine1_id() > 1L && !isoldseason)
                notifysection.setVisibility(View.VISIBLE);
            else
                notifysection.setVisibility(View.GONE);
    }
    /**
     * Copies seasrec into the views and refreshes the notify section. It runs from onStart, after
     * a medicine is picked, and when a new season is started directly.
     */
    private void setscreenfields()
    {
        EditText editText = findViewById(R.id.name);
        if (editText != null)
            editText.setText(seasrec.getName());
        editText = findViewById(R.id.blabla);
        if (editText != null)
            editText.setText(seasrec.getBlabla());

        CheckBox checkBox = findViewById(R.id.alarm1);
        // alarm1 is stored as a byte. Only 1 means checked.
        boolean bval = (seasrec.getAlarm1()==1)?true:false;
        checkBox.setChecked(bval);

        showhidepanels();

        //medicine1
        TextView medicine1 = findViewById(R.id.medicine1);
        if (medicine1 != null)
        {
            if (seasrec.getMedicine1_id() > 1)
            {
                String addtext = "";
                SQLsps sp = new SQLsps(this, null);
                MEDICREC medicrec = sp.medic_getrecord(seasrec.getMedicine1_id());
                // With a dosage the text is built from the medicine record, for example name "X"
                // with dosi 3 gives "X  x3" followed by the IDS_TO24WRO text. Without a dosage it
                // shows the name stored in seasrec.
                if (medicrec.getDosi() > 0)
                    addtext = String.format("%s  x%d%s", medicrec.getName(), medicrec.getDosi(), getResources().getString(R.string.IDS_TO24WRO));
                else
                    addtext = seasrec.getMedicine1();
                medicine1.setText(addtext);
            }
            else
                medicine1.setText(R.string.IDS_MEDSELECT);
        }
    }
    /**
     * The reverse of setscreenfields. It runs in onPause and at the start of savetosql, so typed
     * text reaches seasrec before it is saved or put into the bundle.
     */
    private void getscreenfields()
    {
        EditText editText;
        editText = findViewById(R.id.name);
        if (editText != null)
            seasrec.setName(editText.getText().toString());

        editText = findViewById(R.id.blabla);
        if (editText != null)
            seasrec.setBlabla(editText.getText().toString());

        CheckBox checkBox = findViewById(R.id.alarm1);
        if (checkBox != null)
        {
            if (checkBox.isChecked())
                seasrec.setAlarm1((byte) 1);
            else
                seasrec.setAlarm1((byte) 0);
        }
    }
    //<<<<<<<<<<<<<<<<<<<< Menu <<<<<<<<<<<<<<<<<<<<<<<
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow saves in the same way as back does without the cancel preference.
                goback();
                return true;

            case R.id.action_save:
                // Saving from the menu keeps the screen open.
                if (seasrec != null)
                    savetosql(false);
                return true;

            case R.id.action_delete:
                new library(this).hidekeyboard(this);
                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("dlgtitle", R.string.IDS_DELETETITLE);
                intent.putExtra("dlgtext", R.string.IDS_CONFIRMDELETE);
                intent.putExtra("dlgtype", 1);
                intent.putExtra("icon", android.R.drawable.ic_delete);
                // The record is deleted only when the dialog returns 1 under CONFIRM_DELETE.
                startActivityForResult(intent, DEFINES.CONFIRM_DELETE);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putLong("seasons_id", seasons_id);
        savedInstanceState.putLong("subject_id", subject_id);
        savedInstanceState.putBoolean("isoldseason", isoldseason);

        // A null record is replaced by an empty one, which is also kept in the field. This way
        // onCreate never restores null.
        if (seasrec != null)
            savedInstanceState.putParcelable("seasrec", seasrec);
        else
            savedInstanceState.putParcelable("seasrec", seasrec = new SEASREC(this));
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override public void onStart()
    {
        super.onStart();
        // Runs each time the screen becomes visible again, for example after the picker or a
        // dialog closes, so the views match seasrec.
        if (seasrec != null)
            setscreenfields();
    }
    @Override public void onResume()
    {
        super.onResume();
    }
    @Override public void onPause()
    {
        // Copies the views back before the activity leaves the foreground, so the next onStart
        // does not overwrite typed text.
        if (seasrec != null)
            getscreenfields();
        super.onPause();
    }
    @Override public void onDestroy()
    {
        super.onDestroy();
    }
    //>>>>>>>>>>>>>>>> >>>>>>>>>>>> >>>>>>>>>>>> >>>>>>>>>>>> >>>>>>>>
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feveredit, menu);

        // An unsaved season has nothing to delete.
        if (seasons_id <= 0L)
        {
            MenuItem delete = menu.findItem(R.id.action_delete);
            if (delete != null)
            {
                delete.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }
    @Override public void onBackPressed()
    {
        SharedPreferences settings = getSharedPreferences("appPrefs", 0);
        boolean bval = false;
        if (settings.contains("cancelbehavior"))
            bval = settings.getBoolean("cancelbehavior", false);
        // With cancelbehavior on, back discards the edits with a toast and RESULT_CANCELED.
        // Otherwise back saves the record the same way the up arrow does.
        if (bval)
        {
            Toast.makeText(this,getResources().getString(R.string.IDS_CANCELSAVE), Toast.LENGTH_SHORT).show();
            finishme(false, true);
        }
        else
            goback();
    }
    private void goback()
    {
        savetosql(false);
    }
    /**
     * An empty name stores nothing and finishes with RESULT_CANCELED. Otherwise it inserts when
     * seasons_id is zero or below and updates when it is positive. The tasks receive the inverse
     * of closealways, and with closealways set the screen closes right away with RESULT_OK.
     */
    private void savetosql(boolean closealways)
    {
        getscreenfields();
        if (seasrec.getName().isEmpty())
        {
            finishme(false, true);
        }
        else
        {
            if (seasons_id <= 0L)
            {
                SQLsps sp = new SQLsps(this, null);
                sp.new seasons_insert().execute(seasrec, !closealways);
            }
            else
            {
                SQLsps sp = new SQLsps(this, null);
                sp.new seasons_correct().execute(seasrec, !closealways);
            }
            if (closealways)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
    /**
     * Only a changed result resets the notification alarm and reports RESULT_OK. The screen
     * finishes only when useanimation is true.
     */
    public void finishme(boolean changed, boolean useanimation)
    {
        if (changed)
        {
            AlarmReceiver.setAlarmForNotification (-1L);

            setResult(RESULT_OK);
        }
        else
            setResult(RESULT_CANCELED);
        if (useanimation)
            finish();
    }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case DEFINES.SELECTMEDICINE: // select medicine
                if (data != null)
                    if (resultCode == RESULT_OK)
                    {
                        // Both the picked id and the name go into seasrec. setscreenfields then
                        // redraws the medicine text and shows or hides the notify section.
                        long target_id = data.getLongExtra("target_id", 0L);
                        String targetname = data.getStringExtra("name");

                        TextView textView = findViewById(R.id.medicine1_id);
                        if (textView != null)
                        {
                            textView.setText(String.valueOf(target_id));
                        }
                        seasrec.setMedicine1(targetname);
                        seasrec.setMedicine1_id(target_id);
                        setscreenfields();
                    }
                // The keyboard is hidden whether the picker returned a choice or was cancelled.
                TextView help = findViewById(R.id.help);
                final library lib = new library(this);
                help.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lib.hidekeyboard(seasonsActivity.this);                        }
                }, 100);
                break;

            case DEFINES.CONFIRM_DELETE: // delete record
                if (data != null)
                {
                    String retvalue = data.getStringExtra("retvalue");
                    if (retvalue != null)
                    {
                        // The dialog returns its answer as text. The value 1 means confirmed, and
                        // a non-numeric value would make parseInt throw.
                        int dlgresult = Integer.parseInt(retvalue);
                        if (dlgresult == 1)
                        {
                            SQLsps sp = new SQLsps(this, null);
                            // The delete task receives the record id, its subject id and true.
                            sp.new seasons_delete().execute(seasrec.get_id(), seasrec.getSubject_id(), true);
                        }
                    }
                }
                break;

            case DEFINES.CONFIRM_ADDSEASON: // add new season
                if (data != null)
                {
                    String retvalue = data.getStringExtra("retvalue");
                    if (retvalue != null)
                    {
                        int dlgresult = Integer.parseInt(retvalue);
                        // This builds the new record the same way as the direct path in the
                        // add-new click. It inserts through seasons_insert with true instead of
                        // going through savetosql, so screen fields are not read first.
                        if (dlgresult == 1)
                        {
                            //NEW SEASONS
                            seasrec = new SEASREC(this);
                            seasrec.setSubject_id(subject_id);

                            SQLsps sp = new SQLsps(this, null);
                            String name = sp.getnewseasonname();
                            seasrec.setName(name);
                            seasons_id = -1;

                            SQLsps sps = new SQLsps(this, null);
                            sps.new seasons_insert().execute(seasrec, true);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
}
