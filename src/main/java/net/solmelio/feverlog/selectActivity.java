/*
 * Lets the user pick a record from a list filtered by typed letters and hands the choice back to
 * the caller as an activity result. The list kind, start text and id come from the launching
 * intent, or from saved state after recreation, and onSaveInstanceState writes them back. Each
 * text change re-runs findsimilarrecs, which queries SQLsps, strips its trailing match marker and
 * rebinds the list. A row tap, an added medicine or the clear button ends in selectionmade with
 * RESULT_OK. A header tap returns RESULT_CANCELED.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class selectActivity extends Activity {

	/**
	 * Set by the text watcher after it handles an edit; onCreate checks it before doing its own
	 * first search and button setup.
	 */
	private boolean flag = false;
	/**
	 * Whether the last query reported an existing match, read from the marker record in
	 * findsimilarrecs; a match keeps the add button hidden.
	 */
	private boolean found = false;
	
	/**
	 * List kind passed to every SQLsps query here; only DEFINES.SELECTMEDICINE enables adding a
	 * record and sets the header title.
	 */
	private int selectfrom;
	private String letters;
	private long id;

	ListViewautosize lv;

	private Button buttonclear;
	private Button buttonadd;
	private EditText et;
	
	private ArrayList<MEDPROPS> selprops;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_select);

		// Saved state wins over the intent, so a recreated screen keeps the letters typed so far
		// rather than the start text.
		if (savedInstanceState != null) {
			selectfrom = savedInstanceState.getInt("selectfrom");
			letters = savedInstanceState.getString("letters");
			id = savedInstanceState.getLong("id");
		}else{
			Intent intent = getIntent();
			selectfrom = intent.getIntExtra("selectfrom", 0);
			letters = intent.getStringExtra("letters");
			id = intent.getLongExtra("id", 0);	
		}
		
		lv = findViewById(R.id.lista);
		
		buttonclear = findViewById(R.id.idcancel);
		if (buttonclear != null) {
		    buttonclear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Empties the text, then returns RESULT_OK with target id 1, an empty name and
					// dose 0.
					letters = "";
					if (et != null){
						et.setText(letters);
					}
					selectionmade(1, "", 0); // force cancel!
				}
		    });
		}

		buttonadd = findViewById(R.id.idadd);
		if (buttonadd != null) {
		    buttonadd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// add a new id as per desc
					SQLsps mDbHelper = new SQLsps(selectActivity.this);
					// Only medicine lists can add; the typed text becomes the new name, and an id
					// of 0 or less from medicine_insert leaves the screen open.
					if (selectfrom == DEFINES.SELECTMEDICINE){
						MEDICREC m = new MEDICREC();
						m.setName(et.getText().toString());
						long newid = mDbHelper.medicine_insert(m);
						if (newid > 0){
							selectionmade(newid, m.getName(), m.getDosi());
						}
					}
				}
		    });
		}
		
		et = findViewById(R.id.inletters);
		if (et != null) {
    		et.setText(letters);
			// Attached after the setText above, so the start text does not fire this watcher.
			et.addTextChangedListener(new TextWatcher() {        
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
	
				public void afterTextChanged(Editable s) {
					if (buttonadd != null){
						letters = s.toString();
						findsimilarrecs();
						// The condition reduces to: no match and at least SHOW_ADDBUTTONLETTERS
						// characters shows the add button; a match, empty text or shorter text
						// hides it.
						if (!found && !s.toString().isEmpty() && (s.toString().isEmpty() || s.toString().length() >= DEFINES.SHOW_ADDBUTTONLETTERS)) {
							if (s.toString().length() >= DEFINES.SHOW_ADDBUTTONLETTERS){
								buttonadd.setVisibility(View.VISIBLE);
							}
						}else{
							buttonadd.setVisibility(View.INVISIBLE);
						}
						
						if (buttonclear != null){
							if (!s.toString().isEmpty()) {
								buttonclear.setVisibility(View.VISIBLE);
							}else{
								buttonclear.setVisibility(View.INVISIBLE);
							}
						}
						flag = true;
					}
				}
	    	});
		}

		if (!flag){
			findsimilarrecs();
	
			if (buttonadd != null){
				// The first-display rule differs from the watcher's: any non-empty start text
				// shows the add button when the incoming id is 0 or 1, without checking found.
				if ((id <= 1) && !letters.isEmpty()){
					buttonadd.setVisibility(View.VISIBLE);
				}else{
					buttonadd.setVisibility(View.INVISIBLE);
				}
			}
					
			if (buttonclear != null){
				if (!letters.isEmpty()){
					buttonclear.setVisibility(View.VISIBLE);
				}else{
					buttonclear.setVisibility(View.INVISIBLE);
				}
			}
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    // The id parameter shadows the field. Any exception from the lookup, popularity update
		    // or result is caught and ignored, leaving the screen open.
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	try{
					MEDPROPS selp = (MEDPROPS) lv.getItemAtPosition(position);
					// Records a use of the picked id for this list kind before returning it.
					new SQLsps(selectActivity.this).new addpopularity().execute(selp.get_id(), selectfrom);
					selectionmade(selp.get_id(), selp.getName(), selp.getDosi());
		    	}catch (Exception e){
				}
		   }
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("selectfrom", selectfrom);
		savedInstanceState.putString("letters", letters);
		savedInstanceState.putLong("id", id);
	}
	
	@Override
	public void onStop() {
    	// Hides the keyboard that findsimilarrecs asked to show, using whichever view has focus.
    	View view = this.getCurrentFocus();
     	if (view != null) {  
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
     	}
        super.onStop();
    }		

	private void findsimilarrecs() {
		int i;
		int k;
		
		SQLsps mDbHelper = new SQLsps(selectActivity.this, null);
		// The result ends with one marker record; a non-zero id on it means the letters matched an
		// existing record.
		selprops = mDbHelper.helpers_select(selectfrom, letters);
		if (selprops != null) {
			i = selprops.size();
			// the last record only tells whether a match was found
			found = (selprops.get(i-1).get_id() != 0);

			selprops.remove(i-1);
			
			// A new adapter on every call replaces the previous list contents.
			selectpropsAdapter adapter = new selectpropsAdapter(this, R.layout.selectview_item_row, selprops);
			lv.setAdapter(adapter);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The header is added only once, because every text change calls this method
				// again.
				k = lv.getHeaderViewsCount();
				if (k < 1) {
					View view = getLayoutInflater().inflate(R.layout.selectview_item_header, null);
					TextView txt = view.findViewById(R.id.txtheader);
					if (txt != null) {
						if (selectfrom == DEFINES.SELECTMEDICINE) {
							txt.setText(getResources().getString(R.string.IDS_MEDICINESLIST));
						}
						txt.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
						});
					}
					lv.addHeaderView(view);
				}
			}			
		}
		// Runs even when the query returns null, so the text field regains focus and the keyboard
		// is requested after every search.
		et.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}	
	
	/**
	 * Packs the choice as target_id, name and dosi extras and closes the screen.
	 */
	private void selectionmade(long target_id, String str, int dosi){
		Intent i = new Intent();
		i.putExtra("target_id", target_id);
		i.putExtra("name", str);
		i.putExtra("dosi", dosi);
		setResult(Activity.RESULT_OK, i);            

		finish(); 
	}
	
	/**
	 * Caches the row's text view in the row tag so recycled rows skip findViewById.
	 */
	class Lineholder {
		TextView text;
	}
	
	
	class selectpropsAdapter extends ArrayAdapter<MEDPROPS> { 
		int layoutResourceId;
		Context context;
	
		public selectpropsAdapter(Context context, int layoutResourceId, ArrayList<MEDPROPS> data) {
		    super(context, layoutResourceId, data);
		    this.layoutResourceId = layoutResourceId;
		    this.context = context;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View row = convertView;
		    Lineholder holder;
	
		    if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
		
				holder = new Lineholder();
				holder.text = row.findViewById(R.id.text);
		
				row.setTag(holder);
		    }else{
				holder = (Lineholder) row.getTag();
		    }
			
			if (holder == null) {
			    return row;
			}
				
			MEDPROPS med = getItem(position);
			if (med == null){
				return row;
			}
	
			holder.text.setText(med.getName());
	
			return row;
		}
	}

}
