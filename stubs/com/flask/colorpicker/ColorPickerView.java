// Stand-in for the colour wheel library (com.flask.colorpicker), which no registry here serves:
// a wheel of hues, white in the middle and full colour at the rim; a touch selects the colour
// under the finger.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * The library's enum also has CIRCLE, which this stub leaves out.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint hues = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whites = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor;
    private float markerX = -1, markerY = -1;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int initialColor) {
        super(context);
        selectedColor = initialColor;
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(3);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f, cy = h / 2f;
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60 % 360, 1, 1});
        }
        hues.setShader(new SweepGradient(cx, cy, colors, null));
        whites.setShader(new RadialGradient(cx, cy, Math.max(1, radius()), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius(), hues);
        canvas.drawCircle(cx, cy, radius(), whites);
        if (markerX >= 0) {
            canvas.drawCircle(markerX, markerY, 10, marker);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float distance = (float) Math.hypot(dx, dy);
        if (distance > radius()) {
            return true;
        }
        // Any point inside the disc gives its own hue and saturation here, with value fixed at 1.
        // The library's wheel instead snaps to the nearest of its drawn colour dots.
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        selectedColor = Color.HSVToColor(new float[]{hue, distance / radius(), 1});
        markerX = event.getX();
        markerY = event.getY();
        invalidate();
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
