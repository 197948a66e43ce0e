package net.solmelio.feverlog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;

// ---------------------------------------------------
// Subject-edit activity: screen for editing a person
// ---------------------------------------------------
public class subjeditActivity extends AppCompatActivity implements pictureFragment.onselectpictureListener  {

    // ---------------------------------------------------
    // Variables
    // ---------------------------------------------------
    private long     subject_id;
    /**
     * Working copy of the subject. onPause fills it from the screen, onStart writes it back to the
     * screen, and it is parcelled across recreation.
     */
    private SUBJREC  subjrec;

    // ---------------------------------------------------
    // OnCreate
    // ---------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjedit);

        // Recreation restores the parcelled record with its unsaved edits instead of reloading it
        // from the database.
        if(savedInstanceState != null) {
            // Restore value of members from savedInstanceState
            subject_id = savedInstanceState.getLong("subject_id");
            subjrec    = savedInstanceState.getParcelable("subjrec");
        }
        else {
            // Get value from intent
            subject_id = getIntent().getLongExtra("subject_id", 0);

            // Check for a valuable subject_id
            SQLsps sqlAdapter = new SQLsps(this, null);
            // Only a positive id loads a stored subject. A missing extra (0) or the -1 sent by the
            // list's add button starts an empty record.
            if(subject_id > 0) {
                subjrec = sqlAdapter.subject_getrecord(subject_id);   // Getting an existing subject
            }
            else
                // Create a new record
                subjrec = new SUBJREC();

            // Save the click
            String screenname = "SubjectEdit";
            Globals g = ((Globals) getApplication());
            // Counted once per opening; recreation takes the other branch and does not count
            // again.
            g.addscreenclick(screenname);
        }

        // Show upper navigation bar with title
        Toolbar mytoolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mytoolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Show banner ad
        getappedition ed = new getappedition(this);
        ed.displayad(getWindow().findViewById(android.R.id.content), getResources().getString(R.string.banner_ad_subject));

