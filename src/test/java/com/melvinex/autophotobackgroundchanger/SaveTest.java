/*
 * Tests saving to a file from start to finish. One test saves the blend editor's canvas after
 * adding a sticker. The other erases part of a photo, hands the cut-out to BackgroundActivity,
 * changes the background and saves. Both go through saveAndShow, which clicks save, follows the
 * started intent into ImageSaveFinalActivity and decodes the written file, so its pixels can be
 * compared with what is on screen.
 */
package com.melvinex.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinex.autophotobackgroundchanger.utils.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Saving from the blend editor, and the erase editor's cut-out on a new background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Saves, checks ImageSaveFinalActivity shows the file, and returns the saved picture. */
    static Bitmap saveAndShow(BlendActivity activity) {
        activity.imageSave.performClick();
        // Save starts ImageSaveFinalActivity with the written file's path in the "path" extra.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSaveFinalActivity.class.getName(), shown.getComponent().getClassName());
        String path = shown.getStringExtra("path");
        // The file is written directly into the output folder given by Constant.getFilePath.
        assertEquals(new File(Constant.getFilePath(activity)), new File(path).getParentFile());
        ImageSaveFinalActivity result = Robolectric.buildActivity(ImageSaveFinalActivity.class, shown).setup().get();
        // On the result screen, the first child shows text containing the path and the second
        // shows the picture.
        ViewGroup layout = (ViewGroup) ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) layout.getChildAt(0)).getText().toString().contains(path));
        assertTrue(((ImageView) layout.getChildAt(1)).getDrawable() != null);
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void blendSaveWritesTheCanvasWithTheLogo() throws Exception {
        Uri photo = Ui.photo(folder, 400, 300, Color.GREEN, Color.GREEN, Color.GREEN);
        BlendActivity activity = Robolectric.buildActivity(BlendActivity.class, new Intent().setData(photo)).setup().get();
        // Waits for the photo to be placed in relSave before anything is added on top of it.
        Ui.waitFor(() -> activity.relSave.getChildCount() == 1);
        activity.buttonSticker.performClick();
        // The sticker at row 0, placed with the dialog's ok button.
        Ui.tapRow(activity.recyclerSticker, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.llokbutton).performClick();
        Ui.idle();

        Bitmap saved = saveAndShow(activity);
        // Read after saving, to compare the canvas as drawn with the file.
        Bitmap canvas = MyApplication.finalBitmap;
        assertEquals(activity.captureLayout.getWidth(), saved.getWidth());
        assertEquals(activity.captureLayout.getHeight(), saved.getHeight());
        // The middle of the file matches the canvas, and it is not transparent.
        assertEquals(canvas.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertNotEquals(Color.alpha(canvas.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), 0);
        // Near the bottom right corner the file differs from the canvas, while the top left corner
        // still matches.
        int corner = saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2);
        assertNotEquals(canvas.getPixel(saved.getWidth() - 2, saved.getHeight() - 2), corner);
        assertEquals(canvas.getPixel(2, 2), saved.getPixel(2, 2));
    }

    @Test
    public void cutOutGetsANewBackgroundAndIsSaved() throws Exception {
        Uri photo = Ui.photo(folder, 640, 480, Color.RED, Color.RED, Color.RED);
        EraseActivity erase = Robolectric.buildActivity(EraseActivity.class, new Intent().setData(photo)).setup().get();
        Ui.idle();
        // erase a stroke through bitmap row 100, from x 40 to 200
        PointF trans = erase.getImageViewTranslation();
        float zoom = erase.getImageViewZoom();
        float y = trans.y + 100 * zoom + erase.OFFSET;
        erase.drawingImageView.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_DOWN, trans.x + 40 * zoom, y));
        erase.drawingImageView.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_MOVE, trans.x + 200 * zoom, y));
        erase.drawingImageView.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_UP, trans.x + 200 * zoom, y));
        erase.buttonSave.performClick();

        Intent next = shadowOf(erase).getNextStartedActivity();
        // Built from the intent that the erase editor started on save.
        BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class, next).setup().get();
        Ui.idle();
        // It holds exactly one view, drawn at full opacity.
        assertEquals(1, background.relSave.getChildCount());
        assertEquals(0xFF, BlendActivity.selectedImageView.getImageAlpha());
        Bitmap shown = Ui.draw(background.captureLayout);
        // On the capture layout, (2, 50) keeps the photo's red, while (100, 100) shows the colour
        // of drawable bg1.
        assertEquals(Color.RED, shown.getPixel(2, 50));
        assertEquals(Ui.colorOf(background, R.drawable.bg1), shown.getPixel(100, 100));

        background.buttonBG.performClick();
        int bg4 = Ui.colorOf(background, R.drawable.bg4);
        // Row 4 of the background list. The wait polls until frameImage draws the new colour,
        // since the change need not show at once.
        Ui.tapRow(background.recyclerBG, 4);
        Ui.waitFor(() -> Ui.draw(background.frameImage).getPixel(10, 10) == bg4);
        Bitmap saved = saveAndShow(background);
        // The saved file matches: the red is kept and bg4 is behind it.
        assertEquals(Color.RED, saved.getPixel(2, 50));
        assertEquals(bg4, saved.getPixel(100, 100));
    }
}
