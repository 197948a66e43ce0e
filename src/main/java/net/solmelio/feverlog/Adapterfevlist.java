/*
 * Feeds a RecyclerView from a list of FEVREC entries in one of two fixed modes: an interactive
 * list, or a compact share/PDF layout. Rows whose _id is 0 are day headers that show only a day
 * name. Other rows show the time plus either a fever reading in the user's chosen unit, with site,
 * mood and a colour dot, or a medicine name, and optionally notes. In share mode a row click asks
 * the host activity to rebuild its list fragment. Otherwise a click on a non-header row starts
 * fevereditActivity for a result. The constructor flags never change afterwards, so they decide
 * layout, click handling and binding for the adapter's whole life.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

  public class Adapterfevlist extends RecyclerView.Adapter<Adapterfevlist.ViewHolder> {
    private ArrayList<FEVREC> mDataSet;
    private Context mcontext;
    private long subject_id;
    private boolean canupdate;
    private boolean forshare;
    private boolean shownotes;

    /**
     * The list is kept by reference, so the caller's later changes show up after a notify call.
     * forShareOrPDF selects the compact layout and binding. canUpdate only matters for enabling
     * clicks. showNotes controls the notes view.
     */
    Adapterfevlist(ArrayList<FEVREC> myDataSet, long subject, Context mContext, boolean forShareOrPDF, boolean canUpdate, boolean showNotes) {
      mDataSet = myDataSet;
      mcontext = mContext;
      subject_id = subject;
      canupdate = canUpdate;
      forshare = forShareOrPDF;
      shownotes = showNotes;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      private final TextView date;
      private final TextView fever;
      private final TextView site;
      private final ImageView icon;
      private final ImageView mood;
      private final TextView blabla;
      private final LinearLayout dotlinear;


      public ViewHolder(View rowView) {
        super(rowView);
        // A listener is attached only when clicks do something; with both flags false, rows do not
        // respond to clicks.
        if (canupdate || forshare) {
          rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent onclickfever;
              if(forshare) {
                // The host is first treated as MainActivity; if the cast fails it falls back to
                // feverlistoldActivity, and if that fails too the trace is printed and the click
                // does nothing.
                try {
                  ((MainActivity) mcontext).createfeverlistfragment(false);
                } catch (Exception e) {
                  try {
                    ((feverlistoldActivity) mcontext).createfeverlistfragment(false);
                  } catch (Exception e2) {
                    e2.printStackTrace();
                  }
                }
              }
              else {
                // The position is resolved at click time because a holder is rebound to different
                // rows as the list scrolls.
                int position = getAdapterPosition();
                FEVREC element = mDataSet.get(position);
                // Header rows carry _id 0 and have nothing to edit, so they are ignored.
                if(element.get_id() != 0) {
                  onclickfever = new Intent(mcontext, fevereditActivity.class);
                  onclickfever.putExtra("subject_id", subject_id);
                  onclickfever.putExtra("fever_id", element.get_id());
                  // The event is put as a byte extra, so the receiver must read it as a byte.
                  onclickfever.putExtra("event",(byte)element.getEvent());
                  ((Activity) mcontext).startActivityForResult(onclickfever, DEFINES.FROMFEVEREDIT);
                }
              }
            }
          });
        }

        date = rowView.findViewById(R.id.date);
        fever = rowView.findViewById(R.id.fever);
        site = rowView.findViewById(R.id.site);
        icon = rowView.findViewById(R.id.iot_class);
        mood = rowView.findViewById(R.id.moodicon);
        blabla = rowView.findViewById(R.id.blabla);
        dotlinear = rowView.findViewById(R.id.dotlinear);

        // The share layout is made tighter: the row padding is removed, date and fever text are
        // 12sp, and the fever text is start-aligned.
        if(forshare){

          LinearLayout rowlinear = rowView.findViewById(R.id.rowlinear);
          rowlinear.setPadding(0,0,0,0);

          date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
          fever.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
          fever.setGravity(Gravity.START);

        }

      }

      TextView getdateView() {
        return date;
      }
      TextView getfeverView() {
        return fever;
      }
      TextView getsiteView() {
        return site;
      }
      ImageView geticonView() {return icon;}
      ImageView getmoodView() { return mood;}
      TextView getblablaView() { return blabla;}
      LinearLayout getdotlinearView() { return dotlinear;}

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View mView;
      // The row layout depends only on forshare, so every holder in one adapter uses the same
      // layout.
      if(!forshare)
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fevlist_item_row, parent, false);
      else
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fevlistpdf_item_row, parent, false);
      return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      FEVREC element = mDataSet.get(position);
      boolean celsius = true;

      // The unit preference is read on every bind, so a change takes effect as rows rebind. When
      // the key is absent, Celsius is used.
      SharedPreferences prefs = mcontext.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
      if(prefs.contains("unitscelsius")) {
        celsius = prefs.getBoolean("unitscelsius", true);
      }

      if (holder != null) {
        library mylib = new library(mcontext);
        Calendar thecal = Calendar.getInstance();

        // These layout params are changed in place and set back on the view. Each branch sets its
        // own weight (1 for headers, 0.25 for entries) so that a recycled holder does not keep a
        // stale width.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.getdateView().getLayoutParams();

        // A header row shows only the day name. The icon, mood, fever and notes views are hidden.
        if (element.get_id() == 0) {

          thecal.setTimeInMillis(element.getCurdate());
          if(forshare){

            holder.getdateView().setText(mylib.calenderdatenamestostring(thecal, true));
            holder.getdateView().setAllCaps(true);
            // Share-mode headers get an underline and caps. The entry branch clears both because
            // the same holder may have shown a header before.
            holder.getdateView().setPaintFlags(holder.getdateView().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

          } else {

            lp.weight = 1;
            holder.getdateView().setLayoutParams(lp);
            holder.getdateView().setBackground(mcontext.getResources().getDrawable(R.drawable.listheader_color));
            holder.getdateView().setText(mylib.calenderdatenamestostring(thecal));
            holder.getsiteView().setVisibility(View.GONE);

          }
          holder.geticonView().setVisibility(View.GONE);
          holder.getmoodView().setVisibility(View.GONE);
          holder.getfeverView().setVisibility(View.GONE);
          holder.getblablaView().setVisibility(View.GONE);

        } else {
          float feverreading;
          thecal.setTimeInMillis(element.getCurdate());

          if (forshare) {

            holder.getdateView().setAllCaps(false);
            holder.getdateView().setPaintFlags(holder.getdateView().getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

            String feverstr = "";
            String measuresitestr = "";

            switch (element.getEvent()) {
              case DEFINES.EVENT_FEVER:
                String mesunit = "C";
                if (celsius)
                  feverreading = element.getFever();
                else {
                  mesunit = "F";
                  // Stored readings are Celsius. For example, 38.5 becomes 32 + 69.3 = 101.3, and
                  // Locale.US formats it as "101.3F" with a dot decimal separator whatever the
                  // device locale.
                  feverreading = 32 + element.getFever() * 1.8f;
                }

                feverstr = String.format(Locale.US, "%.1f%s", feverreading, mesunit);

                // Site 0 means no site was chosen. Otherwise the site string is looked up in the
                // measuresite array, and only its text from the first "(" onward is kept, wrapped
                // in dashes.
                if(element.getSite() > 0){
                  String[] measuring_site_resources = mcontext.getResources().getStringArray(R.array.measuresite);
                  String thesitestr = measuring_site_resources[element.getSite()];
                  measuresitestr = String.format("-%s-", thesitestr.substring(thesitestr.indexOf("(")));
                }

                break;
              case DEFINES.EVENT_MEDIC:
                feverstr = element.getMedicine();
                break;

              default:
                break;
            }

            // In share mode each entry is a single line: time, reading or medicine, site, then
            // notes.
            holder.getdateView().setText(String.format("%s   %s %s %s", mylib.formattime(thecal), feverstr, measuresitestr, element.getBlabla()));

          } else {

            // The date takes weight 0.25 here, and the fever view gets 0.4 for fever events and
            // 0.7 for medicine events.
            lp.weight = 0.25f;
            holder.getdateView().setLayoutParams(lp);
            holder.getdateView().setBackgroundColor(Color.TRANSPARENT);
            holder.getdateView().setText(mylib.formattime(thecal));

            holder.getfeverView().setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams elp = (LinearLayout.LayoutParams) holder.getfeverView().getLayoutParams();

            switch (element.getEvent()) {
              case DEFINES.EVENT_FEVER:

                holder.getsiteView().setVisibility(View.VISIBLE);
                holder.getmoodView().setVisibility(View.VISIBLE);
                holder.geticonView().setVisibility(View.VISIBLE);
                holder.getdotlinearView().setVisibility(View.VISIBLE);

                if (element.getSite() > 0) {
                  String[] measuring_site_resources = mcontext.getResources().getStringArray(R.array.measuresite);
                  String thesitestr = measuring_site_resources[element.getSite()];
                  holder.getsiteView().setText(thesitestr.substring(thesitestr.indexOf("(")));
                } else
                  holder.getsiteView().setText("");

                elp.weight = 0.4f;

                String mesunit = "C";
                if (celsius)
                  feverreading = element.getFever();
                else {
                  mesunit = "F";
                  feverreading = 32 + element.getFever() * 1.8f;
                }

                String feverstr = String.format(Locale.US, "%.1f%s", feverreading, mesunit);
                holder.getfeverView().setText(feverstr);


                // The dot colour uses the stored Celsius value whatever the display unit: at or
                // below 37 it is green, at or above 40 red, and otherwise yellow. For example,
                // 38.5 gives yellow.
                feverreading = element.getFever();
                if (feverreading <= 37)
                  holder.geticonView().setImageDrawable(mcontext.getResources().getDrawable(R.drawable.greendot));
                else if (feverreading >= 40)
                  holder.geticonView().setImageDrawable(mcontext.getResources().getDrawable(R.drawable.reddot));
                else
                  holder.geticonView().setImageDrawable(mcontext.getResources().getDrawable(R.drawable.yellowdot));

                // Mood values 1 to 3 pick an image. Any other value sets a transparent image, so a
                // recycled holder does not keep a previous mood.
                switch (element.getMoodicon()) {
                  case 1:
                    holder.getmoodView().setImageResource(R.drawable.mood1);
                    break;
                  case 2:
                    holder.getmoodView().setImageResource(R.drawable.mood2);
                    break;
                  case 3:
                    holder.getmoodView().setImageResource(R.drawable.mood3);
                    break;

                  default:
                    holder.getmoodView().setImageResource(android.R.color.transparent);
                    break;
                }

                break;
              case DEFINES.EVENT_MEDIC:
                // Medicine rows hide the fever-only views, because the holder may have shown a
                // fever row before.
                holder.getsiteView().setVisibility(View.GONE);
                holder.getmoodView().setVisibility(View.GONE);
                holder.getdotlinearView().setVisibility(View.GONE);
                holder.geticonView().setVisibility(View.GONE);
                elp.weight = 0.7f;
                holder.getfeverView().setText(element.getMedicine());

                break;
              default:
                break;
            }
          }

          // The notes view is touched only when showNotes is set. The try block keeps a failing
          // note lookup, such as a null note, from breaking the bind.
          if (shownotes) {
            try {
              if (!element.getBlabla().isEmpty()) {
                holder.getblablaView().setVisibility(View.VISIBLE);
                holder.getblablaView().setText(element.getBlabla());
              } else
                holder.getblablaView().setVisibility(View.GONE);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

        }
      }
    }

    @Override
    public int getItemCount() {
      // A null data set counts as an empty list.
      if (mDataSet != null)
        return mDataSet.size();
      else
        return 0;
    }
  }
