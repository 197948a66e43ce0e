/*
 * Shows a yes/no, OK/cancel or single-OK alert whose title, message, icon and button labels are
 * resource ids kept in the fragment's argument bundle. newInstance fills the bundle and
 * onCreateDialog reads it back, so the dialog can be rebuilt from the arguments alone. A button
 * press reports back by calling onActivityResult on the hosting activity, which must be a
 * DialogActivity. The call passes request code DEFINES.MESSAGEBOX_FRAG, RESULT_OK or
 * RESULT_CANCELED, and the activity's own intent.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MessageBoxFrag extends DialogFragment {

    public static MessageBoxFrag newInstance(int title_msg, int text_msg, int number_of_buttons, int icon) {
        MessageBoxFrag frag = new MessageBoxFrag();
        Bundle args = new Bundle();
        args.putInt("title", title_msg);
        args.putInt("message", text_msg);
        args.putInt("icon", icon);
        // A value of 1 gives yes/no, 2 gives OK alone with a second label of 0, and any other
        // value gives OK/cancel. For example newInstance(t, m, 2, i) stores button2 = 0, which
        // selects the single-button dialog below.
        switch (number_of_buttons) {
            case 1: {
                args.putInt("button1", android.R.string.yes);
                args.putInt("button2", android.R.string.no);
                break;
            }
            case 2: {
                args.putInt("button1", android.R.string.ok);
                args.putInt("button2", 0);
                break;
            }
            default: {
                args.putInt("button1",android.R.string.ok);
                args.putInt("button2", android.R.string.cancel);
                break;
            }
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        final int button1 =  getArguments().getInt("button1");
        final int button2 =  getArguments().getInt("button2");
        int icon =  getArguments().getInt("icon");

        // A second label of 0 selects the one-button form; only the two-button form sets the icon
        // and title.
        if (button2!=0)
        return new AlertDialog.Builder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(button1),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Intent intent = getActivity().getIntent();

                                // Any exception from the cast or the callback is caught and
                                // dropped here.
                                try {
                                    ((DialogActivity) getActivity()).onActivityResult(DEFINES.MESSAGEBOX_FRAG,
                                            Activity.RESULT_OK,
                                            intent);
                                }catch(Exception e)
                                {
                                }
                            }
                        }
                )
                .setNegativeButton(getResources().getString(button2),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // A negative press reports RESULT_CANCELED with the same request
                                // code, so the host tells the two answers apart only by result
                                // code.
                                Intent intent = getActivity().getIntent();

                                ((DialogActivity) getActivity()).onActivityResult(DEFINES.MESSAGEBOX_FRAG,
                                        Activity.RESULT_CANCELED,
                                        intent);
                            }
                        }
                )
                .create();
        else
            return new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(button1),
                            new DialogInterface.OnClickListener() {
                                // This form shows only the message; a press reports RESULT_OK the
                                // same way as the two-button dialog.
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    Intent intent = getActivity().getIntent();

                                    try {
                                        ((DialogActivity) getActivity()).onActivityResult(DEFINES.MESSAGEBOX_FRAG,
                                                Activity.RESULT_OK,
                                                intent);
                                    }catch(Exception e)
                                    {
                                    }
                                }
                            }
                    )
                    .create();
    }
}
