/*
 * On ACTION_DOWN, the touched frame becomes the selection: BlendActivity's static
 * selectedImageView and effectBitmap are overwritten, and its opacitySeekbar moves to match. Later
 * events change the frame's own translation, scale and rotation properties. Every pointer is first
 * mapped into the parent's coordinates, because the frame's transform shifts under the fingers as
 * it changes. Each frame must hold an ImageView with a BitmapDrawable at child 0 and the shown
 * layer at child 1, and the layer's content description must be an integer.
 */
package com.melvinex.autophotobackgroundchanger.view.blend;

import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvinex.autophotobackgroundchanger.BlendActivity;

/**
 * Touch listener of a photo layer's frame: one finger drags it, two fingers scale and rotate it.
 * A touch makes the layer the selected one, and the edge slider shows its own amount.
 */
public class MultiTouchListener1 implements View.OnTouchListener {

    /**
     * last is the previous single-finger point in parent coordinates. The start fields record the
     * finger spacing, angle, scale and rotation at the moment the second finger lands.
     */
    private PointF last;
    private float startSpacing, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select((ViewGroup) view);
                last = inParent(view, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                PointF a = inParent(view, event, 0), b = inParent(view, event, 1);
                startSpacing = (float) Math.hypot(b.x - a.x, b.y - a.y);
                startAngle = angle(a, b);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    PointF p = inParent(view, event, 0), q = inParent(view, event, 1);
                    // Scale is measured against the gesture start, not the last event. Example:
                    // fingers 100 px apart that spread to 200 px give twice startScale.
                    float scale = startScale * (float) Math.hypot(q.x - p.x, q.y - p.y) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    // The change in the angle between the two fingers, in degrees, is added to the
                    // rotation the frame had at the start.
                    view.setRotation(startRotation + angle(p, q) - startAngle);
                } else {
                    PointF p = inParent(view, event, 0);
                    // The parent-space movement is added to the translation, so the frame tracks
                    // the finger whatever its scale or rotation.
                    view.setTranslationX(view.getTranslationX() + p.x - last.x);
                    view.setTranslationY(view.getTranslationY() + p.y - last.y);
                    last = p;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays becomes the drag baseline, so lifting one of two fingers
                // does not jump the frame.
                last = inParent(view, event, event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        return true;
    }

    private static void select(ViewGroup frame) {
        ImageView original = (ImageView) frame.getChildAt(0);
        BlendActivity.selectedImageView = (ImageView) frame.getChildAt(1);
        // effectBitmap comes from child 0, not from the displayed layer at child 1.
        BlendActivity.effectBitmap = ((BitmapDrawable) original.getDrawable()).getBitmap();
        // The layer's content description holds the slider amount as text. A value that is not
        // numeric makes parseInt throw here.
        BlendActivity.opacitySeekbar.setProgress(Integer.parseInt(BlendActivity.selectedImageView.getContentDescription().toString()));
    }

    /**
     * The pointer in the parent's coordinates, which do not move with the view's own transform.
     */
    private static PointF inParent(View view, MotionEvent event, int index) {
        float[] point = {event.getX(index), event.getY(index)};
        // getMatrix holds the view's scale, rotation and translation about its pivot. Mapping the
        // local point through it and then adding left and top gives the point in the parent.
        view.getMatrix().mapPoints(point);
        return new PointF(point[0] + view.getLeft(), point[1] + view.getTop());
    }

    private static float angle(PointF a, PointF b) {
        // Angle of the line from a to b, in degrees, in the range -180..180.
        return (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }
}
