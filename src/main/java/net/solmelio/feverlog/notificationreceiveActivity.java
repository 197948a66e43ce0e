/*
 * Serves as a short-lived entry point for an alarm notification. It takes the medicine id, message
 * and beep value from its intent, or from the saved bundle on recreation. It then sets window
 * flags so the screen turns on and shows over the lock screen. It finishes itself and forwards the
 * data to MainActivity by one of three routes chosen from state in Globals.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import net.solmelio.feverlog.alarms.AlarmReceiver;

public class notificationreceiveActivity extends Activity {
    /**
     * These three fields hold the notification payload that is forwarded unchanged to
     * MainActivity.
     */
    private long medicine_id;
    private String message;
    private int beep;

    public notificationreceiveActivity () {
        medicine_id = 0;
        message = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        if (savedInstanceState != null) {
            medicine_id = savedInstanceState.getLong("medicine_id");
            message = savedInstanceState.getString("message");
            beep = savedInstanceState.getInt("beep");
        } else {
            //must read intent parameters -> notification data
            Intent intent = getIntent();
            medicine_id = intent.getLongExtra("medicine_id", 0);
            // The message may be null if the intent carries no "message" extra.
            message = intent.getStringExtra("message");
            beep = intent.getIntExtra("beep", 0);
            Log.d("gamietai", "onCreate notificationreceiveActivity message: "+message);
        }
        //showit properly
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //remove this screen from history
        finish();
        //check how to reopen the app
        tsekrestarttype();
    }

    /**
     * Picks the route by Globals state. If the app is reported deleted, it relaunches through an
     * implicit action. If the app is not running, MainActivity is started with the payload as
     * extras. If it is running, the payload is put into Globals statics and MainActivity is
     * started without extras.
     */
    private void tsekrestarttype() {
        if (Globals.isAppDeleted()) {
            Log.d("gamiesai", "notificationreceiveActivity restartapp()");
            restartapp(this.getApplicationContext());
        } else {
            if (!Globals.isAppRunning()) {
                Log.d("gamiesai", "notificationreceiveActivity restart MainActivity()");
                Intent mainintent = new Intent(this.getApplicationContext(), MainActivity.class);
                mainintent.putExtra("medicine_id", medicine_id);
                mainintent.putExtra("message", message);
                mainintent.putExtra("beep", beep);
                startActivity(mainintent);
            } else {
                Log.d("gamiesai", "notificationreceiveActivity re-open MainActivity()");
                Intent mainintent = new Intent(this.getApplicationContext(), MainActivity.class);
                Globals.setMedicine_id(medicine_id);
                Globals.setAlertmessage(message);
                Globals.setBeep(beep);
                startActivity(mainintent);
            }
        }
    }

    private void restartapp(Context context) {
        // Launches by action string rather than class and marks the launch with
        // "restartfromservice". FLAG_ACTIVITY_NEW_TASK is required because the start goes through
        // the application context, not an activity.
        Intent intent = new Intent("OpenFeverlogfromalarm.intent.action.Launch");
        intent.putExtra("restartfromservice", true);
        intent.putExtra("medicine_id", medicine_id);
        intent.putExtra("message", message);
        intent.putExtra("beep", beep);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the payload before calling super, in the same keys that onCreate reads back.
        savedInstanceState.putLong("medicine_id", medicine_id);
        savedInstanceState.putString("message", message);
        savedInstanceState.putInt("beep", beep);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("gamiesai", "notificationreceiveActivity onDestroy()");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("gamiesai", "notificationreceiveActivity onResume()");
        // Passes -1 to setAlarmForNotification, the same call the medicine editor makes when it
        // reports a successful result.
        AlarmReceiver.setAlarmForNotification(-1);
    }
}
