/*
 * Shows and edits one fever reading or one medication entry for a subject, choosing the layout and
 * fields from the event type. onCreate restores the record from saved state or builds it from the
 * intent and the database, then wires the date and time pickers, the measuring-site dialog, the
 * mood icons and the temperature seek bar. onStart copies the record into the screen with
 * setscreenfields, and onPause copies the screen back into it with getscreenfields. savetosql then
 * inserts or updates the record in the database when the user goes home, saves or presses back.
 * Deleting and choosing a medicine each run through another activity and return here in
 * onActivityResult.
 */
package net.solmelio.feverlog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds the record being edited in fevrec; every listener reads or writes that one shared object.
 */
public class fevereditActivity extends AppCompatActivity {

    /*--------------------------------------------------*
     *	V a r i a b l e s  &  C o n s t a n t s         *
     *--------------------------------------------------*/
    private FEVREC fevrec;
    /**
     * fever_id above zero means an existing database record: it decides between update and insert
     * in savetosql and whether the delete menu item is shown.
     */
    private long subject_id, fever_id;
    /**
     * Chooses both the layout and which fields are read and written; fever-only parts (seek bar,
     * site, moods) are skipped for medicine entries.
     */
    private byte event;
    /**
     * Shared between the date field's click handler and its date-set listener, so the picked date
     * is applied to the same Calendar that was used to open the picker.
     */
    private Calendar caldate;

    /**
     * Created during field initialisation with the activity as context, before onCreate has run.
     */
    private library lib = new library(this);

    /**
     * Seek bar progress 0 therefore stands for 34.0 °C, and each progress step is 0.1 °C.
     */
    private int FEVER_OFFSET = 340;  // e.g. 38.6 -> (38*10) - 340 = (380 - 340) = 40
    /**
     * With the offset this caps the bar at progress 89, i.e. (89 + 340) / 10 = 42.9 °C.
     */
    private int FEVER_MAX = 89;

    private FeverSeekBar feverbar;

    private boolean unitscelsius;
    /**
     * progressChangedValue is the last progress reported by the seek bar listener and is where the
     * arrow buttons step from; fevervalue is the progress set by setscreenfields or an arrow and
     * is used for the initial scroll.
     */
    private int fevervalue, progressChangedValue = 0;


