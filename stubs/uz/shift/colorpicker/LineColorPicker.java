// Stand-in for the line colour picker library (uz.shift.colorpicker), which no registry here
// serves: its colours as equal segments along its orientation; a touch selects and marks the
// segment under it. Its attributes come through the first commit's R.styleable.LineColorPicker.
package uz.shift.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {

    private static final int HORIZONTAL = 0;

    private int[] colors = {Color.BLACK, Color.WHITE};
    private int orientation;
    private int selectedIndex = -1;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint();

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineColorPicker);
        int colorsId = a.getResourceId(R.styleable.LineColorPicker_colors, 0);
        if (colorsId != 0) {
            colors = getResources().getIntArray(colorsId);
        }
        orientation = a.getInt(R.styleable.LineColorPicker_orientation, HORIZONTAL);
        selectedIndex = a.getInt(R.styleable.LineColorPicker_selectedColorIndex, -1);
        a.recycle();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        selectedIndex = -1;
        invalidate();
    }

    /**
     * Selects the segment of that colour, if there is one, and tells the listener.
     */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                select(i);
                return;
            }
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        selectedIndex = index;
        invalidate();
        if (listener != null) {
            listener.onColorChanged(colors[index]);
        }
    }

    private float length() {
        return orientation == HORIZONTAL ? getWidth() : getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float segment = length() / colors.length;
        float across = orientation == HORIZONTAL ? getHeight() : getWidth();
        for (int i = 0; i < colors.length; i++) {
            // the selected segment is marked by standing out less across the line
            float inset = i == selectedIndex ? across / 4 : 0;
            paint.setColor(colors[i]);
            if (orientation == HORIZONTAL) {
                canvas.drawRect(i * segment, inset, (i + 1) * segment, across - inset, paint);
            } else {
                canvas.drawRect(inset, i * segment, across - inset, (i + 1) * segment, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float position = orientation == HORIZONTAL ? event.getX() : event.getY();
            int index = (int) (position / length() * colors.length);
            select(Math.max(0, Math.min(colors.length - 1, index)));
        }
        return true;
    }
}
