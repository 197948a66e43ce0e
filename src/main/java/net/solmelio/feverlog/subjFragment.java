/*
 * Shows one subject's avatar and name in a header, with buttons that start a new fever or
 * medication entry. onCreate sets the subject key and the showadd flag, and onCreateView reads the
 * subject record from the database and wires the buttons. The host can call updateaddicon later to
 * show or hide the add buttons. Each screen is launched through the host activity's
 * startActivityForResult, so its result goes to that activity, not to this fragment. hasmedics is
 * set while the view is built, and it lets updateaddicon keep the medication button hidden when
 * there are no medication records.
 */
package net.solmelio.feverlog;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

// -------------------------------------------------
// Subject-Fragment: A simple [Fragment] subclass.
// -------------------------------------------------
public class subjFragment extends Fragment {

    // -------------------------
    // Variables
    // -------------------------
    private   long                 subject_id;    // Key
    /**
     * When false, both add buttons start out hidden. updateaddicon changes their visibility but
     * never this field, so after recreation the value given at creation applies again.
     */
    private   boolean              showadd;
    /**
     * Set true by onCreateView only when the database has medication records. It is not saved in
     * the bundle, but it is worked out again each time the view is rebuilt.
     */
    private   boolean              hasmedics = false;

    // ---------------------------------------------------
    // OnCreate
    // ---------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved state is used instead of the arguments. On first creation
        // getArguments() is dereferenced directly, so the arguments bundle must have been set.
        if(savedInstanceState != null) {
            // Restore value of members
            subject_id  = savedInstanceState.getLong("subject_id");
            showadd     = savedInstanceState.getBoolean("showadd");
        }
        else {
            // Get values from parameters
            subject_id = this.getArguments().getLong("subject_id");
            showadd    = this.getArguments().getBoolean("showadd");
        }
    }

    // ---------------------------------------------------
    // onCreateView
    // ---------------------------------------------------
    @Override
    public View onCreateView(   LayoutInflater inflater,
                                final ViewGroup container,
                                Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subj, container, false);
        View informationView = view;

        ImageButton avatar   = view.findViewById(R.id.avatar);

        // -------------------------------------------
        // Set image and name of this subject
        // -------------------------------------------
        SQLsps sqlAdapter  = new SQLsps(getActivity());
        // The record can be null. In that case the avatar and name keep their layout defaults,
        // though the name still gets its click handler further down.
        SUBJREC subjectrec = sqlAdapter.subject_getrecord(subject_id);
        if(subjectrec != null) {
            if(avatar != null) {
                library lib = new library(getActivity());
                Bitmap bitmap = lib.getavatar(subjectrec.getFoto());
                avatar.setImageBitmap(bitmap);
                // Tapping the avatar opens the subject list with the current key. The FROMSUBJLIST
                // result arrives in the host activity's onActivityResult.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open subject selection
                        Intent intent = new Intent(getActivity(), subjlistActivity.class);
                        intent.putExtra("subject_id", subject_id);
                        getActivity().startActivityForResult(intent, DEFINES.FROMSUBJLIST);
                    }
                });
            }

            TextView name        = view.findViewById(R.id.name);
            name.setText(subjectrec.getName());
        }

        // -------------------------------------------
        // Open select subject-screen
        // -------------------------------------------
        TextView tvname = view.findViewById(R.id.name);
        // The name view is looked up again outside the record branch, so tapping the name opens
        // the subject list even when no record was found.
        if(tvname != null) {
            tvname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open subject selection
                    Intent intent = new Intent(getActivity(), subjlistActivity.class);
                    intent.putExtra("subject_id", subject_id);
                    getActivity().startActivityForResult(intent, DEFINES.FROMSUBJLIST);
                }
            });
        }

        // ------------------------------------------------------------------
        // Show 'add' of fever
        // ------------------------------------------------------------------
        Button addnew = view.findViewById(R.id.addnew);
        if(addnew != null) {
            addnew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start the fever entry
                    Intent intent = new Intent(getActivity(), fevereditActivity.class);
                    intent.putExtra("subject_id", subject_id);
                    // Both add buttons send -1L as fever_id and the same subject key. Only the
                    // event extra tells the edit screen whether this is a fever or a medication
                    // entry.
                    intent.putExtra("fever_id", -1L);
                    intent.putExtra("event", DEFINES.EVENT_FEVER);
                    getActivity().startActivityForResult(intent, DEFINES.FROMFEVEREDIT);
                }
            });
            // The listener is attached before the button is hidden, so a later updateaddicon(true)
            // only has to make it visible.
            if(showadd == false)
                addnew.setVisibility(View.GONE);     // Don't show the add icon
        }

        // ------------------------------------------------------------------
        // Show 'add' of medication
        // ------------------------------------------------------------------
        Button addmed = view.findViewById(R.id.addnewmed);
        if(addmed != null) {
            // With no medication records the button is hidden and gets no listener. hasmedics then
            // stays false, so updateaddicon never shows it.
            if(sqlAdapter.medic_hasrecs()) {
                hasmedics = true;

                if (addmed != null) {
                    addmed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Start the medication entry
                            Intent intent = new Intent(getActivity(), fevereditActivity.class);
                            intent.putExtra("subject_id", subject_id);
                            intent.putExtra("fever_id", -1L);
                            intent.putExtra("event", DEFINES.EVENT_MEDIC);
                            getActivity().startActivityForResult(intent, DEFINES.FROMFEVEREDIT);
                        }
                    });
                }

                if (showadd == false)
                    addmed.setVisibility(View.GONE);     // Don't show the add icon
            }
            else
                // Hide 'add medication' button
                addmed.setVisibility(View.GONE);
        }

        // ------------------------------------------------------------------
        // Show banner ad
        // ------------------------------------------------------------------
        getappedition ed = new getappedition(getActivity());
        // The ad is placed on the inflated fragment view before the view is handed back, using the
        // main-screen banner string.
        ed.displayad(view, getResources().getString(R.string.banner_ad_main));

        // Return the informationView
        return informationView;
    }

    // ---------------------------------------------------
    // Set/Reset the [addnew] image
    // ---------------------------------------------------
    public void updateaddicon(boolean visible) {
        // getView() returns a view only after onCreateView has run, so this method must not be
        // called before the view exists.
        Button addnew = getView().findViewById(R.id.addnew);

        if(addnew != null) {
            if(visible)
                addnew.setVisibility(View.VISIBLE);     // Show the add icon
            else
                addnew.setVisibility(View.GONE);
        }

        // The hasmedics check matters because without medication records this button has no click
        // listener, so it must stay hidden whatever visible says.
        if(hasmedics) {
            Button addmed = getView().findViewById(R.id.addnewmed);

            if(addmed != null) {
                if(visible)
                    addmed.setVisibility(View.VISIBLE);     // Show the add icon
                else
                    addmed.setVisibility(View.GONE);
            }
        }
    }

    // ---------------------------------------------------
    // onSaveInstanceState
    // ---------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the members
        savedInstanceState.putLong("subject_id", subject_id);           // Store the subject-ID
        // These keys must match the ones onCreate reads on recreation in place of the arguments.
        savedInstanceState.putBoolean("showadd", showadd);
        super.onSaveInstanceState(savedInstanceState);
    }

    // ---------------------------------------------------
    // onStart
    // ---------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();
    }

    // ---------------------------------------------------
    // onResume
    // ---------------------------------------------------
    @Override
    public void onResume(){
        super.onResume();
    }

    // ---------------------------------------------------
    // onPause
    // ---------------------------------------------------
    @Override
    public void onPause()
    {
        super.onPause();
    }

    // ---------------------------------------------------
    // onStop
    // ---------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
    }
}

// ******************************************************************
// The end
// ******************************************************************
