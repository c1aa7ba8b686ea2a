/*
 * Drives the erase editor with real touch events and button clicks under Robolectric, then reads
 * pixels back from the editor's working bitmap to check what each tool did. Every test starts from
 * the photo opened in start(), and a few reopen a different photo through open(). The helpers
 * build on each other: screen maps a bitmap pixel to a view point, touch sends one event there,
 * and stroke and tap chain those events into brush strokes or Auto taps. The main looper is idled
 * after opening and after taps, so posted work has run before any pixel is read.
 */
package com.melvinex.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The erase editor on a 640x480 photo: red on the left with a dark red band at the bottom, blue
 * on the right. It shows it at 320x240.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseActivityTest {
    /**
     * The colour of the photo's bottom band. It is close to Color.RED but not equal to it, so the
     * Auto tool at its starting tolerance keeps the band, and a tolerance of 50 clears it.
     */
    static final int DARK_RED = Color.rgb(215, 0, 0);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Each call to open replaces this, so the helpers always act on the editor that was built
     * last.
     */
    EraseActivity activity;

    @Before
    public void start() throws Exception {
        // Pixel coordinates in these tests are in the displayed bitmap, which is half the file's
        // size, so x runs only up to 319.
        open(Ui.photo(folder, 640, 480, Color.RED, Color.BLUE, DARK_RED));
    }

    void open(Uri photo) {
        // setup() takes the activity through create, start and resume. The idle afterwards runs
        // whatever those steps posted to the main looper, before the test goes on.
        activity = Robolectric.buildActivity(EraseActivity.class, new Intent().setData(photo)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    int pixel(int x, int y) {
        // Reads bitmapMaster, the working bitmap at display resolution, not the full-size output
        // made on save.
        return activity.bitmapMaster.getPixel(x, y);
    }

    /** The screen point over bitmap pixel (x, y), lift pixels lower. */
    PointF screen(float x, float y, float lift) {
        // Adds the translation to the bitmap coordinate times the zoom. lift is added after
        // scaling, so it stays in screen pixels. Example: translation (10, 20), zoom 0.5, pixel
        // (100, 60) and lift 100 give the point (60, 150).
        PointF trans = activity.getImageViewTranslation();
        float zoom = activity.getImageViewZoom();
        return new PointF(trans.x + x * zoom, trans.y + y * zoom + lift);
    }

    /** A finger event on the image, at the screen point over bitmap pixel (x, y), lift pixels lower. */
    void touch(int action, float x, float y, float lift) {
        PointF point = screen(x, y, lift);
        // A single-pointer event with zero down and event times and no meta state, sent straight
        // to the image view as a finger would send it.
        activity.drawingImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point.x, point.y, 0));
    }

    /** A one-finger stroke through the bitmap points (x0, y0), (x1, y1), ... with the brush offset. */
    void stroke(float... points) {
        // The brush lands OFFSET screen pixels above the finger, so the finger goes that far below
        // the wanted point. points must hold at least one x, y pair, and its length must be even.
        touch(MotionEvent.ACTION_DOWN, points[0], points[1], activity.OFFSET);
        // Each segment becomes five moves, at t = 0.2, 0.4, ... 1.0, so the last move of a segment
        // lands exactly on its end point. For stroke(40, 60, 280, 60) the moves fall at x 88, 136,
        // 184, 232 and 280.
        for (int i = 2; i < points.length; i += 2) {
            for (int step = 1; step <= 5; step++) {
                float t = step / 5f;
                touch(MotionEvent.ACTION_MOVE, points[i - 2] + (points[i] - points[i - 2]) * t,
                        points[i - 1] + (points[i + 1] - points[i - 1]) * t, activity.OFFSET);
            }
        }
        // Lifting at the last point ends the stroke, and later tests expect it in the undo history
        // from then on.
        touch(MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], activity.OFFSET);
    }

    /** A tap with the Auto tool at bitmap pixel (x, y). */
    void tap(float x, float y) {
        // Auto taps use TARGET_OFFSET instead of the brush's OFFSET, so the Auto target falls on
        // (x, y).
        touch(MotionEvent.ACTION_DOWN, x, y, activity.TARGET_OFFSET);
        touch(MotionEvent.ACTION_UP, x, y, activity.TARGET_OFFSET);
        // Moving the clock on by 300 ms lets delayed looper work run before any pixel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    int iconColor(ImageButton button) {
        // Assumes the button holds a BitmapDrawable. Its centre pixel is compared with a drawable
        // resource's colour to tell which icon is showing.
        Bitmap icon = ((BitmapDrawable) button.getDrawable()).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void eraseBrushClearsAboveTheFingerWithItsWidthAndEdge() {
        // Offset progress 100 gives an OFFSET of 100, and width progress 30 gives a BRUSH_SIZE of
        // 50, as the next two lines check.
        activity.offsetSeekBar.setProgress(100);
        activity.widthSeekBar.setProgress(30);
        assertEquals(100, activity.OFFSET);
        assertEquals(50f, activity.BRUSH_SIZE, 0);
        stroke(40, 60, 280, 60);
        assertEquals(0, Color.alpha(pixel(160, 60)));
        // The finger sat 100 screen pixels below row 60, which is 100 / zoom bitmap rows, and
        // nothing is erased under the finger itself.
        assertEquals(Color.RED, pixel(100, (int) (60 + 100 / activity.getImageViewZoom())));
        // Row 90 is 30 rows from the stroke, outside the hard brush, so it stays almost fully
        // opaque.
        assertTrue(Color.alpha(pixel(100, 90)) >= 250);

        assertEquals(Ui.colorOf(activity, R.drawable.softage_icon), iconColor(activity.softedgeButton));
        // Turning soft edge on sets the flag and swaps in the selected icon.
        activity.softedgeButton.performClick();
        assertTrue(activity.softEdge);
        assertEquals(Ui.colorOf(activity, R.drawable.softage_select_icon), iconColor(activity.softedgeButton));
        stroke(40, 150, 280, 150);
        // This pixel is 30 rows below the row-150 stroke, the same distance as before, but with
        // the soft edge the rim is only partly transparent.
        int rim = Color.alpha(pixel(100, 180));
        assertTrue("soft rim alpha " + rim, rim > 20 && rim < 230);
    }

    @Test
    public void restoreBrushPaintsTheOriginalBackOverTheGreenPreview() {
        stroke(40, 100, 200, 100);
        assertEquals(0, Color.alpha(pixel(100, 100)));
        // In restore mode, erased pixels are shown as an opaque green preview instead of being
        // transparent.
        activity.reDrawBtn.performClick();
        int preview = pixel(100, 100);
        assertTrue(Color.green(preview) > 100 && Color.alpha(preview) == 255);
        // Going over the same stroke with restore brings back the original red, not the green.
        stroke(40, 100, 200, 100);
        assertEquals(Color.RED, pixel(100, 100));
    }

    @Test
    public void leavingRestoreTakesTheGreenAwayWithNoHistory() throws Exception {
        // This photo is transparent on its left from the start, so (20, 20) was never erased.
        open(Ui.photo(folder, 400, 300, Color.TRANSPARENT, Color.RED, Color.TRANSPARENT));
        activity.reDrawBtn.performClick();
        // Restore previews pixels that were transparent from the start in green as well.
        assertTrue(Color.green(pixel(20, 20)) > 100);
        activity.eraseBtn.performClick();
        // Back in erase mode the pixel is transparent again, so the green only ever lived in the
        // preview.
        assertEquals(0, Color.alpha(pixel(20, 20)));
    }

    @Test
    public void strokeAlongTheFirstRowIsKeptInTheHistory() {
        // Row 0 is the top edge. A stroke there still erases and turns undo on.
        stroke(40, 0, 200, 0);
        assertEquals(0, Color.alpha(pixel(100, 0)));
        assertTrue(activity.undoBtn.isEnabled());
        stroke(40, 150, 200, 150);
        // A single undo takes back only the later stroke, the one at row 150.
        activity.undoBtn.performClick();
        assertEquals(0, Color.alpha(pixel(100, 0)));
        assertEquals(Color.RED, pixel(100, 150));
    }

    @Test
    public void lassoKeepsOnlyTheInsideOfTheLoop() {
        activity.lassoBtn.performClick();
        // A closed square from (100, 60) to (220, 160) that runs across the border from the red
        // half into the blue half.
        stroke(100, 60, 220, 60, 220, 160, 100, 160, 100, 60);
        // Inside the loop both colours are kept. Outside it, both to the left and to the lower
        // right, everything is cleared.
        assertEquals(Color.RED, pixel(150, 100));
        assertEquals(Color.BLUE, pixel(200, 140));
        assertEquals(0, Color.alpha(pixel(50, 100)));
        assertEquals(0, Color.alpha(pixel(280, 200)));
    }

    @Test
    public void lassoCutShortByASecondFingerLeavesNoOutlineForTheNext() {
        activity.lassoBtn.performClick();
        // A lasso outline around part of the dark red band, left open.
        touch(MotionEvent.ACTION_DOWN, 20, 185, activity.OFFSET);
        touch(MotionEvent.ACTION_MOVE, 80, 185, activity.OFFSET);
        touch(MotionEvent.ACTION_MOVE, 80, 230, activity.OFFSET);
        touch(MotionEvent.ACTION_MOVE, 20, 230, activity.OFFSET);
        PointF p = screen(20, 230, activity.OFFSET);
        // ACTION_POINTER_DOWN with pointer index 1 in the index bits: a second finger lands in the
        // middle of the lasso and leaves again on the next line.
        activity.drawingImageView.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p.x, p.y, p.x + 100, p.y));
        activity.drawingImageView.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p.x, p.y, p.x + 100, p.y));
        touch(MotionEvent.ACTION_UP, 20, 230, activity.OFFSET);
        // The cut-short lasso cut nothing, so the band inside it keeps its colour.
        assertEquals(DARK_RED, pixel(50, 205));

        stroke(100, 60, 220, 60, 220, 160, 100, 160, 100, 60);
        assertEquals(Color.RED, pixel(150, 100));
        // The later full loop clears (50, 205), which lies outside that loop.
        assertEquals(0, Color.alpha(pixel(50, 205)));
    }

    @Test
    public void aPhotoThatCannotBeOpenedClosesTheEditorWithAMessage() {
        // A file that does not exist in the temporary folder.
        open(Uri.fromFile(new File(folder.getRoot(), "missing.png")));
        assertTrue(activity.isFinishing());
        // The editor finishes itself and shows the user this toast.
        assertEquals("Could not open this photo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoTapClearsTheTouchedColourAndToleranceRedoesIt() {
        activity.targetAreaBtn.performClick();
        // Tapping red at (80, 60) clears the plain red, including the separate point (150, 150),
        // but leaves the darker band and the blue half.
        tap(80, 60);
        assertEquals(0, Color.alpha(pixel(80, 60)));
        assertEquals(0, Color.alpha(pixel(150, 150)));
        assertEquals(DARK_RED, pixel(80, 220));
        assertEquals(Color.BLUE, pixel(250, 60));

        activity.thresholdSeekBar.setProgress(50);
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener
        // itself, as letting go of the slider would. With tolerance 50 the band then clears too,
        // while the blue stays.
        shadowOf(activity.thresholdSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.thresholdSeekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, Color.alpha(pixel(80, 220)));
        assertEquals(Color.BLUE, pixel(250, 60));
    }

    @Test
    public void autoClearsUpToThePictureEdges() {
        activity.targetAreaBtn.performClick();
        tap(80, 60);
        // Tapping each half clears both colours, checked at the first and last columns, 0 and 319.
        tap(250, 60);
        assertEquals(0, Color.alpha(pixel(0, 60)));
        assertEquals(0, Color.alpha(pixel(319, 60)));
    }

    @Test
    public void undoRedoAndResetWithItsDialog() {
        stroke(40, 100, 200, 100);
        activity.undoBtn.performClick();
        assertEquals(Color.RED, pixel(100, 100));
        assertFalse(activity.undoBtn.isEnabled());
        activity.redoBtn.performClick();
        assertEquals(0, Color.alpha(pixel(100, 100)));

        // Reset asks first. Declining keeps the erased stroke.
        activity.resetBtn.performClick();
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE); // "No"
        assertEquals(0, Color.alpha(pixel(100, 100)));
        // Confirming brings back the original and leaves nothing to undo.
        activity.resetBtn.performClick();
        Ui.clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // "Yes"
        assertEquals(Color.RED, pixel(100, 100));
        assertFalse(activity.undoBtn.isEnabled());
    }

    @Test
    public void historyKeepsOnlyUndoLimitEntries() {
        activity.widthSeekBar.setProgress(0);
        // Draws UNDO_LIMIT + 2 strokes at x = 20, 44, 68 and onward. The history keeps only the
        // newest UNDO_LIMIT of them.
        for (int i = 0; i < activity.UNDO_LIMIT + 2; i++) {
            stroke(20 + i * 24, 40, 20 + i * 24, 200);
        }
        for (int i = 0; i < activity.UNDO_LIMIT + 2; i++) {
            activity.undoBtn.performClick();
        }
        // The two oldest strokes, at x 20 and 44, have fallen out of the history and stay erased.
        // The third, at 68, was undone.
        assertEquals(0, Color.alpha(pixel(20, 120)));
        assertEquals(0, Color.alpha(pixel(44, 120)));
        assertEquals(Color.RED, pixel(68, 120));
    }

    @Test
    public void pinchZoomsPanMovesAndFitReturns() {
        // fit is the zoom the picture opened at.
        float fit = activity.getImageViewZoom();
        View image = activity.drawingImageView;
        image.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_DOWN, 100, 100));
        // A second finger 40 px from the first. 1 << 8 puts pointer index 1 in the action bits.
        image.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 140, 100));
        // Spreading the fingers to 80 px apart doubles the zoom.
        image.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_MOVE, 80, 100, 160, 100));
        image.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 80, 100, 160, 100));
        image.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_UP, 80, 100));
        assertEquals(2 * fit, activity.getImageViewZoom(), 0.01);
        // Once both fingers lift, MODE is back to 0.
        assertEquals(0, activity.MODE);

        // In pan mode one finger moves the picture instead of erasing.
        activity.zoomAndPanBtn.performClick();
        float x = activity.getImageViewTranslation().x;
        image.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_MOVE, 130, 100));
        image.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_UP, 130, 100));
        // A 30 px drag shifts the translation by exactly 30 and leaves (100, 100) red.
        assertEquals(x + 30, activity.getImageViewTranslation().x, 0.01);
        assertEquals(Color.RED, pixel(100, 100));

        activity.fitBtn.performClick();
        assertEquals(fit, activity.getImageViewZoom(), 0.001);
    }

    @Test
    public void patternButtonsChangeTheBackground() {
        activity.bg_button.performClick();
        assertEquals(View.VISIBLE, activity.bg_buttons_container.getVisibility());
        activity.black_button.performClick();
        // The container's background is a bitmap drawable, and its pixel shows the chosen pattern.
        assertEquals(Color.BLACK, ((BitmapDrawable) activity.imageViewContainer.getBackground()).getBitmap().getPixel(5, 5));
        activity.whitebutton.performClick();
        assertEquals(Color.WHITE, ((BitmapDrawable) activity.imageViewContainer.getBackground()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void saveMakesTheFullSizeCutOutAndOpensBackgroundActivity() {
        stroke(40, 100, 200, 100);
        activity.buttonSave.performClick();
        // A static field that is read after the click. Its size is the file's 640x480, not the
        // display's 320x240.
        Bitmap output = EraseActivity.highResolutionOutput;
        assertEquals(640, output.getWidth());
        assertEquals(480, output.getHeight());
        // Full-size pixel (200, 200) is display pixel (100, 100), inside the stroke. Full-size
        // (200, 300) is display (100, 150), outside it.
        assertEquals(0, Color.alpha(output.getPixel(200, 200)));
        assertEquals(Color.RED, output.getPixel(200, 300));
        assertEquals(Color.BLUE, output.getPixel(600, 400));
        // Saving starts BackgroundActivity.
        assertEquals(BackgroundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitAsksFirst() {
        // Back asks first. The negative button here cancels, while on the dialog from the back
        // button the positive button leaves.
        activity.onBackPressed();
        Ui.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.backBtn.performClick();
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
