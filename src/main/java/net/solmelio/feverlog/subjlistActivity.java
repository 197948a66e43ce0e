/*
 * Lists all stored subjects and lets the user pick one or open one for editing. Tapping a row or
 * its photo returns that subject's key to the caller and closes the list. A long press opens
 * subjeditActivity for that subject, and the add button opens it with key -1. The list is reloaded
 * from the database in every onStart through updatelist, which also builds a new subjlistAdapter.
 * Leaving with back or the up arrow also reports RESULT_OK, carrying the key the list was opened
 * with.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

// -------------------------------------------------------------------------------------------
// Subject-list: Screen for a list of persons
// -------------------------------------------------------------------------------------------
public class subjlistActivity extends AppCompatActivity {

    // -------------------------
    // Variables
    // -------------------------
    private long    subject_id;

    // Subject list
    private  ArrayList<SUBJREC> list = new ArrayList<SUBJREC>();
    
    /**
     * Assigned in onCreate and used by updatelist, which expects the layout to provide it.
     */
    private ListView listview;

    // ---------------------------------------------------------------------------------------
    // onCreate
    // ---------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjectlist);

        // The caller's key is kept across recreation so finishme can hand the same key back when
        // nothing is chosen.
        if(savedInstanceState != null)
            subject_id = savedInstanceState.getLong("subject_id");
        else {
            // Get value from args
            subject_id = getIntent().getLongExtra("subject_id", 0);

            // Save the click
            String screenname = "Subjectlist";
            // The screen click is recorded only on first creation, not when the activity is
            // rebuilt from saved state.
            Globals g = ((Globals) getApplication());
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
        ed.displayad(getWindow().findViewById(android.R.id.content), getResources().getString(R.string.banner_ad_subjlist));

        // Remove the backgrounds dependent from settings
        SharedPreferences settings = getSharedPreferences("appPrefs", MODE_PRIVATE);
        boolean nobackgrounds = settings.getBoolean("nobackgrounds", false);
        if(nobackgrounds) {
            LinearLayout background = findViewById(R.id.screen_background);
            if (background != null)
                background.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        // Subject list
        listview=this.findViewById(R.id.listview);
        if(listview != null) {
            // A row tap takes the SUBJREC at that adapter position and returns its id to the
            // caller.
            listview.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SUBJREC rec = (SUBJREC) parent.getItemAtPosition(position);
                    selectsubj(rec.get_id());
                }
            });

            // Open subject-edit screen
            listview.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                // A long press opens the edit screen for the pressed subject. Returning true
                // consumes the event, so no ordinary item click follows it.
                @Override
                public boolean onItemLongClick (AdapterView<?> parent,View view,int position,long id){
                    SUBJREC rec = (SUBJREC) parent.getItemAtPosition(position);
                    opensubjedit(rec.get_id());
                    return true;
                }
            });
        }

        // Add a new person
        Button addsubj = findViewById(R.id.addnew);
        // -1 passes the check in opensubjedit, which rejects only 0. subjeditActivity treats any
        // key that is not positive as a new record and hides its delete action.
        if(addsubj != null) {
            addsubj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add a new subject
                    opensubjedit(-1);
                }
            });
        }
    }

    // ---------------------------------------------------
    // Select person and return its ID to the caller
    // ---------------------------------------------------
    private void selectsubj(long subj_id) {
        // Return the selected person
        Intent returni = new Intent();
        // The caller reads the chosen key from the subject_id extra. finish() follows right away,
        // so the selection also closes this screen.
        returni.putExtra("subject_id", subj_id);
        setResult(RESULT_OK, returni);
        finish();
    }

    // ---------------------------------------------------
    // Open person to edit
    // ---------------------------------------------------
    private void opensubjedit(long subjectid) {
        // Edit the subject
        if(subjectid != 0) {
            // A key of 0 opens nothing; any other value, including -1, starts the edit screen. The
            // FROMSUBJEDIT request code lets onActivityResult refresh the list afterwards.
            Intent intent = new Intent(this, subjeditActivity.class);
            intent.putExtra("subject_id", subjectid);
            startActivityForResult(intent, DEFINES.FROMSUBJEDIT);  // Open the other activity for requesting the value
        }
    }

    // ---------------------------------------------------
    // Refresh the list
    // ---------------------------------------------------
    public void updatelist() {
        // Get all persons from db
        // ------------------------
        SQLsps sqlAdapter = new SQLsps(this, null);
        // The field is replaced by a fresh query result on every call. A null result means there
        // are no subjects to show.
        list = sqlAdapter.subject_getrecs();

        if(list == null) {
            // Nothing found: Create a fake list with a warning
            list = new ArrayList<SUBJREC>();
            // The placeholder row holds only the 'nothing to show' text as its name, so the list
            // is never empty.
            SUBJREC emptyrow = new SUBJREC();

            emptyrow.setName(getResources().getString(R.string.IDS_NOTHINTOSHOW));
            list.add(emptyrow);
        }

        // Define the adpater for the list
        subjlistAdapter adapter = new subjlistAdapter(this,R.layout.subjlist_item_row, list);
        // A new adapter is set on every refresh instead of updating the old one, so the rows
        // always match the latest query.
        listview.setAdapter(adapter);
    }

    // ---------------------------------------------------
    // onSaveInstanceState
    // ---------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the incoming key needs saving, because the list itself is reloaded in onStart.
        super.onSaveInstanceState(savedInstanceState);

        // Store the configuration
        savedInstanceState.putLong("subject_id", subject_id);
    }

    // ---------------------------------------------------
    // onStart
    // ---------------------------------------------------
    @Override
    public void onStart() {
        // Reloading here also shows changes made while another screen was on top, even if that
        // screen did not return RESULT_OK.
        super.onStart();

        // Refresh the list with people
        updatelist();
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
        super.onPause();
    }

    // ---------------------------------------------------
    // onStop
    // ---------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
    }

    // ---------------------------------------------------
    // Menu selection
    // ---------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back key: both leave through finishme(true).
            case android.R.id.home: {
                // Go back leaving this screen
                finishme(true);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------
    // Back button
    // ---------------------------------------------------
    @Override
    public void onBackPressed() {
        // Close this activity
        finishme(true);
    }

    // ---------------------------------------------------
    // Set the result and optionally finish this activity
    // ---------------------------------------------------
    private void finishme(boolean makeresult) {
        // Return the current subject
        Intent returni = new Intent();
        // The key this screen was opened with is returned with RESULT_OK, the same code selectsubj
        // uses. So when nothing was picked, the caller gets its own key back.
        returni.putExtra("subject_id", subject_id);
        setResult(RESULT_OK, returni);

        // Leave this activity
        if(makeresult)
            finish();
    }

    // ---------------------------------------------------
    // onActivityResult: Get result from subject-edit screen
    // ---------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Only FROMSUBJEDIT is handled. On RESULT_OK the list is reloaded, in addition to the
            // reload onStart does.
            case DEFINES.FROMSUBJEDIT: {
                // Person modified: update the list
                if(resultCode == Activity.RESULT_OK) {
                    updatelist();
                }
                break;
            }
        }
    }

    // ---------------------------------------------------
    // Adapter for the list of persons
    // ---------------------------------------------------
    class subjlistAdapter extends ArrayAdapter<SUBJREC> {
        /**
         * The adapter keeps its own reference to the list, so getView and the photo click handlers
         * can look up rows by position.
         */
        Context context;
        int layoutResourceId;
        ArrayList<SUBJREC> data;

        // ---------------------------------------------------
        // Constructor
        // ---------------------------------------------------
        subjlistAdapter(Context context, int layoutResourceId, ArrayList<SUBJREC> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        // ---------------------------------------------------
        // View of one item
        // ---------------------------------------------------
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final Lineholder holder;

            // A row is inflated only when no recycled view is offered. The Lineholder stored as
            // its tag avoids repeating findViewById when the row is reused.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new Lineholder();
                holder.foto    = row.findViewById(R.id.foto);
                // The photo button is made non-focusable so the ListView still receives row
                // clicks; a focusable child would otherwise take them.
                holder.foto.setFocusable(false);
                holder.foto.setFocusableInTouchMode(false);

                holder.name    = row.findViewById(R.id.name);
                // Store references in the view
                row.setTag(holder);
            } else {
                holder = (Lineholder) row.getTag();
            }

            if(holder != null) {
                SUBJREC rec = data.get(position);

                holder.name.setText(rec.getName());
                // The avatar is loaded only for rows whose id is nonzero.
                if(rec.get_id() != 0) {
                    // Set Avatar to the imagebutton
                    library lib = new library(context);
                    Bitmap bitmap = lib.getavatar(rec.getFoto());
                    holder.foto.setImageBitmap(bitmap);
                }

                // Click selects the person
                holder.foto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SUBJREC tmprec = data.get(position);
                        selectsubj(tmprec.get_id());
                    }
                });

                // Long click opens the person for editing
                holder.foto.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        SUBJREC tmprec = data.get(position);
                        opensubjedit(tmprec.get_id());
                        return true;
                    }
                });
            }

            return row;
        }

        // ---------------------------------------------------
        // Row-definition
        // ---------------------------------------------------
        class Lineholder
        {
            /**
             * Holds the child views of one row, filled once when the row is inflated.
             */
            ImageButton       foto;
            TextView          name;
        }

    }
}

// ******************************************************************
// The end
// ******************************************************************
