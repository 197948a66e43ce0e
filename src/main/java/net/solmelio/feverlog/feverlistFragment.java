/*
 * Lists one subject's fever and medicine records in a RecyclerView and, when created for sharing,
 * exports the loaded list as a PDF or CSV file and then asks its host to swap it back for a normal
 * list. The arguments subject_id, seasons_id and forshare pick the data and the mode; a seasons_id
 * of 0 means the current season, and any other value means an older season shown by
 * feverlistoldActivity. Control runs from onCreateView, optionally through the export-choice
 * dialog, into filllista, which starts an asynchronous query. updaterecs takes the loaded list and
 * builds a new adapter. In share mode it then runs createpdf or createcsv, and both end in
 * finishme.
 */
package net.solmelio.feverlog;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class feverlistFragment extends Fragment {

    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected Adapterfevlist mAdapter;
    /**
     * Replaced as a whole by updaterecs; createcsv reads rows from it, so an export only sees the
     * last loaded list.
     */
    protected ArrayList<FEVREC> mDataset;
    private Button btnold;
    private long subject_id;
    /**
     * 0 selects the current season; finishme uses the same test to decide which activity is the
     * host.
     */
    private long seasons_id;
    private boolean shownotes;
    /**
     * True when the fragment exists only to export its list; this changes the styling, hides the
     * old-seasons button and starts an export after loading.
     */
    private boolean forshare;
    ProgressBar pg;
    /**
     * Export format chosen in share mode: 0 is PDF and 1 is CSV, as the switch in updaterecs
     * shows. filllista also passes exportradio==1 to the query as a boolean.
     */
    private int exportradio= 0;

    public feverlistFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so a recreated fragment keeps the same subject,
        // season and mode. On a first creation getArguments() must be non-null.
        if(savedInstanceState!=null){
            subject_id=savedInstanceState.getLong("subject_id");
            seasons_id = savedInstanceState.getLong("seasons_id",0);
            forshare = savedInstanceState.getBoolean("forshare",false);
        }else{
            subject_id=getArguments().getLong("subject_id");
            seasons_id = getArguments().getLong("seasons_id",0);
            forshare = getArguments().getBoolean("forshare",false);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feverlist, container, false);
        pg=view.findViewById(R.id.progressBar1);
        mRecyclerView = view.findViewById(R.id.feverlistbox);
        if(forshare){
            // The share-mode list is later handed to the PDF renderer, so it gets a plain white
            // background with no padding.
            mRecyclerView.setBackgroundColor(0xFFFFFFFF);
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
        mLayoutManager = new LinearLayoutManager(getActivity());
        setRecyclerViewLayoutManager();
        // The listener only calls super; onDestroy removes it again.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        btnold=view.findViewById(R.id.oldseasons);
        if(btnold!=null){
            // Below Lollipop the button gets a flat background colour from resources.
            if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP) {
                btnold.setBackgroundColor(getResources().getColor(R.color.listboxhintback));
            }
            btnold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).createoldlogslistfragment();
                }
            });
        }
        // shownotes is read each time the view is built and is passed to the adapter in
        // updaterecs; it is not saved in the instance state.
        SharedPreferences prefs = getActivity().getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        if(prefs.contains("shownotes")){
            shownotes = prefs.getBoolean("shownotes", false);
        }else{
            shownotes =false;
        }
        if(prefs.getBoolean("nobackgrounds", false)){
            if(mRecyclerView!=null){
                mRecyclerView.setBackgroundResource(R.drawable.listboxborderclear);
            }
        }

        // In share mode, devices below KitKat always get CSV (exportradio 1), because updaterecs
        // only creates a PDF from KitKat on. From KitKat on, the format dialog appears only when
        // the exportdialog preference is true; otherwise PDF (0) is used at once.
        if(forshare){
            btnold.setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT){
                exportradio =1;
                filllista();
            }else {
                boolean exportdialog = false;
                if (prefs.contains("exportdialog")) {
                    exportdialog = prefs.getBoolean("exportdialog", false);
                }
                if (exportdialog) {
                    showRadioButtonDialog(getResources().getStringArray(R.array.exportoptions), getResources().getString(R.string.IDS_EXPORTOPTION), exportradio);
                } else {
                    exportradio =0;
                    filllista();
                }
            }
        }else{
            filllista();
        }
        return view;
    }
    /**
     * Hides the progress bar while the user chooses, and adds one radio button per entry of
     * displaylist. Picking an entry stores its position in exportradio, closes the dialog and
     * starts loading. Cancelling also loads, with exportradio unchanged, so the previous format
     * (0, PDF, by default) is used.
     */
    private void showRadioButtonDialog(final String[] displaylist,String dialogtitel,final int wasradio) {
        pg.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(getActivity());
        // The window title is hidden, so the title text is shown in the layout's header view
        // instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobutton_dialog);
        dialog.setTitle(dialogtitel);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                filllista();

            }
        });
        TextView header=dialog.findViewById(R.id.header);
        if(header!=null){
            // An empty title hides the header entirely.
            if(dialogtitel.isEmpty()){
                header.setVisibility(View.GONE);
            }else{
                header.setText(dialogtitel);
            }
        }
        final List<String> Displays = new ArrayList<String>();
        for (int i = 0; i < displaylist.length; i++) {
            Displays.add(displaylist[i]);
        }
        // --- radio group:
        RadioGroup rg = dialog.findViewById(R.id.radio_group);
        // Converts a 15 dp vertical margin to pixels; at density 2.0 that is 30 px above and below
        // each button.
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (15.0f * scale);
        int pixelr = 0;
        int pixell = 0;

        // One LayoutParams instance is shared by all the buttons.
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(getActivity().getBaseContext(), null);
        layoutParams.setMargins(pixell, pixels, pixelr, pixels);

        if (rg != null) {
            for (int i = 0; i < Displays.size(); i++) {
                RadioButton rb = new RadioButton(getActivity());
                rb.setText(Displays.get(i));
                rb.setLayoutParams(layoutParams);
                rg.addView(rb);
            }
            // The chosen index comes from comparing each child's id with checkedId, so the
            // option's position in the group becomes the format. For example, the second button
            // gives exportradio 1 and therefore CSV.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged (RadioGroup group,int checkedId){
                    int children = group.getChildCount();
                    for (int x = 0; x < children; x++) {
                        RadioButton radio = (RadioButton) group.getChildAt(x);
                        if (radio.getId() == checkedId) {
                            // ------ Committing radio setting
                            feverlistFragment.this.exportradio =x;
                            dialog.dismiss();
                            pg.setVisibility(View.VISIBLE);
                            filllista();
                        }
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Starts the record query for the current subject and season; the third argument is true only
     * for CSV export. The old-seasons button shows only on the current-season list, and only when
     * the database reports older seasons for this subject.
     */
    public void filllista(){
        SQLsps sqLsps=new  SQLsps(getActivity());
        sqLsps.new fever_getfeverrecs().execute(subject_id,seasons_id,exportradio==1);
        if(seasons_id==0) {
            btnold.setVisibility(sqLsps.seasons_hasolds(subject_id) ? View.VISIBLE : View.GONE);
        }else{
            btnold.setVisibility(View.GONE);
        }
    }
    /**
     * Clears the previous list and notifies the old adapter before swapping, so the old adapter
     * does not keep showing stale rows. A new adapter is then built each time. Its fifth flag is
     * true only for the current season outside share mode.
     */
    public void updaterecs(ArrayList<FEVREC>fevrecs){
        if(mDataset!=null){
            mDataset.clear();
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
        mDataset=fevrecs;
        mRecyclerView.setVisibility(View.VISIBLE);
        if(mRecyclerView!=null&&mDataset!=null){
            mAdapter = new Adapterfevlist(mDataset, subject_id,getActivity(),forshare,(seasons_id==0 && forshare==false),shownotes);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyItemRangeChanged(0, mDataset.size());
            mAdapter.notifyDataSetChanged();
        }
        // In share mode an empty list ends with a message and a return to the normal list.
        // Otherwise the export starts 500 ms later, which gives the list time to lay out its rows
        // before it is rendered. The progress bar stays visible until the export ends.
        if(forshare) {
            if(mDataset.size()<1){
                Toast.makeText(getActivity(),getResources().getString(R.string.IDS_NOTHINTOSHOW),Toast.LENGTH_SHORT).show();
                finishme();
                return;
            }
            mRecyclerView.postDelayed(new Runnable() {
                public void run() {
                    // The subject name prefixes the export file name; an empty name is used when
                    // the subject record is missing.
                    SUBJREC subjrec = new SQLsps(getActivity()).subject_getrecord(subject_id);
                    String subject_name = "";
                    if (subjrec != null) {
                        subject_name = subjrec.getName();
                    }
                    // Any value other than 0 or 1 exports nothing, and the fragment stays in share
                    // mode.
                    switch (exportradio) {
                        case 0:
                            if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
                                createpdf(subject_name);
                            }
                            break;
                        case 1:
                            createcsv(subject_name);
                            break;
                        default:
                            break;
                    }
                }
            }, 500);
        }else{
            pg.setVisibility(View.GONE);
        }
    }
    /**
     * Creates the file through library.createnewfile under the documents directory, with the
     * subject name as prefix. On an IOException it shows the error and returns to the normal list.
     * PdfRecyclerView returns a page count, and the file is shared and the list restored only when
     * at least one page was written.
     */
    private void createpdf(String subject_name){
        library mylib = new library(getActivity());
        File file;
        try{
            file = mylib.createnewfile("pdf", Environment.DIRECTORY_DOCUMENTS, String.format("%s_", subject_name));
        }
        catch(IOException e){
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            finishme();
            return ;
        }
        Pdfclass pdfclass = new Pdfclass(getActivity());
        if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
            int pages = pdfclass.PdfRecyclerView(mRecyclerView, pg, file);
            if (pages > 0) {
                mylib.sharemePdf(file, "pdf", subject_name);
                finishme();
            }
        }else{
            finishme();
        }
    }
    /**
     * Writes one line per record as "date time;value;site;notes", with a semicolon between fields
     * whatever getdelimiter returns. Rows with id 0 are skipped. An IOException shows the error
     * and returns to the normal list without sharing.
     */
    private void createcsv(String subject_name){
        library mylib = new library(getActivity());
        File file;
        try{
            file = mylib.createnewfile("csv", Environment.DIRECTORY_DOCUMENTS, String.format("%s_", subject_name));
            FileWriter fw = new FileWriter(file);
            Calendar cal = Calendar.getInstance();
            SharedPreferences prefs = getActivity().getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
            boolean unitscelsius=true;
            if(prefs.contains("unitscelsius")){
                unitscelsius = prefs.getBoolean("unitscelsius",true);
            }
            String record="";
            // The edition's delimiter only decides the decimal mark of fever values, not the field
            // separator.
            String delimiter=new getappedition(getActivity()).getdelimiter(getActivity());
            String measuresitestr ="";
            String fev ="";
            for(int i=0;i<mDataset.size();i++){
                try{
                    FEVREC item = mDataset.get(i);
                    // Rows whose id is 0 do not belong in the file and are left out.
                    if(item.get_id()==0){
                        continue;
                    }
                    cal.setTimeInMillis(item.getCurdate());
                    switch (item.getEvent()){
                        case DEFINES.EVENT_FEVER:
                            // With Fahrenheit units the stored Celsius value is converted, for
                            // example 38.0 becomes 1.8*38.0+32 = 100.4, and is then printed with
                            // one decimal.
                            float myfever=(unitscelsius==true) ? item.getFever(): (1.8f*item.getFever())+32.0f;
                            NumberFormat formatter = new DecimalFormat("0.0");
                            fev = String.format("%s", formatter.format(myfever));
                            // When the delimiter is a comma, the decimal point becomes a comma, so
                            // 38.5 is written as 38,5.
                            if (delimiter.equals(",")) {
                                fev = fev.replace(".", delimiter);
                            }
                            // Site 0 writes an empty field. Otherwise the site label from the
                            // first "(" onward is wrapped in dashes, so a label ending in "(oral)"
                            // gives "-(oral)-".
                            if(item.getSite()>0) {
                                String site = getResources().getStringArray(R.array.measuresite)[item.getSite()];
                                measuresitestr = String.format("-%s-", site.substring(site.indexOf("(")));
                            }else{
                                measuresitestr="";
                            }
                            break;
                        case DEFINES.EVENT_MEDIC:
                            // Medicine rows put the medicine text in the value column and leave
                            // the site empty.
                            fev=item.getMedicine();
                            measuresitestr="";
                            break;
                        default:
                            fev="";
                            measuresitestr="";
                            break;
                    }
                    record = String.format("%s %s;%s;%s;%s\n",mylib.calenderdatetostring(cal),mylib.formattime(cal),fev,measuresitestr,item.getBlabla());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Each row is flushed as soon as it is written.
                fw.append(record);
                fw.flush();
            }
            fw.flush();
            fw.close();
        }
        catch(IOException e){
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            finishme();
            return;
        }
        // The CSV goes through the same share helper as the PDF, with "csv" as the type.
        mylib.sharemePdf(file, "csv", subject_name);
        finishme();
    }
    /**
     * Keeps the first fully visible row when a new LinearLayoutManager replaces the current one.
     * On the first call there is no manager yet, so the list starts at row 0.
     */
    public void setRecyclerViewLayoutManager() {
        int scrollPosition = 0;
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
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
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Removes the scroll listener that was added in onCreateView.
            if (mRecyclerView != null)  mRecyclerView.clearOnScrollListeners();
        }
        catch( NullPointerException e ){
            // Ignore
        }
     }
    /**
     * Leaves share mode by asking the host to build a fresh non-share list. The cast assumes
     * MainActivity hosts the current season (seasons_id 0) and feverlistoldActivity hosts an older
     * one.
     */
    private void finishme(){
        if(seasons_id==0)
            ((MainActivity)getActivity()).createfeverlistfragment(false);
        else
            ((feverlistoldActivity)getActivity()).createfeverlistfragment(false);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the three values that onCreate restores; exportradio is not saved.
        outState.putLong("subject_id",subject_id);
        outState.putLong("seasons_id",seasons_id);
        outState.putBoolean("forshare",forshare);
        super.onSaveInstanceState(outState);

    }
}
