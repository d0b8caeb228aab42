/*
 * Draws onto a Bitmap through an Android Canvas using one shared Paint, with text scaled by the
 * current TextMetrics and placed by anchor bit flags. The constructor saves the canvas once.
 * setClip and reset pop that saved state and save again, so translate keeps a running total in
 * translateX/translateY that setClip re-applies after each pop. Outlines and arcs copy the shared
 * Paint to change its style, so colour and font set earlier reach every draw while the stroke
 * setting stays local.
 */
package com.jalreto.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * <p>
 * Graphics class defines a wrapper class around Android's Canvas.
 * </p>
 */
public final class Graphics {

    /**
     * Target of all drawing; its save stack is managed by the constructors, setClip and reset.
     */
    private Canvas canvas;
    /**
     * Sum of all translate offsets since construction or reset, kept so setClip can rebuild the
     * translation after restoring the canvas.
     */
    private int translateX;
    private int translateY;
    /**
     * Supplies the scale that drawString and drawChar apply around their text.
     */
    private TextMetrics font;
    private Paint paint;
    private Bitmap bitmap;
    /**
     * Reused by drawRegion on every call, so no rectangles are allocated per draw.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    /**
     * Anchors are tested by mask: 1 centres horizontally, 8 aligns right, otherwise left; 16, 32
     * and 2 pick the vertical reference in that order, and none of them leaves y on the baseline.
     */
    public static final int ANCHOR_DEFAULT = 0;
    public static final int CENTER = 1;
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    public Graphics(Bitmap bitmap) {
        this(new Canvas(bitmap), bitmap);
    }

    private Graphics(Canvas canvas) {
        setFont(TextMetrics.create());
        paint = new Paint();
        paint.setAntiAlias(true);
        this.canvas = canvas;
        canvas.save();
    }

    /**
     * Paint is still null here, so setFont builds it as an anti-aliased copy of the font's paint.
     */
    private Graphics(Canvas canvas, Bitmap bitmap) {
        setFont(TextMetrics.create());
        this.canvas = canvas;
        this.bitmap = bitmap;
        canvas.save();
    }

    private void drawChar(char ch, int x, int y, int anchor) {
        String s = String.valueOf(ch);
        Paint p = paint;
        Paint.Align align;
        if ((anchor & 1) != 0) {
            align = Paint.Align.CENTER;
        } else if ((anchor & 8) != 0) {
            align = Paint.Align.RIGHT;
        } else {
            align = Paint.Align.LEFT;
        }
        p.setTextAlign(align);
        Canvas canvas = this.canvas;
        canvas.save();
        float baselineOffset = 0.0F;
        float scale = font.getScale();
        // Text is drawn in a space scaled by the font scale, so x and y are divided by it first to
        // keep the anchor at the requested position; with scale 1.2 and x 120, text goes to 100
        // scaled units, which lands back on 120.
        canvas.scale(scale, scale);
        // TOP (0x10) moves the baseline down by text size minus descent, BOTTOM (0x20) lifts it by
        // the descent, VCENTER (2) uses half the size minus descent; for size 20 and descent 5,
        // TOP gives an offset of 15 scaled units below y.
        baselineOffset = (anchor & 0x10) != 0 ? paint.getTextSize() - paint.descent() : (anchor & 0x20) != 0 ? -paint.descent() : (anchor & 2) != 0 ? (paint
                .getTextSize() / 2.0F) - paint.descent() : 0.0F;
        float invScale = 1.0F / scale;
        canvas.drawText(s, invScale * (float) x, baselineOffset + (invScale * (float) y), paint);
        // Undoes the scale so later drawing uses unscaled coordinates.
        canvas.restore();
    }