    /*--------------------------------------------------*
     *	O n   C r e a t e                               *
     *--------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SQLsps oSql = new SQLsps(this, null);

        // Restored state takes priority over the intent, so edits parceled into fevrec survive a
        // recreation instead of being reloaded from the database.
        if (savedInstanceState != null) {
            subject_id = savedInstanceState.getLong("subject_id");
            fever_id = savedInstanceState.getLong("fever_id");
            event = savedInstanceState.getByte("event");
            fevrec = savedInstanceState.getParcelable("fevrec");
        } else {
            Intent intent = getIntent();

            subject_id = intent.getLongExtra("subject_id", 0);
            fever_id = intent.getLongExtra("fever_id", 0);
            event = intent.getByteExtra("event", DEFINES.EVENT_FEVER);
            // An id from the caller means edit an existing record; otherwise a blank record is
            // started.
            if (fever_id > 0) {
                fevrec = oSql.fever_getrecord(fever_id);
            } else {
                fevrec = new FEVREC(this);
                // A new medicine entry is preset with the medicine of the subject's current
                // season, if there is one.
                if (event == DEFINES.EVENT_MEDIC) {
                    fevrec.setEvent(DEFINES.EVENT_MEDIC);

                    // aktuelle Saison Medikament
                    String[] smedic = oSql.getmedicfromseason(subject_id);
                    // Index 0 holds the medicine id as text and index 1 its name; an empty id
                    // means no season medicine, and the record is left without one.
                    if (!smedic[0].isEmpty()) {
                        fevrec.setMedicine_id(Long.parseLong(smedic[0]));
                        fevrec.setMedicine(smedic[1]);
                    }
                }
            }

            // record screen usage
            Globals g = (Globals) getApplication();
            // Counted only on first creation, not when the activity is rebuilt from saved state.
            g.addscreenclick("Feveredit");
        }

        // Each event type has its own layout; all later findViewById calls depend on which layout
        // is set here.
        switch (event) {
            case DEFINES.EVENT_FEVER:     // mess temperature
                setContentView(R.layout.activity_feveredit);
                break;
            case DEFINES.EVENT_MEDIC:     // log temperature due to medicine usage
                setContentView(R.layout.activity_fevermedicedit);
                break;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Medicine entries replace the toolbar title with the medicine caption.
        if (event == DEFINES.EVENT_MEDIC) {
            actionBar.setTitle(getResources().getString(R.string.IDS_MEDICINE));
        }

        // Werbung
        getappedition rc = new getappedition(this);
        rc.displayad(getWindow().findViewById(android.R.id.content), getResources().getString(R.string.banner_ad_fever));

        // Temperatures are shown in Celsius unless the stored preference says otherwise; a missing
        // key counts as Celsius.
        SharedPreferences prefs = getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        if (prefs.contains("unitscelsius")) {
            unitscelsius = prefs.getBoolean("unitscelsius", true);
        } else {
            unitscelsius = true;
        }

        // For a fever reading with no medicine records in the database the medicine section is
        // hidden; in every other case both medicine views open the medicine selector.
        if ((event == DEFINES.EVENT_FEVER && !oSql.medic_hasrecs())) {    // no medicine exists
            LinearLayout medsection = findViewById(R.id.medsection);
            if (medsection != null)
                medsection.setVisibility(View.GONE);
        } else {
            // User has clicked on Referenced table field, list all titles to select referenced from
            TextView tv = findViewById(R.id.referred);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callselectFragment();
                }
            });

            tv = findViewById(R.id.medicine1);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callselectFragment();
                }
            });
        }

        /*----------------------------------------------------------------------*
         *   Falls User keine Hintergruende wollte										*
         *----------------------------------------------------------------------*/
        if (prefs.getBoolean("nobackgrounds", false)) {
            LinearLayout bgstyle = findViewById(R.id.screen_background);
            if (bgstyle != null)
                bgstyle.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        }

        /*--------------------------------------------------*
         *	'Curdate' ClickListener							*
         *--------------------------------------------------*/
        final EditText curdate = findViewById(R.id.curdate);
        // The date field accepts no keyboard input: the soft keyboard is hidden and the input type
        // cleared, so the date can only come from the picker.
        if (curdate != null) {
            // keine Tastatur, Datum wird ueber den Picker gewaehlt
            curdate.setHint(lib.getdatepattern());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(curdate.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            curdate.setInputType(0);

            curdate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View aview) {
                    // Text that is not exactly ten characters long is not parsed; the picker then
                    // opens on the current date.
                    if (curdate.getText() == null || curdate.getText().toString().length() != 10) {
                        caldate = Calendar.getInstance();
                    } else {
                        caldate = lib.stringtocalenderdate(curdate.getText().toString());
                    }
                    // Calendar months are zero-based, and DatePickerDialog expects the same, so
                    // the month is passed on unchanged.
                    int	jahr = caldate.get(Calendar.YEAR);
                    int	monat = caldate.get(Calendar.MONTH);
                    int tag = caldate.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog.OnDateSetListener curdateListener = new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // calendar startet bei 0
                            caldate.set(Calendar.YEAR, year);
                            caldate.set(Calendar.MONTH, monthOfYear);
                            caldate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            long endepoch = Calendar.getInstance().getTimeInMillis();

                            // Dates in the future are rejected: the chosen date, with caldate's
                            // time of day, is compared in milliseconds against the moment of
                            // selection, and a later date clears the field.
                            if (caldate.getTimeInMillis() <= endepoch) {
                                updatevisitdate();
                            } else {
                                Toast.makeText(fevereditActivity.this,
                                        getResources().getString(R.string.IDS_INVALIDDATEAFTER),
                                        Toast.LENGTH_SHORT).show();
                                curdate.setText("");
                            }
                        }
                        // Writes caldate back into the date field in the library's display format.
                        private void updatevisitdate() {
                            library lib = new library(fevereditActivity.this);
                            curdate.setText(lib.calenderdatetostring(caldate));
                        }
                    };

