/*
 * Stand-in for com.rarepebble:colorpicker's ColorPickerView, which no registry here serves. Written
 * from ColorPickerDialog's calls only: a saturation/value square for the current hue, a hue bar under
 * it, and a row of swatches (the material colours of the given style, then the picked colour). The
 * user picks by touching the square, the bar or a swatch.
 */
package com.rarepebble.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private static final int[] MATERIAL_ATTRS = {android.R.attr.colorPrimary,
            android.R.attr.colorPrimaryDark, android.R.attr.colorAccent};

    private final float[] hsv = new float[3];
    /**
     * This stub has no alpha slider or hex field, both of which the library's view shows by
     * default. Alpha changes only through setColor.
     */
    private int alpha = 0xff;
    private int[] swatches = new int[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(Color.BLACK);
    }

    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    /** Offers the primary, primary dark and accent colours that the style sets as swatches. */
    public void setMaterialColorStyleRes(int styleRes) {
        final TypedArray a = getContext().obtainStyledAttributes(styleRes, MATERIAL_ATTRS);
        int[] found = new int[MATERIAL_ATTRS.length];
        int n = 0;
        for (int i = 0; i < MATERIAL_ATTRS.length; i++) {
            if (a.hasValue(i)) found[n++] = a.getColor(i, 0);
        }
        a.recycle();
        swatches = java.util.Arrays.copyOf(found, n);
        invalidate();
    }

    private float left() { return getPaddingLeft(); }
    private float width() { return getWidth() - getPaddingLeft() - getPaddingRight(); }
    private float height() { return getHeight() - getPaddingTop() - getPaddingBottom(); }
    /** Bottoms of the square and of the hue bar; the swatch row fills the rest. */
    private float squareBottom() { return getPaddingTop() + height() * 0.6f; }
    private float barBottom() { return getPaddingTop() + height() * 0.78f; }

    @Override
    protected void onDraw(Canvas canvas) {
        final float l = left(), r = l + width(), t = getPaddingTop(), sb = squareBottom(), bb = barBottom();
        final float gap = height() * 0.04f;
        paint.setShader(new LinearGradient(l, 0, r, 0, Color.WHITE,
                Color.HSVToColor(new float[]{hsv[0], 1, 1}), Shader.TileMode.CLAMP));
        canvas.drawRect(l, t, r, sb, paint);
        paint.setShader(new LinearGradient(0, t, 0, sb, 0, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(l, t, r, sb, paint);
        final int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 60f, 1, 1});
        paint.setShader(new LinearGradient(l, 0, r, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(l, sb + gap, r, bb, paint);
        paint.setShader(null);
        final float w = width() / (swatches.length + 1);
        for (int i = 0; i <= swatches.length; i++) {
            paint.setColor(i < swatches.length ? swatches[i] : getColor());
            canvas.drawRect(l + i * w, bb + gap, l + (i + 1) * w - (i < swatches.length ? gap : 0),
                    getHeight() - getPaddingBottom(), paint);
        }
        // markers: the picked point in the square and the hue on the bar
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(l + hsv[1] * width(), sb - hsv[2] * (sb - t), gap, paint);
        paint.setColor(Color.BLACK);
        final float hx = l + hsv[0] / 360f * width();
        canvas.drawRect(hx - 2, sb + gap, hx + 2, bb, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return action == MotionEvent.ACTION_UP;
        }
        final float x = Math.max(0, Math.min(1, (event.getX() - left()) / width()));
        final float y = event.getY(), t = getPaddingTop(), sb = squareBottom();
        if (y < sb) {
            hsv[1] = x;
            hsv[2] = 1 - Math.max(0, Math.min(1, (y - t) / (sb - t)));
        } else if (y < barBottom()) {
            hsv[0] = Math.min(x * 360f, 359.9f);
        } else {
            final int i = (int) (x * (swatches.length + 1));
            if (i < swatches.length) setColor(swatches[i]);
        }
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }
}
