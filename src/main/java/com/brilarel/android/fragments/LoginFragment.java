/*
 * Builds the login screen and turns each tap into a call on the hosting activity's
 * LoginFragmentListener. The login button forwards email and password only when both are
 * non-empty, while the guest, forgot-password and contact links forward plain events. Before
 * returning the view it picks the contact text from one of three string resources based on Utils
 * checks on the activity. The listener comes from onAttach and is cleared in onDetach, so every
 * handler checks it for null first.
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
import android.widget.TextView;
import android.widget.Toast;

import com.brilarel.android.R;
import com.brilarel.android.listeners.LoginFragmentListener;
import com.brilarel.android.utils.Utils;

public class LoginFragment extends Fragment {

    public static final String TAG = "LoginFragment";

    private EditText emailedittext;
    private EditText passedittext;

    private TextView loginasguesttextview;
    private TextView forgotpasswordtextview;
    private TextView contact;

    /**
     * The hosting activity, cast in onAttach; the cast throws a ClassCastException with a clear
     * message if the activity does not implement the interface.
     */
    private LoginFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_login, container, false);

        emailedittext = rootview.findViewById(R.id.email);
        passedittext = rootview.findViewById(R.id.password);

        Button buttonlogin = rootview.findViewById(R.id.login);
        buttonlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty (spaces count as content); if either is empty or
                // no listener is attached, the toast is shown and nothing is sent.
                String email = emailedittext.getText().toString();
                String pass = passedittext.getText().toString();

                // Validate the form to check if all fields are filled:
                if(!email.isEmpty() && !pass.isEmpty() && listener != null)
                    listener.onLoginAsUserPressed(email, pass);
                else
                    try{
                        // getString can throw once the fragment is detached, so the exception is
                        // caught and ignored to keep the click harmless.
                        Toast.makeText(getActivity(), getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }
            }
        });

        loginasguesttextview = rootview.findViewById(R.id.login_as_guest);
        loginasguesttextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Link taps are ignored without feedback when no listener is attached.
                if(listener != null)
                    listener.onAccessAsGuestPressed();
            }
        });

        forgotpasswordtextview = rootview.findViewById(R.id.forgot_password);
        forgotpasswordtextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onForgotPasswordPressed();
            }
        });

        contact = rootview.findViewById(R.id.contact);
        String translation;

        // The checks run in order and the first match wins; when neither Utils check matches, the
        // third string is the fallback.
        if(Utils.isAcademity(getActivity())) {
            translation = getString(R.string.login_contact_academity);
        } else if (Utils.isAtentio(getActivity())) {
            translation = getString(R.string.login_contact_atentio);
        } else {
            translation = getString(R.string.login_contact_brilarel);
        }

        contact.setText(translation);

        // Only the contact text varies by these checks; the tap always reports the same
        // onContactPressed event.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onContactPressed();
            }
        });

        return rootview;

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Verify if the main activity implements the communication interface:
        try {
            listener = (LoginFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

}
