/*
 * Edits the custom alarm record: its active and beep checkboxes, a weekday selection held by a
 * child alarmsetFragment, and a comma-separated list of hour:minute times shown in a RecyclerView.
 * The record is loaded from SQLsps on a fresh start, or restored from the saved bundle after
 * recreation, and it is the state every method shares. Adding, editing and deleting a time each
 * rewrite the record's day-hours string and then call filllista. filllista rebuilds mDataset from
 * that string, sorts it, writes the sorted string back and sets a new adapter. The parent calls
 * getdata to pull the weekday and checkbox states into the record and, optionally, save it.
 */
package net.solmelio.feverlog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class alarmcustomFragment extends Fragment {

    /**
     * Holds the parsed times of alarmrec's day-hours string in sorted order; filllista clears and
     * refills it, and the adapter displays this same list.
     */
    private ArrayList<ALARMPROP> mDataset =new ArrayList<ALARMPROP>();
    private ALARMREC alarmrec; // the alarm which we are defining

    protected RecyclerView.LayoutManager mLayoutManager;

    protected RecyclerView mRecyclerView;
    protected Adapteralarmlist mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the record comes from the bundle written in onSaveInstanceState, so
        // unsaved edits survive; only a fresh start reads it from the database.
        if (savedInstanceState != null) {
            alarmrec = savedInstanceState.getParcelable("alarmrec");
        }
        else {
            SQLsps dt = new SQLsps(getActivity(), null);
            alarmrec = dt.alarms_getrecord(DEFINES.ALARMSCUSTOM);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myFragmentView = inflater.inflate(
                R.layout.fragment_customalarm, container, false);

        mRecyclerView = myFragmentView.findViewById(R.id.alarmlistbox);
        mLayoutManager = new LinearLayoutManager(getActivity());
        setRecyclerViewLayoutManager();

        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
        // The screen visit is counted only on first creation, not when the fragment is recreated.
        if (savedInstanceState == null) {
            Globals globals = (Globals) getActivity().getApplication();
            globals.addscreenclick("AlarmsCustom");
        }
        /*
         * Insert the weekday selector. After recreation the fragment manager restores it.
         */
        if (savedInstanceState == null) {
        // The child receives the record's current weekday string with multiselect on. Its tag is
        // how the toggle handler and getdata find it again. Because the transaction is put on the
        // back stack, a Back press pops it and removes the selector.
        alarmsetFragment fragment = new alarmsetFragment();
        Bundle args = new Bundle();

        args.putInt("tipos", 0);
        args.putString("targets", alarmrec.getWeekdays());
        args.putBoolean("multiselect", true);
        args.putInt("returncast", 125);
        fragment.setArguments(args);

        FragmentTransaction trans = getFragmentManager().beginTransaction();

        trans.add(R.id.content_weekdayalarmset, fragment, "setweekdayalrmfrag");
        trans.addToBackStack("setweekdayalrmfrag");
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        trans.commit();
        }

        final LinearLayout weekdaysection = myFragmentView.findViewById(R.id.weekdaysection);
        final Button showbtn = myFragmentView.findViewById(R.id.showweekday);
        if (showbtn != null)
            showbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekdaysection != null){
                    // Hiding fades to alpha 0 and sets GONE only when the animation ends. At the
                    // same moment, the selector's choices are copied into the record and the
                    // button is recoloured, so closing the section commits the weekday choice.
                    if (weekdaysection.getVisibility() == View.VISIBLE){
                        weekdaysection
                            .animate()
                            .alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        weekdaysection.setVisibility(View.GONE);
                                    }
                            });
                        //Collect the data from the weekday alarm
                        FragmentManager manager = getFragmentManager();
                        Fragment frag = manager.findFragmentByTag("setweekdayalrmfrag");
                        if (frag instanceof alarmsetFragment){
                            String st = ((alarmsetFragment)frag).getselections();
                            alarmrec.setWeekdays(st);
                            colorweekdaybutton();
                        }
                    }
                    else {
                        // Alpha is reset to 0 before showing so the fade-in starts from
                        // transparent. The listener is cleared because view.animate() reuses one
                        // animator, and the hide listener would otherwise set GONE at the end of
                        // this fade-in.
                        weekdaysection.setAlpha(0.0f);
                        weekdaysection.setVisibility(View.VISIBLE);
                        weekdaysection
                                .animate()
                                .alpha(1.0f)
                                .setListener(null);
                    }
                }
            }
        });
        Button addbtn = myFragmentView.findViewById(R.id.addnew);
        if (addbtn != null)
            addbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //add a new alarm
                    Calendar currentTime = Calendar.getInstance();
                    // The picker opens at the current time in 24-hour mode (the final true
                    // argument), and the chosen time goes to addnewalarm.
                    int alarmHour = currentTime.get(Calendar.HOUR_OF_DAY);
                    int alarmMinute = currentTime.get(Calendar.MINUTE);

                    TimePickerDialog timepick = new TimePickerDialog(getActivity(),new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            addnewalarm(selectedHour, selectedMinute);
                        }
                    }, alarmHour, alarmMinute, true);
                    timepick.setTitle(R.string.IDS_SELECTALARMTIME);
                    timepick.show();


                }
            });
        return myFragmentView;
    }

    public void setRecyclerViewLayoutManager() {
        // Sets a new linear layout manager on the RecyclerView, keeping the scroll position.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // The first fully visible item is kept so the list does not jump when the manager is
            // replaced; if no manager is set yet, the position stays 0.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);

    }
    /**
     * Treats the weekday string as comma-separated flags and stops at the first "0". For example,
     * "1,1,0,1,1,1,1" breaks at bin 2 and gets the alert colour, while seven "1" entries run bin
     * up to 7, equal to the length, and get the normal colour. Any value other than "0" counts as
     * selected.
     */
    private void colorweekdaybutton(){
        View v =getView();
        Button showbtn = v.findViewById(R.id.showweekday);
        if (showbtn!=null){
            String st= alarmrec.getWeekdays();
            String[] sts= st.split(",");
            int bin=0;
            for (; bin<sts.length;bin++){
                if (sts[bin].equals("0"))
                    // if we find a unchecked day, then change color
                    // and quit loop
                    break;
            }

            if (bin == sts.length)
                // all are checked
                //change button background to complete-color
                // and quit
                showbtn.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_weekday));
            else
                showbtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.button_weekdayalert));
        }
    }
    /*
     * Add a new alarm in the weekly personalised alarm dataset
     */
    public void addnewalarm(int H, int M){
        // With an empty list, the string is replaced by the single new time. Otherwise the loop
        // looks for an entry with the same hour and minute and appends only when it reaches the
        // end without a match, so duplicate times are ignored. An appended time may be out of
        // order until filllista sorts it.
        library lib = new library(getActivity());
        if (mDataset == null || mDataset.size()==0)
            alarmrec.setDayhours(lib.formattime(H, M));
        else{
            int i;
            for (i=0; i<mDataset.size(); i++){
                if (mDataset.get(i).getHour()== H && mDataset.get(i).getMin()==M )
                    // already found a record
                    break;
            }
            if (i<0 || i==mDataset.size())
                // we have gone to the end without finding the same time
                // so the new entry is recorded
                alarmrec.setDayhours(String.format("%s,%s", alarmrec.getDayhours(), lib.formattime(H, M)));
        }
        filllista();
    }
    /*
     * update an alarm in the weekly personalised alarm dataset
     */
    public void updatealarm(int i, int H, int M){
        // Rebuilds the string entry by entry and substitutes the new time at index i, so "A,B,C"
        // with i 1 becomes "A,N,C", where N is the formatted new time. When i is not below the
        // entry count, st stays empty and the record's times become empty. The index matches list
        // positions because filllista writes the sorted order back into the string.
        String[] sts = alarmrec.getDayhours().split(",");
        library lib = new library(getActivity());
        String st="";
        if (sts.length > i)
            for (int j=0; j <sts.length; j++){
            if (j == i){
                // we have found the record to update so update or replace it here
                if (i == 0)
                    st = lib.formattime(H, M);
                else
                    st = String.format("%s,%s", st, lib.formattime(H, M));
            }
            else{
                // copy the original record to the string
                if (j == 0)
                    st = String.format("%s", sts[j]);
                else
                    st = String.format("%s,%s", st, sts[j]);
            }

            }

        alarmrec.setDayhours(st);
        filllista();
    }
    /*
     * Delete an alarm in the weekly personalised alarm dataset
     */
    public void deletealarm(int i){
        // Copies every entry except index i; n counts the kept entries so the first one gets no
        // leading comma. For example, "A,B,C" with i 0 becomes "B,C", and deleting the only entry
        // leaves an empty string.
        String[] sts = alarmrec.getDayhours().split(",");
        String st="";
        if (sts.length > i) {
            int n=0;
            int j=0;
            for (; j <sts.length; j++){
                if (j != i){
                    // copy the original record to the string
                    if (n == 0)
                        st = String.format("%s", sts[j]);
                    else
                        st = String.format("%s,%s", st, sts[j]);
                    n++;
                }

            }
        }
        alarmrec.setDayhours(st);
        filllista();
    }
    public void filllista(){
    /*
     * fill the list from the day hours of the alarm and keep them sorted
     */
        String[] sts;
        // The old adapter is told the list is empty before the rebuild, so it does not try to show
        // items from the cleared list.
        if (mDataset != null) {
            mDataset.clear();
            if (mAdapter !=null){
                mAdapter.notifyDataSetChanged();
            }
        }
        sts = alarmrec.getDayhours().split(",");
        // Entries that do not split into exactly two parts on ':' are skipped, so an empty
        // day-hours string gives an empty list. Each ALARMPROP keeps its index in the unsorted
        // string as its id.
        for (int i=0; i<sts.length; i++){
            String[] sts1 = sts[i].split(":");
            if (sts1.length==2){
                ALARMPROP pr = new ALARMPROP(i,
                                Integer.parseInt(sts1[0]),
                                Integer.parseInt(sts1[1]));
                mDataset.add(pr);
            }
        }
        library lib = new library(getActivity());
        // After sorting, the string is rewritten in sorted order, so string index equals list
        // position, which updatealarm and deletealarm rely on.
        Collections.sort(mDataset);
        for (int j=0; j<mDataset.size(); j++){
            if (j==0)
                alarmrec.setDayhours(lib.formattime(mDataset.get(j).getHour(),
                                        mDataset.get(j).getMin()));
            else
                alarmrec.setDayhours(
                        String.format("%s,%s",
                                        alarmrec.getDayhours(),
                                        lib.formattime(mDataset.get(j).getHour(),
                                                       mDataset.get(j).getMin())));
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        if (mRecyclerView != null && mDataset != null) {

            // A new adapter is created on every rebuild and wraps this same mDataset list.
            mAdapter = new Adapteralarmlist(mDataset,getActivity());

            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyItemRangeChanged(0, mDataset.size());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the record's flags into the checkboxes, with 1 meaning checked, then recolours the
     * weekday button from the stored weekdays.
     */
    private void setscreenfields(){
        View screen= getView();
        CheckBox chk;

        chk=screen.findViewById(R.id.isactive);
        chk.setChecked(alarmrec.getIsactive()==1);

        chk = screen.findViewById(R.id.beep);
        chk.setChecked(alarmrec.getBeep()==1);

        colorweekdaybutton();

    }
    /*
     * copy all the screen fields
     * to the alarm record
     */
    private void getscreenfields(){
        View screen= getView();
        CheckBox chk;

        // A checked box stores 1 and an unchecked box stores 0; a missing view leaves the record's
        // value unchanged.
        chk=screen.findViewById(R.id.isactive);
        if (chk != null)
            if (chk.isChecked()) alarmrec.setIsactive((byte) 1);
            else alarmrec.setIsactive((byte) 0);

        chk = screen.findViewById(R.id.beep);
        if (chk != null)
        if (chk.isChecked()) alarmrec.setBeep ((byte)1);
        else alarmrec.setBeep((byte) 0);

    }
    /*
     * Called from the parent to save the data
     *
     * @param boolean savetosql, if TRUE saves to sql, if false then window is
     * being cancelled so all is okayed at calling site and data not saved
     *
     */

    public String getdata(boolean savetosql){

        // The weekdays are read from the child selector even if its section was never closed, then
        // the checkbox states are copied. Saving hands the record to SQLsps's alarms_correct task
        // through execute. The returned value is the sorted day-hours string.
        FragmentManager manager = getFragmentManager();
        Fragment frag = manager.findFragmentByTag("setweekdayalrmfrag");
        if (frag instanceof alarmsetFragment){
            String st = ((alarmsetFragment)frag).getselections();
            alarmrec.setWeekdays(st);
        }
        getscreenfields();
        if (savetosql)
            savetosql();

        return alarmrec.getDayhours();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate){

        // When there is no record, an empty ALARMREC is created, kept in the field and saved, so
        // onCreate after recreation gets a record back.
        if (alarmrec != null)
            outstate.putParcelable("alarmrec", alarmrec);
        else
            outstate.putParcelable("alarmrec", alarmrec = new ALARMREC());

        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start pushes the record into the checkboxes and rebuilds the list; the record
        // reflects recent edits because onPause copied the checkbox states into it.
        if (alarmrec != null){
            setscreenfields();
            filllista();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        // Copies the checkbox states into the record before onSaveInstanceState and the next
        // onStart read it.
        if (alarmrec != null)
            getscreenfields();
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mRecyclerView != null) {
                mRecyclerView.clearOnScrollListeners();
            }
        } catch (NullPointerException e) {
        }
    }
    private void savetosql(){

        SQLsps dt = new SQLsps(getActivity(), null);
        dt.new alarms_correct().execute(alarmrec);// update the record in the database

    }


    /**
     * Shows each ALARMPROP as a row with its formatted time and a delete button. Tapping a row
     * edits the time and the button removes it, both through the outer fragment's methods, which
     * rebuild the list and replace this adapter.
     */
    public class Adapteralarmlist extends  RecyclerView.Adapter<Adapteralarmlist.ViewHolder> {

        private ArrayList<ALARMPROP> mDataSet;
        private Context mcontext;

        public Adapteralarmlist(ArrayList<ALARMPROP> DS, Context context){
            this.mDataSet = DS;
            this.mcontext = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView hour;
            private final ImageButton delete;

            public ViewHolder(final View view)  {
                super(view);
                // Define click listener for the ViewHolder's View.
                view.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View vw){
                        //get the alarmprop record for this position
                        final int p = getAdapterPosition();
                        ALARMPROP pr= mDataSet.get(p);
                        Calendar timeToShow = Calendar.getInstance();
                        timeToShow.set(Calendar.HOUR_OF_DAY, pr.getHour());
                        timeToShow.set(Calendar.MINUTE, pr.getMin());
                        int alarmHour = pr.getHour();
                        int alarmMinute = pr.getMin();
                        /*
                         * Show the timepicker showing previously set alarm
                         */
                        TimePickerDialog timepick = new TimePickerDialog(getActivity(),
                                new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                updatealarm(p,selectedHour, selectedMinute);
                            }
                        }, alarmHour, alarmMinute, true);
                        timepick.setTitle(R.string.IDS_SELECTALARMTIME);
                        timepick.show();

                    }
                });

                hour = view.findViewById(R.id.hour);
                delete = view.findViewById(R.id.delete);
           }

            public TextView gethourView() {
                return hour;
            }
            public ImageButton getdeleteView(){
                return delete;
            }
        }

        @Override
        // Create new views (invoked by the layout manager)
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view, which defines the UI of the list item
            View view;
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.alarmlist_item_row, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            //Get the dataset item for this position
            ALARMPROP pr = mDataSet.get(position);
            //get the views in our viewholder layout
            if (viewHolder !=null){
                TextView hr = viewHolder.gethourView();
                if (hr!=null){
                   library lib = new library(mcontext);
                    hr.setText(lib.formattime(pr.getHour(), pr.getMin()));
                }
                // set up the delete imagebutton
                ImageButton img = viewHolder.getdeleteView();
                if (img != null){
                    // The position is stored in the tag and read back on click. Every change
                    // creates a new adapter and rebinds the rows, so stored positions match the
                    // current list.
                    img.setTag(position);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Get the position we were called from
                            final int p = (int) v.getTag();
                            // delete this record here
                            deleterec(p);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }
        // delete record at position
        public void deleterec(int position){
            deletealarm(position);

        }

    } // end of recyclerview adapter definition
    /**
     * Holds hour and minute as four zero-padded digits so numbers compare in time order. For
     * example, 7:05 gives "0705", which is 705, and 13:30 gives 1330; 705 minus 1330 is negative,
     * so 7:05 sorts first. The id is the entry's index in the string before sorting.
     */
    public class ALARMPROP implements Comparable<ALARMPROP>{

        private int id, hour, min;
        private String time; // HHMM format 0 padded on leftside

        public ALARMPROP( int ID, int HOUR, int MIN){
            this.id = ID;
            this.hour= HOUR;
            this.min= MIN;
            this.time= String.format("%02d%02d", hour, min);
        }
        public long getId(){return this.id;}
        public int getHour(){return this.hour;}
        public int getMin(){return this.min;}
        private int getTime(){ return Integer.parseInt(this.time);}

        @Override
        public int compareTo(ALARMPROP other){
            return Integer.parseInt(this.time) - other.getTime();
        }

    } // end class definition
}
