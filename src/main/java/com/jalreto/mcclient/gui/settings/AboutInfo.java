package com.jalreto.mcclient.gui.settings;

import java.util.ArrayList;
import java.util.List;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalreto.mcclient.gui.VersionInfo;
import com.nordemex.nfonclient.gui.R;

/**
 * Shows the version, build and copyright of the client. Tapping the version five times in a row
 * gives access to the hidden settings for a day.
 */
public class AboutInfo extends ListActivity {

    /** Taps on the version that grant the access. */
    private static final int ACCESS_TAPS = 5;

    private static AboutInfo instance;

    private int versionTaps;

    /**
     * @return the open About screen, null if there is none
     */
    public static AboutInfo getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newer screen replaces an older one here; onDestroy clears the field only if it still
        // holds this one.
        instance = this;
        final List<AboutItem> items = new ArrayList<AboutItem>();
        items.add(new AboutItem(this, R.string.about_version, VersionInfo.getVersionString()));
        items.add(new AboutItem(this, R.string.about_build_date, VersionInfo.BUILD_DATE));
        items.add(new AboutItem(this, R.string.about_copyright, VersionInfo.getCopyright()));
        setListAdapter(new AboutInfoAdapter(this, this, items));
    }

    @Override
    protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
        // Row 0 is the version row; a tap on any other row starts the count again.
        versionTaps = position == 0 ? versionTaps + 1 : 0;
        if (versionTaps == ACCESS_TAPS) {
            // The count resets on reaching five, so ten taps in a row grant access twice.
            versionTaps = 0;
            SettingsAccessControl.grantFullAccess(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
