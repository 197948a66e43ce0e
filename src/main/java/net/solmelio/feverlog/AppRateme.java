/*
 * Decides when to ask the user to rate the app and builds that dialog. app_launched counts
 * launches and records the first-launch time in "appPrefs". Once both the launch-count and day
 * thresholds from DEFINES are met, it shows the dialog. The dialog's buttons write back through
 * the same editor: "rate" sets a done flag that stops counting, "later" restarts the wait, and
 * "no", offered only on forced display, sets a never-ask flag.
 */
package net.solmelio.feverlog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

  public class AppRateme {
    private byte mparrent;
    private Context mContext;

    public AppRateme(Context Ctx, byte parent) {
      mContext = Ctx;
      mparrent = parent;
    }

    /**
     * forceshow skips the counters, the never-ask flag and the rated flag, and it is the only path
     * that offers the "no" button.
     */
    public void app_launched(boolean forceshow) {
      SharedPreferences prefs = mContext.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor pedit = prefs.edit();

      if (forceshow) {
        showRateDialog(mContext, mparrent, pedit, true);
      } else {

        boolean neverask = false;
        if (prefs.contains("ratemedontshow")) {
          neverask = prefs.getBoolean("ratemedontshow", false);
        }

        if (!neverask && !prefs.getBoolean("rateme_supposedone", false)) {

          // The wait is kept in minutes (1440 per day) and turned into milliseconds by the factor
          // 60000 below. For a value of 3 days this gives 4320 minutes, or 259,200,000 ms.
          long minmtowait = 1440 * DEFINES.DAYS_UNTIL_PROMPT;
          // Each non-forced launch that passes the flags adds one to the stored count.
          int launch_count = prefs.getInt("rateme_lounchcount", 0) + 1;

          pedit.putInt("rateme_lounchcount", launch_count);
          Long date_firstLaunch = prefs.getLong("rateme_datelounch", 0);

          // A stored 0 means no start time yet, so the first counted launch records the current
          // time as the start of the wait.
          if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            pedit.putLong("rateme_datelounch", date_firstLaunch);
          }

          // Both thresholds must hold: enough launches, and enough time since the first counted
          // launch.
          if (launch_count >= DEFINES.LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch + (minmtowait * 60000)) {
              showRateDialog(mContext, mparrent, pedit, false);
            }
          }

          // The count and date are applied after the dialog is shown; the dialog's buttons later
          // apply their own changes through the same editor.
          pedit.apply();
        }
      }
    }

    /**
     * The editor is passed in so each button handler can save its choice. In the "no" button it is
     * null-checked before use.
     */
    public static void showRateDialog(Context mContext, final byte theparrent, final SharedPreferences.Editor pedit, boolean shownooption) {
      final Dialog dialog = new Dialog(mContext);
      dialog.setTitle(mContext.getResources().getString(R.string.IDS_RATEAPP) + " " + mContext.getResources().getString(R.string.app_longname));
      LinearLayout ll = new LinearLayout(mContext);
      ll.setOrientation(LinearLayout.VERTICAL);
      final TextView tv = new TextView(mContext);
      tv.setText(String.format("%s %s%s", mContext.getResources().getString(R.string.IDS_RATETEXT1), mContext.getResources().getString(R.string.app_longname), mContext.getResources().getString(R.string.IDS_RATETEXT2)));
      tv.setWidth(280);
      LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      lparams.setMargins(30, 20, 30, 0);

      ll.addView(tv, lparams);
      Button ratebutton = new Button(mContext);
      ratebutton.setText(String.format("%s %s", mContext.getResources().getString(R.string.IDS_RATEAPP), mContext.getResources().getString(R.string.app_longname)));
      ratebutton.setTransformationMethod(null);
      ratebutton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The store app is tried first through the market scheme; if no activity handles it, the
          // web store page is opened instead.
          Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
          Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

          // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get just the
          // other two flags.
          if (Build.VERSION.SDK_INT >= 21) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
          } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
          }

          try {
            mContext.startActivity(goToMarket);
          } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
          }

          // The done flag is set once the store has been opened, whether or not a rating is
          // actually left, and it stops all later non-forced prompts.
          pedit.putBoolean("rateme_supposedone", true);
          pedit.apply();
          dialog.dismiss();
        }
      });

      ll.addView(ratebutton);

      Button laterbutton = new Button(mContext);
      laterbutton.setText(mContext.getResources().getString(R.string.IDS_RATELATER));
      laterbutton.setTransformationMethod(null);
      laterbutton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // "Later" restarts both thresholds: the count becomes 1 and the wait starts again from
          // now.
          pedit.putInt("rateme_lounchcount", 1);
          pedit.putLong("rateme_datelounch", System.currentTimeMillis());
          pedit.apply();
          dialog.dismiss();
        }
      });

      ll.addView(laterbutton);

      if (shownooption) {
        Button neverbutton = new Button(mContext);
        neverbutton.setText(mContext.getResources().getString(R.string.IDS_RATENOO));
        neverbutton.setTransformationMethod(null);
        neverbutton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (pedit != null) {
              pedit.putBoolean("ratemedontshow", true);
              pedit.apply();
            }
            dialog.dismiss();
          }
        });

        ll.addView(neverbutton);
      }

      dialog.setContentView(ll);
      dialog.show();
    }
  }
