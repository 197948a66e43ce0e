/*
 * Edits one ALARMREC: its hours and weekday selections through two alarmsetFragment children
 * tagged "sethouralarmfrag" and "setweekdayalrmfrag", plus active and beep checkboxes when
 * alarm_id is 1. onCreate builds the record from saved state, from the database by alarm_id, or as
 * a new default. onCreateView seeds the children from it, and onStart pushes it to the checkboxes.
 * onPause, the weekday toggle and getdata pull the child selections and checkbox states back into
 * the record. getdata with true hands the record to SQLsps for insert or update.
 */
package net.solmelio.feverlog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class houralarmFragment extends Fragment{
    /**
     * Zero or below marks a new record, and 1 is the only id that shows the alarm checkboxes.
     */
    private long alarm_id;
    private ALARMREC alarmrec;
    private LinearLayout weekdaysection;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //retrieve info

        SQLsps sqLsps= new SQLsps (getActivity(), null);
        // Saved state wins over the arguments, so the dayhours argument is applied only on first
        // creation; after that the record already holds it.
        if (savedInstanceState!=null){
            alarm_id=savedInstanceState.getLong("alarm_id");
            alarmrec=savedInstanceState.getParcelable("alarmrec");

        }else{
            alarm_id=getArguments().getLong("alarm_id");
            String dayhours=getArguments().getString("dayhours","");

            // Any id above 0 is loaded from the database. Zero or below gets a default record,
            // which savetosql later inserts.
            if (alarm_id > 0){
                alarmrec=sqLsps.alarms_getrecord(alarm_id);
            }else{
                //create default
                alarmrec=new ALARMREC();

            }
            //dayhours passed in the arguments has priority over the stored record if != ""
            if (!dayhours.isEmpty()){
                alarmrec.setDayhours(dayhours);

            }
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_houralarm, container, false);
        ((Globals)getActivity().getApplication()).addscreenclick("AlarmsHourly");

        // The selector type is 1 for hours and 0 for weekdays. Each child is seeded from the
        // record. After recreation the fragment manager restores them.
        if (savedInstanceState == null) {
        createalarmsetfragment(R.id.content_houralarmset,1,"sethouralarmfrag",alarmrec.getDayhours());
        createalarmsetfragment(R.id.content_weekdayalarmset,0,"setweekdayalrmfrag",alarmrec.getWeekdays());
        }
        weekdaysection=view.findViewById(R.id.weekdaysection);
        Button showweekday=view.findViewById(R.id.showweekday);
        if (showweekday!=null){
            showweekday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (weekdaysection!=null) {

                        // Hiding fades the section to alpha 0 and sets GONE only when the fade
                        // ends. The weekday choices are copied into the record at that moment, so
                        // the button colour reflects them.
                        if (weekdaysection.getVisibility()== View.VISIBLE){
                            weekdaysection
                                    .animate()
                                    .alpha(0.0f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            weekdaysection.setVisibility(View.GONE);
                                        }
                                    });

                            Fragment weekdayfrag = getFragmentManager().findFragmentByTag("setweekdayalrmfrag");
                            if (weekdayfrag instanceof alarmsetFragment) {
                                alarmrec.setWeekdays(((alarmsetFragment) weekdayfrag).getselections());
                                colorweekdaybutton();
                            }
                        }else{
                            // Alpha is reset before VISIBLE so the section fades in from
                            // transparent. setListener(null) drops the hide listener, which the
                            // view's animator would otherwise keep and use to set GONE after the
                            // fade-in.
                            weekdaysection.setAlpha(0.0f);
                            weekdaysection.setVisibility(View.VISIBLE);
                            weekdaysection
                                    .animate()
                                    .alpha(1.0f)
                                    .setListener(null);
                            // Scrolling applies only when the host is mededitActivity. Any other
                            // host fails the cast, and the empty catch lets the section open
                            // anyway.
                            try{
                                ((mededitActivity)getActivity()).scrolldown();
                            }catch(Exception e){

                            }
                        }


                    }
                }
            });

        }
        return view;
    }
    //alert color when any weekday is deselected
    private void colorweekdaybutton(){
        Button showweekday=getView().findViewById(R.id.showweekday);
        if (showweekday!=null){
            // Weekdays are comma-separated flags, and one "0" selects the alert colour; for
            // example "1,1,0,1,1,1,1" breaks at i=2. Only a full pass with no "0" leaves i equal
            // to the length, such as 7 for all ones, giving the normal colour. An empty string
            // splits into one empty item and also gets the normal colour.
            String[] alarmdays=alarmrec.getWeekdays().split(",");
            int i;
            for (i=0;i<alarmdays.length;i++){
                if (alarmdays[i].equals("0")){
                    showweekday.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.button_weekdayalert));
                    break;
                }
            }
            if (i==alarmdays.length){
                showweekday.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.button_weekday));
            }
        }


    }

    private void setscreenfields(){

        // Only id 1 shows the active and beep checkboxes; for any other id the whole alarm section
        // is hidden.
        if (alarm_id ==1){

            CheckBox isactive=getView().findViewById(R.id.isactive);
            isactive.setChecked(alarmrec.getIsactive()==1);



            CheckBox beep=getView().findViewById(R.id.beep);
            beep.setChecked(alarmrec.getBeep()==1);

        }else{

            LinearLayout alarmsection=getView().findViewById(R.id.alarmsection);
            if (alarmsection!=null){
                alarmsection.setVisibility(View.GONE);
            }

        }
        colorweekdaybutton();

    }

    private void getscreenfields(){

        // Mirrors setscreenfields: for other ids, isactive and beep in the record stay as loaded.
        if (alarm_id ==1){

            CheckBox isactive=getView().findViewById(R.id.isactive);
            if (isactive!=null){
                if (isactive.isChecked()){
                    alarmrec.setIsactive((byte)1);
                }else{
                    alarmrec.setIsactive((byte)0);
                }
            }



            CheckBox beep=getView().findViewById(R.id.beep);
            if (beep!=null){
                if (beep.isChecked()){
                    alarmrec.setBeep((byte)1);
                }else{
                    alarmrec.setBeep((byte)0);
                }
            }

        }

    }

    /**
     * tipos 1 selects hours and 0 selects weekdays, and targets is the starting selection. The
     * child goes into the activity's fragment manager with a back-stack entry, and commit runs
     * later, so findFragmentByTag may not see it straight away.
     */
    public void createalarmsetfragment(int pc, int tipos, String tag,String targets){
        Fragment frg=new alarmsetFragment();
        Bundle alarmsetBdl=new Bundle();
        alarmsetBdl.putInt("tipos",tipos);

        alarmsetBdl.putString("targets",targets);
        alarmsetBdl.putBoolean("multiselect",true);
        alarmsetBdl.putInt("returncast", 125);
        frg.setArguments(alarmsetBdl);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(pc, frg, tag);
        transaction.addToBackStack(tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

    }



    public String getdata(boolean calledfromactivity){
        FragmentManager fm=getFragmentManager();

        // A child not found under its tag leaves the matching field as it was, so the returned
        // dayhours may be the loaded value.
        Fragment alarmsetfragment=fm.findFragmentByTag("sethouralarmfrag");
        if (alarmsetfragment instanceof alarmsetFragment){
            alarmrec.setDayhours(((alarmsetFragment)alarmsetfragment).getselections());
        }
        alarmsetfragment=fm.findFragmentByTag("setweekdayalrmfrag");
        if (alarmsetfragment instanceof alarmsetFragment){
            alarmrec.setWeekdays(((alarmsetFragment)alarmsetfragment).getselections());
        }

        getscreenfields();

        if (calledfromactivity){
            savetosql();
        }
        return  alarmrec.getDayhours();
    }

    /**
     * The record changes even when no hour child exists, but a new child is created only when an
     * old one was found and removed.
     */
    public void setdata(String targets){
        alarmrec.setDayhours(targets);
        FragmentManager fm=getFragmentManager();
        //reload fragment by removing and re-adding
        Fragment alarmsetfragment=fm.findFragmentByTag("sethouralarmfrag");
        if (alarmsetfragment instanceof alarmsetFragment){

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(alarmsetfragment);
            // The removal is committed before the new child is added in a second transaction, so
            // the tag ends up pointing to the fresh child.
            transaction.commit();
            createalarmsetfragment(R.id.content_houralarmset,1,"sethouralarmfrag",alarmrec.getDayhours());
        }
    }

    private void savetosql(){
        // Uses the same alarm_id test as onCreate: 0 or below inserts, and anything else updates
        // the record with that id.
        if (alarm_id <=0){//insert new alarm
            SQLsps.alarms_insert inser =  new SQLsps(getActivity(), null).new alarms_insert();
            inser.execute(alarmrec);
        }else{
            SQLsps.alarms_correct corre =  new SQLsps(getActivity(), null).new alarms_correct();
            corre.execute(alarmrec);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("alarm_id", alarm_id);
        // A null record is replaced with a default, so the saved state always carries one for
        // onCreate to restore.
        if (alarmrec!=null) {

            outState.putParcelable("alarmrec",alarmrec);

        }else{
            alarmrec=new ALARMREC();

            outState.putParcelable("alarmrec",alarmrec);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Skips work when no record exists. onStart runs after the view exists, so the checkboxes
        // can be filled here.
        if (alarmrec!=null) {
            setscreenfields();
        }

    }

    @Override
    public void onResume(){
        super.onResume();

    }
    @Override
    public void onPause(){
        // Copying the checkboxes on pause keeps the record current before saved state is written.
        if (alarmrec!=null) {
            getscreenfields();
        }
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }



}
