/*
 * Backs the features list with a plain ArrayAdapter whose rows turn grey when AppUtils reports the
 * feature menu disabled; FeaturesMenuFragment creates one in each onResume over its list of
 * display names.
 */
package com.jalreto.mcclient.gui.features;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalreto.features.AppUtils;

import java.util.List;

final class FeatureAdapter extends ArrayAdapter {

    final FeaturesMenuFragment owner;

    FeatureAdapter(FeaturesMenuFragment owner, Context context, int viewResourceId, List objects) {
        super(context, viewResourceId, objects);
        this.owner = owner;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The cast relies on the row layout's root being a TextView, which ArrayAdapter already
        // needs when only a layout resource id is given.
        if (AppUtils.isFeatureMenuDisabled()) {
            ((TextView) v).setTextColor(Color.GRAY);
        }
        return v;
    }
}
