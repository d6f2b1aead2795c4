/*
 * Shows an alert with a title string resource and a single OK button that dismisses it.
 */
package com.brilarel.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brilarel.android.R;

public class OkDialog extends DialogFragment {

    public static String TAG = "OKDialog";

    public OkDialog() {
    }

    /**
     * The title id travels in the arguments bundle so the framework can restore it when it
     * re-creates the fragment; onCreateDialog reads it back, so instances must come from here
     * rather than from the bare constructor.
     */
    public static OkDialog newInstance(int title) {
        OkDialog dial = new OkDialog();
        Bundle b = new Bundle();
        b.putInt("title",title);
        dial.setArguments(b);
        return dial;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int title = getArguments().getInt("title");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}
