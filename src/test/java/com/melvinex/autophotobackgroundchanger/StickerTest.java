/*
 * Works the blend editor's sticker and text dialogs through clicks, slider changes and drags, then
 * checks the results by drawing views to bitmaps and reading their pixels. The sticker list and
 * the text button each open a dialog, and its ok button appends a StickerView to captureLayout.
 * spot finds a sticker's handles by colour, so moves, scaling and turns are measured from where
 * the red and blue pixels end up. chooseOnWheel uses find to reach the colour wheel inside a
 * second dialog.
 */
package com.melvinex.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.melvinex.autophotobackgroundchanger.stickerview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uz.shift.colorpicker.LineColorPicker;

/** Stickers and text stickers in the blend editor, through their dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    BlendActivity activity;

    @Before
    public void start() {
        // Built with no photo in the intent, since these tests only use stickers and text.
        activity = Robolectric.buildActivity(BlendActivity.class).setup().get();
    }

    Dialog openStickerDialog(int position) {
        // The sticker button shows the list, and tapping a row opens that sticker's dialog.
        activity.buttonSticker.performClick();
        Ui.tapRow(activity.recyclerSticker, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling after the dialog appears lets it lay out before its views are drawn.
        Ui.idle();
        return dialog;
    }

    int centreOf(ImageView view) {
        Bitmap shot = Ui.draw(view);
        return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
    }

    /** Chooses the colour at (x, y) on the wheel that the view opens, and presses ok; returns it. */
    int chooseOnWheel(View opener) {
        opener.performClick();
        Ui.idle();
        // The opener shows an AlertDialog that holds the wheel, and the wheel is found by its type
        // within the dialog's decor view.
        AlertDialog wheelDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find((ViewGroup) wheelDialog.getWindow().getDecorView(), ColorPickerView.class);
        // A drag with no movement, at 80% of the width and half the height: in effect a tap on the
        // wheel.
        Ui.drag(wheel, wheel.getWidth() * 0.8f, wheel.getHeight() / 2f, 0, 0);
        // Read before ok, which applies the colour and closes the wheel dialog.
        int chosen = wheel.getSelectedColor();
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return chosen;
    }

    /**
     * Searches depth first, in child order, and returns the first view of the type, or null when
     * there is none.
     */
    static <T> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            // A nested group is searched once to test for a match and again to return it, with the
            // same result both times.
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }

    /** The middle of the pixels of that exact colour on the sticker, or null: its handles. */
    static Point spot(StickerView sticker, int color) {
        Bitmap shot = Ui.draw(sticker);
        // The sums are long because coordinate totals over every pixel of a large view can pass
        // the int range.
        long x = 0, y = 0, n = 0;
        for (int i = 0; i < shot.getWidth(); i++) {
            for (int j = 0; j < shot.getHeight(); j++) {
                if (shot.getPixel(i, j) == color) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        // The mean position of the matching pixels, truncated. Pixels at (10, 4) and (13, 6) give
        // (11, 5).
        return n == 0 ? null : new Point((int) (x / n), (int) (y / n));
    }

    @Test
    public void stickerDialogTintsFadesAndPlacesTheSticker() {
        Dialog dialog = openStickerDialog(1);
        ImageView sticker = dialog.findViewById(R.id.mainimage);
        int untinted = centreOf(sticker);
        // Before any tint, the sticker's centre is sticker1's own colour.
        assertEquals(Ui.colorOf(activity, R.drawable.sticker1), untinted);

        LineColorPicker line = dialog.findViewById(R.id.picker);
        // Pressing the line picker at x = 1 chooses its leftmost colour and tints the sticker with
        // it.
        Ui.drag(line, 1, line.getHeight() / 2f, 0, 0);
        assertEquals(Color.parseColor("#284A4A"), centreOf(sticker));
        // imgremove takes the tint off.
        dialog.findViewById(R.id.imgremove).performClick();
        assertEquals(untinted, centreOf(sticker));
        // A colour from the wheel replaces the tint on the sticker.
        int chosen = chooseOnWheel(dialog.findViewById(R.id.imgtextcolor));
        assertNotEquals(untinted, chosen);
        assertEquals(chosen, centreOf(sticker));

        ((SeekBar) dialog.findViewById(R.id.seekbarbrightness)).setProgress(100);
        // Brightness progress 100, set just above, becomes image alpha 100 with no scaling.
        assertEquals(100, sticker.getImageAlpha());

        int children = activity.captureLayout.getChildCount();
        // Ok closes the dialog and appends the sticker as the next child of captureLayout.
        dialog.findViewById(R.id.llokbutton).performClick();
        assertFalse(dialog.isShowing());
        StickerView placed = (StickerView) activity.captureLayout.getChildAt(children);
        Ui.idle();
        // A newly placed sticker shows its red handle.
        assertNotNull(spot(placed, Color.RED));
    }

    @Test
    public void stickerMovesScalesRotatesTakesFocusAndDeletes() {
        openStickerDialog(0).findViewById(R.id.llokbutton).performClick();
        openStickerDialog(2).findViewById(R.id.llokbutton).performClick();
        int count = activity.captureLayout.getChildCount();
        StickerView first = (StickerView) activity.captureLayout.getChildAt(count - 2);
        StickerView second = (StickerView) activity.captureLayout.getChildAt(count - 1);
        Ui.idle();
        // Placing the second sticker hides the first one's handles. The second shows a red handle
        // and a blue handle.
        assertNull(spot(first, Color.RED));
        Point delete = spot(second, Color.RED), scale = spot(second, Color.BLUE);

        // Dragging from the point halfway between the two handles, which lies on the sticker, by
        // (20, 10) moves the sticker, and the red handle with it, to within a pixel.
        Ui.drag(second, (delete.x + scale.x) / 2f, (delete.y + scale.y) / 2f, 20, 10);
        Point moved = spot(second, Color.RED);
        assertEquals(delete.x + 20, moved.x, 1);
        assertEquals(delete.y + 10, moved.y, 1);

        // the handle taken to twice its distance from the centre, a quarter turn on
        float cx = (moved.x + scale.x + 20) / 2f, cy = (moved.y + scale.y + 10) / 2f;
        // The centre is taken as the midpoint of the two moved handles, and h runs from the centre
        // to the blue handle. The drag target, c + (-2hy, 2hx), is h turned a quarter and doubled.
        // Example: centre (100, 100) and blue handle (150, 100) give h (50, 0) and the target
        // (100, 200); a red handle at (50, 100) should then end near (100, 0).
        float hx = scale.x + 20 - cx, hy = scale.y + 10 - cy;
        Ui.drag(second, scale.x + 20, scale.y + 10, cx - 2 * hy - (scale.x + 20), cy + 2 * hx - (scale.y + 10));
        Point turned = spot(second, Color.RED);
        // The red handle is expected at the same quarter turn and doubling of its own offset from
        // the centre, to within 4 pixels.
        assertEquals(cx - 2 * (moved.y - cy), turned.x, 4);
        assertEquals(cy + 2 * (moved.x - cx), turned.y, 4);

        // a touch on the first sticker moves the edit to it
        Point firstCentre = new Point(first.getWidth() / 2, first.getHeight() / 2);
        // A touch at (2, 2) falls outside the second sticker's content and is not consumed, so it
        // is left for the views below.
        assertFalse(second.dispatchTouchEvent(Ui.event(android.view.MotionEvent.ACTION_DOWN, 2, 2)));
        // A tap on the first sticker's centre selects it and takes the handles off the second.
        Ui.drag(first, firstCentre.x, firstCentre.y, 0, 0);
        assertNull(spot(second, Color.RED));
        Point firstDelete = spot(first, Color.RED);
        // Tapping the first sticker's red handle deletes it, and the second sticker moves down
        // into its index.
        Ui.drag(first, firstDelete.x, firstDelete.y, 0, 0);
        assertEquals(count - 1, activity.captureLayout.getChildCount());
        assertEquals(second, activity.captureLayout.getChildAt(count - 2));

        // Tapping the second sticker again brings its handles back, and a click on captureLayout
        // hides them.
        Ui.drag(second, firstCentre.x, firstCentre.y, 0, 0);
        assertNotNull(spot(second, Color.RED));
        activity.captureLayout.performClick();
        assertNull(spot(second, Color.RED));
    }

    @Test
    public void textDialogStartsInTheFramedFontAtTheSliderSize() {
        activity.buttonText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Ui.idle();
        EditText text = dialog.findViewById(R.id.tatootext);
        // The text field starts at the slider's progress as its text size.
        assertEquals(((SeekBar) dialog.findViewById(R.id.seekbarbrightness)).getProgress(), text.getTextSize(), 0.01);
        text.setText("Hello");
        float start = text.getPaint().measureText("Hello");
        dialog.findViewById(R.id.textstypebold).performClick();
        float bold = text.getPaint().measureText("Hello");
        RecyclerView fonts = dialog.findViewById(R.id.recyclerFont);
        // Font row 0 is framed as the chosen font from the start.
        assertEquals(View.VISIBLE, fonts.getLayoutManager().findViewByPosition(0).findViewById(R.id.border).getVisibility());
        // Picking a font drops bold: the width goes back to the starting one, and pressing bold
        // again gives the same bold width as before.
        Ui.tapRow(fonts, 0);
        assertEquals(start, text.getPaint().measureText("Hello"), 0.01);
        dialog.findViewById(R.id.textstypebold).performClick();
        assertEquals(bold, text.getPaint().measureText("Hello"), 0.01);
    }

    @Test
    public void textDialogMakesATextSticker() {
        activity.buttonText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Ui.idle();
        dialog.findViewById(R.id.llokbutton).performClick();
        // Ok with empty text only shows this toast and leaves the dialog open.
        assertEquals("Please write text.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        EditText text = dialog.findViewById(R.id.tatootext);
        text.setText("Hello");
        Typeface before = text.getTypeface();
        RecyclerView fonts = dialog.findViewById(R.id.recyclerFont);
        // Font row 1 changes the typeface and moves the frame from row 0 to row 1.
        Ui.tapRow(fonts, 1);
        assertNotEquals(before, text.getTypeface());
        assertEquals(View.VISIBLE, fonts.getLayoutManager().findViewByPosition(1).findViewById(R.id.border).getVisibility());
        assertEquals(View.GONE, fonts.getLayoutManager().findViewByPosition(0).findViewById(R.id.border).getVisibility());
        dialog.findViewById(R.id.textstypebold).performClick();
        assertTrue(text.getTypeface().isBold());
        ((SeekBar) dialog.findViewById(R.id.seekbarbrightness)).setProgress(40);
        // Progress 40 gives a text size of 40, with no scaling.
        assertEquals(40, text.getTextSize(), 0.01);
        int chosen = chooseOnWheel(dialog.findViewById(R.id.imgtextcolor));
        // The colour chosen on the wheel becomes the text colour.
        assertEquals(chosen, text.getCurrentTextColor());

        int children = activity.captureLayout.getChildCount();
        dialog.findViewById(R.id.llokbutton).performClick();
        assertFalse(dialog.isShowing());
        // With text entered, ok appends a StickerView to captureLayout.
        assertTrue(activity.captureLayout.getChildAt(children) instanceof StickerView);
    }
}
