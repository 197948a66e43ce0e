/*
 * Shows a subject's earlier seasons in a list below the season editor. The subject id comes from
 * the fragment arguments or the saved state. onStart reloads the rows from SQLsps every time, and
 * a null result becomes a single placeholder row with the "nothing to show" text. The inner
 * adapter fills each row with date, medicine name, season name and note. Tapping a row with a
 * nonzero id opens that season in feverlistoldActivity.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class seasonsoldlistFragment extends Fragment
{
    private ListView listview;
    /**
     * Replaced on every updatelist call. The adapter reads the same list.
     */
    private ArrayList<SEASPROPS> list = new ArrayList<>();
    private long subject_id;
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so the id survives recreation.
        if(savedInstanceState !=null)
            subject_id =   savedInstanceState.getLong("subject_id");
        else
            subject_id =   getArguments().getLong("subject_id");

    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_oldseasonslist, container, false);
        listview = v.findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SEASPROPS item = (SEASPROPS) parent.getItemAtPosition(position);
                long rec_id = item.get_id();
                // Rows with id 0 open nothing. The placeholder row is added without setting an id.
                if (rec_id != 0L)
                {
                    Intent intent = new Intent(getActivity(), feverlistoldActivity.class);
                    intent.putExtra("seasons_id", item.get_id());
                    intent.putExtra("subject_id", subject_id);
                    startActivity(intent);
                }
            }
        });
        return v;
    }
    /**
     * Reads the list again and attaches a new adapter, so returning from an opened season shows
     * current data.
     */
    public void updatelist()
    {
        SQLsps sp = new SQLsps(getActivity(), null);
        list = sp.season_getoldrecs(subject_id);
        ///////////
        if (list == null)
        {
            list = new ArrayList<>();
            SEASPROPS seasprops = new SEASPROPS(getActivity());
            seasprops.setName(getResources().getString(R.string.IDS_NOTHINTOSHOW));
            list.add(seasprops);
        }
        feversoldAdapter adapter = new feversoldAdapter(getActivity(), R.layout.oldlist_item_row, list);
            listview.setAdapter(adapter);
    }
    @Override public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putLong("subject_id", subject_id);
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override public void onStart()
    {
        super.onStart();
        updatelist();
    }
    @Override public void onResume()
    {
        super.onResume();
    }
    @Override public void onPause()
    {
        super.onPause();
    }
    @Override public void onStop()
    {
        super.onStop();
    }
    //////////////////////////////////////////////////////////
    class feversoldAdapter extends ArrayAdapter<SEASPROPS>
    {
        int layoutResourceId;
        Context context;
        ArrayList<SEASPROPS> data;
        public feversoldAdapter(Context context, int layoutResourceId, ArrayList<SEASPROPS> data)
        {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }
        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            Lineholder holder;
            // A new row inflates the layout and caches its four views in a Lineholder tag. A
            // recycled row reuses the cached views.
            if(row == null)
            {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new Lineholder();
                holder.startdate = row.findViewById(R.id.startdate);
                holder.medname = row.findViewById(R.id.medname);
                holder.name = row.findViewById(R.id.name);
                holder.blabla = row.findViewById(R.id.blabla);
                row.setTag(holder);
            }
            else
            {
                holder = (Lineholder)row.getTag();
            }
            if (holder != null)
            {
                SEASPROPS item = data.get(position);
                holder.name.setText(item.getName());

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)  holder.name.getLayoutParams();
                // Rows with id 0 get only the name. Date, medicine and note are filled only for
                // stored seasons.
                if (item.get_id() != 0)
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(item.getStartdate());
                    library lib = new library(context);
                    String datstr = lib.calenderdatetostring(cal);
                    holder.startdate.setText(datstr);

                    SQLsps sp = new SQLsps(getActivity(), null);
                    // Each shown row makes its own database lookup for the medicine name.
                    String medname = sp.seasons_getdrugname(item.get_id());
                    holder.medname.setText(medname);

                    // Without a medicine the name takes weight .7 and the medicine view is hidden.
                    // With one, the name shrinks to .4 and leaves room for the medicine.
                    if (medname.isEmpty())
                    {
                        holder.medname.setVisibility(View.GONE);
                        lp.weight = .7f;
                        holder.name.setLayoutParams(lp);
                    }
                    else
                    {
                        lp.weight = .4f;
                        holder.name.setLayoutParams(lp);
                        holder.medname.setVisibility(View.VISIBLE);
                        holder.medname.setText(medname);
                    }

                    // The note line shows only when the note is not empty.
                    if (!item.getBlabla().isEmpty())
                        holder.blabla.setVisibility(View.VISIBLE);
                    else
                        holder.blabla.setVisibility(View.GONE);
                    holder.blabla.setText(item.getBlabla());
                }
            }
            return row;
        }
        class Lineholder
        {
            TextView startdate;
            TextView name;
            TextView medname;
            TextView blabla;
        }
    }
    //////////////////////////////////////////////////////////
}
