/*
 * Keeps one Matrix as the image matrix and edits it in place. resetZoom rebuilds a fit-and-centre
 * scale whenever the bitmap or the view size changes. onTouchEvent then post-multiplies pinch
 * scales and pans onto it. last and lastSpacing carry the previous pointer point and finger
 * spacing between events, so each move applies only the change since the event before.
 * getCurrentZoom and getTransForm read back the zoom and the translation that the mapping to
 * bitmap pixels needs.
 */
package com.melvinex.autophotobackgroundchanger.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.support.v7.widget.AppCompatImageView;

/**
 * Shows its bitmap through a matrix: fitted and centred at first, then zoomed by a pinch and
 * panned by two fingers, or by one finger in pan mode. The matrix holds only a scale and a
 * translation, so a view point x maps to the bitmap pixel (x - trans.x) / zoom.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private float lastSpacing;
    /**
     * When true, one finger pans the image. When false, single-finger moves leave the matrix
     * unchanged.
     */
    private boolean pan;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through setImageMatrix instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap is refitted, which drops any earlier zoom and pan.
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change also refits, so any zoom or pan in progress is lost.
        resetZoom();
    }

    /**
     * Fits the bitmap into the view and centres it.
     */
    public void resetZoom() {
        Drawable d = getDrawable();
        // Before layout the view size is 0, so fitting waits for onSizeChanged.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1000x500 bitmap in a 500x500 view gets scale min(0.5, 1) = 0.5. It is drawn
        // at 500x250 and moved down by (500 - 250) / 2 = 125.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f, (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public float getCurrentZoom() {
        float[] values = new float[9];
        matrix.getValues(values);
        // MSCALE_X equals the zoom only because this class never adds rotation to the matrix.
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm() {
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first finger's position becomes the baseline for a pan.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger sets the spacing and midpoint baselines for the pinch, so the
                // first move does not jump.
                lastSpacing = spacing(event);
                last.set(midX(event), midY(event));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // zoom about the fingers' midpoint and follow it
                    float spacing = spacing(event);
                    float x = midX(event), y = midY(event);
                    // A spacing of 0 (both fingers on one spot) skips scaling, which avoids
                    // dividing by zero.
                    if (lastSpacing > 0) {
                        // Example: fingers going from 100 px to 150 px apart scale the image by
                        // 1.5 about their midpoint.
                        matrix.postScale(spacing / lastSpacing, spacing / lastSpacing, x, y);
                    }
                    // The shift of the midpoint also pans the image, so it follows both fingers.
                    matrix.postTranslate(x - last.x, y - last.y);
                    lastSpacing = spacing;
                    last.set(x, y);
                } else if (pan) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the baseline moves to the finger that stays, so
                // the next single-finger pan does not jump. Pointer 1 is kept if pointer 0 lifted;
                // otherwise pointer 0 is kept.
                int kept = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(kept), event.getY(kept));
                break;
        }
        // Always consumes the touch, so this view receives the whole gesture.
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Only pointers 0 and 1 are used, so any third finger is ignored.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float midX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2f;
    }

    private static float midY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2f;
    }
}
