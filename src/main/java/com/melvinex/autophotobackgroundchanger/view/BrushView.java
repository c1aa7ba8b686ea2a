package com.melvinex.autophotobackgroundchanger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view over the erase editor's image that previews where the current tool acts:
 * mode 1 (erase and restore) a circle of radius width, offset above the finger; mode 2 (auto) a
 * target mark 66 dp above the finger; mode 3 (lasso) the loop drawn so far; mode 0 nothing.
 */
public class BrushView extends View {

    public float offset, centerx, centery, width;
    public Path lessoLineDrawingPath = new Path();
    private final float targetOffset;
    private int mode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        targetOffset = 66 * (int) getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void resetLessoLineDrawingPath(float x, float y) {
        lessoLineDrawingPath.reset();
        lessoLineDrawingPath.moveTo(x, y - offset);
    }

    public void addLineToLessoLineDrawingPath(float x, float y) {
        lessoLineDrawingPath.lineTo(x, y - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.RED);
        if (mode == 1) {
            canvas.drawCircle(centerx, centery - offset, width, paint);
        } else if (mode == 2) {
            float y = centery - targetOffset;
            canvas.drawCircle(centerx, y, 20, paint);
            canvas.drawLine(centerx - 30, y, centerx + 30, y, paint);
            canvas.drawLine(centerx, y - 30, centerx, y + 30, paint);
        } else if (mode == 3) {
            canvas.drawPath(lessoLineDrawingPath, paint);
            canvas.drawCircle(centerx, centery - offset, 10, paint);
        }
        if (mode != 0) {
            paint.setColor(Color.YELLOW);
            canvas.drawCircle(centerx, centery, 12, paint);
        }
    }
}
