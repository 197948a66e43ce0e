/*
 * Shows the about screen. onCreate sets up the toolbar with an Up arrow and asks a getappedition
 * object for the edition. That object is used both to place a banner ad and to pick between free
 * and paid wording. The edition and the package version name are appended to the app-name title,
 * and several text views are filled from HTML string resources, using the flagged parser on API 24
 * and newer and the one-argument parser below that. onRatemeButtonClicked opens the app's store
 * listing, and onOptionsItemSelected closes the screen when Up is pressed.
 */
package net.solmelio.feverlog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class aboutActivity extends AppCompatActivity {
    /*
     * Called on startup of this activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // One edition object serves the ad call and every later edition check, where a value of 1
        // means the free edition.
        getappedition Ed = new getappedition(this);
        View contentView = getWindow().findViewById(android.R.id.content);

        Ed.displayad(contentView, getResources().getString(R.string.banner_ad_rest));

        TextView view = findViewById(R.id.app_name);
        //First get the package manager. This class is used to retrieve various kinds of useful information about the software application.
        PackageManager packageManager = getPackageManager();
        //We retrieve the package info by calling the method getPackageInfo of the package manager. As a first argument we
        // provide the package name which we want to retrieve. This is our own package we use getPackageName()
        //Finally, we need to pass some flags as the second argument. In order to retrieve the version I choose 0
        PackageInfo packageInfo=null;
        // A failed lookup is swallowed, so packageInfo stays null and the version part of the
        // title is the empty string.
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        }catch (Exception e){}
        String st="";
        if (packageInfo!=null)
            st = packageInfo.versionName;
        /// Now add a string in the title announcing the edition (1 = free)
        String paidedition =Ed.getEdition()== 1 ?
                getResources().getString(R.string.app_free) :
                getResources().getString(R.string.app_paid);
        // The layout's existing title text is kept and extended, so a title T, version name V and
        // edition label E become "T V E" with single spaces.
        view.setText(String.format("%s %s %s", view.getText().toString(), st, paidedition));

        TextView vw=findViewById(R.id.text);
        // Html.fromHtml with a mode flag exists only from API 24 (N), so older devices take the
        // else branch, which fills the same four views with the one-argument call.
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            CharSequence str_html = Html.fromHtml(getString(R.string.htmlsource), Html.FROM_HTML_MODE_LEGACY);
            if (vw != null) vw.setText(str_html);

            vw = findViewById(R.id.paidtext);
            // The paid-edition text is filled only in the free edition; otherwise the view is set
            // to GONE so it takes no space in the layout.
            if (Ed.getEdition() == 1) {
                str_html = Html.fromHtml(getString(R.string.htmlpaidsource), Html.FROM_HTML_MODE_LEGACY);
                if (vw != null) {
                    vw.setText(str_html);
                }
            } else
                vw.setVisibility(View.GONE);

            vw = findViewById(R.id.privacytext);
            str_html = Html.fromHtml(getString(R.string.htmlprivacy), Html.FROM_HTML_MODE_LEGACY);
            if (vw != null) vw.setText(str_html);
            // LinkMovementMethod makes links in the parsed HTML respond to taps; without it they
            // would render but do nothing.
            vw.setMovementMethod(LinkMovementMethod.getInstance());

            vw = findViewById(R.id.bottomtext);
            str_html = Html.fromHtml(getString(R.string.htmlbottomsource), Html.FROM_HTML_MODE_LEGACY);
            if (vw != null) vw.setText(str_html);
            vw.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else{
            CharSequence str_html = Html.fromHtml(getString(R.string.htmlsource));
            if (vw != null) vw.setText(str_html);

            vw = findViewById(R.id.paidtext);
            if (Ed.getEdition() == 1) {
                str_html = Html.fromHtml(getString(R.string.htmlpaidsource));
                if (vw != null) {
                    vw.setText(str_html);
                }
            } else
                vw.setVisibility(View.GONE);

            vw = findViewById(R.id.privacytext);
            str_html = Html.fromHtml(getString(R.string.htmlprivacy));
            if (vw != null) vw.setText(str_html);
            vw.setMovementMethod(LinkMovementMethod.getInstance());

            vw = findViewById(R.id.bottomtext);
            str_html = Html.fromHtml(getString(R.string.htmlbottomsource));
            if (vw != null) vw.setText(str_html);
            vw.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The button label is the rate-app string followed by a space and the app name.
        Button bt = findViewById(R.id.rateme);
        if (bt!=null)
            bt.setText(String.format("%s %s",getString(R.string.IDS_RATEAPP),getString(R.string.app_name)));

        // The visit is counted only on first creation, so a rotation that recreates the activity
        // is not counted again.
        if (savedInstanceState == null) {
            Globals globals = (Globals) getApplication();
            globals.addscreenclick("About");
        }
    }
    /*
     * Called when the user presses the Rate Me button
     */
    public void onRatemeButtonClicked(View view){
        // The first attempt uses the market scheme, which only an installed store app can handle.
        String thisapp= "market://details?id=" + getPackageName();

        Uri link = Uri.parse(thisapp);
        Intent intent=new Intent(Intent.ACTION_VIEW, link);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get just NO_HISTORY
        // and MULTIPLE_TASK; NO_HISTORY keeps the store screen off the back stack once the user
        // leaves it.
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        else
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        }catch (ActivityNotFoundException anfe){

            // When no app handles the market scheme, startActivity throws
            // ActivityNotFoundException and the same listing is opened as a web address that a
            // browser can show.
            link= Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
            intent=new Intent(Intent.ACTION_VIEW, link);
            startActivity(intent);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        // The Up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to the
        // screen underneath instead of starting a new one.
        if (itemid == android.R.id.home){

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
