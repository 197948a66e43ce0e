/*
 * Main screen: a navigation drawer, a subject fragment, and a list area that switches between the
 * current fever list and the old seasons list, plus the one-time in-app purchase of
 * "standard_version". onCreate reads the launch intent (alarm restart, pending alert, minimize),
 * connects the billing client to restore earlier purchases, and builds the toolbar and drawer.
 * onResume reloads the subject id and background setting from "appPrefs" and rebuilds both
 * fragments according to currentfragment, which onPrepareOptionsMenu also reads to set the menu. A
 * purchase runs onUpgradeAppButtonClicked, initiatePurchase, onPurchasesUpdated, handlePurchases,
 * then the acknowledgement listener, with setWaitScreen shown and hidden along the way.
 */
package net.solmelio.feverlog;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.solmelio.feverlog.alarms.AlarmReceiver;
import net.solmelio.feverlog.alarms.ExitService;
import net.solmelio.feverlog.alarms.alertnoteActivity;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
	//**** Google Play Purchase Stuff
	private BillingClient billingClient; // Google Play Library
	/**
	 * Runs when acknowledgePurchase finishes. On OK it calls setappEdition(2,false) and shows a
	 * toast; in both branches it hides the wait screen and recreates the activity, so updatescreen
	 * runs again and reads the stored edition.
	 */
	AcknowledgePurchaseResponseListener ackPurchase;
	private getappedition ed;

	private DrawerLayout drawerLayout;
	private LinearLayout DrawerLinear;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private Toolbar toolbar;
	private String[] mainmenu;
	/**
	 * selectItem launches an activity only when the position differs from this value, and onResume
	 * resets it to -1, so the same drawer entry can open its activity again after the user
	 * returns.
	 */
	private int currentPosition = -1;// means not selected
	/**
	 * Loaded from the "subjid" preference in onResume and passed to the fragments and launched
	 * activities; until the first onResume it holds the Java default 0.
	 */
	private long subject_id;
	
	/**
	 * Also decides the menu: 0 shows share and chart, and the old-logs item offers the old
	 * seasons; 1 hides them and offers the current season.
	 */
	private int currentfragment = 0; // (0=fever, 1=oldlogs)

	// boolean shows if MainActivity Restarted or was restarted by an alarm.If app
	// restarted is true then alarm was fired.
	private boolean restartfromservice = false;

	// The handler used to run code on the UI thread
	private final Handler timerhandler = new Handler();

	/**
	 * The acknowledgement listener is built here rather than in onCreate; it only touches the
	 * activity when the billing library calls it back after a purchase.
	 */
	public MainActivity() {
		super();

		ackPurchase = new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					ed.setappEdition(2,false);
					Toast.makeText(MainActivity.this,"Item Purchased",Toast.LENGTH_SHORT).show();
					setWaitScreen(false);
					recreate();

				}
				else {
					Toast.makeText(MainActivity.this,"Item Purchased NOT acknowledge",Toast.LENGTH_SHORT).show();
					setWaitScreen(false);
					recreate();
				}
			}

		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Η εφαρμογη κάλεσε το αρχείο feverlogs και εκτελεστηκε
		Intent intent = getIntent();
		String action = intent.getAction();
		Uri data = intent.getData();
		
		try
		{
			// If the intent has no action, equals throws NullPointerException, which the catch
			// below swallows, so startup goes on without opening the about screen.
			if (action.equals(Intent.ACTION_VIEW) && data != null)
			{
				
				// Any VIEW intent whose URI text contains "feverlog" opens the about screen over
				// this one.
				if (data.toString().contains("feverlog"))
				{
					startActivityForResult(new Intent(this, aboutActivity.class), DEFINES.ABOUT_ACTIVITY);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		// Intent extras are handled only on a fresh launch, not when the activity is re-created
		// from saved state, so an alert is not shown twice after a rotation.
		if (savedInstanceState == null)
		{
			Intent myintent = getIntent();
			restartfromservice = myintent.getBooleanExtra("restartfromservice", false);
			
			if (restartfromservice)
			{
				Globals.appResumed();
				AlarmReceiver.setAlarmForNotification(-1); // ReStart Alarm Manager
				Log.d("gamiesai", "MainActivity savedInstanceState == ANOIXE dialog");
				restartfromservice = false;
			}
			else
			{
				Log.d("gamiesai", "MainActivity savedInstanceState == null");
			}
			
			// -10 marks "no alert", the same sentinel that onResume checks against
			// Globals.getMedicine_id().
			long medicine_id = myintent.getLongExtra("medicine_id", -10);
			String message = myintent.getStringExtra("message");
			int beep = myintent.getIntExtra("beep", 0);
			
			// an alert was passed with the intent, show it
			if (medicine_id != -10)
			{
				Log.d("gamiesai", "MainActivity anoixse alertnoteActivity()");
				Intent inotax = new Intent(this, alertnoteActivity.class);
				inotax.putExtra("medicine_id", medicine_id);
				inotax.putExtra("message", message);
				inotax.putExtra("beep", beep);
				startActivity(inotax);
			}
		}

		ed = new getappedition(this);
		// With setListener(this), the results of purchase flows arrive in onPurchasesUpdated;
		// enablePendingPurchases lets PENDING purchases reach handlePurchases.
		billingClient=BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Only a successful connection changes anything. A non-empty list of cached INAPP
				// purchases goes through handlePurchases; an empty or null list calls
				// setappEdition(1,true). If the connection fails, the stored edition is left as it
				// is.
				if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
				{
					//After Connectied then we get the Purchase List
					Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

					//Check If list of purchases are available
					List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
					if (queryPurchases != null && queryPurchases.size() > 0) {
						handlePurchases(queryPurchases);
					}
					//if no Purchases are available then the edition is 1
					else {
						ed.setappEdition(1,true);
					}

				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		if (savedInstanceState != null)
		{
			// Restore last state
			currentPosition = savedInstanceState.getInt("position");
		}
		else
		{
			// The "minimized" extra sends the task to the background right after launch; database
			// creation below still runs.
			boolean minimize = getIntent().getBooleanExtra("minimized", false);
			if (minimize)
			{
				Log.d("gamiesai", "MainActivity to kanw minimized εδώ πρέπει να έρχεται από το restart του ExitService");
				moveTaskToBack(minimize);
			}
			// instance sql database
			new createdatabase().execute();
		}
		
		mainmenu = getResources().getStringArray(R.array.mainmenu);
		
		DrawerLinear = findViewById(R.id.DrawerLinear);
		drawerList = findViewById(R.id.drawer);
		drawerLayout = findViewById(R.id.drawer_layout);
		
		// Set the adapter for the list view
		List<String> objects = new ArrayList<>();
		// The adapter gets its own list copied from the string array; the drawer positions 0..5 in
		// selectItem follow this order.
		for (int i = 0; i < mainmenu.length; i++)
		{
			objects.add(mainmenu[i]);
		}
		
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, objects)
		{
			// Color and size are set on every call, because recycled rows come back through
			// convertView; setTextSize(20) is in sp.
			@Override
			public View getView(int pos, View convertView, ViewGroup parent)
			{
				// Get the current item from ListView
				View tv = super.getView(pos, convertView, parent);

				TextView textView = tv.findViewById(android.R.id.text1);
				textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.drawer_textcolor));
				textView.setTextSize(20);

				return tv;
			}
		};
		
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		if (savedInstanceState != null)
		{
			// Restore last state
			currentPosition = savedInstanceState.getInt("position");
		}
		else
		{
			// currentPosition is already -1, so nothing is launched; the only effect is closing
			// the drawer.
			selectItem(-1);
		}
		
		// Opening or closing the drawer invalidates the menu, which makes onPrepareOptionsMenu and
		// updatescreen run again.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer)
		{
			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
			
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};
		
		// post defers the first-time warning until onCreate has returned and the layout is
		// attached, and it runs on the UI thread.
		DrawerLinear.post(new Runnable()
		{
			@Override
			public void run()
			{
				ed.getfirttimewarning(MainActivity.this);
			}
		});
	}//end oncreate
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectItem(position);
		}
	}
	
	/**
	 * Maps drawer positions to screens: 0 alarms, 1 medicines, 2 seasons, 3 settings, 4 backup, 5
	 * about. Any other position, including -1, launches nothing, and the drawer is always closed
	 * at the end. Settings, backup and about are started for a result with their DEFINES codes.
	 */
	private void selectItem(int position)
	{
		if (currentPosition != position)
		{
			currentPosition = position;
			
			switch (position)
			{
				case 0:
					// alarms
					startActivity(new Intent(this, alarmsActivity.class));
					break;

				case 1:
					// medicines
					startActivity(new Intent(this, medlistActivity.class));
					break;

				case 2:
					// The seasons screen gets both the subject and its current season id, looked
					// up through SQLsps.seasons_getcurrent(subject_id).
					Intent sps = new Intent(this, seasonsActivity.class);
					sps.putExtra("subject_id", subject_id);
					//παίρνει την τρέχουσα σαίζον
					SQLsps sqlsps2=new SQLsps(this,null);
					long seasons_id=sqlsps2.seasons_getcurrent(subject_id);
					sps.putExtra("seasons_id",seasons_id);
					startActivity(sps);
					break;
					
				case 3:
					//  ρυθμίσεις
					startActivityForResult(new Intent(this, settingsActivity.class), DEFINES.SETTINGS_ACTIVITY);
					break;
					
				case 4:
					// backup
					startActivityForResult(new Intent(this, backupActivity.class), DEFINES.BACKUP_ACTIVITY);
					break;
					
				case 5:
					// about
					startActivityForResult(new Intent(this, aboutActivity.class), DEFINES.ABOUT_ACTIVITY);
					break;

				default:
					break;
			}

		}

		if (drawerLayout != null)
		{
			drawerLayout.closeDrawer(DrawerLinear);
		}
			
	}
	
	/**
	 * Counts runs of a one-second repeating task and resets the notification alarm once. Trace:
	 * run 1 happens at once (elapsed 1), then about 1 s (2), 2 s (3), 3 s (4 > 3), when
	 * setAlarmForNotification(-1) is called. The next postDelayed is queued before the check, so
	 * removeCallbacks cancels that queued run and the chain stops.
	 */
	private void runTimer()
	{
		
		// Call the post() method, passing in a new Runnable. The post() method processes
		// code without a delay, so the code in the Runnable will run almost immediately.
		timerhandler.post(new Runnable()
		{
			// The counter belongs to this one Runnable, so each runTimer call starts its own count
			// from 0.
			int elapsed = 0;

			@Override
			public void run()
			{
				// Schedule the timer for 1second
				timerhandler.postDelayed(this, 1000);
				++elapsed;
				if (elapsed > 3)
				{
					// ReStart Alarm Manager
					AlarmReceiver.setAlarmForNotification(-1);
					// Remove callback
					timerhandler.removeCallbacks(this);
				}
			}
		});
	}
	
	/**
	 * Replaces the fragment tagged "subject" with a new one that carries subject_id, and showadd,
	 * which is true only while the fever list is active (currentfragment 0). onResume calls it
	 * every time, so a subject chosen elsewhere is shown.
	 */
	public void createsubjectfragment()
	{
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("subject");

		if (fragment instanceof subjFragment)
		{
			// remove the old fragment before adding a new one
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
			fragmentManager.popBackStack();
		}

		Fragment subjectFragment;
		subjectFragment = new subjFragment();

		Bundle myBundle = new Bundle();
		myBundle.putLong("subject_id", subject_id);
		if (currentfragment==0)
		{
			myBundle.putBoolean("showadd", true);
		}
		else
		{
			myBundle.putBoolean("showadd", false);
		}

		subjectFragment.setArguments(myBundle);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		transaction.add(R.id.content_subject, subjectFragment,"subject");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();

	}
	
	/**
	 * Replaces whichever list fragment holds the "visible_fragment" tag with a new fever list for
	 * subject_id. forshare is passed through to the fragment. It then marks currentfragment 0,
	 * clears the drawer selection, closes the drawer, shows the subject add icon and invalidates
	 * the menu. It uses drawerLayout, so it must run after onCreate has set it.
	 */
	public void createfeverlistfragment(boolean forshare)
	{

		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("visible_fragment");
		if (fragment instanceof feverlistFragment || fragment instanceof seasonsoldlistFragment)
		{
			// remove the old fragment before adding a new one
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
			fragmentManager.popBackStack();
		}

		Fragment listFragment = new feverlistFragment();

		Bundle myBundle = new Bundle();
		myBundle.putLong("subject_id", subject_id);
		if (forshare)
		{
			myBundle.putBoolean("forshare", true);
		}
		else
		{
			myBundle.putBoolean("forshare", false);
		}

		listFragment.setArguments(myBundle);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		transaction.add(R.id.content_frame, listFragment,"visible_fragment");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();

		currentPosition = -1;
		currentfragment=0;

		// close the drawer
		drawerLayout.closeDrawer(DrawerLinear);
		updateaddicon(true);
		invalidateOptionsMenu();

	}
	
	/**
	 * Same replacement as createfeverlistfragment, but with the old seasons list: currentfragment
	 * becomes 1 and the subject add icon is hidden.
	 */
	public void createoldlogslistfragment()
	{

		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("visible_fragment");

		if (fragment instanceof seasonsoldlistFragment || fragment instanceof feverlistFragment)
		{
			// remove the old fragment before adding a new one
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
			fragmentManager.popBackStack();
		}

		Fragment listFragment = new seasonsoldlistFragment();

		Bundle myBundle = new Bundle();
		myBundle.putLong("subject_id", subject_id);
		listFragment.setArguments(myBundle);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		transaction.add(R.id.content_frame, listFragment,"visible_fragment");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();

		currentfragment=1;
		currentPosition = -1;

		drawerLayout.closeDrawer(DrawerLinear);
		invalidateOptionsMenu();
		updateaddicon(false);

	}
	
	/**
	 * Acts only if a fragment tagged "subject" is found. A new subject fragment already receives
	 * showadd in its arguments, so this call matters for one that is already attached.
	 */
	private void updateaddicon(boolean showadd)
	{
		// shows or hides the add icon of the subject fragment
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("subject");

		if (fragment instanceof subjFragment)
		{
			subjFragment sf = (subjFragment) fragment;
			sf.updateaddicon(showadd);
		}

	}
	
	/**
	 * Opens a writable database once and closes it at once, so SQLcreate sets up the database
	 * before other screens use it. It returns false only on SQLiteException.
	 */
	private class createdatabase extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// dummmy call εδώ μπαίνει και φτιάχνεται για πρώτη φορά.
			SQLcreate SQLcreating = new SQLcreate(MainActivity.this);
			try
			{
				SQLiteDatabase db = SQLcreating.getWritableDatabase();
				db.close();
				return true;
			}
			catch (SQLiteException e)
			{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result == false)
			{
				Toast.makeText(MainActivity.this, getResources().getString(R.string.ERR_CANNOTCREATESQL),
						Toast.LENGTH_SHORT).show();
			}

			// The toolbar title is set whether or not the database opened.
			if (toolbar != null)
			{
				toolbar.setTitle(getResources().getString(R.string.app_name));
			}
		}
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null)
		{
			// Brings the drawer toggle icon in line with the drawer's restored open or closed
			// state.
			drawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// the subject picked in subjlistActivity becomes the current one, onResume shows it
		if (requestCode == DEFINES.FROMSUBJLIST && resultCode == RESULT_OK && data != null)
		{
			// If the extra is missing, subject 1 is stored.
			getSharedPreferences("appPrefs", 0).edit().putLong("subjid", data.getLongExtra("subject_id", 1)).apply();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Save the current drawer position so we can return to it onResume()
		savedInstanceState.putInt("position", currentPosition);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// findItem returns null when the inflated menu lacks an item; the switch runs only when
		// both the old-logs and share items exist.
		MenuItem oldlogs = menu.findItem(R.id.action_oldlogs);
		MenuItem share = menu.findItem(R.id.action_share);
		MenuItem chart  = menu.findItem(R.id.action_graphs);

		if (oldlogs != null && share != null)
		{

			switch (currentfragment)
			{
				case 0:// fever list
					oldlogs.setTitle(getResources().getString(R.string.IDS_OLDSEASONS));
					share.setVisible(true);
					chart.setVisible(true);
					break;
					
				case 1:// old logs
					oldlogs.setTitle(getResources().getString(R.string.IDS_CURRENTSEASONS));
					share.setVisible(false);
					chart.setVisible(false);
					break;
			}
			
			// no share below API 19
			int currentSdk = Build.VERSION.SDK_INT;
			// Below API 19, share stays hidden in both list modes.
			if (currentSdk<19)
			{
				share.setVisible(false);
			}
		}
		
		// Runs on every menu preparation, so the upgrade button follows the stored edition
		// whenever the menu is invalidated or the activity is recreated.
		updatescreen();


		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}

		switch (item.getItemId())
		{
			case R.id.action_oldlogs:
				// The same menu item switches back and forth between the fever list and the old
				// seasons list.
				switch (currentfragment)
				{
					case 0:// fever list
						createoldlogslistfragment();
						invalidateOptionsMenu();
						break;
						
					case 1:// old logs
						createfeverlistfragment(false);
						invalidateOptionsMenu();
						break;
				}
				break;
				
			case R.id.action_share:
				// Share rebuilds the fever list with forshare set to true.
				createfeverlistfragment(true);
				invalidateOptionsMenu();
				break;
				
			case R.id.action_graphs:
				Intent linechart= new Intent(this , linechartActivity.class);
				linechart.putExtra("subject_id", subject_id);
				startActivity(linechart);
				break;
				
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		Log.d("gamiesai", "MainActivity onDeviceBackPressed()");
		FragmentManager fm = getFragmentManager();
		Fragment fragment = fm.findFragmentByTag("visible_fragment");
		// Back from the old seasons list returns to the current fever list (currentfragment 0);
		// from anywhere else it finishes the activity.
		if (fragment instanceof seasonsoldlistFragment)
		{
			Log.d("gamiesai", "MainActivity onDeviceBackPressed() ftiaxnw lista");
			createfeverlistfragment(false) ;//επιστροφή στήν λίστα
		}
		else
		{
			Log.d("gamiesai", "MainActivity onDeviceBackPressed() finish");
			finish();
		}

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("gamiesai", "MainActivity onResume()");

		// Clears the drawer selection; selectItem(-1) launches nothing and only closes the drawer.
		currentPosition = -1;
		selectItem(-1);

		// When this is false, the alarm reset is scheduled and any alert left in Globals is shown
		// once; the id is reset to -10 and the message emptied before starting the alert screen,
		// so the next resume does not show it again.
		if (!restartfromservice)
		{
			runTimer();
			if (Globals.getMedicine_id() != -10)
			{
				// a pending alert is waiting, show it
				Log.d("gamiesai", "MainActivity onResume() anoixse alertnoteActivity()");
				
				Intent inotax = new Intent(this, alertnoteActivity.class);
				inotax.putExtra("medicine_id", Globals.getMedicine_id());
				inotax.putExtra("message", Globals.getAlertmessage());
				inotax.putExtra("beep", Globals.getBeep());
				
				Globals.setMedicine_id(-10);
				Globals.setAlertmessage("");
				startActivity(inotax);
			}
			
		}
		

		restartfromservice = false;
		Globals.appResumed();
		
		SharedPreferences settings = getSharedPreferences("appPrefs", 0);
		// On first run the default subject id is written, so later reads always find the key.
		if (!settings.contains("subjid"))
		{
			subject_id = DEFINES.subjid_DEF;
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("subjid", subject_id);
			editor.apply();
		}
		else
		{
			subject_id = settings.getLong("subjid", DEFINES.subjid_DEF);
		}

		
		// Ρύθμιση εμφάνισης φόντου εφαρμογής
		boolean nobackgrounds = settings.getBoolean("nobackgrounds", false);
		
		RelativeLayout bg = findViewById(R.id.screen_background);
		if (bg != null)
		{
			// A true "nobackgrounds" setting makes the background transparent; otherwise the
			// screenbackground drawable is used.
			if (nobackgrounds)
			{
				bg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
			else
			{
				bg.setBackgroundResource(R.drawable.screenbackground);
			}
		}
		
		// create/upadate fragments
		createsubjectfragment();

		switch (currentfragment)
		{
			case 0:// feverlist
				createfeverlistfragment(false);
				break;
				
			case 1:// oldlogs
				createoldlogslistfragment();
				break;
		}
	}//ends onresume

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d("gamiesai", "MainActivity onPause()");
	}
	
	@Override
	public void onStart()
	{
		super.onStart();// Always call the superclass method first
		Log.d("gamiesai", "MainActivity onStart()");
		
		// Runs on each onStart with DEFINES.RATEFROM_MAIN and app_launched(false).
		AppRateme m=new AppRateme(this, DEFINES.RATEFROM_MAIN);
		m.app_launched(false);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Marks the app as destroyed in Globals, then starts ExitService. Any exception from
		// starting the service is ignored so that destruction can finish and the billing
		// connection below still gets closed.
		Globals.appDestroyed();

		Log.d("gamiesai", "MainActivity onDestroy()");

		try
		{
			Intent myservice = new Intent(this, ExitService.class);
			startService(myservice);
		}
		catch (Exception e)
		{

		}

		if (billingClient != null) {
			billingClient.endConnection();
		}
	}

	/**
	 * With no active network, an error dialog is shown and the method returns before the wait
	 * screen appears. Otherwise the wait screen is shown and the purchase starts at once if the
	 * client is ready, or after a fresh connection.
	 */
	public void onUpgradeAppButtonClicked(View arg0)
	{
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork == null)
		{
			// no active network
			AlertDialog dlgAlert;
			dlgAlert = new AlertDialog.Builder(this).create();
			dlgAlert.setTitle(getResources().getString(R.string.ERR_GENERICERROR));
			dlgAlert.setMessage(getResources().getString(R.string.IDS_NEEDACTIVECONNECTION));
			dlgAlert.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.IDS_OK),
					new AlertDialog.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

			dlgAlert.show();
			return;
		}

		setWaitScreen(true);

