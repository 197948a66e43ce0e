/*
 * Holds the app edition for one context and offers small helpers built on the private "appPrefs"
 * preferences: a one-time warning dialog, the decimal delimiter and an ad banner. The edition
 * comes from the "iabfailed" int in those preferences. The constructor, and setappEdition when
 * reloading, pass that int through setedition, so 1 gives edition 2 and any other value or a
 * missing key gives edition 1. displayad reads the edition to decide whether to load a banner. Its
 * sizing casts the constructor context to Activity, so ads need an Activity there.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class getappedition {
    private Context mcontext=null;
    private int edition;//1 for free, 2 for pro
    private int sqluse;
    private boolean isemulator=false;


    public getappedition(Context context){
        mcontext=context;
        // A missing key and a stored 0 both end as 0 here, so a fresh install starts as edition 1.
        SharedPreferences appPrefs = mcontext.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        int iabfailed;
        if (appPrefs.contains("iabfailed")){
            iabfailed=appPrefs.getInt("iabfailed",0);
        }else{
            iabfailed=0;
        }
        setedition(iabfailed);
    }

    //--------------------------------------------------------------
    public void getfirttimewarning(Context activityContext) {
        SharedPreferences appPrefs = mcontext.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        // The flag is cleared right after show, not in the OK handler, so the dialog appears at
        // most once even if it is dismissed another way. apply writes the change in the
        // background.
        if (appPrefs.getBoolean("firsttimewarning", true)) {
            AlertDialog alertDialog = new AlertDialog.Builder(activityContext).create();
            alertDialog.setMessage(activityContext.getResources().getString(R.string.IDS_FIRSTTIMEWARNING));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    activityContext.getResources().getString(R.string.IDS_OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
            alertDialog.show();
            SharedPreferences.Editor editApps = appPrefs.edit();
            editApps.putBoolean("firsttimewarning", false);
            editApps.apply();
        }
    }

    public String getdelimiter(Context context){
        String delimiter=".";

        SharedPreferences appPrefs = context.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        // A stored delimiter wins over the locale. Without one, the locale's decimal separator is
        // used, such as "," for a German locale, and "." stays if the format is not a
        // DecimalFormat.
        if (appPrefs.contains("delimiter")){
            delimiter=appPrefs.getString("delimiter",".");
        }else{
            NumberFormat nf=NumberFormat.getInstance();
            if (nf instanceof  DecimalFormat){
                DecimalFormat df=(DecimalFormat)nf;
                delimiter=Character.toString(df.getDecimalFormatSymbols().getDecimalSeparator());
            }
        }
        return delimiter;
    }
    //--------------------------------------------------------------
    //reload=true re-reads the stored edition, reload=false stores teliko as the new edition
    public void setappEdition(int  teliko, boolean reload){
        SharedPreferences appPrefs = mcontext.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        if (reload){
            int iabfailed;
            if (appPrefs.contains("iabfailed")){
                iabfailed=appPrefs.getInt("iabfailed",0);
            }else{
                iabfailed=0;
            }
            setedition(iabfailed);
        }else{
            int iabfailed;
            if (teliko==2){
                iabfailed=1;
            }else{
                iabfailed=0;
            }
            SharedPreferences.Editor editApps = appPrefs.edit();
            editApps.putInt("iabfailed",iabfailed);
            editApps.apply();
            // The field takes teliko unchanged, so a value such as 3 is held in memory until the
            // next reload turns it into 1.
            edition=teliko;
        }
    }

    //only a stored value of exactly 1 means pro
    private void setedition(int teliko){
        if (teliko!=1){
            edition=1;//free
        }else{
            edition=2;//pro
        }
    }

    public int getEdition(){
        return edition;
    }

    public void displayad(View view, String AD_UNIT_ID){
        View adView=view.findViewById(R.id.adView);
        // Without an adView container in the given view nothing happens. The container is shown
        // for every edition, but only edition 1 fills it.
        if (adView==null){
            return;
        }else{
            adView.setVisibility(View.VISIBLE);
        }

        final AdView mAdView = new AdView(mcontext);

        if (edition==1){//free version
            mAdView.setVisibility(View.VISIBLE);
            final AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdUnitId(AD_UNIT_ID);
            ((LinearLayout)adView).addView(mAdView);
            // The size is set before loadAd runs. The container is cast to LinearLayout, so adView
            // must be one.
            mAdView.setAdSize(getAdSize());
            mAdView.loadAd(adRequest);

        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity) mcontext).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width to dp: for example, 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                mcontext, adWidth);
    }

     public String constractpubkey(){
        // Joins five string resources in order 1 to 5 into one value; changing the order changes
        // the result.
        return mcontext.getResources().getString(R.string.app_pubkey1)+mcontext.getResources().getString(R.string.app_pubkey2)+mcontext.getResources().getString(R.string.app_pubkey3)+mcontext.getResources().getString(R.string.app_pubkey4)+mcontext.getResources().getString(R.string.app_pubkey5);
    }





}