    private void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    private void fillRoundRect(int x, int y, int width, int height, int arcW, int arcH) {
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcW, arcH, paint);
    }

    private void drawRGB(int rgbData[], int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        Canvas canvas = this.canvas;
        canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, null);
    }

    private void setColor(int color) {
        // Forces full opacity whatever high byte is passed: 0x336699 becomes 0xff336699.
        paint.setColor(0xff000000 | color);
    }

    private void setFont(TextMetrics f) {
        Paint fontPaint = f.getPaint();
        // An existing paint keeps its colour, size and alignment and takes only the font's
        // typeface and underline; the first call copies the whole font paint instead.
        if (paint != null) {
            paint.setTypeface(fontPaint.getTypeface());
            paint.setUnderlineText(fontPaint.isUnderlineText());
        } else {
            paint = new Paint(fontPaint);
            paint.setAntiAlias(true);
        }
        this.font = f;
    }

    private void drawRegion(Image image, int x_src, int y_src, int width, int height, int x_dest, int y_dest) {
        srcRect.left = x_src;
        srcRect.top = y_src;
        // Source and destination share width and height, so the region is copied without scaling.
        srcRect.right = srcRect.left + width;
        srcRect.bottom = srcRect.top + height;
        dstRect.left = x_dest;
        dstRect.top = y_dest;
        dstRect.right = dstRect.left + width;
        dstRect.bottom = dstRect.top + height;
        canvas.drawBitmap(image.getBitmap(), srcRect, dstRect, null);
    }

    private void drawString(String s, int x, int y, int anchor) {
        Paint p = paint;
        Paint.Align align;
        if ((anchor & 1) != 0) {
            align = Paint.Align.CENTER;
        } else if ((anchor & 8) != 0) {
            align = Paint.Align.RIGHT;
        } else {
            align = Paint.Align.LEFT;
        }
        p.setTextAlign(align);
        Canvas canvas = this.canvas;
        canvas.save();
        float baselineOffset = 0.0F;
        float scale = font.getScale();
        canvas.scale(scale, scale);
        baselineOffset = (anchor & 0x10) != 0 ? paint.getTextSize() - paint.descent() : (anchor & 0x20) != 0 ? -paint.descent() : (anchor & 2) != 0 ? (paint
                .getTextSize() / 2.0F) - paint.descent() : 0.0F;
        float invScale = 1.0F / scale;
        canvas.drawText(s, invScale * (float) x, baselineOffset + (invScale * (float) y), p);
        canvas.restore();
    }

    private void drawLine(int xFrom, int yFrom, int xTo, int yTo) {
        canvas.drawLine(xFrom, yFrom, xTo, yTo, paint);
    }

    private void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        // Copying the paint sets stroke style for this call only, leaving the shared paint filling
        // for fillRect and text.
        Paint p = new Paint(paint);
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, p);
    }

    private void drawRect(int x, int y, int width, int height) {
        Paint p = new Paint(paint);
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        canvas.drawRect(x, y, x + width, y + height, p);
    }

    private void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        Paint p = new Paint(paint);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle, arcAngle, true, p);
    }

    private void clipRect(int x, int y, int width, int height) {
        canvas.clipRect(x, y, x + width, y + height);
    }

    private void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        Paint p = new Paint(paint);
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle, arcAngle, true, p);
    }

    /**
     * Restoring pops the previous clip, so each call replaces the clip rather than narrowing it;
     * the exception thrown when there is no saved state to pop is swallowed. After saving again,
     * the accumulated translation is re-applied so x and y are in translated coordinates.
     */
    private void setClip(int x, int y, int width, int height) {
        if (true) {
            try {
                canvas.restore();
            } catch (IllegalStateException e) {
            }
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.clipRect(x, y, x + width, y + height);
            return;
        }
    }

    private void setColor(int r, int g, int b) {
        // Each channel is expected in 0..255, since larger values spill into the next channel; r
        // 0x12, g 0x34, b 0x56 give 0xff123456.
        int color = r << 16 | g << 8 | b | 0xff000000;
        paint.setColor(color);
    }

    /**
     * Offsets add to earlier ones, and the totals are recorded so setClip can rebuild them.
     */
    private void translate(int x, int y) {
        translateX += x;
        translateY += y;
        canvas.translate(x, y);
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void drawImage(Image img, int x, int y) {
        canvas.drawBitmap(img.getBitmap(), x, y, null);
    }

    public final int getClipX() {
        // Clip bounds come back in the canvas's current local coordinates, so they reflect any
        // translation.
        return getCanvas().getClipBounds().left;
    }

    public final Canvas getCanvas() {
        return canvas;
    }

    private static void resetState() {

    }

    private static void clearState() {

    }

    public final int getClipY() {
        return getCanvas().getClipBounds().top;
    }

    public final int getClipWidth() {
        return getCanvas().getClipBounds().width();
    }

    public final int getClipHeight() {
        return getCanvas().getClipBounds().height();
    }

    private int getColor() {
        // Drops the alpha byte, returning the 24-bit RGB value setColor accepted.
        return paint.getColor() & 0xffffff;
    }

    private TextMetrics getFont() {
        return font;
    }

    /**
     * Clears the whole bitmap to transparent.
     */
    public final void clear() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * Pops back to the state saved at construction or by the last setClip, discarding clip and
     * translation, then saves again so later setClip and reset calls have a state to restore.
     */
    public final void reset() {
        Canvas canvas = this.canvas;
        canvas.restore();
        translateX = 0;
        translateY = 0;
        canvas.save();
    }

    private int getTranslateX() {
        return translateX;
    }

    private int getTranslateY() {
        return translateY;
    }
}