//check if service is already connected
		if(billingClient.isReady())
		{
			initiatePurchase();
		}
		//else reconnect service
		else{
			// The field is replaced with a new client, so onDestroy ends this new connection. A
			// failed setup or a disconnect shows an error or simply hides the wait screen.
			billingClient= BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
			billingClient.startConnection(new BillingClientStateListener()
			{
				@Override
				public void onBillingSetupFinished(BillingResult billingResult)
				{
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
					{
						initiatePurchase();
					} else{
						Toast.makeText(MainActivity.this,
								"Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
						setWaitScreen(false);
					}
				}
				@Override
				public void onBillingServiceDisconnected()
				{
					setWaitScreen(false);
				}
			});
		}

	}


	/**
	 * Asks for the details of the single INAPP product "standard_version" and launches the
	 * purchase flow with the first detail returned. The wait screen is hidden after the callback
	 * in every branch; the purchase result comes later through onPurchasesUpdated.
	 */
	private void initiatePurchase()
	{
		List<String> skuList = new ArrayList<> ();
		skuList.add("standard_version");
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		billingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						// Process the result.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (skuDetailsList != null && skuDetailsList.size() > 0) {
								BillingFlowParams flowParams = BillingFlowParams.newBuilder()
										.setSkuDetails(skuDetailsList.get(0))
										.build();
								billingClient.launchBillingFlow(MainActivity.this, flowParams);
							}
							else {
								//try to add item/product id "standard_version " inside managed product in google play console" or
								// item/product in public domain state.
								// Restart the application after adding product

								Toast.makeText(MainActivity.this,
										"Purchase Item not Found", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(MainActivity.this,
									" Error "+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
						}

						setWaitScreen(false);
					}
				});

	}

	/**
	 * Results of the purchase flow. OK with a list goes through handlePurchases.
	 * ITEM_ALREADY_OWNED queries the cached INAPP purchases and handles those. A user cancel and
	 * any other code show a toast and hide the wait screen.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null)
		{
			handlePurchases(purchases);
		}
		else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
		{
			Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
			List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
			if (alreadyPurchases != null)
			{
				handlePurchases(alreadyPurchases);
			}
		}
		else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			Toast.makeText(MainActivity.this, "Purchase Canceled", Toast.LENGTH_SHORT).show();
			setWaitScreen(false);
		}
		else {
			Toast.makeText(this,"Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
			setWaitScreen(false);
		}
	}


	/**
	 * Only purchases of "standard_version" are acted on. A PURCHASED one with a valid signature is
	 * acknowledged if it is new, with the result coming through ackPurchase; if it was already
	 * acknowledged, it is applied here. An invalid signature shows an error and returns, so later
	 * purchases in the list are not looked at. PENDING only shows a toast; UNSPECIFIED_STATE calls
	 * setappEdition(1,false).
	 */
	void handlePurchases(List<Purchase>  purchases) {
		for(Purchase purchase:purchases) {

			if (purchase.getSkus().contains("standard_version") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
			{
				// Grant entitlement to the user.
				if (verifyValidSignature(purchase.getOriginalJson(),purchase.getSignature()))
				{
					// Acknowledge the purchase if it hasn't already been acknowledged.
					if (!purchase.isAcknowledged())
					{
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
						billingClient.acknowledgePurchase(acknowledgePurchaseParams,ackPurchase);

						setWaitScreen(false);
					}
					else // already acknowledged: the product was purchased before
					{
						SharedPreferences settings = getSharedPreferences("appPrefs", 0);

						// A missing "iabfailed" key counts as 0. Only 0 leads to
						// setappEdition(2,false) and the toast, but the activity is recreated
						// either way.
						int iabfailed=0;
						if (!settings.contains("iabfailed"))
						{
							iabfailed=0;

						}
						else
						{
							iabfailed = settings.getInt("iabfailed", 0);
						}


						if (iabfailed==0)
						{
							ed.setappEdition(2,false);
							Toast.makeText(this,"Item Purchased",Toast.LENGTH_SHORT).show();
						}

						setWaitScreen(false);
						recreate();
					}
				}
				else
				{
					Toast.makeText(this, "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
					setWaitScreen(false);
					return;
				}
			}
			else {
				if (purchase.getSkus().contains("standard_version") && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
					Toast.makeText(MainActivity.this, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
					setWaitScreen(false);
				} else if (purchase.getSkus().contains("standard_version") && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
					ed.setappEdition(1,false);
					Toast.makeText(MainActivity.this, "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
					setWaitScreen(false);
				}
			}
		}
	}

	/**
	 * The key is built by joining the five app_pubkey string resources in order 1 to 5, so
	 * changing their order or content changes the key. An IOException from Security.verifyPurchase
	 * gives false, which handlePurchases treats as an invalid purchase.
	 */
	private boolean verifyValidSignature(String signedData, String signature)
	{
		try
		{
			// To get key go to Developer Console > Select your app > Development Tools > Services & APIs.
			String base64Key = getResources().getString(R.string.app_pubkey1) + getResources().getString(R.string.app_pubkey2) + 
					getResources().getString(R.string.app_pubkey3) + getResources().getString(R.string.app_pubkey4)
					+ getResources().getString(R.string.app_pubkey5);
			return Security.verifyPurchase(base64Key, signedData, signature);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/*
	Ενεργοποίηση της οθόνης αναμονής
	 */
	void setWaitScreen(boolean set) 
    {
		// The two views are always set opposite to each other: true shows screen_wait and removes
		// screen_main from the layout, and false does the reverse.
		findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
		findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
	}

	/**
	 * Creates a new edition object on each call and reads the current edition. Edition 1
	 * initializes MobileAds and shows the upgrade button; any other value hides the button. The
	 * button lookup can return null, and then only the ads step runs.
	 */
	public void updatescreen()
	{
		Button upgrade;
		upgrade = findViewById(R.id.upgrade);
		
		ed = new getappedition(this);
		int appedition = ed.getEdition();
		switch (appedition)
		{
			case 1:// ads and upgrade button
				MobileAds.initialize(getApplicationContext(), initializationStatus -> {});

				if (upgrade!=null)
				{
					upgrade.setVisibility(View.VISIBLE);
				}
				break;
				
			default:// Upgraded (Premium)
				if (upgrade!=null)
				{
					upgrade.setVisibility(View.GONE);
				}
				break;
		}// end switch
	}
}//end mainactifiti
