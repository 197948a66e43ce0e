/*
 * Shows the app's stored preferences in a settings screen and writes each change straight back to
 * the "appPrefs" shared preferences with apply. onCreate reads each value, falling back to a
 * DEFINES default or a fixed value when its key is absent, and sets the checkboxes, radio groups,
 * text field, mute-after button and volume bar to match. Checkbox toggles reach the public click
 * handlers at the end, which flip the cached field and store it, so those fields must start equal
 * to their boxes. The mute-after button opens a dialog from showRadioButtonDialog, which stores
 * the chosen index and relabels the button.
 */
package net.solmelio.feverlog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class settingsActivity extends AppCompatActivity {

	/**
	 * Cached copies of stored values; the toggle handlers flip these rather than reading the
	 * widgets, so they must stay in step with the checkboxes.
	 */
	private boolean cancelbehavior;
	private boolean exportdialog;
	private boolean shownotes;
	private String sdelimiter;
	private int newseasondays;
	private boolean unitscelsius;
	private int firstweekday;
	private boolean speaktime;
	private int muteafter;
	private boolean nobackgrounds;
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Counts a screen visit only on first creation, not when the activity is recreated with
		// saved state.
		if (savedInstanceState == null) {
			((Globals) getApplication()).addscreenclick("Settings");
		}

		getappedition gae = new getappedition(this);
		View abview = getWindow().findViewById(android.R.id.content);
		gae.displayad(abview, getResources().getString (R.string.banner_ad_settings));

		// Mode 0 is the private mode, so the file is shared only within this app.
		settings = getSharedPreferences("appPrefs", 0);
		CheckBox cb = findViewById(R.id.cancelbehavior);
		// An absent key gives false; the default true is only used by getBoolean when the key
		// exists, which cannot happen here.
		if (settings.contains("cancelbehavior")){
			cancelbehavior = settings.getBoolean("cancelbehavior", true);
		}else{
			cancelbehavior = false;
		}
		cb.setChecked(cancelbehavior);

		cb = findViewById(R.id.nobackgrounds);
		if (settings.contains("nobackgrounds")){
			nobackgrounds = settings.getBoolean("nobackgrounds", false);
		}else{
			nobackgrounds = false;
		}
		cb.setChecked(nobackgrounds);
		
		cb = findViewById(R.id.shownotes);
		if (settings.contains("shownotes")){
			shownotes = settings.getBoolean("shownotes", false);
		}else{
			shownotes = false;
		}
		cb.setChecked(shownotes);

		cb = findViewById(R.id.exportdialog);
		if (settings.contains("exportdialog")){
			exportdialog = settings.getBoolean("exportdialog", false);
		}else{
			exportdialog = false;
		}
		cb.setChecked(exportdialog);

		RadioGroup rdg = findViewById(R.id.delimiter);
		if (rdg != null){
			// getappedition supplies the current delimiter; "." checks the first button and any
			// other value checks the second.
			sdelimiter = gae.getdelimiter(this);

			RadioButton rd;
			if (sdelimiter.equals(".")){
				rd = (RadioButton) rdg.getChildAt(0);    
				rd.setChecked(true);
			}else{
				rd = (RadioButton) rdg.getChildAt(1);    
				rd.setChecked(true);
			}
		
			rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// delimiter1 stores "."; any other checked id stores ",".
					switch (checkedId) {
						case R.id.delimiter1:
							sdelimiter = ".";
							break;
						default:
							sdelimiter = ",";
							break;
					}
					SharedPreferences.Editor ed = settings.edit();
					ed.putString("delimiter", sdelimiter);
					ed.apply();
				}
			});
		}

		EditText et;
		if (settings.contains(DEFINES.NEWSEASONDAYS)){
			newseasondays = settings.getInt(DEFINES.NEWSEASONDAYS, DEFINES.newseasondays_DEF);
		}else{
			newseasondays = DEFINES.newseasondays_DEF;
		}
		et = findViewById(R.id.newseasondays);
		if (et != null){		
			et.setText(String.valueOf(newseasondays));
			et.addTextChangedListener(new TextWatcher() {        
				public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {}
				public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {}
				public void afterTextChanged(Editable s) {
					// Empty text stores the default, so clearing the field resets the value.
					// Non-empty text is parsed and stored on each keystroke: typing 3 then 0
					// stores 3, then 30.
					if (s.length() == 0){
						newseasondays = DEFINES.newseasondays_DEF;
						SharedPreferences.Editor ed = settings.edit();
						ed.putInt(DEFINES.NEWSEASONDAYS, newseasondays);
						ed.apply();
					}else{
						newseasondays = Integer.parseInt(s.toString());
						SharedPreferences.Editor ed = settings.edit();
						ed.putInt(DEFINES.NEWSEASONDAYS, newseasondays);
						ed.apply();
					}
				}
			});		
		}	
		
		rdg = findViewById(R.id.unitscelsius);
		if (rdg != null){
			if (settings.contains("unitscelsius")){
				unitscelsius = settings.getBoolean("unitscelsius", true);
			}else{
				unitscelsius = true;
			}

			RadioButton rd;
			// First child means Celsius, second the other unit; the listener stores true only when
			// nameradio1 is checked.
			if (unitscelsius){
				rd = (RadioButton)rdg.getChildAt(0);    
			}else{
				rd = (RadioButton)rdg.getChildAt(1);    
			}
			rd.setChecked(true);
		
			rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					unitscelsius = (checkedId == R.id.nameradio1);
					SharedPreferences.Editor ed = settings.edit();
					ed.putBoolean("unitscelsius", unitscelsius);
					ed.apply();
				}
			});
		}

		rdg = findViewById(R.id.firstweekday);
		if (rdg != null){
			if (settings.contains("firstweekday")){
				firstweekday = settings.getInt("firstweekday", DEFINES.firstweekday_DEF);
			}else{
				firstweekday = DEFINES.firstweekday_DEF;
			}
			
			RadioButton rd;
			// The stored value is used directly as the child index, so it must be 0, 1 or 2,
			// matching weekday1 to weekday3.
			rd = (RadioButton)rdg.getChildAt(firstweekday);    
			rd.setChecked(true);
		
			rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// An id other than these three leaves firstweekday unchanged but still writes
					// it again.
					switch (checkedId) {
						case R.id.weekday1:
							firstweekday = 0;
							break;
						case R.id.weekday2:
							firstweekday = 1;
							break;
						case R.id.weekday3:
							firstweekday = 2;
							break;
					}				
					SharedPreferences.Editor ed = settings.edit();
					ed.putInt("firstweekday", firstweekday);
					ed.apply();
				}
			});
		}

		cb = findViewById(R.id.speaktime);
		if (settings.contains("speaktime")){
			speaktime = settings.getBoolean("speaktime", true);
		}else{
			speaktime = true;
		}
		cb.setChecked(speaktime);
		
		Button btn = findViewById(R.id.muteafter);
		if (btn != null){
			if (settings.contains("muteafter")){
				muteafter = settings.getInt("muteafter", DEFINES.muteafter_DEF);
			}else{
				muteafter = DEFINES.muteafter_DEF;
			}

			final String[] selections = getResources().getStringArray(R.array.muteafter);;
			final String title = getResources().getString(R.string.IDS_MUTEAFTERHINT);
			final String key = "muteafter";
			// The label is the fixed text followed by the entry at the stored index of the
			// muteafter array, so the stored value must be a valid index into it.
			btn.setText(String.format("%s %s", getResources().getString(R.string.IDS_MUTEAFTER), selections[muteafter]));
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reread from preferences on each click because the dialog writes its choice
					// there, not to this field.
					if (settings.contains(key)){
						muteafter = settings.getInt(key, DEFINES.muteafter_DEF);
					}else{
						muteafter = DEFINES.muteafter_DEF;
					}
					showRadioButtonDialog(selections, title, key, muteafter);
	            }
	        });
		}

		// Mute-after is hidden while spoken time is off; speaktimeClick shows it again when the
		// setting is turned back on.
		if (!speaktime){
			btn = findViewById(R.id.muteafter);
			if (btn != null){
				btn.setVisibility(View.INVISIBLE);
			}
		}
		
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);		
		// Maximum of the music stream, used by both the load and save conversions of the volume.
		final int volumemax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volumelevel;
		if (settings.contains("musicvolume")){
			volumelevel = settings.getInt("musicvolume", DEFINES.musicvolume_DEF);
		}else{
			volumelevel = DEFINES.musicvolume_DEF; //default
		}
		// Volume is stored on a 0..10 scale and mapped to the stream maximum, rounded. Stored 5
		// with a max of 15 gives 7.5, so 8.
		volumelevel = Math.round(volumelevel * volumemax / 10f);
		
		SeekBar sb = findViewById(R.id.volumelevel);
		if (sb != null) {
			sb.setProgress(volumelevel); 
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
	
				// Starts from the progress set above, so releasing the bar without moving it
				// stores the current level unchanged.
				int progressChanged = sb.getProgress();

				public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
					progressChanged = progresValue;
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					SharedPreferences.Editor ed = settings.edit();
					// Maps the bar back to 0..10 when the finger is released, rounded. Progress 15
					// of 15 stores 10, and progress 8 stores 80/15 = 5.3, so 5: the level is kept.
					ed.putInt("musicvolume", Math.round(progressChanged*10f/volumemax));
					ed.apply();
				}
			});
		}
		
	    Toolbar toolbar = findViewById(R.id.toolbar);
		// The toolbar acts as the action bar; the up arrow enabled here is handled in
		// onOptionsItemSelected.
		setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		invalidateOptionsMenu();
	}

	/**
	 * Builds a dialog with one radio button per item and labels the mute-after button with the
	 * current entry; a pick stores the picked position under key, relabels the button and
	 * dismisses the dialog. defaultcheckedid must be a valid index into items, since it indexes
	 * both the array and the radio group.
	 */
	private void showRadioButtonDialog(String[] items, String title, final String key, int defaultcheckedid){
	    Dialog dialog;	    
	    final ArrayList<String> listItems = new ArrayList<String>();
	    
		// custom dialog
		dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.radiobutton_dialog);
	    dialog.setTitle(title);
	 
	    TextView txt = dialog.findViewById(R.id.header);
		if (txt != null) {
			// An empty title hides the header view instead of leaving a blank line.
			if (title.isEmpty()){
				txt.setVisibility(View.GONE);
			}else{
				txt.setText(title);
			}
		}
		
    	for (int i = 0; i < items.length; i++)
    		listItems.add(items[i]);
	    
		TextView tv = findViewById(R.id.muteafter);
		if (tv != null) {
			tv.setText(String.format("%s %s", getResources().getString(R.string.IDS_MUTEAFTER), items[defaultcheckedid]));
		}
		
	    RadioGroup rg = dialog.findViewById(R.id.radio_group);
 		// Margins are 15 density-independent pixels above and below each button: at density 2.0
 		// that is 30 pixels each.
 		float scale = getResources().getDisplayMetrics().density;

	   	RadioGroup.LayoutParams rprms; 
 		// One LayoutParams object is shared by every button added below.
 		rprms = new RadioGroup.LayoutParams(getBaseContext(), null);
    	rprms.setMargins(0, (int)(15 * scale), 0, (int)(15 * scale));

       	final Dialog d = dialog;
	    if (rg != null){
	    	for (int i = 0; i < listItems.size(); i++) {
		        RadioButton rb = new RadioButton(this);
		        rb.setText(listItems.get(i));
		        rb.setLayoutParams(rprms);
		        rg.addView(rb);
		    }

	    	rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int childCount = group.getChildCount();
				    // The position stored is found by comparing each child's id with checkedId, so
				    // the stored value is the index in items, not a view id.
				    for (int x = 0; x < childCount; x++) {
				        RadioButton btn = (RadioButton) group.getChildAt(x);
				        if(btn.getId() == checkedId) {
							SharedPreferences.Editor ed = settings.edit();
							ed.putInt(key, x);
							ed.apply();

							TextView tv = findViewById(R.id.muteafter);
							if (tv != null) {
								tv.setText(String.format("%s %s", getResources().getString(R.string.IDS_MUTEAFTER), items[x]));
							}
				    		
				    		d.dismiss();
				        }
				    }
				}
	        });
	    	RadioButton btn = (RadioButton) rg.getChildAt(defaultcheckedid);
	    	btn.setChecked(true);
	    }
	    dialog.show();
	}

	/**
	 * Public with a View parameter so a layout onClick attribute can call it; it flips the cached
	 * flag instead of reading the checkbox, relying on onCreate having matched them.
	 */
	public void cancelbehaviorClick(View v) 
	{
		cancelbehavior = !cancelbehavior;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("cancelbehavior", cancelbehavior);
		ed.apply();
	}
	
	public void nobackgroundsClick(View v) 
	{
		nobackgrounds = !nobackgrounds;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("nobackgrounds", nobackgrounds);
		ed.apply();
	}

	public void exportdialogClick(View v) 
	{
		exportdialog = !exportdialog;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("exportdialog", exportdialog);
		ed.apply();
	}
	
	/**
	 * Also shows or hides the mute-after button to follow the new value.
	 */
	public void speaktimeClick(View v) 
	{
		speaktime = !speaktime;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("speaktime", speaktime);
		ed.apply();

		TextView btn = findViewById(R.id.muteafter);
		if (btn != null){	
			btn.setVisibility(speaktime ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void shownotesClick(View v) 
	{
		shownotes = !shownotes;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("shownotes", shownotes);
		ed.apply();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * The home item is the up arrow enabled in onCreate; it just finishes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

}
