package net.solmelio.feverlog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Shows a MessageBoxFrag and hands its outcome back to the caller as a "retvalue" extra: "1" on
 * OK, "0" on cancel.
 */
public class DialogActivity extends FragmentActivity {
    private int dlgtitle;
    private int dlgtext;
    private int dlgtype;
    private int icon;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read and the box is shown only on a fresh start. When the activity is
        // restored from saved state, the fragment manager restores the box with its arguments.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            dlgtitle = intent.getIntExtra("dlgtitle", 0);
            dlgtext = intent.getIntExtra("dlgtext", 0);
            dlgtype = intent.getIntExtra("dlgtype", 0);
            icon = intent.getIntExtra("icon", 0);

            showMessageBox();
        }
    }

    void showMessageBox() {
        // Erzeuge eine DialogBox und zeige sie an.
        MessageBoxFrag.newInstance(dlgtitle, dlgtext, dlgtype, icon).show(getSupportFragmentManager(), "dialog");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the message box result is handled. Result codes other than OK and CANCELED leave
        // the activity open with no result set.
        switch (requestCode) {
            case DEFINES.MESSAGEBOX_FRAG:
                if (resultCode == RESULT_OK) {
                    Intent myIntent = new Intent();
                    myIntent.putExtra("retvalue", "1");
                    setResult(RESULT_OK, myIntent);
                    finish();
                } else if (resultCode == RESULT_CANCELED) {
                    Intent myIntent = new Intent();
                    myIntent.putExtra("retvalue", "0");
                    setResult(RESULT_CANCELED, myIntent);
                    finish();
                }
                break;

        }
    }

}
