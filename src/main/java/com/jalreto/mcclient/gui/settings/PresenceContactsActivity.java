/*
 * Hosts the presence contacts list fragment as the whole content of this screen.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The screen of the IM settings that shows the presence contacts list: the address-book contacts
 * whose presence is followed are chosen there.
 */
public class PresenceContactsActivity extends FragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second list on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PresenceContactsListFragment()).commit();
        }
    }
}
