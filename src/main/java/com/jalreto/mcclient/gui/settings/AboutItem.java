package com.jalreto.mcclient.gui.settings;

/**
 * One row of the About list: a title resource plus a summary string.
 */
final class AboutItem {

    /** Resource id for title (e.g. R.string.about_title). */
    int titleResId;

    /** Value of summary. */
    String summary;

    /** Owning activity. */
    final AboutInfo owner;

    private AboutItem(final AboutInfo aboutInfo) {
        owner = aboutInfo;
    }

    AboutItem(final AboutInfo aboutInfo, final int titleResId,
            final String summary) {
        owner = aboutInfo;
        this.titleResId = titleResId;
        this.summary = summary;
    }
}
