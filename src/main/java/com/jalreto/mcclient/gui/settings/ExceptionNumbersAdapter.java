/*
 * Shows the numbers held by an ExceptionNumbers object as list rows, one per number, each with a
 * text field and a delete button. The ExceptionNumbers object also listens for clicks on every
 * delete button. Each button's tag carries its row position, so that listener can tell which entry
 * was pressed.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.nfonclient.gui.R;

final class ExceptionNumbersAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    
    final ExceptionNumbers exceptionNumbers;

   
    public ExceptionNumbersAdapter(ExceptionNumbers exceptionNumbers, Context context) {
        super(context, R.layout.listviewinflate, exceptionNumbers.numbers);
        
        this.exceptionNumbers = exceptionNumbers;
        
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row already has the delete listener, so it is attached only to a newly
        // inflated row. Text and tag are set on every call because a reused row may now show a
        // different position.
        if (convertView == null) {
        	// layout file for one entry 
            view = inflater.inflate(R.layout.listviewinflate, parent, false);
            // don't forget to add click listener for delete button!
            ((Button) view.findViewById(R.id.ButtonDelete)).setOnClickListener(exceptionNumbers);
        } else {
            view = convertView;
        }

        ((TextView)  view.findViewById(R.id.TextView01)).setText((CharSequence) this.exceptionNumbers.numbers.get(position));
        ((Button) view.findViewById(R.id.ButtonDelete)).setTag(Integer.valueOf(position));

        return view;
    }

}
