/*
 * Builds and places one side of a sliding tab inside a given parent: an icon on a bar background,
 * a text label and a badge image that starts hidden. The constructor adds all three views to the
 * parent, and layoutTabs positions them for ALIGN_LEFT or ALIGN_RIGHT. setState2 takes mode 0, 1
 * or 2 for idle, pressed or active, while reset, hide and showBadge switch visibility.
 */
package com.jalreto.mcclient.gui.call;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nordemex.nfonclient.gui.R;

final class SlidingTab {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;
    private static final int MODE_IDLE = 0;
    private static final int MODE_PRESSED = 1;
    private static final int MODE_ACTIVE = 2;

    /**
     * The icon's background size, not its image size, drives layoutTabs.
     */
    final ImageView icon;
    final TextView label;
    /**
     * Hidden until showBadge; placed near two thirds of the width for left alignment and near one
     * third for right alignment.
     */
    private final ImageView badge;

    SlidingTab(ViewGroup content, int barId, int labelId, int arrowRestId, int resIcon) {
        // Icon with bar background
        icon = new ImageView(content.getContext());
        icon.setImageResource(resIcon);
        icon.setBackgroundResource(barId);
        icon.setScaleType(ScaleType.CENTER);
        icon.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Label text with pop-up background
        label = new TextView(content.getContext());
        label.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        label.setBackgroundResource(labelId);
        label.setTextAppearance(content.getContext(), R.style.TextAppearance_SlidingTabNormal);

        // Virtual rest position information.
        final LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        badge = new ImageView(content.getContext());
        badge.setImageResource(arrowRestId);
        badge.setScaleType(ScaleType.CENTER);
        badge.setLayoutParams(params);
        badge.setVisibility(View.INVISIBLE); // Start off hidden
        // Views are added in badge, icon, label order, so the label draws over the icon and the
        // icon over the badge where they overlap.
        content.addView(badge);
        content.addView(icon);
        content.addView(label);
    }
    /**
     * Measures the foreground image, unlike layoutTabs, which measures the icon's background.
     */
    private int getIconWidth() {
        return icon.getDrawable().getIntrinsicWidth();
    }

    final void hide() {
        label.setVisibility(View.INVISIBLE);
        icon.setVisibility(View.INVISIBLE);
        badge.setVisibility(View.INVISIBLE);
    }

    final void setLabel(int resId) {
        label.setText(resId);
    }

    final void setDrawables(int iconResId, int iconBarId, int labelBarId, int arrowResId) {
        icon.setImageResource(iconResId);
        icon.setBackgroundResource(iconBarId);
        label.setBackgroundResource(labelBarId);
        badge.setImageResource(arrowResId);
    }

    final void layoutTabs(int l, int t, int r, int b, int align) {
        // The icon background and badge image must be set before layout, since every size here is
        // an intrinsic drawable size.
        int iconWidth = icon.getBackground().getIntrinsicWidth();
        int iconHeight = icon.getBackground().getIntrinsicHeight();
        int boxWidth = badge.getDrawable().getIntrinsicWidth();
        int boxHeight = badge.getDrawable().getIntrinsicHeight();

        int parentWidth = r - l;
        int parentHeight = b - t;
        // For width 300, icon 60 and badge 40 the left badge x is 200 - 40 + 30 = 190: two thirds
        // of the width, less the badge width, plus half the icon width.
        int leftTargetX = (int) (.6666667f * parentWidth) - boxWidth + iconWidth / 2;
        // For right alignment the badge sits about a third of the way across, shifted left by half
        // the icon width.
        int rightTargetX = (int) ((1 - .6666666666666666666666f) * parentWidth) - iconWidth / 2;
        int rightTargetY = (parentHeight - boxHeight)/2;

        // Icon and badge are centred vertically; with height 100 and icon height 60 the icon spans
        // 20 to 80.
        int boxTop = (parentHeight - boxHeight) / 2;
        int boxBottom = boxTop + boxHeight;
        int iconTop = (parentHeight - iconHeight) / 2;
        int iconBottom = (parentHeight + iconHeight) / 2;
        if (align == ALIGN_LEFT) {
            // The icon sits flush at x 0, and the label, a full parent width wide, lies just left
            // of it outside the parent's bounds with its text pushed right toward the icon.
            icon.layout(0, iconTop, iconWidth, iconBottom);
            label.layout(0 - parentWidth, iconTop, 0, iconBottom);
            label.setGravity(Gravity.RIGHT);
            badge.layout(leftTargetX, boxTop, leftTargetX +boxWidth, boxBottom);
        } else {
            // The icon sits flush at the right edge, and the label, a full width wide, lies just
            // past it, again outside the bounds.
            icon.layout(parentWidth - iconWidth, iconTop, parentWidth, iconBottom);
            label.layout(parentWidth, iconTop, parentWidth + parentWidth, iconBottom);
            badge.layout(rightTargetX, rightTargetY, rightTargetX+boxWidth, boxBottom);
            label.setGravity(Gravity.TOP);
        }
    }

    final void showBadge() {
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * Pressed flags are set only for mode 1; mode 2 also puts stateful backgrounds into
     * state_active and uses the active text style, and any other mode returns to the normal style.
     */
    final void setState2(int state) {
        label.setPressed(state == MODE_PRESSED);
        icon.setPressed(state == MODE_PRESSED);
        if (state == MODE_ACTIVE) {
            int[] activeState = new int[] { android.R.attr.state_active };
            if (label.getBackground().isStateful()) {
                label.getBackground().setState(activeState);
            }
            if (icon.getBackground().isStateful()) {
                icon.getBackground().setState(activeState);
            }
            label.setTextAppearance(label.getContext(), R.style.TextAppearance_SlidingTabActive);
        } else {
            label.setTextAppearance(label.getContext(), R.style.TextAppearance_SlidingTabNormal);
        }
    }

    /**
     * Returns to idle and shows icon and label again while hiding the badge, undoing hide and
     * showBadge.
     */
    final void reset() {
        setState2(MODE_IDLE);
        label.setVisibility(View.VISIBLE);
        label.setTextAppearance(label.getContext(), R.style.TextAppearance_SlidingTabNormal);
        icon.setVisibility(View.VISIBLE);
        badge.setVisibility(View.INVISIBLE);
    }

    public final int getIconHeight() {
        return icon.getDrawable().getIntrinsicHeight();
    }
}
