/*
 * Shows one code field and a login button, and passes a non-empty code to the hosting activity
 * through LoginAsGuestFragmentListener. The activity is cast to that listener in onAttach, which
 * fails fast if it does not implement it, and the reference is dropped in onDetach. An empty
 * field, or a missing listener, leads to a "fill all fields" toast instead of a call.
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
import com.brilarel.android.listeners.LoginAsGuestFragmentListener;

public class LoginAsGuestFragment extends Fragment {

    public static final String TAG = "LoginAsGuestFragment";

    private EditText codeedittext;

    /**
     * Valid only between onAttach and onDetach; the click handler checks it for null before every
     * use.
     */
    private LoginAsGuestFragmentListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_login_as_guest, container, false);

        codeedittext = rootview.findViewById(R.id.code);

        Button buttonlogin = rootview.findViewById(R.id.login);
        buttonlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is not trimmed, so a code of only whitespace passes the emptiness
                // check.
                String code = codeedittext.getText().toString();

                // Validate the form to check if all fields are filled:
                if(!code.isEmpty() && listener != null)
                    listener.onLoginAsGuestPressed(code);
                else
                    try{
                        // Wrapped in a try because getString throws when the fragment has lost its
                        // activity; any failure is silently dropped.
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
            listener = (LoginAsGuestFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginAsGuestFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

}