                    // Show 'visitdate' DatePickerDialog.
                    DatePickerDialog dlDate = new DatePickerDialog(fevereditActivity.this, curdateListener, jahr, monat, tag);
                    dlDate.setTitle(R.string.IDS_SELECTCURDATE);

                    dlDate.show();
                }
            });
        }

        /*--------------------------------------------------*
         *	'Curtime' ClickListener							*
         *--------------------------------------------------*/
        final EditText curtime = findViewById(R.id.curtime);
        if (curtime != null) {
            curtime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View aview) {
                    // The picker opens on the time stored in the record, not on the text in the
                    // field, so an unsaved time edit is not shown when it is opened again.
                    Calendar ctime = lib.longtodate(fevrec.getCurdate());
                    int	phour = ctime.get(Calendar.HOUR_OF_DAY);
                    int	pminute = ctime.get(Calendar.MINUTE);

                    TimePickerDialog.OnTimeSetListener timePickerListener =
                            new TimePickerDialog.OnTimeSetListener() {
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    // Only the field text changes here; getscreenfields later
                                    // merges this time into the record's date.
                                    curtime.setText(lib.formattime(hourOfDay, minute));
                                }
                            };

                    // Show 'TimePicker' dialog
                    TimePickerDialog dlTime = new TimePickerDialog(fevereditActivity.this, timePickerListener, phour, pminute, true);
                    dlTime.setTitle(R.string.IDS_SELECTCURTIME);

                    dlTime.show();
                }
            });
        }

        if (event == DEFINES.EVENT_FEVER) {
            // Messstelle
            TextView tv_site = findViewById(R.id.site);
            final String[] selections = getResources().getStringArray(R.array.measuresite);

            OnClickListener listener_site = new OnClickListener() {
                public void onClick(View v) {
                    // The record's current site index is passed so that entry starts out checked.
                    showRadiositesDialog(selections, getResources().getString(R.string.IDS_SITESELECT), fevrec.getSite());
                }
            };

            tv_site.setOnClickListener(listener_site);

            // Mundwinkel Icon
            final ImageButton mood1 = findViewById(R.id.mood1);
            final ImageButton mood2 = findViewById(R.id.mood2);
            final ImageButton mood3 = findViewById(R.id.mood3);

            // Each mood button stores its number 1 to 3 in the record, gives itself the border
            // drawable and clears the other two backgrounds with colour 0, which is fully
            // transparent.
            if (mood1 != null && mood2 != null && mood3 != null) {
                mood1.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        fevrec.setMoodicon((byte) 1);
                        mood1.setBackgroundResource(R.drawable.listboxborder);
                        mood2.setBackgroundColor(0);
                        mood3.setBackgroundColor(0);
                    }
                });

                mood2.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        fevrec.setMoodicon((byte) 2);
                        mood2.setBackgroundResource(R.drawable.listboxborder);
                        mood1.setBackgroundColor(0);
                        mood3.setBackgroundColor(0);
                    }
                });

                mood3.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        fevrec.setMoodicon((byte) 3);
                        mood3.setBackgroundResource(R.drawable.listboxborder);
                        mood1.setBackgroundColor(0);
                        mood2.setBackgroundColor(0);
                    }
                });
            }

            final TextView display = findViewById(R.id.displaynumber);
            feverbar = findViewById(R.id.feverbar);
            // Progress runs from 0 to FEVER_MAX; setMin exists only from API 26, and the SeekBar
            // minimum is 0 by default on older versions.
            feverbar.setMax(FEVER_MAX);     // max-value

            if (Build.VERSION.SDK_INT >= 26) {
                feverbar.setMin(0);     // min-value (gültig ab Oreo)
            }

            final HorizontalScrollView scroll = findViewById(R.id.scroll);

            // The bar background is a horizontal gradient of three colour bands with sharp changes
            // near one third and two thirds of the width, i.e. roughly around progress 29 (37.3
            // °C) and progress 60 (40.0 °C).
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    LinearGradient linearGradient = new LinearGradient(0, height, width, height,
                            new int[]{0xFF197B30, 0xFF197B30, 0xFFFBE103, 0xFFFBE103, 0xFFFF0000, 0xFFFF0000},
                            new float[]{0, .31f, .33f, .66f, .67f, 1},
                            Shader.TileMode.REPEAT);
                    return linearGradient;
                }
            };
            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(sf);
            // Alpha 150 of 255 leaves the colour bands partly transparent.
            paint.setAlpha(150);
            feverbar.setBackground(paint);

            if (feverbar != null) {
                // When a touch lands on the thumb the surrounding HorizontalScrollView is asked
                // not to intercept, so dragging moves the thumb instead of scrolling; returning
                // false still lets the SeekBar handle the event itself.
                feverbar.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {

                        if ((event.getAction() == MotionEvent.ACTION_DOWN
                                || event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_MOVE)) {
                            Rect thumbRect = feverbar.getSeekBarThumb().getBounds();
                            if (thumbRect.contains(Math.round(event.getX()), Math.round(event.getY()))) {
                                // Reserve touch events for the SeekBar thumb
                                scroll.requestDisallowInterceptTouchEvent(true);
                            }
                        }

                        return false;
                    }
                });

                feverbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        progressChangedValue = progress;
                        // Converts progress to Celsius, e.g. progress 26 gives (26 + 340) / 10 =
                        // 36.6; in Fahrenheit mode 36.6 * 1.8 + 32 = 97.88 is shown as "97.9".
                        float value = (progress + FEVER_OFFSET) / 10f;

                        if (unitscelsius)
                            display.setText(String.valueOf(value));
                        else {
                            value = (value * 1.8f) + 32f;
                            display.setText(String.format(Locale.US, "%.1f", value));
                        }
                        if (Build.VERSION.SDK_INT >= 21) {
                            // Scrolls in proportion to progress: progress 89 scrolls to x = 1000
                            // and progress 26 to 26000 / 89 = 292.
                            int newScroll = (progress * 1000) / FEVER_MAX;
                            scroll.scrollTo(newScroll, 0);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            ImageButton arrowplus = findViewById(R.id.arrowplus);
            if (arrowplus != null) {
                arrowplus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Steps by 0.1 °C from the last reported progress and rounds back to a
                        // progress value, e.g. progress 26 gives 36.6 + 0.1 = 36.7 and
                        // round(367.0) - 340 = 27. Setting the progress fires onProgressChanged,
                        // which updates the display and progressChangedValue.
                        float value = (progressChangedValue + FEVER_OFFSET) / 10f;
                        value += 0.1f;
                        fevervalue = Math.round(value * 10) - FEVER_OFFSET;
                        feverbar.setProgress(fevervalue);
                    }
                });
            }

            ImageButton arrowminus = findViewById(R.id.arrowminus);
            if (arrowminus != null) {
                arrowminus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same as the plus arrow but down 0.1 °C, e.g. progress 26 gives 36.5 and
                        // progress 25.
                        float value = (progressChangedValue + FEVER_OFFSET) / 10f;
                        value -= 0.1f;
                        fevervalue = Math.round(value * 10) - FEVER_OFFSET;
                        feverbar.setProgress(fevervalue);
                    }
                });
            }

            // Delayed by 100 ms so that layout and onStart's setscreenfields, which sets
            // fevervalue, have both run first. The thumb is then scrolled into view in proportion,
            // e.g. fevervalue 26 with a maximum scroll of 890 gives 26 * 890 / 89 = 260.
            feverbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int width = scroll.getMaxScrollAmount();
                    int sx = ((fevervalue * width) / FEVER_MAX);
                    scroll.smoothScrollBy(sx, 0);
                }
            }, 100L);
        }
    }

    /*--------------------------------------------------*
     *	call select activity   							*
     *--------------------------------------------------*/
    private void callselectFragment() {
        // Passes the current medicine name and id so the selector can start from them; the choice
        // comes back under SELECTMEDICINE in onActivityResult.
        Intent intent = new Intent(this, selectActivity.class);
        intent.putExtra("selectfrom", DEFINES.SELECTMEDICINE);
        intent.putExtra("letters", fevrec.getMedicine());
        intent.putExtra("id", fevrec.getMedicine_id());
        startActivityForResult(intent, DEFINES.SELECTMEDICINE);
    }

    /*--------------------------------------------------*
     *	Radiobutton Dialog									*
     *--------------------------------------------------*/
    private void showRadiositesDialog(final String[] selections, String title, int selectedChoice) {
        // Builds a single-choice dialog from a string array; the index of the checked button is
        // stored as the record's site.
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobutton_dialog);
        dialog.setTitle(title);

        // set the custom dialog components - text, image and button
        TextView heading = dialog.findViewById(R.id.header);
        if (heading != null) {
            if (title.isEmpty())
                heading.setVisibility(View.GONE);
            else
                heading.setText(title);
        }

        List<HashMap<String, String>> datalist = new ArrayList<>();
        String key = "title";

        // Daten als ArrayList in HashMap konvertieren
        for (short i = 0; i < selections.length; i++) {
            HashMap<String, String> hashmapData = new HashMap<>();
            hashmapData.put(key, selections[i]);
            datalist.add(hashmapData);
        }

        // Looked up on the activity, not the dialog, so the screen's site field shows the current
        // choice when the dialog opens.
        TextView dlg_tv = findViewById(R.id.site);
        if (dlg_tv != null)
            dlg_tv.setText(selections[selectedChoice]);

        RadioButton rb;

        RadioGroup rg = dialog.findViewById(R.id.radio_group);

        // dynamic create of radio buttons
        float factor = getResources().getDisplayMetrics().density;
        // One LayoutParams object is shared by all the buttons, with 15 dp margins above and
        // below, e.g. 30 px at density 2.
        RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(getBaseContext(), null);
        params_rb.setMargins(0, (int) (factor * 15), 0, (int) (factor * 15));

        if (rg != null) {
            for (int i = 0; i < datalist.size(); i++) {
                rb = new RadioButton(this);
                // Entry 0 of the array is shown as the no-selection caption instead of its own
                // text, but selecting it still stores site 0 and writes selections[0] to the
                // screen.
                if (i == 0) {
                    rb.setText(getResources().getString(R.string.IDS_NOSELECTION));
                } else {
                    rb.setText(datalist.get(i).get(key));
                }
                rb.setLayoutParams(params_rb);
                rg.addView(rb);
            }

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGrp, int i) {
                    // The buttons get no explicit ids, so the checked id is matched against each
                    // child to recover the child's position, which becomes the site index.
                    int childernNum = radioGrp.getChildCount();
                    for (int j = 0; j < childernNum; j++) {
                        RadioButton rdoBtn = (RadioButton) radioGrp.getChildAt(j);
                        if (rdoBtn.getId() == i) {
                            fevrec.setSite((byte) j);

                            TextView tv = findViewById(R.id.site);
                            if (tv != null) {
                                tv.setText(selections[j]);
                            }

                            dialog.dismiss();
                        }
                    }
                }
            });

            // Preselects the button at the stored site index; this assumes the index lies within
            // the array.
            RadioButton rButton = (RadioButton) rg.getChildAt(selectedChoice);
            rButton.setChecked(true);
        }

        dialog.show();
    }

    /*--------------------------------------------------*
     *	Set screen fields from database Fever record	*
     *--------------------------------------------------*/
    private void setscreenfields() {
        // current date
        EditText et = findViewById(R.id.curdate);
        if (et != null) {
            Calendar ctime = lib.longtodate(fevrec.getCurdate());
            et.setText(lib.calenderdatetostring(ctime));
        }
        // current time
        et = findViewById(R.id.curtime);
        if (et != null) {
            Calendar ctime = lib.longtodate(fevrec.getCurdate());
            et.setText(lib.formattime(ctime.get(Calendar.HOUR_OF_DAY), ctime.get(Calendar.MINUTE)));
        }

        if (event == DEFINES.EVENT_FEVER) {
            // fever number
            if (fevrec.getFever() == 0.0f) {
                // A record without a temperature (0.0) starts the bar at progress 26, i.e. 36.6
                // °C.
                fevervalue = 26;    // equivalent to 36.6
            } else {
                // Converts Celsius back to progress, e.g. 38.6 gives round(386.0) - 340 = 46.
                fevervalue = Math.round(fevrec.getFever() * 10) - FEVER_OFFSET;
            }
            feverbar.setProgress(fevervalue);

            // site
            TextView tv = findViewById(R.id.site);
            // Site 0 is the no-selection entry, so the field keeps its layout text in that case.
            if (fevrec.getSite() > 0) {
                tv.setText(getResources().getStringArray(R.array.measuresite)[fevrec.getSite()]);
            }

            // current moodicon
            short mood = fevrec.getMoodicon();
            // Only the stored mood icon gets the border; values other than 1 to 3 leave all three
            // without one.
            switch (mood) {
                case 1:
                    ImageButton mood1 = findViewById(R.id.mood1);
                    mood1.setBackgroundResource(R.drawable.listboxborder);
                    break;
                case 2:
                    ImageButton mood2 = findViewById(R.id.mood2);
                    mood2.setBackgroundResource(R.drawable.listboxborder);
                    break;
                case 3:
                    ImageButton mood3 = findViewById(R.id.mood3);
                    mood3.setBackgroundResource(R.drawable.listboxborder);
                    break;
            }
        }

        // name of medicine
        TextView tv = findViewById(R.id.medicine1);
        // Medicine ids 0 and 1 both count as no medicine here, matching the check in savetosql.
        if (tv != null && fevrec.getMedicine_id() > 1) {
            SQLsps oSql = new SQLsps(this, null);

            MEDICREC medrec = oSql.medic_getrecord(fevrec.getMedicine_id());

            // A positive dosage is appended as "name  xN" followed by the localized suffix;
            // otherwise the name stored in the record is shown.
            if (medrec.getDosi() > 0)
                tv.setText(String.format(
                        "%s  x%d%s",
                        medrec.getName(),
                        medrec.getDosi(),
                        getResources().getString(R.string.IDS_TO24WRO)));
            else
                tv.setText(fevrec.getMedicine());
        }

        // blabla comment
        EditText blabla = findViewById(R.id.blabla);
        if (blabla != null)
            blabla.setText(fevrec.getBlabla());

        // fever rigi (Fieberfest)
        CheckBox rigi = findViewById(R.id.rigi);
        // The rigi flag is stored as a byte, and only the value 1 checks the box.
        boolean brig = fevrec.getRigi() == 1;
        rigi.setChecked(brig);
    }

    /*--------------------------------------------------*
     *	Get screen fields and save to database Fever	*
     *--------------------------------------------------*/
    private void getscreenfields() {
        // current date
        EditText et = findViewById(R.id.curdate);
        if (et != null) {
            // An empty date field leaves the record's date and time untouched; the time is applied
            // only on top of a parsed date.
            if (!et.getText().toString().isEmpty()) {
                Calendar ctime = lib.stringtocalenderdate(et.getText().toString());
                fevrec.setCurdate(lib.datetolong(ctime));
                // current time
                et = findViewById(R.id.curtime);
                if (et != null) {
                    if (!et.getText().toString().isEmpty()) {
                        // Merges the typed time into the Calendar parsed from the date field, so
                        // the record holds a single combined timestamp.
                        ctime = lib.stringtocalendertime(ctime, et.getText().toString());
                        fevrec.setCurdate(lib.datetolong(ctime));
                    }
                }
            }
        }
        if (event == DEFINES.EVENT_FEVER) {
            // Fiebermesswert
            TextView tv = findViewById(R.id.displaynumber);
            // The temperature is read back from the displayed text rather than from the bar's
            // progress. In Fahrenheit it is converted back to Celsius, e.g. "97.9" gives (97.9 -
            // 32) / 1.8 ≈ 36.61, stored unrounded.
            if (tv != null) {
                if (!tv.getText().toString().isEmpty()) {
                    float value;
                    if (unitscelsius)
                        value = Float.parseFloat(tv.getText().toString());
                    else
                        value = (Float.parseFloat(tv.getText().toString()) - 32f) / 1.8f;

                    fevrec.setFever(value);
                }
            }
        }

        // blabla comment
        EditText blabla = findViewById(R.id.blabla);
        if (blabla != null)
            fevrec.setBlabla(blabla.getText().toString());

        // fever rigi (Fieberfest)
        CheckBox cb_rigi = findViewById(R.id.rigi);
        if (cb_rigi != null) {
            // The checkbox becomes the byte 1 or 0 that setscreenfields expects.
            if (cb_rigi.isChecked())
                fevrec.setRigi((byte) 1);
            else
                fevrec.setRigi((byte) 0);
        }
    }

    /*--------------------------------------------------*
     *	O n   S a v e   I n s t a n c e   S t a t e		*
     *--------------------------------------------------*/
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong("subject_id", subject_id);
        savedInstanceState.putLong("fever_id", fever_id);
        savedInstanceState.putByte("event", event);
        // A null record is replaced by a fresh one carrying the event type, so a later restore
        // always finds a parcel under "fevrec".
        if (fevrec != null)
            savedInstanceState.putParcelable("fevrec", fevrec);
        else {
            fevrec = new FEVREC();
            if (event == DEFINES.EVENT_MEDIC)
                fevrec.setEvent(DEFINES.EVENT_MEDIC);
            savedInstanceState.putParcelable("fevrec", fevrec);
        }

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    /*--------------------------------------------------*
     *	O n   S t a r t									*
     *--------------------------------------------------*/
    @Override
    public void onStart() {
        super.onStart();
        // Fills the screen from the record each time the activity becomes visible, including after
        // returning from the selector or the delete dialog.
        if (fevrec != null)
            setscreenfields();
    }

    /*----------------------------------------------------*
     *				O n    P a u s e						*
     *----------------------------------------------------*/
    @Override
    public void onPause() {
        // Copies the user's edits into the record whenever the activity leaves the foreground, so
        // the record held in memory matches the screen.
        if (fevrec != null)
            getscreenfields();
        super.onPause();
    }

    /*--------------------------------------------------*
     *	O n   O p t i o n s   I t e m   S e l e c t e d	*
     *--------------------------------------------------*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home saves via goback; this method only finishes the activity itself when signal
                // is true or a medicine entry has no medicine.
                goback();
                return true;
            case R.id.action_save:
                if (fevrec != null)
                    savetosql(false);
                return true;
            case R.id.action_delete:
                library lib = new library(this);
                // Deleting needs a confirmation activity; its answer arrives under CONFIRM_DELETE
                // in onActivityResult.
                lib.hidekeyboard(this);

                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("dlgtitle", R.string.IDS_DELETETITLE);
                intent.putExtra("dlgtext", R.string.IDS_CONFIRMDELETE);
                intent.putExtra("dlgtype", 1);
                intent.putExtra("icon", android.R.drawable.ic_delete);
                startActivityForResult(intent, DEFINES.CONFIRM_DELETE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*-------------------------------------------------*
     *				O n   C r e a t e   O p t i o n s  *
     *-------------------------------------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feveredit, menu);

        // delete button.
        if (fever_id <= 0) {
            // A record not yet in the database has nothing to delete, so the delete item is
            // hidden.
            MenuItem item = menu.findItem(R.id.action_delete);
            if (item != null)
                item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*--------------------------------------------------*
     *	O n   S t a r t   A c t i v i t y   R e s u l t	*
     *--------------------------------------------------*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case DEFINES.CONFIRM_DELETE:   // confirm delete record
                if (intent != null) {
                    String retvalue = intent.getStringExtra("retvalue");
                    if (retvalue != null) {
                        // The dialog returns its answer as text, and only "1" deletes the record;
                        // the delete task is passed the record id and subject id.
                        int ivalue = Integer.parseInt(retvalue);
                        if (ivalue == 1) {
                            SQLsps oSql = new SQLsps(this, null);
                            oSql.new fever_delete().execute(fevrec.get_id(), subject_id, true);
                        }
                    }
                }
                break;
            case DEFINES.SELECTMEDICINE:   // medicine selected
                // A cancelled selection leaves both the screen and the record unchanged.
                if (intent != null && resultCode == RESULT_OK) {
                    long medicine_id = intent.getLongExtra("target_id", 0);
                    String medicine = intent.getStringExtra("name");
                    int dosi = intent.getIntExtra("dosi", 0);

                    // Also writes the id into the hidden id field on the screen; the record itself
                    // gets the id below.
                    TextView tv = findViewById(R.id.medicine1_id);
                    if (tv != null) {
                        tv.setText(String.valueOf(medicine_id));
                    }
                    // display medicine
                    tv = findViewById(R.id.medicine1);
                    if (tv != null) {
                        if (dosi > 0) {
                            tv.setText(
                                    String.format(
                                            "%s  x%d%s",
                                            medicine,
                                            dosi,
                                            getResources().getString(R.string.IDS_TO24WRO)));
                        } else {
                            tv.setText(medicine);
                        }
                    }
                    // The record is updated directly, so the next getscreenfields or save keeps
                    // the chosen medicine.
                    fevrec.setMedicine(medicine);
                    fevrec.setMedicine_id(medicine_id);
                }
                break;
        }
    }

    /*--------------------------------------------------*
     *	O n   B a c k   P r e s s e d					*
     *--------------------------------------------------*/
    @Override
    public void onBackPressed() {
        boolean bCancelSave = false;

        SharedPreferences prefs = getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        // When the preference is set, back discards the edits: the result is RESULT_CANCELED and
        // the activity finishes without saving; otherwise back saves the same way as home.
        if (prefs.contains("cancelbehavior")) {
            bCancelSave = prefs.getBoolean("cancelbehavior", false);
        }

        if (bCancelSave) {
            Toast.makeText(fevereditActivity.this, getResources().getString(R.string.IDS_CANCELSAVE), Toast.LENGTH_SHORT).show();
            finishme(false, true);
        } else {
            goback();
        }
    }

    /*----------------------------------------------------*
     *				G o   b a c k   								*
     *----------------------------------------------------*/
    private void goback() {
        // Saves with signal false, so the result code and finishing are left to the save tasks'
        // own handling.
        savetosql(false);
    }

    /*--------------------------------------------------*
     *	Save screen data to database					*
     *--------------------------------------------------*/
    private void savetosql(boolean signal) {
        // Takes the latest screen values first, so whatever the user typed is saved even without a
        // pause.
        getscreenfields();

        // no medicine input
        if (event == DEFINES.EVENT_MEDIC && fevrec.getMedicine_id() <= 1) {
            finish();
            return;
        }

        // new reading
        if (fever_id <= 0) {
            SQLsps oSql = new SQLsps(this, null);
            oSql.new fever_insert().execute(fevrec, subject_id, !signal);
        } else {
            // update reading
            SQLsps oSql = new SQLsps(this, null);
            oSql.new fever_correct().execute(fevrec, !signal);
        }
        // Only with signal true does this method set RESULT_OK and finish the activity itself.
        if (signal) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /*--------------------------------------------------*
     *	Finish me portal     							*
     *--------------------------------------------------*/
    public void finishme(boolean dirty, boolean successful) {
        // dirty chooses between RESULT_OK and RESULT_CANCELED, and successful decides whether the
        // activity finishes; with successful false only the result code is set.
        if (dirty) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }

        if (successful)
            finish();
    }
}
