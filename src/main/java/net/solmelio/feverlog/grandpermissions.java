/*
 * Checks one runtime permission, either write-external-storage or fine location, chosen by the int
 * "tipos" intent extra. It reports the outcome to its caller as RESULT_OK or RESULT_CANCELED.
 * onCreate dispatches to a check method. A permission that is already granted finishes at once;
 * otherwise the code either shows an OK/Cancel explanation or requests straight away. The system
 * answer arrives in onRequestPermissionsResult, keyed by the same DEFINES constant used as tipos.
 * teleiwseme then sets the result, shows a denial toast when refused, and finishes.
 */
package net.solmelio.feverlog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class grandpermissions extends AppCompatActivity {
    /**
     * Read once in onCreate. It picks both the permission to check and the denial message in
     * teleiwseme, and doubles as the request code.
     */
    private int tipos;


    private boolean issecondtime=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which falls to the default case and starts no check.
        tipos=getIntent().getIntExtra("tipos",0);

        switch(tipos){
            case DEFINES.ASK_WRITESTORAGE_PERMISSIONS:
                tsekexternalwritepermisssions();

                break;
            case DEFINES.ASK_ACCESS_PERMISSIONS:
                //android 6 and later
                tsekaccesspermisssions();

                break;
            default:
                break;
        }
    }

    //alert weather the user allow to write to external storage or not
    private void tsekexternalwritepermisssions(){

        // Checks run only on API 23 and later, where runtime permissions exist.
        if (Build.VERSION.SDK_INT >= 23){

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOKCancel(getResources().getString(R.string.IDS_MUSTHAVEEXTWRITEPERMISSION),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DEFINES.ASK_WRITESTORAGE_PERMISSIONS);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    teleiwseme(false);
                                }
                            });
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DEFINES.ASK_WRITESTORAGE_PERMISSIONS);
                }

            }else{
                // Already granted, so the activity finishes with RESULT_OK without asking.
                teleiwseme(true);
            }
        }
    }
    //alert weather the user allow the access to fine (gps) or coarse (network)
    private void tsekaccesspermisssions(){

        if (Build.VERSION.SDK_INT >= 23){

            if (checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // permisssion not granted
                // Should we show an explanation?
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                    showMessageOKCancel(getResources().getString(R.string.IDS_MUSTHAVEACCESSPERMISSION),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, DEFINES.ASK_ACCESS_PERMISSIONS);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    teleiwseme(false);
                                }
                            });
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, DEFINES.ASK_ACCESS_PERMISSIONS);
                }

            }else{
                teleiwseme(true);

            }
        }

    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.IDS_OK), okListener)
                .setNegativeButton(getResources().getString(R.string.IDS_CANCEL),noListener)
                .create()
                .show();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case DEFINES.ASK_WRITESTORAGE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    teleiwseme(true);
                } else {
                    teleiwseme(false);
                }
                return;
            }

            case DEFINES.ASK_ACCESS_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    teleiwseme(true);
                } else {
                    teleiwseme(false);

                }
                return;
            }
            default:{
                // Request codes this activity did not issue go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    private void teleiwseme(boolean teliko){
        // An empty intent is returned in both cases, so the caller learns the outcome only from
        // the result code.
        Intent dataIntent  = new Intent();

        if (teliko){
            setResult(Activity.RESULT_OK, dataIntent);

        }else{
            String strmsg="";

            // The toast text follows tipos. An unknown tipos leaves the text empty, but the toast
            // is still shown.
            switch(tipos){
                case DEFINES.ASK_WRITESTORAGE_PERMISSIONS:
                    strmsg=getResources().getString(R.string.IDS_EXTWRITEPERMISSIONDENY);
                    break;
                case DEFINES.ASK_ACCESS_PERMISSIONS:
                    strmsg=getResources().getString(R.string.IDS_ACCESSPERMISSIONDENY);

                    break;
                default:
                    break;
            }

            Toast.makeText(this, strmsg, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED, dataIntent);
        }

        // Finishing here returns control to the caller with the result set above.
        finish();
    }
}
