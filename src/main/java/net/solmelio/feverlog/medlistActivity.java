/*
 * Shows the saved medicines by name and opens the editor for one of them or for a new record. Each
 * onStart starts the async medic_getrecs task, so the list is reloaded whenever the screen becomes
 * visible again, including after returning from the editor. updatelist builds a fresh adapter from
 * the rows it is given and swaps it in. The editor's result is not inspected here, since the
 * reload covers any change.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class medlistActivity extends AppCompatActivity {
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medlist);
        // Counts the screen view only on first creation, not on rotation or other recreation.
        if (savedInstanceState == null) {
            //for analytics
            ((Globals) this.getApplication()).addscreenclick("MedicinesList");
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
                getResources().getString(R.string.banner_ad_medlist));

        //delete bacgrounds if setup
        SharedPreferences sp = getSharedPreferences("appPrefs", MODE_PRIVATE);
        boolean nobackground = sp.getBoolean("nobackgrounds", false);
        if (nobackground) {
            LinearLayout layback = findViewById(R.id.screen_background);
            if (layback != null) {
                layback.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }

        listview = findViewById(R.id.listview);
        if (listview != null) {
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Rows are MEDPROPS objects, and their id is what the editor loads.
                    MEDPROPS medrec = (MEDPROPS) parent.getItemAtPosition(position);
                    openmededit(medrec.get_id());
                }
            });
        }
        Button addnew = findViewById(R.id.addnew);
        if (addnew != null) {
            addnew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 asks the editor for a new record; the editor treats any id of 0 or below
                    // as new.
                    openmededit(-1);
                }
            });
        }
    }

    private void openmededit(long medic_id) {
        // An id of 0 starts nothing.
        if (medic_id != 0) {
            Intent intent = new Intent(this, mededitActivity.class);
            intent.putExtra("medic_id", medic_id);
            startActivityForResult(intent, DEFINES.FROMMEDSEDIT);
        }
    }

    private void filllista() {
        SQLsps sqlsp = new SQLsps(this);
        sqlsp.new medic_getrecs().execute(false);
    }

    /**
     * A null list is replaced by a single placeholder row showing the nothing-to-show text. Any
     * record hides the hint.
     */
    public void updatelist(ArrayList<MEDPROPS> medlist) {
        // A null list becomes one placeholder row showing the nothing-to-show text, and the hint
        // stays visible. An empty but non-null list shows no rows and also keeps the hint.
        if (medlist == null) {
            medlist = new ArrayList<MEDPROPS>();
            MEDPROPS emptyrow = new MEDPROPS();
            emptyrow.setName(getResources().getString(R.string.IDS_NOTHINTOSHOW));
            medlist.add(emptyrow);
        } else {
            //remove empty message display TextView
            if (medlist.size() > 0) {
                TextView hint = findViewById(R.id.medlisthint);
                if (hint != null) {
                    hint.setVisibility(View.GONE);
                }
            }
        }
        // A new adapter on every call replaces the old one, so repeated reloads never append
        // duplicate rows.
        medlistAdapter adapter = new medlistAdapter(this, R.layout.medlist_item_row, medlist);
        listview.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading here rather than in onCreate picks up inserts, edits and deletes made in the
        // editor.
        filllista();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finishme();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        finishme();
    }

    /**
     * Back and Up both always report RESULT_OK with an empty intent.
     */
    private void finishme() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //adapter for medicines list
    class medlistAdapter extends ArrayAdapter<MEDPROPS> {
        Context context;
        int layoutResourceId;
        ArrayList<MEDPROPS> data = null;

        public medlistAdapter(Context context, int layoutResourceId, ArrayList<MEDPROPS> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        /**
         * Recycled rows reuse the holder stored in their tag, so the name view is looked up only
         * when a row is first inflated. Only the name is bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            Lineholder holder = null;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new Lineholder();
                holder.name = row.findViewById(R.id.name);
                row.setTag(holder);
            } else {
                holder = (Lineholder) row.getTag();
            }
            if (holder != null) {
                MEDPROPS medprops = data.get(position);
                holder.name.setText(medprops.getName());
            }
            return row;
        }

        /**
         * Caches the row's name view between bindings.
         */
        class Lineholder {
            TextView name;
        }
    }
}
