/*
 * Shows one email field and a send button, and hands a non-empty email to the hosting activity,
 * which must implement ForgotPasswordFragmentListener. onAttach stores the activity as the
 * listener and onDetach clears it, so the click handler can only call out while the fragment is
 * attached. Otherwise, or when the field is empty, a toast asks the user to fill in the fields.
 */
package com.brilarel.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brilarel.android.R;
import com.brilarel.android.listeners.ForgotPasswordFragmentListener;

public class ForgotPasswordFragment extends Fragment {

    public static final String TAG = "ForgotPasswordFragment";

    private EditText emailedittext;

    /**
     * Set from the hosting activity in onAttach and reset to null in onDetach, so a click that
     * arrives after detaching falls through to the toast branch.
     */
    private ForgotPasswordFragmentListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        emailedittext = rootview.findViewById(R.id.email);

        Button buttonsend = rootview.findViewById(R.id.send);
        buttonsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isEmpty does not trim the text, so an email made only of spaces counts as filled
                // and is sent to the listener.
                String email = emailedittext.getText().toString();

                // Validate the form to check if all fields are filled:
                if(!email.isEmpty() && listener != null)
                    listener.onSendForgotPasswordPressed(email);
                else
                    try{
                        // getString needs an attached fragment and can throw otherwise; the empty
                        // catch keeps such a late click from crashing the app.
                        Toast.makeText(getActivity(), getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }
            }
        });

        return rootview;

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Verify if the main activity implements the communication interface:
        try {
            listener = (ForgotPasswordFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ForgotPasswordFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

}
