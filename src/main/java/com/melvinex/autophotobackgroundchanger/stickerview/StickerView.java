/*
 * Draws one bitmap through a matrix and changes that matrix from touches. onSizeChanged fits and
 * centres the bitmap once per bitmap. onDraw paints it, plus a frame and two handles while in
 * edit. onTouchEvent chooses a mode on ACTION_DOWN (delete, scale-rotate, drag, or decline) and
 * applies it on each ACTION_MOVE. Handle positions come from corners(), so they follow any scale,
 * rotation and translation in the matrix. The listener is called on ACTION_DOWN over a handle or
 * the bitmap, so it must be set before such a touch arrives.
 */
package com.melvinex.autophotobackgroundchanger.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the canvas: its bitmap drawn under a matrix. A drag on the bitmap moves it; in
 * edit, the handle at the bottom-right corner scales and rotates it and the one at the top-left
 * deletes it. Touches outside the bitmap are left to the views beneath.
 */
public class StickerView extends View {

    /**
     * onDeleteClick fires on a touch on the top-left handle while in edit. onEdit fires only when
     * a drag starts on a sticker that is not in edit. onTop fires on every drag start.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * The gesture chosen on ACTION_DOWN, kept until ACTION_UP or ACTION_CANCEL resets it to NONE.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    /**
     * setBitmap clears placed so that the next size change fits the new bitmap. Once set, it stays
     * set, so later size changes keep the user's placement.
     */
    private boolean inEdit, placed;
    private OperationListener operationListener;
    private int mode = NONE;
    /**
     * lastX and lastY hold the previous drag point. startDistance and startAngle hold the handle's
     * distance and angle from the centre when a scale-rotate began.
     */
    private float lastX, lastY, startDistance, startAngle;
    /**
     * The matrix as it was when scale-rotate began. Each move rebuilds from it, so scale and angle
     * are measured from the start and do not compound.
     */
    private final Matrix startMatrix = new Matrix();

    public StickerView(Context context) {
        super(context);
        // 12 dp in pixels. Both handles use it as their drawn radius and as their touch radius.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null) {
            // starts in the middle, at most half the canvas in size
            float scale = Math.min(1f, Math.min(w / 2f / bitmap.getWidth(), h / 2f / bitmap.getHeight()));
            // Example: a 400x200 bitmap on a 600x600 view gets scale min(1, min(0.75, 1.5)) =
            // 0.75. It becomes 300x150 and is moved by (150, 225) to sit centred. The cap at 1
            // means a small bitmap is never enlarged.
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
            placed = true;
        }
    }

    /**
     * The bitmap's corners on the view: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        // Mapping through the matrix includes rotation, so the four corners need not form an
        // axis-aligned box.
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last corner back to the first, which closes the frame.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            // The red circle on the top-left corner is the delete handle. The blue circle on the
            // bottom-right corner is the scale-rotate handle. Both match the hit tests in
            // onTouchEvent.
            canvas.drawCircle(c[0], c[1], handleRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // With no bitmap the touch is declined, so it passes to the views beneath.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested first, so on a sticker small enough for the two
                // handles to overlap, a touch in the overlap deletes.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= handleRadius) {
                    operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && Math.hypot(x - c[4], y - c[5]) <= handleRadius) {
                    mode = SCALE_ROTATE;
                    // startMatrix must be set before center() is called, because center() maps
                    // through startMatrix.
                    startMatrix.set(matrix);
                    float[] center = center();
                    startDistance = (float) Math.hypot(x - center[0], y - center[1]);
                    startAngle = angle(center, x, y);
                    return true;
                }
                // Returning false on ACTION_DOWN means the rest of this gesture is not delivered
                // to this view.
                if (!onBitmap(x, y)) {
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                if (!inEdit) {
                    operationListener.onEdit(this);
                }
                operationListener.onTop(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == SCALE_ROTATE) {
                    float[] center = center();
                    // Scale is the ratio of the current distance from the centre to the starting
                    // one. Example: a handle 100 px from the centre that moves to 150 px gives
                    // 1.5. That scale is applied to startMatrix, not to the current matrix.
                    float scale = (float) Math.hypot(x - center[0], y - center[1]) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, center[0], center[1]);
                    // The rotation is the change, in degrees, of the handle's angle around the
                    // fixed centre since the gesture began.
                    matrix.postRotate(angle(center, x, y) - startAngle, center[0], center[1]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Any other action is consumed only while a gesture is in progress.
        return mode != NONE;
    }

    /**
     * The bitmap's centre, which scaling and rotating keep in place.
     */
    private float[] center() {
        // Maps through startMatrix rather than matrix. The pivot therefore stays where the centre
        // was when the gesture began, even as matrix changes under it.
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        startMatrix.mapPoints(point);
        return point;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The touch is mapped back into bitmap pixels, so the hit test respects rotation and
        // scale. The point is on the sticker when it falls within 0..width and 0..height.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private static float angle(float[] center, float x, float y) {
        // atan2 gives -180..180 degrees. Because screen y grows downward, a larger angle means a
        // clockwise turn.
        return (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
    }
}
