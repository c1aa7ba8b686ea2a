/*
 * Runs a photo cut-out editor: a photo decoded from the launching intent's URI is scaled to fit
 * the display and edited as the on-screen bitmap bitmapMaster. There are four tools: brush erase,
 * restore strokes painted from the scaled photo, a lasso that keeps only what lies inside a drawn
 * loop, and a tap that clears a colour-matched region within a tolerance. Each finished operation
 * is stored at one shared index across the parallel history lists. Undo and redo move entries
 * between these lists and the redo lists, and UpdateCanvas then replays the history over
 * lastEiditedBitmap. Saving maps the edited alpha back onto the full-size photo, keeps the result
 * in the static highResolutionOutput and opens BackgroundActivity, sometimes after an interstitial
 * ad.
 */
package com.melvinex.autophotobackgroundchanger;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.melvinex.autophotobackgroundchanger.utils.Constant;
import com.melvinex.autophotobackgroundchanger.view.BrushView;
import com.melvinex.autophotobackgroundchanger.view.TouchImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class EraseActivity extends AppCompatActivity {
    /**
     * Drawing and brush mode constants
     **/
    static final int AUTO_BRUSH = 2;
    /**
     * The values overlap across groups, so a constant only means something in the field it is
     * compared with. DRAWING_MODE takes ERASE, REDRAW, TARGET_AREA, TARGET_COLOR or LASSO. Entries
     * in erasing take ERASE, REDRAW, TARGET or LASSO. brush.setMode takes the *_BRUSH values.
     * changeBackground also accepts ZOOM and the literal 8.
     */
    static final int ERASE = 1;
    static final int ERASE_BRUSH = 1;
    static final int GREEN = 2;
    static final int LASSO = 7;
    static final int LASSO_BRUSH = 3;
    static final int NONE = 0;
    static final int NO_BRUSH = 0;
    static final int RED = 1;
    static final int REDRAW = 2;
    /**
     * History tag shared by both tap-to-clear tools; the pixels such an entry cleared are kept in
     * targetPointsArray at the same index.
     */
    static final int TARGET = 6;
    static final int TARGET_AREA = 4;
    static final int TARGET_COLOR = 3;
    static final int ZOOM = 5;

    /**
     * TouchImageView variables
     **/
    TouchImageView drawingImageView;
    /**
     * Set to the full display size in setUiSize; resizeBitmapByCanvas fits the photo within these
     * bounds.
     */
    int imageViewWidth, imageViewHeight;
    /**
     * Lasso erase with brush variables
     **/
    int lassoStartX, lassoStartY;
    /**
     * Reset on each touch-down and set once any mapped stroke point lands inside the bitmap;
     * strokes and lassos that never touch the bitmap are not recorded.
     */
    boolean isTouchOnBitmap;
    /*GLOBAL VARIABLES*/
    boolean isImageResized, isBitmapUpdated, isAsyncExecuteForThresholdChange;
    /**
     * Brush view variables
     **/
    BrushView brush;
    /**
     * Starts as ERASE, and setBitMap also calls eraseBtnClicked, so the editor always opens with
     * the erase tool.
     */
    int DRAWING_MODE = ERASE;
    /**
     * Gesture state: NONE when idle, 1 while a one-finger stroke is in progress, ZOOM once a pan or
     * zoom has taken over. Undo, redo, fit and save only act while it is NONE.
     */
    int MODE = NONE;
    /**
     * Selects a blur radius of 10 or 1 for every stroke, lasso, replay and output-mask Paint.
     * Replays read the current value, so toggling it also changes how older strokes look after an
     * undo or redo.
     */
    public boolean softEdge = false;
    /**
     * Becomes true once a stroke reaches INITIAL_DRAWING_COUNT_LIMIT move events. From then on, an
     * extra finger no longer hands the gesture to zoom and pan.
     */
    boolean IS_MULTIPLE_TOUCH_ERASING;
    /**
     * Bitmap variables
     **/
    Bitmap originalBitmap, resizedBitmap, bitmapMaster, lastEiditedBitmap;
    /**
     * Bitmap roles: originalBitmap is the decoded photo at full size. resizedBitmap is the
     * display-sized copy, or originalBitmap itself when no downscale was needed, and is the source
     * for restore strokes. lastEiditedBitmap is the base that replays start from. bitmapMaster is
     * the displayed working image, and canvasMaster draws into it.
     */
    Canvas canvasMaster;

    /*CLASS VARIABLES*/
    public static Bitmap highResolutionOutput;
    /**
     * BRUSH_SIZE is the brush diameter in screen pixels, kept as widthSeekBar progress plus
     * MIN_BRUSH_SIZE. The start value of 70 therefore shows as progress 50, and the range runs
     * from 20 to 170.
     */
    float currentx = 0, currenty = 0, BRUSH_SIZE = 70;
    /**
     * Paths variables
     **/
    private Path drawingPath;
    /**
     * paths, erasing, brushSizes and targetPointsArray are parallel: index i in each describes the
     * same operation, and the redo lists mirror them. Every add or remove must touch all four
     * lists to keep them aligned.
     */
    private ArrayList<Path> paths = new ArrayList<>();
    private ArrayList<Path> redoPaths = new ArrayList<>();
    /**
     * Collects the pixels cleared by the current tap tool. It is moved into targetPointsArray and
     * replaced with an empty vector whenever an entry is recorded, so stroke and lasso entries
     * carry an empty vector.
     */
    Vector<Point> targetPoints;
    private ArrayList<Vector<Point>> targetPointsArray = new ArrayList<>();
    private ArrayList<Vector<Point>> redoTargetPointsArray = new ArrayList<>();
    /**
     * End Paths variables
     **/
    int density;
    /**
     * Stroke width in bitmap pixels, fixed at touch-down as BRUSH_SIZE divided by the current
     * zoom. For example, 70 at zoom 2 gives 35. This is the value stored in brushSizes.
     */
    int UPDATED_BRUSH_SIZE;
    /**
     * Bitmap coordinates of the last tap, reused as the seed when the tolerance slider is
     * released.
     */
    int targetValueX, targetValueY;

    /**
     * TOLERANCE is the largest per-channel RGB difference compareColor accepts. OFFSET is how many
     * screen pixels above the finger a stroke is drawn, since strokes are mapped from y minus
     * OFFSET.
     */
    int TOLERANCE = 50, OFFSET = 250;
    /**
     * History depth: once this many entries exist, the oldest is baked into lastEiditedBitmap
     * before a new one is added.
     */
    int UNDO_LIMIT = 10;

    /**
     * Brush variables
     **/
    Vector<Integer> brushSizes = new Vector<Integer>();
    Vector<Integer> erasing = new Vector<Integer>();
    Vector<Integer> redoBrushSizes = new Vector<Integer>();
    Vector<Integer> redoErasing = new Vector<Integer>();

    /**
     * Ui variables
     **/
    LinearLayout mainLayout, thresholdContainer, widthContainer,
            bg_buttons_container;
    LinearLayout bottomBar, bottomBar1;
    LinearLayout topBar;
    RelativeLayout imageViewContainer;
    ImageButton fitBtn, backBtn, resetBtn, undoBtn, redoBtn, buttonSave,
            lassoBtn, eraseBtn, reDrawBtn, targetAreaBtn, softedgeButton,
            zoomAndPanBtn;
    ImageButton bg_button;
    ImageButton trans_button, tans_gray_button, whitebutton, gray_button,
            black_button;
    SeekBar offsetSeekBar = null, widthSeekBar = null;
    SeekBar thresholdSeekBar = null;

    /**
     * widthSeekBar progress is added to this, so the smallest brush is 20 screen pixels.
     */
    final float MIN_BRUSH_SIZE = 20;
    final int JPEG = 2;

    public boolean isPanning = false;
    final int LIBRARY_REQUEST = 1;
    final int CAMERA_REQUEST = 2;

    /**
     * Maximum values for the offset and width sliders; OFFSET can therefore range from 0 to 350
     * and BRUSH_SIZE from 20 to 170.
     */
    final int BRUSH_OFFSET_RANGE = 350;
    final int BRUSH_WIDTH_RANGE = 150;
    final int MIN_OFFSET_SIZE = 270;

    /**
     * Display size in pixels from setUiSize; the brush indicator starts at its centre.
     */
    Point mainViewSize;

    final int MAX_THRESHOLD = 50;

    /**
     * Vertical shift for the tap tools, computed as 66 times the integer-truncated density. For
     * example, a density of 2.625 becomes 2, giving 132 pixels.
     */
    public float TARGET_OFFSET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_erase);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        brush = findViewById(R.id.brushContainingView);
        widthContainer = findViewById(R.id.widthcontainer);
        thresholdContainer = findViewById(R.id.thresholdcontainer);
        // The tolerance slider stays hidden until the target-area tool is chosen.
        thresholdContainer.setVisibility(View.INVISIBLE);
        bg_buttons_container=findViewById(R.id.bg_buttons);
        drawingImageView = findViewById(R.id.drawingImageView);

        undoBtn = findViewById(R.id.undoBtn);
        redoBtn = findViewById(R.id.redoBtn);
        spinner = findViewById(R.id.progressBar);
        spinner.setVisibility(View.INVISIBLE);
        // Ads preload only with a network connection and ads enabled; Constant.ADS_TYPE picks the
        // loader. Load exceptions are printed and swallowed, so the editor opens either way.
        if (Constant.isNetworkConnected(EraseActivity.this)) {
            if (Constant.ADS_STATUS) {
                if (Constant.ADS_TYPE.equals("admob")) {
                    try {
                        loadFullScreenAds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Constant.ADS_TYPE.equals("facebook")) {
                    try {
                        loadFBFullscreenAds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Creates drawingPath and targetPoints, which setBitMap and the touch handling rely on.
        AllocatrVariable();
        mainLayout = findViewById(R.id.mainLayOut);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar1 = findViewById(R.id.bottomBar1);
        imageViewContainer = findViewById(R.id.imageViewContainer);

        fitBtn = findViewById(R.id.fitBtn);
        backBtn = findViewById(R.id.backBtn);
        resetBtn = findViewById(R.id.resetBtn);
        buttonSave = findViewById(R.id.buttonSave);
        lassoBtn = findViewById(R.id.lassoBtn);
        eraseBtn = findViewById(R.id.eraseBtn);
        reDrawBtn = findViewById(R.id.restoreBtn);
        targetAreaBtn = findViewById(R.id.targetAreaBtn);
        softedgeButton = findViewById(R.id.softEdge);
        zoomAndPanBtn = findViewById(R.id.zoomBtn);

        trans_button = findViewById(R.id.trans_button);
        tans_gray_button = findViewById(R.id.tans_gray_button);
        whitebutton = findViewById(R.id.white_button);
        gray_button = findViewById(R.id.gray_button);
        black_button = findViewById(R.id.black_button);

        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        widthSeekBar = findViewById(R.id.widthSeekBar);
        thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
        bg_button = findViewById(R.id.bg_button);

        // Shows the background swatches, hides both sliders, and highlights this button through
        // changeBackground's special value 8.
        bg_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bg_buttons_container.setVisibility(View.VISIBLE);
                thresholdContainer.setVisibility(View.INVISIBLE);
                widthContainer.setVisibility(View.INVISIBLE);
                changeBackground(8);
            }
        });
        // The swatch buttons change only the container's background drawable behind the image. The
        // bitmap pixels, and so the saved output, are not affected.
        trans_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewContainer.setBackgroundResource(R.drawable.pattern);
            }
        });
        tans_gray_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewContainer.setBackgroundResource(R.drawable.pattern1);
            }
        });
        gray_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewContainer.setBackgroundResource(R.drawable.gray_pattern);
            }
        });
        black_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewContainer.setBackgroundResource(R.drawable.black_pattern);
            }
        });
        whitebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewContainer
                        .setBackgroundResource(R.drawable.white_pattern);
            }
        });

        // Asks the same exit confirmation as onBackPressed.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(EraseActivity.this);
                builder.setMessage("Are you sure you want to exit?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.cancel();
                            }
                        });
                builder.show();
            }
        });

        // Calling Initialize Methods
        setUiSize();
        // setUiSize just above fills imageViewWidth, imageViewHeight and mainViewSize, which
        // setBitMap and updateBrush below read, so it must stay before them.
        setOnClickActionsMethods();

        // Get Saved Photo

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getData() != null) {
                // try-with-resources closes the stream. decodeStream returns null for data it
                // cannot decode, and the null check below then closes the editor.
                try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                    originalBitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no intent data, or a photo that cannot be opened or decoded, the editor closes.
        if (originalBitmap == null) {
            Toast.makeText(this, "Could not open this photo.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Set Bitmap
        setBitMap();

        // Puts the brush indicator at the centre of the display.
        updateBrush(mainViewSize.x / 2, mainViewSize.y / 2);

        // Every touch on the image goes through mainTouchListner, which decides whether the image
        // view or the drawing code handles it.
        drawingImageView.setOnTouchListener(new mainTouchListner());

        widthSeekBar.setMax(BRUSH_WIDTH_RANGE);
        // Progress is BRUSH_SIZE minus MIN_BRUSH_SIZE, so 70 shows as 50 on a 0..150 slider.
        widthSeekBar.setProgress((int) (BRUSH_SIZE - MIN_BRUSH_SIZE));
        widthSeekBar.setOnSeekBarChangeListener(new brushSizeChangeListner());

        offsetSeekBar.setMax(BRUSH_OFFSET_RANGE);
        // OFFSET starts at 250 on a 0..350 slider.
        offsetSeekBar.setProgress(OFFSET);
        offsetSeekBar.setOnSeekBarChangeListener(new offsetChangeListner());

        thresholdSeekBar.setMax(MAX_THRESHOLD);
        // Shows 25, the tolerance each new tap applies, rather than TOLERANCE's initial 50.
        thresholdSeekBar.setProgress(25);
        thresholdSeekBar.setOnSeekBarChangeListener(new tolerenceSeekbarListner());

    }

    /**
     * Rebuilds all working state from originalBitmap. It scales the photo, makes a mutable copy as
     * the replay base, paints that onto a fresh blank bitmapMaster, clears the history, and
     * selects the erase tool.
     */
    public void setBitMap() {
        isImageResized = false;
        if (resizedBitmap != null) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }

        if (bitmapMaster != null) {
            bitmapMaster.recycle();
            bitmapMaster = null;
        }
        canvasMaster = null;
        resizedBitmap = resizeBitmapByCanvas();
        // The ARGB_8888 mutable copy lets later replays draw on it and call setPixel even when
        // resizedBitmap is the decoded original.
        lastEiditedBitmap = resizedBitmap.copy(Config.ARGB_8888, true);

        // bitmapMaster is a separate blank mutable bitmap, so the edits to it never alter the
        // replay base.
        bitmapMaster = Bitmap.createBitmap(lastEiditedBitmap.getWidth(),
                lastEiditedBitmap.getHeight(), Config.ARGB_8888);

        canvasMaster = new Canvas(bitmapMaster);
        canvasMaster.drawBitmap(lastEiditedBitmap, 0, 0, null);
        drawingImageView.setImageBitmap(bitmapMaster);

        resetPathArrays();
        eraseBtnClicked();
    }

    /**
     * Fits the photo to the view size while keeping its aspect ratio. Landscape photos are matched
     * to the width, others to the height. For a 4000x3000 photo and 1080x1920 bounds, the result
     * is 1080x810 at a factor of 0.27. If either target side exceeds the photo's own, for example
     * an 800x600 photo, the photo is returned unscaled and isImageResized stays false.
     */
    public Bitmap resizeBitmapByCanvas() {

        float widthOriginal = originalBitmap.getWidth();
        float heightOriginal = originalBitmap.getHeight();
        float factorOfXY;
        float scaledWidthMax;
        float scaledHeightMax;

        if (widthOriginal > heightOriginal) {
            scaledWidthMax = imageViewWidth;
            scaledHeightMax = (imageViewWidth * heightOriginal) / widthOriginal;
        } else {
            scaledHeightMax = imageViewHeight;
            scaledWidthMax = (imageViewHeight * widthOriginal) / heightOriginal;
        }
        if (scaledWidthMax > widthOriginal || scaledHeightMax > heightOriginal) {
            return originalBitmap;
        }
        Bitmap bmap = Bitmap.createBitmap((int) scaledWidthMax,
                (int) scaledHeightMax, Config.ARGB_8888);
        Canvas canvas = new Canvas(bmap);
        factorOfXY = scaledWidthMax / widthOriginal;
        Matrix scale = new Matrix();
        // The factor comes from the width, and the scaled height works out to scaledHeightMax, so
        // this offset is zero up to float rounding.
        float scaledYTranslation = (scaledHeightMax - (heightOriginal * factorOfXY)) / 2f;
        scale.postTranslate(0, scaledYTranslation);
        // Pre-scaling after the post-translate makes the matrix apply the scale first and the
        // translation second.
        scale.preScale(factorOfXY, factorOfXY);

        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale.
        paint.setFilterBitmap(true);
        canvas.drawBitmap(originalBitmap, scale, paint);
        isImageResized = true;
        return bmap;
    }

    InterstitialAd interstitialAd;

    /**
     * Creates the com.facebook.ads interstitial with the configured ID and starts loading it;
     * savePhoto shows it only once it reports loaded.
     */
    void loadFBFullscreenAds() {

        interstitialAd = new InterstitialAd(this, Constant.ADS_FACEBOOK_FULLSCREEN_ID);
        interstitialAd.loadAd();
    }

    com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Creates the Google Mobile Ads interstitial with the configured unit ID and starts loading a
     * default request; savePhoto checks isLoaded before showing it.
     */
    void loadFullScreenAds() throws Exception {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constant.ADS_ADMOB_FULLSCREEN_ID);

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Only the com.facebook.ads interstitial is released here.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Keeps only what lies inside the lasso loop. A copy of the current image is taken and the
     * canvas is cleared. The path is then filled as an opaque, blurred mask, which closes it
     * implicitly. Drawing the copy with SRC_IN keeps pixels only where the mask has alpha, so
     * everything outside the loop turns transparent. A blur of 10 feathers the cut edge.
     */
    private void applyLasso() {
        Bitmap mutableBitmap = bitmapMaster.copy(bitmapMaster.getConfig(), true);
        Canvas tempCanvas = new Canvas(mutableBitmap);
        tempCanvas.drawBitmap(bitmapMaster, 0, 0, null);

        canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        if (softEdge)
            paint.setMaskFilter(new BlurMaskFilter(10, Blur.NORMAL));
        else
            paint.setMaskFilter(new BlurMaskFilter(1, Blur.NORMAL));
        paint.setAntiAlias(true);
        canvasMaster.drawPath(drawingPath, paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvasMaster.drawBitmap(mutableBitmap, 0, 0, paint);
        drawingImageView.invalidate();
    }

    /**
     * Target-colour tap. The tap is mapped to bitmap coordinates after subtracting TARGET_OFFSET.
     * For example, a tap at (540, 900) with an offset of 132, a translation of (0, 100) and zoom 2
     * maps to (270, 334). A pixel that is already transparent does nothing; otherwise every
     * matching pixel in the whole bitmap is cleared.
     */
    private void applyRePlaceColor(float xPos, float yPos) {
        /** false when touch location is erased and true when touch location is
		 targetColor on the bitmap*/
        isBitmapUpdated = false;

        float scale = getImageViewZoom();

        float imageViewYTouch = yPos - TARGET_OFFSET;

        /*map the touch point into bitmap coordinates*/
        PointF translation = getImageViewTranslation();
        float imageViewXOffset = translation.x;
        float imageViewYOffset = translation.y;

        int mappedXPoint = (int) ((xPos - imageViewXOffset) / scale);
        int mappedYPoint = (int) ((imageViewYTouch - imageViewYOffset) / scale);

        if (mappedXPoint >= 0 && mappedXPoint < bitmapMaster.getWidth()) {
            if (mappedYPoint >= 0 && mappedYPoint < bitmapMaster.getHeight()) {
                if (bitmapMaster.getPixel(mappedXPoint, mappedYPoint) != Color.TRANSPARENT) {

                    targetValueX = mappedXPoint;
                    targetValueY = mappedYPoint;

                    rePlaceAcolorOfBitmap(
                            bitmapMaster,
                            bitmapMaster.getPixel(mappedXPoint, mappedYPoint),
                            Color.TRANSPARENT);

                    // An entry is recorded only when some pixels were actually cleared; the new
                    // entry also empties the redo lists.
                    if (targetPoints.size() != 0) {

                        isBitmapUpdated = true;

                        if (redoPaths.size() > 0) {
                            resetRedoPathArrays();
                        }
                        addDrawingPathToArrayList();
                    }
                }
            }
        }
    }

    /**
     * Target-area tap, mapped the same way as the target-colour tap. Any in-bounds tap marks the
     * bitmap as updated, and FloodFill clears that flag again if the seed pixel is already
     * transparent. Setting isAsyncExecuteForThresholdChange to false stops the previous fill from
     * being undone first.
     */
    private void applyFloodFil(float xPos, float yPos) {
        /** false when touch location is erased and true when touch location is
		 targetColor on the bitmap*/
        isBitmapUpdated = false;

        float scale = getImageViewZoom();

        float imageViewYTouch = yPos - TARGET_OFFSET;

        /*map the touch point into bitmap coordinates*/
        PointF translation = getImageViewTranslation();
        float imageViewXOffset = translation.x;
        float imageViewYOffset = translation.y;

        int mappedXPoint = (int) ((xPos - imageViewXOffset) / scale);
        int mappedYPoint = (int) ((imageViewYTouch - imageViewYOffset) / scale);

        if (mappedXPoint >= 0 && mappedXPoint < bitmapMaster.getWidth()) {
            if (mappedYPoint >= 0 && mappedYPoint < bitmapMaster.getHeight()) {
                            /*update boolean value when getting bitmap indices*/

                isBitmapUpdated = true;

                targetValueX = mappedXPoint;
                targetValueY = mappedYPoint;
                isAsyncExecuteForThresholdChange = false;
                applyFloodFillWithProgressBar();
            }
        }
    }

    /**
     * * Draw on Touched Move
     */

    private void drawOnTouchMove() {
        // Called on each move with the whole growing path, so the stroke is redrawn from its start
        // each time. Erase strokes use SRC with a transparent colour, which sets stroke pixels to
        // transparent instead of blending. Restore strokes paint through a shader of resizedBitmap
        // at the same coordinates, so the original pixels return; white only supplies opaque
        // alpha.
        Paint paint = new Paint();
        if (softEdge)
            paint.setMaskFilter(new BlurMaskFilter(10, Blur.NORMAL));
        else
            paint.setMaskFilter(new BlurMaskFilter(1, Blur.NORMAL));

        if (DRAWING_MODE == ERASE) {
            paint.setStrokeWidth(UPDATED_BRUSH_SIZE);
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC));

        } else if (DRAWING_MODE == REDRAW) {

            paint.setStrokeWidth(UPDATED_BRUSH_SIZE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            BitmapShader shader = new BitmapShader(resizedBitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(shader);
        }
        canvasMaster.drawPath(drawingPath, paint);
        drawingImageView.invalidate();
    }

    /**
     * Counts move events in the current stroke, up to the limit. A value above zero means the
     * stroke has drawn something, and reaching 20 sets IS_MULTIPLE_TOUCH_ERASING.
     */
    int INITIAL_DRAWING_COUNT = 0, INITIAL_DRAWING_COUNT_LIMIT = 20;

    /**
     * Extends the current path to the move point. The point is mapped as (x - translation.x) /
     * zoom and (y - OFFSET - translation.y) / zoom, then truncated to int. For example, x 600 with
     * translation 40 at zoom 2 gives 280. Points outside the bitmap are still added, but the first
     * one inside marks the stroke as touching the bitmap.
     */
    private void lineTopoint(TouchImageView tiv, Bitmap canvasBitmap, float x, float y) {
        if (INITIAL_DRAWING_COUNT < INITIAL_DRAWING_COUNT_LIMIT) {
            INITIAL_DRAWING_COUNT++;
            if (INITIAL_DRAWING_COUNT == INITIAL_DRAWING_COUNT_LIMIT) {
                IS_MULTIPLE_TOUCH_ERASING = true;
            }
        }

        float scale = getImageViewZoom();
        float imageViewYTouch = y - OFFSET;
        /*map the touch point into bitmap coordinates*/
        PointF translation = getImageViewTranslation();
        float imageViewXOffset = translation.x;
        float imageViewYOffset = translation.y;

        int drawingXPoint = (int) ((x - imageViewXOffset) / scale);
        int drawingYPoint = (int) ((imageViewYTouch - imageViewYOffset) / scale);
        if (!isTouchOnBitmap) {
            if (drawingXPoint >= 0 && drawingXPoint < canvasBitmap.getWidth()) {
                if (drawingYPoint >= 0 && drawingYPoint < canvasBitmap.getHeight()) {
                    isTouchOnBitmap = true;
                }
            }
        }

        drawingPath.lineTo(drawingXPoint, drawingYPoint);
    }

    /**
     * Both helpers read the current zoom and translation from drawingImageView; every
     * touch-to-bitmap mapping here uses them.
     */
    public float getImageViewZoom() {
        return drawingImageView.getCurrentZoom();
    }


    public PointF getImageViewTranslation() {
        return drawingImageView.getTransForm();
    }

    /**
     * * Touch down on brush
     */
    private void moveTopoint(TouchImageView tiv, Bitmap canvasBitmap, float x, float y) {
        // Starts a stroke at the mapped touch-down point, using the same mapping as lineTopoint.
        // Starting any stroke discards the redo entries.
        float scale = getImageViewZoom();
        float imageViewYTouch = y - OFFSET;

        if (redoPaths.size() > 0) {
            resetRedoPathArrays();
        }
        PointF translation = getImageViewTranslation();
        float imageViewXOffset = translation.x;
        float imageViewYOffset = translation.y;

        int drawingXPoint = (int) ((x - imageViewXOffset) / scale);
        int drawingYPoint = (int) ((imageViewYTouch - imageViewYOffset) / scale);

        drawingPath.moveTo(drawingXPoint, drawingYPoint);
        if (DRAWING_MODE == LASSO) {
            // The lasso start point is stored in bitmap coordinates.
            lassoStartX = drawingXPoint;
            lassoStartY = drawingYPoint;
        }
        // The width is fixed for the whole stroke and truncated. For example, 70 at zoom 1.5 gives
        // 46, and zooming mid-stroke does not change it.
        UPDATED_BRUSH_SIZE = (int) (BRUSH_SIZE / scale);
    }

    /*CALL WHEN TOUCH LOCATION IS TARGET COLOR ON THE BITMAP IMAGE*/
    public void rePlaceAcolorOfBitmap(Bitmap bitmap, int existingColor,
                                      int replacementColor) {

        // Scans the entire bitmap column by column, calling getPixel once per pixel. Every pixel
        // within tolerance of the tapped colour is cleared and recorded, whether or not it touches
        // the tapped area. Cleared pixels become 0, which compareColor never matches, so a second
        // pass skips them.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int color = bitmap.getPixel(x, y);

                if (compareColor(color, existingColor)) {
                    bitmap.setPixel(x, y, replacementColor);
                    targetPoints.add(new Point(x, y));
                }

            }
        }
        drawingImageView.invalidate();
    }


    private ProgressBar spinner;

    /**
     * Shows the spinner, blocks touches on the window and disables the tolerance slider. The fill
     * is posted 100 ms later on the main-thread Handler so the spinner can draw before the
     * blocking work runs. A second 100 ms post restores the UI afterwards.
     */
    private void applyFloodFillWithProgressBar() {

        thresholdContainer.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.VISIBLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        thresholdSeekBar.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // On a tolerance change, the previous fill's pixels are restored and its entry
                // dropped, so the new fill replaces it instead of stacking on it.
                if (isAsyncExecuteForThresholdChange) {
                    undoForThresholdChange();
                }
                // Only the vertical bound is rechecked here; applyFloodFil has already
                // bounds-checked both coordinates.
                if (targetValueY < bitmapMaster.getHeight()) {
                    FloodFill(
                            bitmapMaster,
                            new Point(targetValueX, targetValueY),
                            bitmapMaster.getPixel(targetValueX, targetValueY),
                            Color.TRANSPARENT);
                }

                // When the seed was already transparent, FloodFill cleared isBitmapUpdated, so no
                // history entry is made.
                if (isBitmapUpdated) {
                    addDrawingPathToArrayList();
                    resetRedoPathArrays();
                    undoBtn.setEnabled(true);
                    redoBtn.setEnabled(false);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinner.setVisibility(View.INVISIBLE);
                        // The slider reappears only if the target-area tool is still selected.
                        if (DRAWING_MODE == TARGET_AREA) {
                            thresholdContainer.setVisibility(View.VISIBLE);
                        }
                        thresholdSeekBar.setEnabled(true);

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }, 100);
            }
        }, 100);
    }

    /**
     * Reset Redo Path Arrays
     */
    public void resetRedoPathArrays() {
        // Called whenever a new operation is recorded or a stroke starts, since redo no longer
        // applies after a new change.
        redoBtn.setEnabled(false);
        redoTargetPointsArray.clear();
        redoPaths.clear();
        redoBrushSizes.clear();
        redoErasing.clear();
    }

    // add current drawing path to ArrayList
    private void addDrawingPathToArrayList() {

            /*CHECK PATHS ARRAY IF REACH UNDO LIMIT THEN UPDATE
            LAST ITEM TO LAST EDITED BITMAP BEFORE REMOVING FORM ARRAY*/
        if (paths.size() >= UNDO_LIMIT) {
            // At the limit, entry 0 is first drawn permanently into lastEiditedBitmap and then
            // removed from all four lists. The bake must come before the removal because it reads
            // index 0. Undo therefore reaches back at most UNDO_LIMIT operations.
            UpdateLastEiditedBitmapForUndoLimit();

            targetPointsArray.remove(0);
            paths.remove(0);
            erasing.remove(0);
            brushSizes.remove(0);
        }

        // Adding the first entry makes undo available.
        if (paths.size() == 0) {
            undoBtn.setEnabled(true);
            redoBtn.setEnabled(false);
        }


        // Both tap tools record TARGET, whose pixels live in targetPointsArray; the other tools
        // record their own mode.
        if (DRAWING_MODE == ERASE) {
            erasing.add(ERASE);
        } else if (DRAWING_MODE == REDRAW) {
            erasing.add(REDRAW);
        } else if (DRAWING_MODE == TARGET_AREA || DRAWING_MODE == TARGET_COLOR) {
            erasing.add(TARGET);
        } else if (DRAWING_MODE == LASSO) {
            erasing.add(LASSO);
        }

        brushSizes.add(UPDATED_BRUSH_SIZE);
        // The stored Path and the points vector are handed to the history, and fresh objects are
        // created, so later drawing cannot change a recorded entry.
        paths.add(drawingPath);
        drawingPath = new Path();

        targetPointsArray.add(targetPoints);
        targetPoints = new Vector<Point>();
    }

    // RE-PAINTS AFTER UNDO LIMIT SAVING AS UPDATED LASTEDITED BITMAP
    public void UpdateLastEiditedBitmapForUndoLimit() {

        // Bakes only the oldest entry, index 0 (the loop runs once), onto lastEiditedBitmap using
        // the same paint rules as UpdateCanvas. The pixels it changes can no longer be undone.
        Canvas targetCanvas = new Canvas(lastEiditedBitmap);

        for (int i = 0; i < 1; i++) {

            int size = brushSizes.get(i);
            int erase = erasing.get(i);
            Paint paint = new Paint();

            if (softEdge) {
                paint.setMaskFilter(new BlurMaskFilter(10, Blur.NORMAL));
            } else {
                paint.setMaskFilter(new BlurMaskFilter(1, Blur.NORMAL));
            }

            if (erase == ERASE) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
                paint.setStrokeWidth(size);
                targetCanvas.drawPath(paths.get(i), paint);

            } else if (erase == REDRAW) {

                paint.setStrokeWidth(size);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader shader = new BitmapShader(resizedBitmap,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(shader);
                targetCanvas.drawPath(paths.get(i), paint);

            } else if (erase == LASSO) {
                // Lasso bake: copy the base, clear it, fill the path as a mask, then draw the copy
                // back with SRC_IN so only pixels inside the loop remain. This mask uses
                // anti-aliasing and no blur.
                Bitmap mutableBitmap = lastEiditedBitmap.copy(
                        lastEiditedBitmap.getConfig(), true);
                Canvas tempCanvas = new Canvas(mutableBitmap);
                tempCanvas.drawBitmap(lastEiditedBitmap, 0, 0, null);
                Canvas mcanvas = new Canvas(lastEiditedBitmap);
                mcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint paint1 = new Paint();
                paint1.setAntiAlias(true);
                mcanvas.drawPath(paths.get(i), paint1);
                paint1.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                mcanvas.drawBitmap(mutableBitmap, 0, 0, paint1);

            } else if (erase == TARGET) {
                // Tap entries are applied by clearing each recorded pixel directly.
                Vector<Point> pointArray = targetPointsArray.get(i);

                for (int k = 0; k < pointArray.size(); k++) {

                    Point mPoint = pointArray.get(k);
                    lastEiditedBitmap.setPixel(mPoint.x, mPoint.y,
                            Color.TRANSPARENT);
                }
            }
        }
    }

    // applying FloodFill
    private void FloodFill(Bitmap bmp, Point pt, int targetColor, int replaceColor) {

        // Filling from an already cleared pixel does nothing and produces no history entry.
        int bgColor = Color.TRANSPARENT;

        if (targetColor == bgColor) {
            isBitmapUpdated = false;
            return;
        }

        // Queue-based scanline fill. Each dequeued seed is skipped if it no longer matches.
        // Otherwise the fill walks left from it and then right from x+1, clearing matching pixels
        // and queuing any matching pixel above or below. Matches are always judged against the
        // seed's colour. Cleared pixels become 0, which never matches, so no pixel is cleared
        // twice and the loop ends.
        Queue<Point> q = new LinkedList<Point>();

        q.add(pt);

        // The queue can hold the same point more than once; the check below drops entries that
        // were already cleared.
        while (q.size() > 0) {
            Point n = q.poll();

            if (!compareColor(bmp.getPixel(n.x, n.y), targetColor)) {
                continue;
            }

            // The right-hand start is taken before the left walk decrements n.x.
            Point w = new Point(n.x + 1, n.y);
            while (n.x >= 0 && compareColor(bmp.getPixel(n.x, n.y), targetColor)) {
                bmp.setPixel(n.x, n.y, replaceColor);
                targetPoints.add(new Point(n.x, n.y));
                if (n.y > 0 && compareColor(bmp.getPixel(n.x, n.y - 1), targetColor)) {
                    q.add(new Point(n.x, n.y - 1));
                }

                if (n.y < bmp.getHeight() - 1
                        && compareColor(bmp.getPixel(n.x, n.y + 1), targetColor)) {
                    q.add(new Point(n.x, n.y + 1));
                }
                n.x--;
            }
            while (w.x < bmp.getWidth()
                    && compareColor(bmp.getPixel(w.x, w.y), targetColor)) {
                bmp.setPixel(w.x, w.y, replaceColor);
                targetPoints.add(new Point(w.x, w.y));

                if (w.y > 0 && compareColor(bmp.getPixel(w.x, w.y - 1), targetColor)) {
                    q.add(new Point(w.x, w.y - 1));
                }
                if (w.y < bmp.getHeight() - 1
                        && compareColor(bmp.getPixel(w.x, w.y + 1), targetColor)) {
                    q.add(new Point(w.x, w.y + 1));
                }
                w.x++;
            }
        }
    }

    // compare color within tolerance range
    public boolean compareColor(int t, int c) {
        // A value of 0 (fully transparent) never matches, so cleared pixels form borders for the
        // fills. Alpha is otherwise ignored, and each RGB channel must lie within TOLERANCE. With
        // a tolerance of 25, (200,100,50) matches (220,90,60), but a red difference of 30 fails.
        if (t == 0 || c == 0) {
            return false;
        }

        if (t == c) {
            return true;
        }

        int fred = Math.abs(Color.red(t) - Color.red(c));
        int fgreen = Math.abs(Color.green(t) - Color.green(c));
        int fblue = Math.abs(Color.blue(t) - Color.blue(c));

        if (fred > TOLERANCE || fgreen > TOLERANCE || fblue > TOLERANCE) {
            return false;
        }

        return true;
    }

    public void undoForThresholdChange() {
        // Reads the newest history entry, so paths must not be empty. If that entry is a tap
        // entry, its pixels are restored from resizedBitmap and the entry is removed from all four
        // lists. Any other kind of entry is left untouched.
        int index = paths.size() - 1;
        int erase = erasing.get(index);

        if (erase == TARGET) {
            Vector<Point> pointArray = targetPointsArray.get(index);

            for (int k = 0; k < pointArray.size(); k++) {
                Point mPoint = pointArray.get(k);
                bitmapMaster.setPixel(mPoint.x, mPoint.y,
                        resizedBitmap.getPixel(mPoint.x, mPoint.y));
            }
            targetPointsArray.remove(index);
            paths.remove(index);
            erasing.remove(index);
            brushSizes.remove(index);
        }
    }

    // update brush offset when offset value change
    public void updateBrushOffset() {
        // Moves the indicator by the change in offset. For example, going from 250 to 300 adds 50
        // to centery.
        float change = OFFSET - brush.offset;

        brush.centery += change;
        brush.offset = OFFSET;
        brush.invalidate();
    }

    // update brush width when brush width value change
    public void updateBrushWidth() {
        // The indicator is given half the brush diameter.
        brush.width = BRUSH_SIZE / 2f;
        brush.invalidate();
    }

    // set paths arrays to Default
    public void resetPathArrays() {
        // Clears history and redo alike, and disables both buttons.
        undoBtn.setEnabled(false);
        redoBtn.setEnabled(false);

        targetPointsArray.clear();
        redoTargetPointsArray.clear();

        paths.clear();
        brushSizes.clear();
        erasing.clear();

        redoPaths.clear();
        redoBrushSizes.clear();
        redoErasing.clear();
    }

    // change UI view when change tool
    public void changeBackground(int bg) {

        // Resets all six tool icons, then highlights the one that matches bg. The value 8 stands
        // for the background button, and any other value leaves every icon unselected.
        lassoBtn.setImageResource(R.drawable.lasso_icon);
        eraseBtn.setImageResource(R.drawable.erase_icon);
        targetAreaBtn.setImageResource(R.drawable.auto_icon);
        reDrawBtn.setImageResource(R.drawable.restore_icon);
        zoomAndPanBtn.setImageResource(R.drawable.zoom_icon);
        bg_button.setImageResource(R.drawable.bg_icon);

        if (bg == LASSO) {
            lassoBtn.setImageResource(R.drawable.lasso_select_icon);
        } else if (bg == ERASE) {
            eraseBtn.setImageResource(R.drawable.eraser_select_icon);
        } else if (bg == TARGET_AREA) {
            targetAreaBtn.setImageResource(R.drawable.auto_select_icon);
        } else if (bg == REDRAW) {
            reDrawBtn.setImageResource(R.drawable.restore_select_icon);
        } else if (bg == ZOOM) {
            zoomAndPanBtn.setImageResource(R.drawable.zoom_select_icon);
        } else if (bg == 8) {
            bg_button.setImageResource(R.drawable.bg_select_icon);
        }
    }

    /**
     * Rebuilds bitmapMaster from scratch. The canvas is cleared, lastEiditedBitmap is drawn, and
     * every history entry is replayed in order with the current softEdge. In REDRAW mode the green
     * overlay is then added. Passing true skips the overlay and the invalidate, leaving only the
     * cut-out for building the output.
     */
    public void UpdateCanvas(boolean isAppliedForShareWithTransparentBg) {

        canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasMaster.drawBitmap(lastEiditedBitmap, 0, 0, null);

        for (int i = 0; i < paths.size(); i++) {

            int size = brushSizes.get(i);
            int erase = erasing.get(i);
            Paint paint = new Paint();
            if (softEdge) {
                paint.setMaskFilter(new BlurMaskFilter(10, Blur.NORMAL));
            } else {
                paint.setMaskFilter(new BlurMaskFilter(1, Blur.NORMAL));
            }

            if (erase == ERASE) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
                paint.setStrokeWidth(size);
                canvasMaster.drawPath(paths.get(i), paint);
            } else if (erase == REDRAW) {

                paint.setStrokeWidth(size);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader shader = new BitmapShader(resizedBitmap,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(shader);
                canvasMaster.drawPath(paths.get(i), paint);

            } else if (erase == LASSO) {
                // Lasso replay cuts the current replay state. This mask uses neither anti-aliasing
                // nor blur, unlike the live lasso.
                Bitmap mutableBitmap = bitmapMaster.copy(
                        bitmapMaster.getConfig(), true);
                Canvas tempCanvas = new Canvas(mutableBitmap);
                tempCanvas.drawBitmap(bitmapMaster, 0, 0, null);
                Canvas mcanvas = new Canvas(bitmapMaster);
                mcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint paint1 = new Paint();
                mcanvas.drawPath(paths.get(i), paint1);
                paint1.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                mcanvas.drawBitmap(mutableBitmap, 0, 0, paint1);
            } else if (erase == TARGET) {
                Vector<Point> pointArray = targetPointsArray.get(i);
                for (int k = 0; k < pointArray.size(); k++) {
                    Point mPoint = pointArray.get(k);
                    bitmapMaster.setPixel(mPoint.x, mPoint.y,
                            Color.TRANSPARENT);
                }
            }
        }
        if (!isAppliedForShareWithTransparentBg) {
            // Overlay for restore mode: take a copy of the cut-out, draw the full photo, tint it
            // with translucent green, then draw the cut-out on top. Erased areas show the photo in
            // green while kept areas look normal. This writes into bitmapMaster's own pixels,
            // which is why leaving REDRAW or saving rebuilds the canvas first.
            if (DRAWING_MODE == REDRAW) {
                Bitmap maskWhitBitmap = bitmapMaster.copy(
                        bitmapMaster.getConfig(), false);
                canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
                canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
                canvasMaster.drawBitmap(maskWhitBitmap, 0, 0, null);
            }
            drawingImageView.invalidate();
        }
    }

    /**
     * Places the indicator at the finger and refreshes its offset and radius from the current
     * settings.
     */
    public void updateBrush(float x, float y) {
        brush.offset = OFFSET;
        brush.centerx = x;
        brush.centery = y;
        brush.width = BRUSH_SIZE / 2f;
        brush.invalidate();
    }

    /**
     * Must run before setBitMap and any touch handling, which use both objects.
     */
    private void AllocatrVariable() {
        drawingPath = new Path();
        targetPoints = new Vector<Point>();
    }

    /**
     * Reads the display size in pixels and the integer-truncated density. The full display size
     * serves as the bounds for fitting the photo.
     */
    public void setUiSize() {
        Display display = getWindowManager().getDefaultDisplay();
        mainViewSize = new Point();

        display.getSize(mainViewSize);

        density = (int) getResources().getDisplayMetrics().density;
        TARGET_OFFSET = 66 * density;

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        imageViewWidth = mainViewSize.x;
        imageViewHeight = mainViewSize.y;
    }

    /**
     * Connects each toolbar button to its handler; the soft-edge toggle is handled inline.
     */
    public void setOnClickActionsMethods() {
        fitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fitBtnClicked();
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBtnClicked();
            }
        });

        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoBtnClicked();
            }
        });

        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redoBtnClicked();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBtnClicked();
            }
        });

        lassoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lassoBtnClicked();
            }
        });

        eraseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraseBtnClicked();
            }
        });

        reDrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reDrawBtnClicked();
            }
        });

        targetAreaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetAreaBtnClicked();
            }
        });

        softedgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag and its icon. Later strokes and every replay pick up the new
                // value.
                if (softEdge) {
                    softEdge = false;
                    softedgeButton.setImageResource(R.drawable.softage_icon);
                } else {
                    softEdge = true;
                    softedgeButton.setImageResource(R.drawable.softage_select_icon);
                }
            }
        });

        zoomAndPanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomAndPanBtnClicked();
            }
        });
    }

    public void fitBtnClicked() {
        // Like undo, redo and save, fit is ignored while a gesture is in progress.
        if (MODE == NONE) {

            drawingImageView.resetZoom();
        }
    }

    /**
     * Once isPanning is set, every touch goes to drawingImageView for zooming and panning, and the
     * brush indicator is hidden.
     */
    public void zoomAndPanBtnClicked() {
        /** on Zooming or panning no touch on the brush */
        drawingImageView.setPan(true);
        isPanning = true;
        changeBackground(ZOOM);
        brush.setMode(NO_BRUSH);
        brush.invalidate();
    }

    public void targetAreaBtnClicked() {
        // Clearing isBitmapUpdated on entering this tool stops a slider release from re-running a
        // fill before a new tap is made.
        if (DRAWING_MODE != TARGET_AREA)
            isBitmapUpdated = false;

        widthContainer.setVisibility(View.INVISIBLE);
        thresholdContainer.setVisibility(View.VISIBLE);
        bg_buttons_container.setVisibility(View.INVISIBLE);

        // DRAWING_MODE must change before UpdateCanvas, which checks it; the rebuild then drops
        // the green restore overlay.
        if (DRAWING_MODE == REDRAW) {
            DRAWING_MODE = TARGET_AREA;

            UpdateCanvas(false);
        }

        brush.setMode(AUTO_BRUSH);
        DRAWING_MODE = TARGET_AREA;
        changeBackground(TARGET_AREA);
        drawingImageView.setPan(false);
        isPanning = false;

        brush.invalidate();
    }

    public void resetBtnClicked() {
        // The confirming action is wired to the negative button, labelled Yes.
        final AlertDialog.Builder builder = new AlertDialog.Builder(EraseActivity.this);
        builder.setTitle("Warning!");
        builder.setMessage("Progress will be lost. Are you sure?");
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.cancel();
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {

                // Reset clears all history, draws the scaled photo over the working image, and
                // replaces the replay base with a fresh copy of it. Edits already baked at the
                // undo limit are discarded too.
                resetPathArrays();
                canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
                if (lastEiditedBitmap != null) {
                    lastEiditedBitmap.recycle();
                    lastEiditedBitmap = null;
                }
                lastEiditedBitmap = resizedBitmap.copy(
                        resizedBitmap.getConfig(), true);
                drawingImageView.invalidate();
                undoBtn.setEnabled(false);
                redoBtn.setEnabled(false);
                isBitmapUpdated = false;
            }
        });
        builder.show();
    }

    public void undoBtnClicked() {
        // Moves the newest entry of each parallel list onto its redo list, then replays the
        // remaining history.
        if (MODE == NONE) {
            isBitmapUpdated = false;
            int pathCount = paths.size();
            if (pathCount != 0) {
                if (pathCount == 1) {
                    undoBtn.setEnabled(false);
                }
                redoTargetPointsArray.add(targetPointsArray
                        .remove(pathCount - 1));

                redoPaths.add(paths.remove(pathCount - 1));
                redoErasing.add(erasing.remove(pathCount - 1));
                redoBrushSizes.add(brushSizes.remove(pathCount - 1));
                if (!redoBtn.isEnabled()) {
                    redoBtn.setEnabled(true);
                }
                UpdateCanvas(false);
            }
        }
    }

    public void redoBtnClicked() {
        // Moves the newest redo entry back into each history list and replays everything, this
        // entry included.
        if (MODE == NONE) {
            isBitmapUpdated = false;
            int redoPathCount = redoPaths.size();
            if (redoPathCount != 0) {
                if (redoPathCount == 1) {
                    redoBtn.setEnabled(false);
                }

                targetPointsArray.add(redoTargetPointsArray
                        .remove(redoPathCount - 1));

                paths.add(redoPaths.remove(redoPathCount - 1));
                erasing.add(redoErasing.remove(redoPathCount - 1));
                brushSizes.add(redoBrushSizes.remove(redoPathCount - 1));
                if (!undoBtn.isEnabled()) {
                    undoBtn.setEnabled(true);
                }
                UpdateCanvas(false);
            }
        }
    }

    public void lassoBtnClicked() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bg_buttons_container.setVisibility(View.INVISIBLE);

        // Leaving restore mode sets the new mode first, so UpdateCanvas rebuilds without the green
        // overlay.
        if (DRAWING_MODE == REDRAW) {
            DRAWING_MODE = LASSO;

            UpdateCanvas(false);
        }

        drawingImageView.setPan(false);
        isPanning = false;
        DRAWING_MODE = LASSO;
        changeBackground(LASSO);
        brush.setMode(LASSO_BRUSH);
        brush.invalidate();
    }

    /**
     * Also called from setBitMap to select the default tool.
     */
    public void eraseBtnClicked() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bg_buttons_container.setVisibility(View.INVISIBLE);
        if (DRAWING_MODE == REDRAW) {
            DRAWING_MODE = ERASE;
            UpdateCanvas(false);
        }
        drawingImageView.setPan(false);
        isPanning = false;
        DRAWING_MODE = ERASE;
        changeBackground(ERASE);
        brush.setMode(ERASE_BRUSH);
        brush.invalidate();
    }

    public void reDrawBtnClicked() {
        // The overlay is built only when entering restore mode, so repeated clicks do not stack
        // the green tint. Restore strokes reuse the erase brush indicator.
        if ((DRAWING_MODE != REDRAW) && resizedBitmap != null) {

            Bitmap maskWhitBitmap = bitmapMaster.copy(
                    bitmapMaster.getConfig(), false);
            try {

                canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
                canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
                canvasMaster.drawBitmap(maskWhitBitmap, 0, 0, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bg_buttons_container.setVisibility(View.INVISIBLE);
        drawingImageView.setPan(false);
        isPanning = false;
        DRAWING_MODE = REDRAW;
        changeBackground(REDRAW);
        brush.setMode(ERASE_BRUSH);
        brush.invalidate();

    }

    public void shareBtnClicked() {
        // In restore mode bitmapMaster holds the green overlay. The canvas is therefore rebuilt
        // without it, the output is built, and the overlay is drawn back by hand, because
        // UpdateCanvas(true) skips it.
        if (MODE == NONE) {
            if (DRAWING_MODE == REDRAW) {
                UpdateCanvas(true);

                makeHighResolutionOutput();

                Bitmap maskWhitBitmap = bitmapMaster.copy(
                        bitmapMaster.getConfig(), false);
                {
                    canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
                    canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
                    canvasMaster.drawBitmap(maskWhitBitmap, 0, 0, null);
                }
            } else {
                makeHighResolutionOutput();
            }
            savePhoto(highResolutionOutput, 1);
        }
    }

    // updating high resolution bitmap output when erasing on resized bitmap
    private void makeHighResolutionOutput() {

        // When the photo was downscaled, a full-size white sheet is made and the edited bitmap is
        // stretched over it with DST_OUT. This leaves a mask that is opaque exactly where the edit
        // is transparent. Drawing that mask over the original with DST_OUT removes those areas at
        // full resolution. At a factor of 0.27, one edited pixel covers about 3.7 pixels of the
        // original.
        if (isImageResized) {
            Bitmap tempBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas canvas = new Canvas(tempBitmap);
            Paint paint = new Paint();

            if (softEdge) {
                paint.setMaskFilter(new BlurMaskFilter(10, Blur.NORMAL));
            } else {
                paint.setMaskFilter(new BlurMaskFilter(1, Blur.NORMAL));
            }
            paint.setColor(Color.WHITE);
            Rect sourceRect = new Rect(0, 0, bitmapMaster.getWidth(),
                    bitmapMaster.getHeight());
            Rect destinationRect = new Rect(0, 0, originalBitmap.getWidth(),
                    originalBitmap.getHeight());
            canvas.drawRect(destinationRect, paint);

            paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
            canvas.drawBitmap(bitmapMaster, sourceRect, destinationRect, paint);

            highResolutionOutput = null;
            highResolutionOutput = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), originalBitmap.getConfig());

            Canvas canvas2 = new Canvas(highResolutionOutput);
            canvas2.drawBitmap(originalBitmap, 0, 0, null);
            Paint paint2 = new Paint();
            paint2.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
            canvas2.drawBitmap(tempBitmap, 0, 0, paint2);

            if (!tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }

        } else {
            // Without a downscale, the edited bitmap is already full size and is copied directly.
            highResolutionOutput = null;
            highResolutionOutput = bitmapMaster.copy(
                    bitmapMaster.getConfig(), true);
        }
    }

    /**
     * Opens BackgroundActivity with no intent extras. When the configured interstitial has loaded,
     * it is shown first and the activity starts once the ad is closed or dismissed; otherwise the
     * activity starts at once.
     */
    public void savePhoto(final Bitmap mBitmap, final int imageType) {
        if (Constant.isNetworkConnected(EraseActivity.this)) {
            if (Constant.ADS_STATUS) {
                if (Constant.ADS_TYPE.equals("admob")) {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                Intent intent = new Intent(EraseActivity.this, BackgroundActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                            }
                        });
                    } else {
                        Intent intent = new Intent(EraseActivity.this, BackgroundActivity.class);
                        startActivity(intent);
                    }
                } else if (Constant.ADS_TYPE.equals("facebook")) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Intent intent = new Intent(EraseActivity.this, BackgroundActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                    } else {
                        Intent intent = new Intent(EraseActivity.this, BackgroundActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(EraseActivity.this, BackgroundActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(EraseActivity.this, BackgroundActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(EraseActivity.this, BackgroundActivity.class);
            startActivity(intent);
        }
    }


    class brushSizeChangeListner implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int size, boolean fromUser) {

            // Changing the size applies from the next touch-down, because the current stroke's
            // width was fixed in moveTopoint.
            BRUSH_SIZE = size + MIN_BRUSH_SIZE;
            updateBrushWidth();

        }
    }

    class offsetChangeListner implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int offset, boolean fromUser) {

            // Updates the offset used by the next mapped point and moves the indicator to match.
            OFFSET = offset;
            updateBrushOffset();
        }
    }

    class tolerenceSeekbarListner implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Runs only on release. The new tolerance is read, and the last tap is redone only if
            // it changed the bitmap.
            if ((DRAWING_MODE == TARGET_COLOR || DRAWING_MODE == TARGET_AREA)) {

                TOLERANCE = seekBar.getProgress();

                if (!isBitmapUpdated) {
                    return;
                }
                if (DRAWING_MODE == TARGET_AREA) {

                    isAsyncExecuteForThresholdChange = true;
                    applyFloodFillWithProgressBar();

                } else if (DRAWING_MODE == TARGET_COLOR) {

                    rePlaceAcolorOfBitmap(bitmapMaster,
                            bitmapMaster.getPixel(targetValueX, targetValueY),
                            Color.TRANSPARENT);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    }

    /**
     * Routes touch events. Pan mode, or a second finger before the stroke reaches the move limit,
     * hands events to drawingImageView and marks the gesture as ZOOM. Otherwise a single finger
     * draws: down starts the stroke, move extends it, and up records or applies it.
     */
    class mainTouchListner implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();
            if (isPanning || (!(event.getPointerCount() == 1) && !IS_MULTIPLE_TOUCH_ERASING)) {

                // A stroke that had started drawing is abandoned. Replaying the history wipes its
                // live pixels, a lasso only clears its outline, and the path is reset.
                if (INITIAL_DRAWING_COUNT > 0) {
                    if (DRAWING_MODE == ERASE || DRAWING_MODE == REDRAW) {
                        UpdateCanvas(false);
                        drawingPath.reset();
                    } else if (DRAWING_MODE == LASSO) {
                        brush.lessoLineDrawingPath.reset();
                        brush.invalidate();
                        drawingPath.reset();
                    }
                    INITIAL_DRAWING_COUNT = 0;
                }
                drawingImageView.onTouchEvent(event);
                MODE = ZOOM;

            } else {
                if (action == MotionEvent.ACTION_DOWN) {
                    isTouchOnBitmap = false;
                    // The down event also reaches the image view, and MODE 1 marks a stroke in
                    // progress.
                    drawingImageView.onTouchEvent(event);
                    MODE = 1;

                    INITIAL_DRAWING_COUNT = 0;
                    IS_MULTIPLE_TOUCH_ERASING = false;
                    if (DRAWING_MODE == ERASE || DRAWING_MODE == REDRAW || DRAWING_MODE == LASSO) {

                        moveTopoint((TouchImageView) v, bitmapMaster,
                                event.getX(), event.getY());
                    }
                    if (DRAWING_MODE == LASSO) {
                        brush.resetLessoLineDrawingPath(event.getX(), event.getY());
                    }
                    updateBrush(event.getX(), event.getY());

                } else if (action == MotionEvent.ACTION_MOVE) {

                    // Moves are ignored unless a stroke is in progress, so after a zoom takes
                    // over, nothing draws until the finger lifts.
                    if (MODE == 1) {
                        currentx = event.getX();
                        currenty = event.getY();

                        if (DRAWING_MODE == LASSO) {
                            brush.addLineToLessoLineDrawingPath(event.getX(), event.getY());
                        }

                        updateBrush(currentx, currenty);
                        if ((DRAWING_MODE == ERASE) || (DRAWING_MODE == REDRAW) || DRAWING_MODE == LASSO) {
                            lineTopoint((TouchImageView) v, bitmapMaster, currentx, currenty);
                            // The lasso paints nothing live; only its outline appears in the brush
                            // view, and the cut happens on release.
                            if (DRAWING_MODE != LASSO) {
                                drawOnTouchMove();
                            }
                        }

                    }
                } else if ((action == MotionEvent.ACTION_UP) ||
                        (action == MotionEvent.ACTION_POINTER_UP)) {

                    if (MODE == 1) {
                        if (DRAWING_MODE == TARGET_AREA) {

                            // Each target-area tap restarts at tolerance 25 and resets the slider
                            // to match, before filling at the release point.
                            TOLERANCE = 25;
                            thresholdSeekBar.setProgress(TOLERANCE);
                            applyFloodFil(event.getX(), event.getY());
                        } else if (DRAWING_MODE == TARGET_COLOR) {
                            applyRePlaceColor(event.getX(), event.getY());
                        } else if (((DRAWING_MODE == ERASE) || (DRAWING_MODE == REDRAW) || (DRAWING_MODE == LASSO)) && INITIAL_DRAWING_COUNT > 0) {

                            // The outline is cleared first, and the cut is applied only if the
                            // loop touched the bitmap.
                            if (DRAWING_MODE == LASSO) {
                                brush.lessoLineDrawingPath.reset();
                                brush.invalidate();
                                if (isTouchOnBitmap) {
                                    applyLasso();
                                }
                            }
                            // Erase and restore strokes are already painted live, so recording
                            // here only stores the path for undo and replay.
                            if (isTouchOnBitmap) {
                                addDrawingPathToArrayList();
                            }
                        }
                    }
                    // Lifting the finger resets the multi-touch lock and the move count for the
                    // next gesture.
                    IS_MULTIPLE_TOUCH_ERASING = false;
                    INITIAL_DRAWING_COUNT = 0;
                    MODE = NONE;
                }
            }
            // Any up event, including those from the zoom branch, ends the gesture, which lets
            // undo, redo, fit and save act again.
            if ((action == MotionEvent.ACTION_UP) ||
                    (action == MotionEvent.ACTION_POINTER_UP)) {
                MODE = NONE;
            }
            // Consuming every event keeps the rest of each touch sequence coming to this listener.
            return true;
        }
    }

}