        // Remove the backgrounds dependent from settings
        SharedPreferences settings = getSharedPreferences("appPrefs", MODE_PRIVATE);
        boolean nobackgrounds = settings.getBoolean("nobackgrounds", false);
        if(nobackgrounds) {
            LinearLayout background = findViewById(R.id.screen_background);
            if (background != null)
                background.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        // Verify the length of the age
        final EditText etage = findViewById(R.id.age);
        etage.getText().clearSpans();

        if(etage != null) {
            // Rejects any age above 130 by putting back the text from before the edit. An empty
            // field is accepted and is stored as no age.
            etage.addTextChangedListener(new TextWatcher() {
                String laststr = "";

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.toString().isEmpty())
                        if (Integer.parseInt(s.toString()) > 130) {
                            // Restore the old entered string
                            etage.setText(laststr);
                            // setText re-enters this watcher with the old text, which passes the
                            // check, so this does not loop. The cursor is then moved to the end.
                            etage.setSelection(etage.getText().length());
                        }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    laststr = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }


        // Verify the length of the baros
        final EditText tvbaros = findViewById(R.id.baros);
        tvbaros.getText().clearSpans();

        if(tvbaros != null) {
            // Same guard for the weight, capped at 999 in whichever unit is shown.
            tvbaros.addTextChangedListener(new TextWatcher() {
                String laststr = "";

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.toString().isEmpty())
                        if (Integer.parseInt(s.toString()) > 999) {
                            // Restore the old entered string
                            tvbaros.setText(laststr);
                            tvbaros.setSelection(tvbaros.getText().length());
                        }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    laststr = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        // -------------------------------------------
        // Create the pictureFragment-stub. After recreation the fragment manager restores both
        // fragments.
        // -------------------------------------------
        if (savedInstanceState == null) {
        pictureFragment pictfrag = new pictureFragment();
        Bundle args2 = new Bundle();
        // The fragment receives the current photo file; a newly picked file comes back through
        // getpicturefile.
        args2.putString("photofile", subjrec.getFoto());
        args2.putInt("returncast", 100);
        pictfrag.setArguments(args2);

        // Add pictureFragment to the frame
        FragmentManager pictmanager = getFragmentManager();
        FragmentTransaction fragmentTransaction = pictmanager.beginTransaction();
        fragmentTransaction.add(R.id.content_camera, pictfrag, "pictures"); // Note: initialize arguments BEFORE commit
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();

        // -------------------------------------------
        // Create the list with seasons
        // -------------------------------------------
        seasonsoldlistFragment old = new seasonsoldlistFragment();
        args2 = new Bundle();
        args2.putLong("subject_id", subject_id);

        old.setArguments(args2);

        // Add seasonsoldlistFragment to the frame
        fragmentTransaction = pictmanager.beginTransaction();
        fragmentTransaction.add(R.id.content_oldseasons, old, "oldseasons"); // Note: initialize arguments BEFORE commit
        // This transaction is on the back stack, but onBackPressed below never calls super, so the
        // back key does not pop it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
        }
    }

    // ---------------------------------------------------
    // Set fields from [subjrec]
    // ---------------------------------------------------
    private void setscreenfields() {
        EditText name = findViewById(R.id.name);
        if(name != null)
            name.setText(subjrec.getName());

        EditText age = findViewById(R.id.age);
        if(age != null) {
            // Automatic view state is turned off for this field, so its text always comes from
            // subjrec in onStart.
            age.setSaveFromParentEnabled(false);
            age.setSaveEnabled(true);
            // The record keeps the birth year and the field shows the age. For example, a stored
            // 2017 shows 8 in 2025. A stored 0 means unknown and leaves the field empty.
            if(subjrec.getAge() > 0) {
                int CurrentYear = Calendar.getInstance().get(Calendar.YEAR);
                age.setText(String.valueOf(CurrentYear - subjrec.getAge()));
            }
        }

        // Check for the metric system
        boolean dometric = true;     // Set metric
        SharedPreferences settings = getSharedPreferences("appPrefs", MODE_PRIVATE);
        // Weight is shown in kilograms unless unitscelsius is stored as false.
        if(settings.contains("unitscelsius"))
            dometric = settings.getBoolean("unitscelsius", true);

        // Baros is in kilograms or in pounds
        EditText baros = findViewById(R.id.baros);
        if(baros != null) {
            baros.setSaveFromParentEnabled(false);
            baros.setSaveEnabled(true);
            if (subjrec.getBaros() > 0) {
                // The weight is kept in kilograms. Pounds are rounded for display: 70 kg shows as
                // 154.
                Float fbaros = subjrec.getBaros();

                // To pounds
                if(dometric == false)
                    fbaros *= 2.2046225f;   // One kg equals 2.20462 pounds

                baros.setText(String.valueOf(Math.round(fbaros)));
            } else {
                // A stored weight of 0 shows as an empty field.
                baros.setText("");
            }
        }

        // Baros units are in kg or pounds
        TextView barosunits = findViewById(R.id.barosunits);
        if(barosunits != null) {
            // Set unit-text according the metric/imperic system
            if(dometric)
                barosunits.setText(getResources().getString(R.string.IDS_KG));
            else
                barosunits.setText(getResources().getString(R.string.IDS_POUNDS));
        }

        // Set the icon of the cam-button with available/selected picture
        ImageButton camera = findViewById(R.id.camera);
        library lib = new library(this);
        Bitmap bitmap = lib.getavatar(subjrec.getFoto());
        Drawable d = new BitmapDrawable(getResources(), bitmap);
        // The camera button's background shows the avatar for the record's current photo file.
        camera.setBackground(d);
    }

    // ---------------------------------------------------
    // Get fields from screen to [subjrec]
    // ---------------------------------------------------
    private void getscreenfields() {
        EditText name = findViewById(R.id.name);
        if(name != null)
            subjrec.setName(name.getText().toString());

        // Get objects
        boolean dometric = true;     // Set metric
        SharedPreferences settings = getSharedPreferences("appPrefs", MODE_PRIVATE);

        EditText age = findViewById(R.id.age);
        if(age != null) {
            age.setSaveFromParentEnabled(false);
            age.setSaveEnabled(true);

            if(age.getText() != null) {
                // An empty field stores 0. Text that fails to parse is only logged and leaves the
                // previous age in the record.
                if (age.getText().toString().isEmpty()) {
                    subjrec.setAge(0);
                }
                else
                    try    {
                        // Extract the age
                        int CurrentYear = Calendar.getInstance().get(Calendar.YEAR);
                        // Inverse of setscreenfields: an age of 8 entered in 2025 stores 2017.
                        int age_cor = CurrentYear - Integer.parseInt(age.getText().toString());
                        subjrec.setAge(age_cor);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
            }
        }

        // Baros is in kilograms or in pounds
        EditText baros = findViewById(R.id.baros);
        if(baros != null) {
            baros.setSaveFromParentEnabled(false);
            baros.setSaveEnabled(true);

            if(baros.getText() != null) {
                // An empty field stores 0; any other text is read with the same kilogram/pound
                // rule used for display.
                if (baros.getText().toString().isEmpty())
                    subjrec.setBaros(0f);
                else {
                    // Check for the metric system
                    if(settings.contains("unitscelsius"))
                        dometric = settings.getBoolean("unitscelsius", true);

                    // Pounds are converted back to kilograms. 154 lb saves as about 69.85 kg, so
                    // saving a value shown in pounds can shift the stored kilograms slightly.
                    float setbaros = Float.parseFloat(baros.getText().toString());

                    // From pounds to kilograms
                    if(dometric == false)
                        setbaros *= 0.45359236f;   // One pound equals 0.45359 kg

                    // Set in [subjrec]
                    subjrec.setBaros(setbaros);
                }
            }
        }
    }

    // ---------------------------------------------------
    // pictureFragment is asking for the filename
    // ---------------------------------------------------
    @Override
    public void getpicturefile(String photofile) {
        // Sometimes the end-of-line character is applied on the end of the sentence; Remove this character
        photofile = photofile.replace("\n", "");

        // Store in [subjrec]
        subjrec.setFoto(photofile);
    }

    // ---------------------------------------------------
    // Select options
    // ---------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Save the entry
                goback();
                return true;
            }

            // The keyboard is hidden first, then the user confirms in a dialog whose answer
            // returns under request 101.
            case R.id.action_delete: {
                // First, hide the keyboard.
                library lib = new library(this);
                lib.hidekeyboard(this);

                // Check user for deleting
                Intent i = new Intent(this, DialogActivity.class);
                i.putExtra("dlgtitle", R.string.IDS_DELETETITLE);
                i.putExtra("dlgtext", R.string.IDS_CONFIRMDELETE);
                i.putExtra("dlgtype", 1);
                i.putExtra("icon", android.R.drawable.ic_delete);
                startActivityForResult(i, DEFINES.CONFIRM_DELETE);
                return true;
            }

            case R.id.action_save: {
                if(subjrec != null) {
                    // Stores the record but keeps this screen open.
                    savetosql(false);       // Save without finishing
                }
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------
    // onSaveInstanceState
    // ---------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Save the private variables
        savedInstanceState.putLong("subject_id", subject_id);
        // A null record is replaced by an empty one, so the restore in onCreate always finds a
        // record.
        if(subjrec != null)
            savedInstanceState.putParcelable("subjrec", subjrec);
        else {
            subjrec = new SUBJREC();
            savedInstanceState.putParcelable("subjrec", subjrec);
        }

        // Save the basic
        super.onSaveInstanceState(savedInstanceState);
    }

    // ---------------------------------------------------
    // onStart
    // ---------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();

        // Pushes the record to the screen each time the screen becomes visible.
        if(subjrec != null)
            setscreenfields();
    }

    // ---------------------------------------------------
    // onResume
    // ---------------------------------------------------
    @Override
    public void onResume(){
        super.onResume();
    }

    // ---------------------------------------------------
    // onPause
    // ---------------------------------------------------
    @Override
    public void onPause()
    {
        // onPause runs before onSaveInstanceState, so the parcelled record already contains what
        // was typed.
        if(subjrec != null)
            getscreenfields();

        super.onPause();
    }

    // ---------------------------------------------------
    // Create the option menu
    // ---------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feveredit, menu);

        // Hide the 'delete' if we are adding a new record
        if(subject_id <= 0) {
            // A new record has nothing to delete, so the delete item is hidden.
            MenuItem item = menu.findItem(R.id.action_delete);
            if(item != null)
                item.setVisible(false);
        }
            
        return super.onCreateOptionsMenu(menu);
    }

    // ---------------------------------------------------
    // Refer the <back> key
    // ---------------------------------------------------
    @Override
    public void onBackPressed() {
        // Check the cancel-behavior
        // True: Discard changes
        // False: Save changes
        SharedPreferences settings = getSharedPreferences("appPrefs", MODE_PRIVATE);
        // Unless cancelbehavior is stored as true, back saves the entry; when true, back discards
        // changes and closes with RESULT_CANCELED.
        boolean cancelbehavior = false;
        if (settings.contains("cancelbehavior"))
            cancelbehavior = settings.getBoolean("cancelbehavior", false);

        if (cancelbehavior) {
            Toast.makeText(this, getResources().getString(R.string.IDS_CANCELSAVE), Toast.LENGTH_SHORT).show();
            finishme(false);
        } else {
            // Save the entry
            goback();
        }
    }

    // ---------------------------------------------------
    // Go back to main activity
    // ---------------------------------------------------
    private void goback () {
        // Save the entry
        savetosql(false);
    }

    // ---------------------------------------------------
    // Save the record to the database
    // ---------------------------------------------------
    private void savetosql (boolean dofinish) {
        // Get values from screen
        getscreenfields();

        // A subject without a name is never stored; the screen closes with RESULT_CANCELED
        // instead.
        if (subjrec.getName().isEmpty()) {
            // New entry is empty; just finish
            finishme(false);
            return;
        }

        // Ids of 0 or below insert a new subject; positive ids update the stored one. The second
        // argument is always the inverse of dofinish.
        if (subject_id <= 0) {
            // Save the record to database
            SQLsps sqlAsyncAdapter = new SQLsps(this, null);
            sqlAsyncAdapter.new subject_insert().execute(subjrec, dofinish ? false : true);
        } else {
            SQLsps sqlAsyncAdapter = new SQLsps(this, null);
            sqlAsyncAdapter.new subject_correct().execute(subjrec, dofinish ? false : true);
        }

        // Check if we have to finish this instance of the app
        if (dofinish) {
            // Only with dofinish does this screen report RESULT_OK and close here.
            setResult(RESULT_OK);
            finish();
        }
    }

    // ---------------------------------------------------------------------------------------
    // 'finishme' is used to get out of the activity with the requested return
    // ---------------------------------------------------------------------------------------
    public void finishme(boolean newrec) {
        // true reports RESULT_OK and false reports RESULT_CANCELED; the activity closes in both
        // cases.
        if (newrec)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);

        finish();
    }

    // ---------------------------------------------------
    // Get return from the DialogActivity and the season screens
    // ---------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case DEFINES.CONFIRM_DELETE: {
                // Check the data
                if(data != null) {
                    String response = data.getStringExtra("retvalue");
                    if(response != null) {
                        // The dialog answers with text; only "1" starts the delete of the current
                        // record's id.
                        int value = Integer.parseInt(response);
                        if(value == 1)
                            // Delete the subject
                            new SQLsps(this, null).new subject_delete().execute(subjrec.get_id(), true);
                    }
                }
                break;
            }
            // Only on RESULT_OK, the oldseasons fragment is found by the tag it was added with and
            // told to refresh its list.
            case DEFINES.FROMSEASONSEDIT: {
                // Update season-old
                if(resultCode == RESULT_OK) {
                    // Update old-season
                    FragmentManager fragmentManager = getFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("oldseasons");  // Get the reference to the oldseasons-fragment
                    if (fragment instanceof seasonsoldlistFragment) {
                        // Update seasonlist
                        seasonsoldlistFragment someFragment = (seasonsoldlistFragment) fragment;
                        someFragment.updatelist();
                    }
                }
            }
        }
    }
}

// ******************************************************************
// The end
// ******************************************************************
