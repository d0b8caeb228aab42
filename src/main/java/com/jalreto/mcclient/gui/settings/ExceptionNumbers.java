/*
 * Shows and edits the exception numbers, stored as one comma-separated string in SettingsStore.
 * The list numbers is filled once from that string and shared with ExceptionNumbersAdapter. Every
 * add or delete rewrites the whole string from that list.
 */
package com.jalreto.mcclient.gui.settings;

import java.util.ArrayList;
import java.util.List;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

/**
 * The list of exception numbers, kept comma separated as "Exception-Numbers" of the client
 * settings. Numbers are added with the field on top and deleted with the button of their row.
 */
public class ExceptionNumbers extends ListActivity implements View.OnClickListener {

    private static final String KEY = "Exception-Numbers";

    /** The numbers shown, as strings. */
    final List numbers = new ArrayList();

    private ExceptionNumbersAdapter adapter;

    /**
     * @return the stored exception numbers
     */
    public static ArrayList<String> getExceptionNumbers() {
        final ArrayList<String> list = new ArrayList<String>();
        final Context context = AppUtils.getAppContext();
        // Without an app context the list is empty.
        final String stored = context == null ? "" : SettingsStore.getString(context,
                context.getPackageName() + "_preferences", KEY, "");
        // Numbers are trimmed and blanks dropped: " 123, ,456" gives 123 and 456.
        for (String number : stored.split(",")) {
            if (number.trim().length() > 0) {
                list.add(number.trim());
            }
        }
        return list;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setAppContext(getApplicationContext());
        setContentView(R.layout.exception_numbers);
        numbers.addAll(getExceptionNumbers());
        adapter = new ExceptionNumbersAdapter(this, this);
        setListAdapter(adapter);
        findViewById(R.id.exception_number_add).setOnClickListener(this);
    }

    /**
     * Adds the number of the field, or deletes the number whose row index the button carries.
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.exception_number_add) {
            final EditText field = (EditText) findViewById(R.id.exception_number_field);
            final String number = field.getText().toString().trim();
            // Empty input and numbers already listed are not added; the field is cleared either
            // way.
            if (number.length() > 0 && !numbers.contains(number)) {
                numbers.add(number);
            }
            field.setText("");
        } else {
            // The tag is the row index. intValue makes remove take a position rather than an
            // object.
            numbers.remove(((Integer) view.getTag()).intValue());
        }
        final StringBuilder stored = new StringBuilder();
        for (Object number : numbers) {
            // Joins with commas and no spaces: 123 and 456 are stored as "123,456", and an empty
            // list as an empty string.
            stored.append(stored.length() > 0 ? "," : "").append(number);
        }
        SettingsStore.saveValue(this, KEY, stored.toString());
        adapter.notifyDataSetChanged();
    }
}
