/*
 * Robolectric tests that build BlendActivity on a 400x300 photo written into a temporary folder
 * and drive it through its views. They cover the starting layer, adding a layer through the album
 * picker and the crop screen, moving a frame by touch, the two sliders, flip, the background,
 * overlay and sticker panels, and the back key. start clears the static selectedImageView first,
 * then waits until relSave holds the first frame. Ui supplies photo files, synthetic touch events,
 * row taps, view drawing and waiting.
 */
package com.melvinex.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sangcomz.fishbun.PickActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** The blend editor opened on a 400x300 green photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlendActivityTest {
    /**
     * Holds the photo files each test writes. JUnit deletes the folder after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    BlendActivity activity;

    @Before
    public void start() throws Exception {
        // selectedImageView is static and outlives each activity. Without this reset, a layer from
        // an earlier test would still count as selected.
        BlendActivity.selectedImageView = null;
        Uri photo = Ui.photo(folder, 400, 300, Color.GREEN, Color.GREEN, Color.GREEN);
        activity = Robolectric.buildActivity(BlendActivity.class, new Intent().setData(photo)).setup().get();
        Ui.waitFor(() -> activity.relSave.getChildCount() == 1);
    }

    /**
     * Every ImageView checked here must hold a BitmapDrawable, or the cast throws.
     */
    static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void photoFromTheIntentBecomesAFadedHalfTransparentLayer() {
        ViewGroup frame = (ViewGroup) activity.relSave.getChildAt(0);
        assertSame(frame.getChildAt(1), BlendActivity.selectedImageView);
        assertEquals(125, BlendActivity.selectedImageView.getImageAlpha());
        Bitmap layer = bitmapOf(BlendActivity.selectedImageView);
        assertEquals(0xFF, Color.alpha(layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2)));
        assertTrue(Color.alpha(layer.getPixel(2, layer.getHeight() / 2)) < 20);
        assertEquals(View.VISIBLE, activity.linearBlend.getVisibility());
        assertTrue(activity.buttonBlend.isSelected());
    }

    @Test
    public void photosButtonPicksCropsAndAddsALayer() throws Exception {
        ShadowActivity blend = shadowOf(activity);
        activity.buttonPhotos.performClick();
        Intent album = blend.getNextStartedActivityForResult().intent;
        assertEquals(PickActivity.class.getName(), album.getComponent().getClassName());

        PickActivity picker = Robolectric.buildActivity(PickActivity.class, album).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri chosen = Ui.photo(folder, 200, 200, Color.RED, Color.RED, Color.RED);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        assertTrue(picker.isFinishing());
        // Results are handed back one step at a time with receiveResult, starting with the album's
        // own result code and intent.
        blend.receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent crop = blend.getNextStartedActivityForResult().intent;
        assertEquals(chosen, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri cropped = Ui.photo(folder, 100, 100, Color.RED, Color.RED, Color.RED);
        blend.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // Only the crop's output, not the picked photo, ends up in the new layer. The test waits
        // until the frame count reaches two.
        Ui.waitFor(() -> activity.relSave.getChildCount() == 2);
        Bitmap layer = bitmapOf(BlendActivity.selectedImageView);
        assertEquals(Color.RED, layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2));

        // a cancelled album adds nothing
        activity.buttonPhotos.performClick();
        blend.receiveResult(blend.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // null here means no crop screen was started.
        assertEquals(null, blend.getNextStartedActivityForResult());
        assertEquals(2, activity.relSave.getChildCount());
    }

    @Test
    public void layerMovesScalesRotatesAndIsSelectedByTouch() {
        // A frame added later takes the selection, so the first frame begins unselected.
        activity.addImage(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        ViewGroup frame = (ViewGroup) activity.relSave.getChildAt(0);
        assertNotEquals(frame.getChildAt(1), BlendActivity.selectedImageView);

        // A one-finger drag by (30, 40) selects the first frame, points effectBitmap at its child
        // 0 picture, and moves the frame by exactly that amount.
        Ui.drag(frame, 50, 50, 30, 40);
        assertSame(frame.getChildAt(1), BlendActivity.selectedImageView);
        assertSame(bitmapOf((ImageView) frame.getChildAt(0)), BlendActivity.effectBitmap);
        assertEquals(30, frame.getTranslationX(), 0.01);
        assertEquals(40, frame.getTranslationY(), 0.01);

        frame.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_DOWN, 50, 50));
        // (1 << 8) puts pointer index 1 into the action's index bits, meaning the second finger
        // went down.
        frame.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 50, 50, 150, 50));
        // The fingers go from (50,50)-(150,50), 100 px apart at 0 degrees, to (100,0)-(100,200),
        // 200 px apart at 90 degrees. That gives scale 2 and rotation 90. The earlier drag shifts
        // both points equally, so neither result changes.
        frame.dispatchTouchEvent(Ui.event(MotionEvent.ACTION_MOVE, 100, 0, 100, 200));
        assertEquals(2, frame.getScaleX(), 0.01);
        assertEquals(90, frame.getRotation(), 0.01);
    }

    @Test
    public void transparencyAndEdgeSlidersChangeTheSelectedLayer() {
        // The starting layer is already selected, so the border slider acts on it at once.
        activity.borderSeekbar.setProgress(55);
        assertEquals(200, BlendActivity.selectedImageView.getImageAlpha());

        // No frame has been touched yet. Moving the opacity slider shows a toast and disables the
        // slider instead of changing the layer.
        activity.opacitySeekbar.setProgress(5);
        assertEquals("Please touch on image first.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.opacitySeekbar.isEnabled());

        ViewGroup frame = (ViewGroup) activity.relSave.getChildAt(0);
        Ui.drag(frame, 50, 50, 0, 0);
        // Touching the frame loads the layer's stored amount from its content description into the
        // slider and enables the slider again.
        assertEquals(Integer.parseInt(BlendActivity.selectedImageView.getContentDescription().toString()),
                activity.opacitySeekbar.getProgress());
        assertTrue(activity.opacitySeekbar.isEnabled());
        // Pixel (10, 100) sits near the left edge. It is faded at the stored amount, then fully
        // opaque once the amount drops to 5, and that 5 is written back to the content
        // description.
        assertTrue(Color.alpha(bitmapOf(BlendActivity.selectedImageView).getPixel(10, 100)) < 0xFF);
        activity.opacitySeekbar.setProgress(5);
        assertEquals("5", BlendActivity.selectedImageView.getContentDescription());
        assertEquals(0xFF, Color.alpha(bitmapOf(BlendActivity.selectedImageView).getPixel(10, 100)));
    }

    @Test
    public void edgeSliderAsksForATouchOnANewLayerThenFadesItsOwnPicture() {
        Ui.drag(activity.relSave.getChildAt(0), 50, 50, 0, 0);
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        activity.addImage(red);
        activity.opacitySeekbar.setProgress(30);
        assertEquals("Please touch on image first.", ShadowToast.getTextOfLatestToast());
        activity.opacitySeekbar.setProgress(0);
        // Both the 30 and the 0 settings were refused, with one toast each.
        assertEquals(2, ShadowToast.shownToastCount());

        Ui.drag(activity.relSave.getChildAt(1), 50, 50, 0, 0);
        activity.opacitySeekbar.setProgress(30);
        Bitmap layer = bitmapOf(BlendActivity.selectedImageView);
        assertEquals(Color.RED, layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2));
        assertTrue(Color.alpha(layer.getPixel(2, layer.getHeight() / 2)) < 0xFF);
    }

    @Test
    public void flipMirrorsTheSelectedLayerAndBack() {
        activity.buttonFlip.performClick();
        assertEquals(180, BlendActivity.selectedImageView.getRotationY(), 0);
        assertEquals(View.GONE, activity.linearBlend.getVisibility());
        activity.buttonFlip.performClick();
        assertEquals(360, BlendActivity.selectedImageView.getRotationY(), 0);
    }

    @Test
    public void backgroundPanelLoadsABackgroundOrAGalleryPicture() throws Exception {
        activity.buttonBG.performClick();
        assertEquals(View.VISIBLE, activity.linearBG.getVisibility());
        assertEquals(View.GONE, activity.linearBlend.getVisibility());
        int bg3 = Ui.colorOf(activity, R.drawable.bg3);
        Ui.tapRow(activity.recyclerBG, 3);
        Ui.waitFor(() -> Ui.draw(activity.frameImage).getPixel(10, 10) == bg3);

        Ui.tapRow(activity.recyclerBG, 0);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Ui.photo(folder, 40, 40, Color.MAGENTA, Color.MAGENTA, Color.MAGENTA)));
        Ui.idle();
        assertEquals(Color.MAGENTA, Ui.draw(activity.frameImage).getPixel(10, 10));
    }

    @Test
    public void overlayShowsOverThePicture() {
        activity.buttonOverlay.performClick();
        assertEquals(View.VISIBLE, activity.linearOverlay.getVisibility());
        Ui.tapRow(activity.recyclerOverlay, 2);
        int overlay = bitmapOf(activity.imageOverlay).getPixel(5, 5);
        assertEquals(Ui.colorOf(activity, R.drawable.o2), overlay);
        assertTrue(Color.alpha(overlay) > 0 && Color.alpha(overlay) < 0xFF);
        activity.buttonOverlay.performClick();
        assertEquals(View.GONE, activity.linearOverlay.getVisibility());
    }

    @Test
    public void backClosesAPanelFirstThenAsks() {
        activity.buttonSticker.performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.linearStickers.getVisibility());
        assertFalse(activity.buttonSticker.isSelected());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Ui.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.imageBack.performClick();
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
