/*
 * Lists the children stored in the local database, each with avatar, names and guest code, and
 * copies a tapped code to the clipboard. The list is read once in onCreate into the children
 * field, and refreshCodeList builds one inflated row per child inside child_list. The toolbar
 * shows the settings title with an up arrow that finishes the screen.
 */
package com.brilarel.android.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilarel.android.R;
import com.brilarel.android.classes.APIChild;
import com.brilarel.android.databases.BrilarelSQLiteManager;
import com.brilarel.android.utils.Utils;

import java.util.ArrayList;

public class GuestCodeViewActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout child_list;
    private TextView guestCodeInfo;
    /**
     * Taken once in onCreate, so later database changes appear only when the activity is created
     * again.
     */
    private ArrayList<APIChild> children;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_code_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prepareToolbar(getString(R.string.settings));

        child_list = findViewById(R.id.child_codes_list);
        guestCodeInfo = findViewById(R.id.guest_view_info);

        // Picks the info text according to Utils.isAcademity.
        guestCodeInfo.setText(getString(Utils.isAcademity(this) ? R.string.guest_code_info_academity : R.string.guest_code_info_brilarel));

        children = BrilarelSQLiteManager.getInstance(getBaseContext()).getChildren();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshCodeList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true with no items inflated leaves the options menu empty; only the up arrow
        // is handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing here also runs BaseActivity.finish, so the slide-out animation plays;
                // the item is still passed on to super.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * LOAD CHILDREN
     **/

    private void refreshCodeList() {
        // With a null or empty list the container is left as the layout inflated it.
        if (children != null && children.size() > 0) {
            // Clearing first means a second call rebuilds the rows instead of adding duplicates.
            child_list.removeAllViews();
            for (int i = 0; i < children.size(); i++) {
                final APIChild child = children.get(i);
                // Inflated against the container but not attached, so layout params resolve and
                // addView below attaches it once.
                View layout = getLayoutInflater().inflate(R.layout.layout_guest_code_item, child_list, false);
                ImageView childAvatar = layout.findViewById(R.id.child_avatar);
                // With no picture URL the avatar keeps the image from the row layout.
                if (child.getPicture() != null && !child.getPicture().isEmpty()) {
                    ImageLoader.getInstance().displayImage(child.getPicture(), childAvatar);
                }
                TextView childFirstName = layout.findViewById(R.id.child_first_name);
                TextView childLastName = layout.findViewById(R.id.child_last_name);
                EditText childGuestCode = layout.findViewById(R.id.child_guest_code);
                childFirstName.setText(child.getFirst_name());
                childLastName.setText(child.getLast_name());
                childGuestCode.setText(child.getGuest_code());
                // Held in a final local so each row's click listener copies its own child's code.
                final String guestCode = child.getGuest_code();

                childGuestCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip is labelled "guestcode" and holds the same code shown in the
                        // field.
                        ClipData clip = ClipData.newPlainText("guestcode", guestCode);
                        clipboard.setPrimaryClip(clip);
                        showToast(getString(R.string.guest_code_copied));
                    }
                });

                if (child_list != null)
                    child_list.addView(layout);
            }
        }
    }


}
