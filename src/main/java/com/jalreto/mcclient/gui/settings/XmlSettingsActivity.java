/*
 * Lets one activity show any preference xml the caller names.
 */
package com.jalreto.mcclient.gui.settings;

/**
 * A settings screen built from the preference xml the intent names in the extra "xml", such as
 * network_settings; its settings are edited as on the other screens.
 */
public class XmlSettingsActivity extends BaseEditableSettingsActivity {

    /** The extra naming the preference xml of the screen. */
    public static final String EXTRA_XML = "xml";

    @Override
    protected int getPreferencesId() {
        // getIdentifier() maps a name such as "network_settings" to its xml resource id and
        // returns 0 when no such resource exists.
        return getResources().getIdentifier(getIntent().getStringExtra(EXTRA_XML), "xml", getPackageName());
    }
}
