/*
 * Describes a font as an Android Paint plus a size code, and turns Paint measurements into scaled
 * pixel values. Factories build the Paint from a face constant and style bits, mapping bold and
 * italic onto the Typeface and underline onto a Paint flag. Every measurement is multiplied by
 * getScale, which depends only on the size code, so Graphics draws text at the same scale these
 * methods report.
 */
package com.jalreto.ui.widgets;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.jalreto.android.ui.UiHelper;

/**
 * The TextMetrics class is used to characterize a particular font.
 */
public final class TextMetrics {

    private Paint paint;
    /**
     * Integer metrics of paint, refreshed by setPaint whenever paint is replaced.
     */
    private Paint.FontMetricsInt fontMetrics;
    /**
     * Holds a SIZE_* code; getScale treats 8 as small, 0 as normal and any other value as large.
     */
    private int size;

    /**
     * Face values are single bits, but the factories accept exactly one of 0, 32 or 64; a
     * combination such as 96 throws IllegalArgumentException.
     */
    public static final int FACE_DEFAULT = 0;
    public static final int FACE_MONOSPACE = 32;
    public static final int FACE_SANS_SERIF = 64;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int SIZE_LARGE = 16;
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_SMALL = 8;
    /**
     * These match the style bits tested by the factories and the values getStyleFlags reports.
     */
    public static final int ATTR_BOLD = 1;
    public static final int ATTR_ITALIC = 2;
    public static final int ATTR_NONE = 0;
    public static final int ATTR_UNDERLINE = 4;

    private TextMetrics(Paint p) {

        setPaint(p);
        size = 0;
    }

    private TextMetrics(Typeface t) {
        this(createPaint(t));
    }

    /**
     * Leaves paint unset; create assigns it before returning, and the measure methods need it.
     */
    private TextMetrics(int pointsize) {

        size = pointsize;
    }

    private int measure(char ch) {

        char ch1[] = new char[1];
        ch1[0] = ch;
        // The scaled width is rounded to the nearest pixel: 10.4 unscaled at scale 1.2 gives
        // 12.48, returned as 12.
        return Math.round((float) paint.measureText(ch1, 0, 1) * getScale());
    }

    private int measure(String s) {
        return Math.round((float) paint.measureText(s) * getScale());
    }

    private int measure(String s, int offset, int length) {
        return Math.round((float) paint.measureText(s, offset, length) * getScale());
    }

    private int measure(char ch[]) {
        // Measures only the first element of the array.
        return Math.round((float) paint.measureText(ch, 0, 1) * getScale());
    }

    private static Paint createPaint(Typeface typeface) {

        Paint p = new Paint();
        p.setTypeface(typeface);
        return p;
    }

    public static TextMetrics create() {

        return new TextMetrics(Typeface.DEFAULT);
    }

    private static TextMetrics create(int face, int style, int pointsize) {

        TextMetrics tm = null;

        tm = new TextMetrics(pointsize);
        Typeface t = null;

        switch (face) {
            case FACE_DEFAULT:
                t = Typeface.DEFAULT;
                break;
            case FACE_MONOSPACE:
                t = Typeface.MONOSPACE;
                break;
            case FACE_SANS_SERIF:
                t = Typeface.SANS_SERIF;
                break;
            default:
                throw new IllegalArgumentException("unknown face " + face);
        }

        int styleFlag = 0;
        if ((style & ATTR_BOLD) != 0) {
            styleFlag |= Typeface.BOLD;
        }
        // Underline is not a Typeface style, so it is carried as a Paint flag instead.
        boolean isUnderlined = (style & ATTR_UNDERLINE) != 0;
        if ((style & ATTR_ITALIC) != 0) {
            styleFlag |= Typeface.ITALIC;
        }

        // Style 5 (bold plus underline) yields a bold typeface on a paint with the underline flag
        // set.
        t = Typeface.create(t, styleFlag);
        Paint p = new Paint(isUnderlined ? Paint.UNDERLINE_TEXT_FLAG : 0);
        p.setTypeface(t);
        tm.setPaint(p);
        return tm;
    }

