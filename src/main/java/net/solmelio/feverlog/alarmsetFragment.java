package net.solmelio.feverlog;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Selector of one alarm set: the seven weekdays (tipos 0) or the 24 hours of a day (tipos 1), one
 * toggle per item. It starts from the comma-separated flags in "targets" and the parent reads the
 * result back through getselections(), in the same form.
 */
public class alarmsetFragment extends Fragment {
    private int tipos;
    private int firstweekday;
    // One "1" or "0" per item, in the order the toggles are shown.
    private String[] selections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipos = getArguments().getInt("tipos", 0);
        SharedPreferences sp = getActivity().getSharedPreferences(DEFINES.APP_PREFERENCES, 0);
        firstweekday = sp.getInt(DEFINES.FIRSTWEEKDAY, DEFINES.firstweekday_DEF);

        String shown;
        // A saved state takes precedence over the targets, so the toggles survive recreation.
        if (savedInstanceState != null) {
            shown = savedInstanceState.getString("selections", "");
        } else {
            shown = getArguments().getString("targets", "");
            // Stored weekdays start on Sunday; they are shown from the first weekday of the
            // settings.
            if (tipos == 0) {
                shown = new library(getActivity()).fixweekdays(shown, firstweekday, true);
            }
        }
        String[] flags = shown.split(",");
        int items = (tipos == 0) ? 7 : 24;
        selections = new String[items];
        for (int i = 0; i < items; i++) {
            if (i < flags.length && flags[i].equals("1")) {
                selections[i] = "1";
            } else {
                selections[i] = "0";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_alarmset, container, false);
        LinearLayout alarmsetlist = view.findViewById(R.id.alarmsetlist);

        library lib = new library(getActivity());
        String[] labels = new String[selections.length];
        if (tipos == 0) {
            // Short weekday names from Sunday, turned to the same order as the flags.
            Locale systemLocale = getResources().getConfiguration().locale;
            String[] names = new DateFormatSymbols(systemLocale).getShortWeekdays();
            String days = names[1];
            for (int i = 2; i <= 7; i++) {
                days = String.format("%s,%s", days, names[i]);
            }
            labels = lib.fixweekdays(days, firstweekday, true).split(",");
        } else {
            for (int i = 0; i < 24; i++) {
                labels[i] = lib.formattime(i, 0);
            }
        }

        // The weekdays fill one row; the hours come four to a row.
        int columns = (tipos == 0) ? 7 : 4;
        LinearLayout row = null;
        for (int i = 0; i < selections.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                alarmsetlist.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ToggleButton toggle = new ToggleButton(getActivity());
            toggle.setTextOn(labels[i]);
            toggle.setTextOff(labels[i]);
            toggle.setMinWidth(0);
            toggle.setMinimumWidth(0);
            toggle.setPadding(0, toggle.getPaddingTop(), 0, toggle.getPaddingBottom());
            toggle.setChecked(selections[i].equals("1"));
            final int item = i;
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    selections[item] = checked ? "1" : "0";
                }
            });
            row.addView(toggle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        return view;
    }

    /**
     * The flags comma separated, e.g. "1,1,0,1,1,1,1"; weekdays are turned back to start on
     * Sunday, as they are stored.
     */
    public String getselections() {
        String st = joinselections();
        if (tipos == 0) {
            st = new library(getActivity()).fixweekdays(st, firstweekday, false);
        }
        return st;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved in the shown order, which onCreate reads back without turning it.
        outState.putString("selections", joinselections());
        super.onSaveInstanceState(outState);
    }

    private String joinselections() {
        String st = selections[0];
        for (int i = 1; i < selections.length; i++) {
            st = String.format("%s,%s", st, selections[i]);
        }
        return st;
    }
}
