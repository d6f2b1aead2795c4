/*
 * Builds an alert whose view holds a spinner and a message, both tinted with the primary color
 * from Utils. The message travels in the arguments, is read in onCreate, and is set on the text
 * view when the dialog is built. changeMessage later updates both the stored field and the text
 * that is shown.
 */
package com.brilarel.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.brilarel.android.R;
import com.brilarel.android.utils.Utils;

/**
 * Dialog showing a progress spinner and a message
 */
public class WaitDialogFragment extends DialogFragment {

    private String message = "";
    public static String TAG = "WaitDialogFragment";
    private View contentView;

    public WaitDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    public static WaitDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        WaitDialogFragment frag = new WaitDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getString returns null when the key is absent, which replaces the empty default.
        this.message = getArguments().getString("MESSAGE");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());



        // The root is null because the builder attaches the view to the dialog itself.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_wait, null);
        TextView tv = contentView.findViewById(R.id.dialog_wait_message);
        tv.setText(message);
        SpinKitView progressBar = contentView.findViewById(R.id.progressdialog_bar);

        tv.setTextColor(Utils.getPrimaryColor(getActivity()));
        progressBar.setColor(Utils.getPrimaryColor(getActivity()));

        builder.setView(contentView);
        return builder.create();
    }

    /**
     * contentView is assigned only in onCreateDialog, so this must run after the dialog has been
     * created.
     */
    public void changeMessage(String message) {
        this.message = message;
        TextView tv = contentView.findViewById(R.id.dialog_wait_message);
        tv.setText(message);
    }

}