    /**
     * Replaces the paint of the given instance in place and returns that same instance, so its
     * size code and scale are unchanged.
     */
    private static TextMetrics applyStyle(TextMetrics given, int face, int style) {

        TextMetrics tm = given;
        Typeface t = null;

        switch (face) {
            case FACE_DEFAULT:
                t = Typeface.DEFAULT;
                break;
            case FACE_MONOSPACE:
                t = Typeface.MONOSPACE;
                break;
            case FACE_SANS_SERIF:
                t = Typeface.SANS_SERIF;
                break;
            default:
                throw new IllegalArgumentException("unknown face " + face);
        }

        int styleFlag = 0;
        if ((style & ATTR_BOLD) != 0) {
            styleFlag |= Typeface.BOLD;
        }
        boolean isUnderlined = (style & ATTR_UNDERLINE) != 0;
        if ((style & ATTR_ITALIC) != 0) {
            styleFlag |= Typeface.ITALIC;
        }

        t = Typeface.create(t, styleFlag);
        Paint p = new Paint(isUnderlined ? Paint.UNDERLINE_TEXT_FLAG : 0);
        p.setTypeface(t);
        tm.setPaint(p);
        return tm;
    }

    private void setPaint(Paint p) {

        paint = p;
        // Reading metrics here keeps fontMetrics paired with the current paint.
        fontMetrics = paint.getFontMetricsInt();
    }

    private static TextMetrics createDefault() {
        return new TextMetrics(Typeface.DEFAULT);
    }

    private int getAscent() {
        // Paint ascent is negative above the baseline, so it is negated to give a positive height.
        return Math.round((-paint.ascent() * getScale()));
    }

    private static int getDefaultPadding() {

        return 0;
    }

    private int getTextSize() {
        return Math.round(paint.getTextSize() * getScale());
    }

    private int getStyleFlags() {

        int flags = 0;

        Typeface t = paint.getTypeface();
        if (t.isBold()) {
            flags |= Typeface.BOLD;
        }
        if (t.isItalic()) {
            flags |= Typeface.ITALIC;
        }

        if (paint.isUnderlineText()) {
            // 4 is the ATTR_UNDERLINE bit, placed beside Typeface BOLD (1) and ITALIC (2) so the
            // result lines up with the ATTR_* values.
            flags |= 4;
        }

        return flags;
    }

    private boolean isBold() {

        Typeface currentTypeface = paint.getTypeface();
        return currentTypeface.isBold();
    }

    private boolean isItalic() {
        return paint.getTypeface().isItalic();
    }

    private boolean isPlain() {

        int flags = 0;
        Typeface t = paint.getTypeface();
        if (t.isBold()) {
            flags |= Typeface.BOLD;
        }
        if (t.isItalic()) {
            flags |= Typeface.ITALIC;
        }
        if (paint.isUnderlineText()) {
            flags |= 4;
        }

        // True only when the face is neither bold nor italic and the text is not underlined.
        return flags == Typeface.NORMAL;
    }

    private int getSize() {
        return size;
    }

    private boolean isUnderlined() {
        return paint.isUnderlineText();
    }

    /**
     * Computes the scale to use for a font of given size.
     *
     * @return the scale factor
     */
    public final float getScale() {

        // Normal size gives 1.2 times the platform factor, small 1.0 and any other code 1.4; with
        // UiHelper.SCALE at 2, a large font scales by 2.8.
        float scale = 1.2f * UiHelper.SCALE;
        if (size == SIZE_SMALL)
            scale = 1.0f * UiHelper.SCALE;
        else if (size != SIZE_NORMAL)
            scale = 1.4f * UiHelper.SCALE;

        return scale;
    }

    public final Paint getPaint() {
        return this.paint;
    }
}
