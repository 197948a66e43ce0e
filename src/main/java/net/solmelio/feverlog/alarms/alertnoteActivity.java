/*
 * Shows the alert for a fired reminder: its message, the medicine name for medicine records, and
 * an OK button that closes it, with an optional beep and the current time spoken aloud. onCreate
 * reads the record from the saved bundle or the launching intent, starts the beep and posts
 * runTimer after a delay. runTimer repeats the spoken time each minute until the muteafter count
 * runs out. The TextToSpeech engine exists from onResume to onPause, its listener raising music
 * volume for each utterance and restoring it after, and onDestroy drops any pending timer posts.
 */
package net.solmelio.feverlog.alarms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import net.solmelio.feverlog.DEFINES;
import net.solmelio.feverlog.MEDICREC;
import net.solmelio.feverlog.R;
import net.solmelio.feverlog.SQLsps;
import net.solmelio.feverlog.library;

public class alertnoteActivity extends Activity
{
    private long medicine_id=0;
    private String message="";
    private int beep;
    private boolean speaktime;
    private TextToSpeech tts;
    private int muteafter;
    private final Handler timerhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificationalert);

        // A bundle means the activity is being recreated, e.g. after rotation; onSaveInstanceState
        // stored these values so the record survives without the intent.
        if(savedInstanceState!=null)
        {
            medicine_id=savedInstanceState.getLong("medicine_id");
            message=savedInstanceState.getString("message");
            beep=savedInstanceState.getInt("beep");
        }
        else
        {
            Intent intent = getIntent();
            medicine_id=intent.getLongExtra("medicine_id", 0);
            message=intent.getStringExtra("message");
            beep= intent.getIntExtra("beep", 0);
            Log.d("gamietai", "onCreate alertnoteActivity message: "+message);
        }

        // non-modal window without dimming behind it
        final Window win= getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // add note to main view
        Log.d("gamietai", "onCreate alertnoteActivity message: "+message);
        final TextView txtView = findViewById(R.id.message);
        // A null message leaves the view as the layout has it; an empty one hides it.
        if (txtView != null && message!=null)
        {
            if(message.isEmpty())
                txtView.setVisibility(View.GONE);
            else {
                txtView.setVisibility(View.VISIBLE);
                txtView.setText(message);
            }
        }

        // is medicine notification?
        if(medicine_id>1)
        {
            // Ids above 1 are medicine records, the same split AlarmReceiver uses for its icons;
            // any other id hides the pill image instead.
            SQLsps db = new SQLsps(this, null);
            MEDICREC medicrec=db.medic_getrecord(medicine_id);
            if(medicrec!=null)
            {
                final TextView medicinename = findViewById(R.id.medicine);
                if (medicinename != null)
                    medicinename.setText(medicrec.getName());
            }
        }
        else
        {
            final ImageView pillslayout = findViewById(R.id.backpills);
            if (pillslayout != null)
                pillslayout.setVisibility(View.GONE);
        }

        // set ok
        Button btn = findViewById(R.id.id_ok);
        if (btn != null)
        {
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        // beep
        int how_long_spell=800;
        // Speech starts after 800 ms, or 2600 ms when beeping, leaving room for the beep that
        // starts 100 ms in.
        if(beep==1)
        {
            how_long_spell=2600;
            final MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
            btn.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mp.start();
                }
            }, 100);
        }

        SharedPreferences prefs = getSharedPreferences("appPrefs", 0); // 0 - for private mode
        // Speaking the time is on when the preference was never stored.
        if(prefs.contains("speaktime"))
            speaktime=prefs.getBoolean("speaktime",true);
        else
            speaktime=true;

        // speak time
        timerhandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                runTimer();
            }
        }, how_long_spell);

        if(prefs.contains("muteafter"))
            muteafter=prefs.getInt("muteafter", DEFINES.muteafter_DEF);
        else
            muteafter=DEFINES.muteafter_DEF;
        // The stored value is an index into R.array.muteafter, and the number before the first
        // space of that entry becomes the count: an entry "5 min" gives 5. It is ready before
        // runTimer first runs, because the timer was posted at least 800 ms ahead on this same
        // thread.
        muteafter=Integer.parseInt(this.getResources().getStringArray(R.array.muteafter)[muteafter].split(" ")[0]);
    }

    /**
     * Posts one Runnable whose own fields keep the delay and count between runs. It re-posts every
     * 50 ms until speaking is on and tts exists, then speaks and switches to 60 s. elapsed counts
     * runs after the switch, and the Runnable removes itself once elapsed passes muteafter: with
     * muteafter 2 the time is spoken at most three times, at 0, 1 and 2 minutes. With speaktime
     * off the delay stays 50 ms and elapsed stays 0, so it runs until onDestroy clears the
     * handler.
     */
    private void runTimer()
    {
        // Get the Handler that runs on the UI thread
        timerhandler.post(new Runnable()
        {
            int elapsed=0;
            int delayMillis=50; // first time is 50 milliseconds

            @Override
            public void run()
            {
                library lib=new library(alertnoteActivity.this);
                String data=lib.formattime(Calendar.getInstance());
                if(speaktime == true)
                {
                    if (tts != null)
                    {
                        // Expects formattime's text to have a whole number after the first colon,
                        // read as the minutes.
                        String[] hrtimes = data.split(":");
                        String hrstr = "";
                        Locale loc = null;
                        try
                        {
                            // getVoice needs API 21; an exception leaves loc null, which skips the
                            // English wording.
                            if (android.os.Build.VERSION.SDK_INT >= 21)
                                 loc = tts.getVoice().getLocale();
                            else
                                loc = tts.getLanguage();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        // in english its special
                        if(loc!=null && loc.getLanguage().equals("en"))
                        {
                            // Below Android O, "7:00" is spoken as "7:00 o'clock"; at half past,
                            // "07:30" becomes "half past" and 7, parseInt dropping the leading
                            // zero.
                            if (Integer.parseInt(hrtimes[1]) == 0 && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
                                hrstr = "o'clock";
                            else if (Integer.parseInt(hrtimes[1]) == 30) {
                                hrstr = String.valueOf(Integer.parseInt(hrtimes[0]));
                                data = "half past ";
                            }
                        }
                        String textToSpeak = String.format("%s %s", data, hrstr);
                        ConvertTextToSpeech(textToSpeak);

                        if(delayMillis ==50)
                            delayMillis =60*1000;
                    }
                }

                // repeat every delayMillis
                timerhandler.postDelayed(this,  delayMillis);

                // after first beep time will repeat every minute
                if(delayMillis>50)
                    elapsed++;
                // Cancels the post made just above, ending the repeats.
                if(elapsed>muteafter)
                    timerhandler.removeCallbacks(this);
            }
        });
    }

    private void ConvertTextToSpeech(String text)
    {
        if(tts == null)
            return;

        HashMap<String, String> map = new HashMap<>();
        // The utterance id makes the engine report onStart and onDone to the listener set in
        // onResume, which sets and restores the volume. QUEUE_FLUSH drops any speech still queued.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "paparia");
        if(text.isEmpty()){
            tts.speak("Content not available", TextToSpeech.QUEUE_FLUSH, map);
        }
        else
        {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
        }
    }

    public static int GetCurrentVol(Context context, final int stream)
    {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(stream);
    }

    public static void SetRingVol(Context context, int tvolume)
    {
        SetVol(context, AudioManager.STREAM_RING, tvolume);
    }

    public static void SetPlayVol(Context context, int tvolume)
    {
        SetVol(context, AudioManager.STREAM_MUSIC, tvolume);
    }

    /**
     * Clamps only above the stream maximum; flag 0 changes the volume without showing the system
     * volume panel.
     */
    private static void SetVol(Context context, final int stream, int tvolume)
    {
        AudioManager audioman = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // max volume range
        int max = audioman.getStreamMaxVolume(stream);

        // if volume is greater than max, set volume on max
        if (tvolume > max)
            tvolume = max;

        // set stream volume
        audioman.setStreamVolume(stream, tvolume, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putLong("medicine_id", medicine_id);
        savedInstanceState.putString("message", message);
        savedInstanceState.putInt("beep", beep);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        // The engine is freed whenever the activity leaves the foreground; timer runs in that time
        // skip speech, and onResume builds a new engine.
        if(tts!= null){
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the timer, and its start if it is still waiting.
        timerhandler.removeCallbacksAndMessages(null);
        Log.d("gamiesai", "alertnoteActivity onDestroy()");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("gamiesai", "alertnoteActivity onResume()");
        if(tts== null) {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if(status == TextToSpeech.SUCCESS)
                    {
                        int result;
                        result = tts.setLanguage(Locale.getDefault());

                        // try the default locale, then fall back to US English
                        int cnt = 0;
                        // Locale.US is tried at most twice after the default; pitch 1.2 and rate
                        // 0.8 are set only when a call reports the language available.
                        while (cnt < 2) {
                            if (result == TextToSpeech.LANG_AVAILABLE ||
                                    result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                                    result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                tts.setPitch(1.2f);
                                tts.setSpeechRate(0.8f);
                                cnt = 2;
                            } else {
                                cnt++;
                                result = tts.setLanguage(Locale.US);
                            }
                        }
                    }
                }});
        }

        if(tts!=null)
        {
            // max volume
            AudioManager audioman = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            // musicvolume is in tenths of this maximum: maximum 15 and musicvolume 7 give 15*7/10
            // = 10 by integer division.
            int maxVolume = audioman.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            int musicvolume=DEFINES.musicvolume_DEF; // default is full volume
            SharedPreferences prefs = getSharedPreferences("appPrefs", 0); // 0 - for private mode
            if(prefs.contains("musicvolume"))
                musicvolume=prefs.getInt("musicvolume", DEFINES.musicvolume_DEF);

            // volume for play sound
            final int tvolume=maxVolume*musicvolume/10;
            // Each utterance saves the current music volume in the listener, raises it to tvolume,
            // and puts the saved value back when speech ends or fails.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
            {
                int currentvolume;
                @Override
                public void onStart(String utteranceId)
                {
                    currentvolume=GetCurrentVol(getApplicationContext(),AudioManager.STREAM_MUSIC);
                    SetPlayVol(getApplicationContext(), tvolume);
                }

                @Override
                public void onDone(String utteranceId) { SetPlayVol(getApplicationContext(),currentvolume); }

                @Override
                public void onError(String utteranceId) { SetPlayVol(getApplicationContext(), currentvolume); }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes without setResult, unlike the OK button, which returns RESULT_OK.
        finish();
    }
}
