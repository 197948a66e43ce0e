/*
 * Shared helpers for the app's screens: date and time conversion between Calendar, millisecond
 * values and display text, dialogs and toasts, keyboard hiding, report sharing, file creation,
 * camera and network checks, and avatar loading. Every method works through the single Context
 * passed to the constructor, and the dialog, orientation and keyboard helpers need that Context to
 * be an Activity. The date parse and format methods both rebuild the device's short date pattern
 * through fixdatepattern, so that text written by calenderdatetostring can be read back by
 * stringtocalenderdate. Most methods create their own formatter or Calendar on each call and keep
 * no state besides the Context.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class library {
    /**
     * Used for resources, system services and file locations, and cast to Activity by alert,
     * getscreenorientation and the two-argument alert.
     */
    private Context context;

    public library(Context context) {
        this.context = context;
    }

    /**
     * Prefixes the localized generic-error label to the message and shows it through the
     * single-button dialog below.
     */
    void complain(String message) {
        alert(context.getResources().getString(R.string.ERR_GENERICERROR) + ": " + message);
    }

    /**
     * Starts DialogActivity for a result instead of building a dialog here: nText is passed as a
     * string resource id, the dialog type is always 2, and bType only serves as the request code
     * that comes back to the calling activity's onActivityResult.
     */
    void alert(int nText, int bType) {
        Activity activity = (Activity)context;
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("dlgtext", nText);
        intent.putExtra("dlgtype", 2);
        activity.startActivityForResult(intent, bType);
    }

    public void alert(String message) {
        Activity activity = (Activity)context;
        // No dialog is built once the activity is finishing; the OK button has no listener, so
        // pressing it only closes the dialog.
        if (context != null && !activity.isFinishing()) {
            AlertDialog.Builder bld = new AlertDialog.Builder(context);
            bld.setMessage(message);
            bld.setNeutralButton(context.getResources().getString(R.string.IDS_OK), null);
            bld.create().show();
        }
    }

    public void hidekeyboard(Activity act)
    {
        // Any failure is ignored; for example getCurrentFocus returns null when no view has focus,
        // and the resulting NullPointerException is swallowed.
        try
        {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Widens the device's short date pattern to fixed-width fields. For example "M/d/yy" has no
     * "yyyy" and doesn't end in "/y", so "yy" becomes "yyyy", then "M" becomes "MM" and "d"
     * becomes "dd", giving "MM/dd/yyyy", whose formatted dates are always 10 characters. A pattern
     * ending in "/y" has every "y" replaced instead. Null or empty input is returned as given.
     */
    public String fixdatepattern(String pattern) {
        if (pattern != null && pattern.length() > 0) {
            if (pattern.indexOf("yyyy") < 0) {
                if (pattern.endsWith("/y")) {
                    pattern = pattern.replace("y", "yyyy");
                }
                else
                    pattern = pattern.replace("yy", "yyyy");
            }
            if (pattern.indexOf("MM") < 0) {
                pattern = pattern.replace("M", "MM");
            }
            if (pattern.indexOf("dd") < 0) {
                pattern = pattern.replace("d", "dd");
            }
        }
        return pattern;
    }


    public String getdatepattern()
    {
        // The cast holds only if the platform's date format is a SimpleDateFormat, which is needed
        // to read its pattern.
        SimpleDateFormat simpledateformat = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
        String datePattern = simpledateformat.toLocalizedPattern();
        datePattern = fixdatepattern(datePattern);
        return datePattern;
    }

    public Calendar stringtocalenderdate(String date)
    {
        Calendar alarmdate = Calendar.getInstance();
        // Only 10-character text is parsed, matching the widened pattern's length; any other
        // length, or a ParseException, leaves the Calendar at the current date and time. For
        // example "03/14/2024" under "MM/dd/yyyy" yields midnight on 14 March 2024.
        if (date.length() == 10) {
            final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
            SimpleDateFormat simpledateformat = (SimpleDateFormat) dateFormat;
            String datePattern = simpledateformat.toLocalizedPattern();
            datePattern = fixdatepattern(datePattern);
            SimpleDateFormat dateFormatter = new SimpleDateFormat(datePattern);
            try {
                alarmdate.setTime(dateFormatter.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return alarmdate;
    }

    /**
     * Writes the date with the same widened pattern that stringtocalenderdate parses, so the two
     * round-trip on one device.
     */
    public String calenderdatetostring(Calendar date)
    {
        String calstr;

        final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
        SimpleDateFormat simpledateformat = (SimpleDateFormat) dateFormat;
        String datePattern = simpledateformat.toLocalizedPattern();
        datePattern = fixdatepattern(datePattern);

        SimpleDateFormat dateFormatter = new SimpleDateFormat(datePattern);
        calstr = dateFormatter.format(date.getTime());
        return calstr;
    }

    public String calenderdatenamestostring(Calendar date, boolean addday) {
        String calstr;
        Locale systemLocale = context.getResources().getConfiguration().locale;


        // With addday the year is appended after two spaces, e.g. "Mar 14  2024" in an English
        // locale; without it the result is "Mar 14".
        String pattern = addday ? "MMM d  yyyy" : "MMM d";

        SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern, systemLocale);
        calstr = dateFormatter.format(date.getTime());
        return calstr;
    }


    /**
     * Starts with the Today, Yesterday or Tomorrow label when getlexidate finds one, giving for
     * example the Today label followed by ", Mar 14"; any other day shows the short weekday first,
     * as in "Thu, Mar 14".
     */
    public String calenderdatenamestostring(Calendar date)
    {
        String calstr;
        Locale systemLocale = context.getResources().getConfiguration().locale;

        String lextoday = getlexidate(date);
        if (!lextoday.isEmpty())
        {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(", MMM d", systemLocale);
            calstr = lextoday + dateFormatter.format(date.getTime());
        }
        else {
            String pattern = "EEE, MMM d";

            SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern, systemLocale);
            calstr = dateFormatter.format(date.getTime());
        }
        return calstr;
    }

    /**
     * Compares only year, month and day against the current moment, so the time of day in either
     * Calendar doesn't matter. Returns an empty string when the date is none of the three days,
     * which callers test with isEmpty.
     */
    public String getlexidate(Calendar date)
    {
        Calendar today = Calendar.getInstance();
        if (        today.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
            return context.getResources().getString(R.string.IDS_TODAY);
        }
        //yesterday
        today.add(Calendar.DATE, -1);
        if (        today.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH) ){
            return context.getResources().getString(R.string.IDS_YESTERDAY);
        }

        // Adding 2 after the earlier -1 moves the check from yesterday to tomorrow.
        today.add(Calendar.DATE, 2);
        if (        today.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
            return context.getResources().getString(R.string.IDS_TOMORROW);
        }
        return "";
    }

    public long datetolong(Calendar date)
    {
        return date.getTimeInMillis();
    }

    /**
     * Truncates to midnight of that day in the default time zone: HOUR is the 12-hour field, so
     * setting it to 0 together with AM_PM set to AM gives 00:00. Setting HOUR alone would give
     * noon for afternoon times.
     */
    public Calendar longtodateonly(long time)
    {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        date.set(Calendar.HOUR, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.AM_PM, Calendar.AM);
        return date;
    }

    public Calendar longtodate(long time)
    {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        return date;
    }

    /**
     * The date part is today's and the seconds are left as they are, but only the hour and minute
     * are printed, on a 24-hour clock: (9, 5) gives "09:05".
     */
    public String formattime(int hour, int minute) {
        Locale systemLocale = context.getResources().getConfiguration().locale;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", systemLocale);
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        return dateFormatter.format(date.getTime());
    }

    public String formattime(Calendar date) {
        Locale systemLocale = context.getResources().getConfiguration().locale;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", systemLocale);
        return dateFormatter.format(date.getTime());
    }

    /**
     * Changes and returns the Calendar passed in rather than a copy. "7:30" sets 07:30 and "7"
     * sets 07:00; seconds are left as they were, and text that isn't a number throws
     * NumberFormatException.
     */
    public Calendar stringtocalendertime(Calendar cal, String time) {
        Calendar alarmdate = cal;
        String[] parts = time.split(":");
        if (parts.length > 1) {
            alarmdate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            alarmdate.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        } else {
            alarmdate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            alarmdate.set(Calendar.MINUTE, 0);
        }
        return alarmdate;
    }

    /**
     * Rotates a comma-separated list of day names by one place. With startsunday, when 0 moves the
     * last entry to the front ("a,b,c" to "c,a,b") and when 2 moves the first entry to the end
     * ("b,c,a"); without startsunday the two directions are swapped. A when of 1, or any other
     * value, returns the pattern unchanged.
     */
    public String fixweekdays(String pattern, int when, boolean startsunday)
    {
        String newDays = pattern;
        String[] days = pattern.split(",");
        if (startsunday) {
            switch (when) {
                case 1:     //today
                    break;
                case 0:     //yesterday
                    newDays = days[days.length-1];
                    for (int i=0;i<days.length-1;i++)
                        newDays = String.format("%s,%s", newDays, days[i]);
                    break;
                case 2:     //tomorrow
                    for (int i=1;i<days.length;i++)
                        newDays = i==1 ? days[1] : String.format("%s,%s", newDays, days[i]);
                    newDays = String.format("%s,%s", newDays, days[0]);
                    break;
            }

        }
        else
        {
            switch (when)
            {
                case 1:     //today
                    break;
                case 0:         //yesterday
                    for (int i=1;i<days.length;i++)
                        newDays = i==1 ? days[1] : String.format("%s,%s", newDays, days[i]);
                    newDays = String.format("%s,%s", newDays, days[0]);
                    break;
                case 2:             //tomorrow
                    newDays = days[days.length-1];
                    for (int i=0;i<days.length-1;i++)
                        newDays = String.format("%s,%s", newDays, days[i]);
                    break;
            }
        }
        return newDays;
    }

    /**
     * Returns 1 when the display is taller than wide or square, and 0 when it is wider than tall.
     */
    public int getscreenorientation() {
        Display mDisp = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        mDisp.getSize(size);
        if (size.x <= size.y) {
            return 1;
        }
        return 0;
    }

    public void sharemePdf(File rptfile, String type, String reportname) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
            String.format("%s %s", context.getResources().getString(R.string.IDS_SHARESUBJECT), reportname));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.IDS_SHARETEXT));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(rptfile));
        // A type other than csv, png or pdf leaves the intent without a MIME type.
        switch (type)
        {
            case "csv":
                shareIntent.setType("text/*");
                break;
            case "png":
                shareIntent.setType("image/*");
                break;
            case "pdf":
                shareIntent.setType("application/pdf");
                break;
        }
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.IDS_SHAREUSING)));
    }


    public File createnewfile(String ext, String folder, String purpose) throws IOException {
        File file;
        // The timestamp has minute precision; createTempFile adds its own unique characters after
        // the prefix, so two files made in the same minute still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
        String imageFileName = String.format("%s%s", purpose, timeStamp);
        File path = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage isn't available, so the app's
        // private data directory is used instead, or the bare package name if the package can't be
        // found.
        if (path == null) {
            String directory;
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            try {
                directory = pm.getPackageInfo(packageName, 0).applicationInfo.dataDir;
            } catch (PackageManager.NameNotFoundException e) {
                directory = packageName;
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                file = new File(String.format("%s/%s", directory, folder));
            } else {
                // On Jelly Bean and older the folder argument is not used and files go into
                // "pictures".
                file = new File(directory + "/pictures");
            }
        } else {
            file = new File(path, folder);
        }
        // The result of mkdir isn't checked; if the folder still doesn't exist, createTempFile
        // throws IOException to the caller.
        if (!file.isDirectory()) {
            try {
                file.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return File.createTempFile(
            imageFileName,  /* prefix */
            "." + ext,         /* suffix */
            file      /* directory */
        );
    }

    /**
     * Uses the context argument rather than the stored one, and needs both camera hardware and an
     * installed app that handles the image capture intent.
     */
    public boolean cameraexists(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;

    }

    public boolean isconnected(boolean alert)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any non-null active network counts as connected; only when there is none is the optional
        // warning dialog shown and false returned.
        if (activeNetwork == null) {
            if (alert)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(context.getResources().getString(R.string.IDS_WARNING));
                alertDialog.setMessage(context.getResources().getString(R.string.IDS_NEEDACTIVECONNECTION));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string.IDS_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
            return false;
        }
        return true;
    }

    public Bitmap getavatar(String filename) {
        Bitmap bm = null;
        // Decoding can fail in three ways: the file doesn't exist, decodeFile returns null, or the
        // image is too large and OutOfMemoryError is caught with a toast. In each case, and for an
        // empty name, the bundled avatar drawable is returned, so the result is never the failed
        // decode.
        if (!filename.isEmpty()) {
            File file = new File(filename);
            if (file.exists()) {
                try {
                    bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch (OutOfMemoryError e) {
                    bm = null;
                    Toast.makeText(context, context.getResources().getString(R.string.ERR_OUTOFMEMORY), Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (bm == null || filename.isEmpty())
        {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar);
        }
        return bm;
    }

}
