/*
 * Holds one call-log row's child views. They are looked up once at inflation and stored in the
 * row's tag, so rebinding needs no findViewById.
 */
package com.jalreto.mcclient.calllog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView dateView;
    TextView labelView;
    TextView numberView;
    TextView nameView;
    ImageView iconView;
    View callIconView;

    ViewHolder() {
    }

}
