/*
 * Hosts the blend editor, where a picked or incoming photo is resized, edge-blurred by
 * CompressImage.sideBlur and added into relSave as a half-transparent layer, alongside a
 * background in frameImage, an overlay in imageOverlay, and tinted or text stickers in
 * captureLayout. Four bottom buttons toggle four tool panels, and at most one is open at a time.
 * Photo picking runs from the FishBun album through a UCrop crop and Glide decoding back into
 * addImage. The static selectedImageView and effectBitmap are the shared state that the flip
 * button and blend sliders act on. Saving draws captureLayout to a bitmap, merges the logo, writes
 * a PNG and, after an optional interstitial ad, opens ImageSaveFinalActivity with the file path.
 */
package com.melvinex.autophotobackgroundchanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;
import com.melvinex.autophotobackgroundchanger.adapter.BGAdapter;
import com.melvinex.autophotobackgroundchanger.adapter.OverlayAdapter;
import com.melvinex.autophotobackgroundchanger.adapter.StickerAdapter;
import com.melvinex.autophotobackgroundchanger.stickerview.BubbleInputDialog;
import com.melvinex.autophotobackgroundchanger.stickerview.BubbleTextView;
import com.melvinex.autophotobackgroundchanger.stickerview.StickerView;
import com.melvinex.autophotobackgroundchanger.utils.CompressImage;
import com.melvinex.autophotobackgroundchanger.utils.Constant;
import com.melvinex.autophotobackgroundchanger.utils.RecyclerItemClickListener;
import com.melvinex.autophotobackgroundchanger.view.blend.MultiTouchListener1;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

public class BlendActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so any class can reach the photo layer most recently added by addImage without a
     * reference to this activity; the flip button and both blend sliders act on it and do nothing
     * while it is null.
     */
    public static ImageView selectedImageView;
    ImageView imageBack, imageSave, frameImage, imageOverlay;
    LinearLayout linearStickers, linearBG, linearOverlay, linearBlend, logo_ll;
    RelativeLayout captureLayout, relSave;
    /**
     * Static references to the three blend sliders. borderSeekbar and opacitySeekbar report to
     * this activity's onProgressChanged, while alphaSeekbar only has its range and start value set
     * in addImage.
     */
    public static SeekBar borderSeekbar, opacitySeekbar, alphaSeekbar;
    RecyclerView recyclerSticker, recyclerBG, recyclerOverlay;
    Button buttonPhotos, buttonBlend, buttonBG, buttonOverlay, buttonSticker, buttonText, buttonFlip;
    /**
     * Text bubble in edit mode, if any; setCurrentEdit and a sticker's onEdit switch it out of
     * edit mode before a sticker takes over.
     */
    private BubbleTextView mCurrentEditTextView;
    /**
     * The sticker currently in edit mode. Toolbar actions and the save path clear its edit state
     * first, and setCurrentEdit replaces it whenever a sticker is added.
     */
    private StickerView mCurrentView;
    /**
     * Stickers in the order they were added, with onTop moving one to the end; an entry is removed
     * when that sticker's delete control fires.
     */
    private ArrayList<View> mViews;
    private BubbleInputDialog mBubbleInputDialog;
    /**
     * Blur amount last applied to selectedImageView, set from the starting slider value in
     * addImage and from opacitySeekbar changes.
     */
    int seekbarProgress;
    /**
     * Screen size in pixels, read in onCreate; addImage resizes every incoming photo against it.
     */
    int width;
    int height;
    /**
     * Copy of the logo row's drawing cache, taken during captureImage and merged into the saved
     * picture.
     */
    Bitmap logo;

    /**
     * Sticker drawables shown by StickerAdapter; a tap at position p decodes stickerImage[p] and
     * opens it in CustomDialogClass for tinting.
     */
    Integer[] stickerImage = {R.drawable.sticker0, R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3, R.drawable.sticker4, R.drawable.sticker5, R.drawable.sticker6, R.drawable.sticker7, R.drawable.sticker8, R.drawable.sticker9, R.drawable.sticker10, R.drawable.sticker11, R.drawable.sticker12, R.drawable.sticker13, R.drawable.sticker14, R.drawable.sticker15, R.drawable.sticker16, R.drawable.sticker17, R.drawable.sticker18, R.drawable.sticker19, R.drawable.sticker20, R.drawable.sticker21, R.drawable.sticker22, R.drawable.sticker23, R.drawable.sticker24, R.drawable.sticker25, R.drawable.sticker26, R.drawable.sticker27, R.drawable.sticker28, R.drawable.sticker29, R.drawable.sticker30, R.drawable.sticker31, R.drawable.sticker32, R.drawable.sticker33, R.drawable.sticker34, R.drawable.sticker35, R.drawable.sticker36, R.drawable.sticker37, R.drawable.sticker38, R.drawable.sticker39, R.drawable.sticker40, R.drawable.sticker41, R.drawable.sticker42, R.drawable.sticker43, R.drawable.sticker44, R.drawable.sticker45, R.drawable.sticker46, R.drawable.sticker47, R.drawable.sticker48, R.drawable.sticker49, R.drawable.sticker50, R.drawable.sticker51, R.drawable.sticker52, R.drawable.sticker53, R.drawable.sticker54, R.drawable.sticker55, R.drawable.sticker56, R.drawable.sticker57, R.drawable.sticker58, R.drawable.sticker59, R.drawable.sticker60, R.drawable.sticker61, R.drawable.sticker62, R.drawable.sticker63, R.drawable.sticker64, R.drawable.sticker65, R.drawable.sticker66, R.drawable.sticker67, R.drawable.sticker68, R.drawable.sticker69, R.drawable.sticker70, R.drawable.sticker71, R.drawable.sticker72, R.drawable.sticker73, R.drawable.sticker74, R.drawable.sticker75, R.drawable.sticker76, R.drawable.sticker77, R.drawable.sticker78, R.drawable.sticker79, R.drawable.sticker80, R.drawable.sticker81, R.drawable.sticker82, R.drawable.sticker83, R.drawable.sticker84, R.drawable.sticker85, R.drawable.sticker86, R.drawable.sticker87, R.drawable.sticker88, R.drawable.sticker89, R.drawable.sticker90};

    /**
     * Source bitmap the opacitySeekbar re-blurs on every change. This class only reads it, and a
     * nonzero slider change while it is null disables the slider and shows a prompt instead.
     */
    public static Bitmap effectBitmap;
    /**
     * Background drawables listed by BGAdapter. Position 0 stands for the gallery choice, so a tap
     * there opens the picker and only positions 1 and up are loaded into frameImage; entry 1 is
     * the starting background.
     */
    Integer[] bgImage = {R.drawable.bg0, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14, R.drawable.bg15, R.drawable.bg16, R.drawable.bg17, R.drawable.bg18, R.drawable.bg19, R.drawable.bg20, R.drawable.bg21, R.drawable.bg22, R.drawable.bg23, R.drawable.bg24, R.drawable.bg25, R.drawable.bg27, R.drawable.bg28, R.drawable.bg29, R.drawable.bg30, R.drawable.bg31, R.drawable.bg32, R.drawable.bg33, R.drawable.bg34, R.drawable.bg35, R.drawable.bg36, R.drawable.bg37, R.drawable.bg38, R.drawable.bg39, R.drawable.bg40, R.drawable.bg41, R.drawable.bg42, R.drawable.bg43, R.drawable.bg44, R.drawable.bg45};
    /**
     * Overlay drawables listed by OverlayAdapter. A tap at position 0 shows R.drawable.o0 rather
     * than the listed first entry, and any other position shows its own entry in imageOverlay.
     */
    Integer[] overlayImage = {R.drawable.ol0, R.drawable.o1, R.drawable.o2, R.drawable.o3, R.drawable.o4, R.drawable.o5, R.drawable.o6, R.drawable.o7, R.drawable.o8, R.drawable.o9, R.drawable.o10, R.drawable.o11, R.drawable.o12, R.drawable.o13, R.drawable.o14, R.drawable.o15, R.drawable.o16, R.drawable.o17, R.drawable.o18, R.drawable.o19, R.drawable.o20, R.drawable.o21, R.drawable.o22, R.drawable.o23, R.drawable.o24};
    /**
     * Flip state: true means the next flip press turns selectedImageView to 180 degrees, false
     * means it turns it to 360. It is one flag for the whole activity, not one per photo layer.
     */
    boolean flagForFlip = true;


    //facebook ads
    InterstitialAd interstitialAd;

    //admob
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend);

        // Interstitials are preloaded only when a network is available and ads are switched on.
        // ADS_TYPE picks the network, any other value loads nothing, and load errors are caught so
        // the editor still opens.
        if (Constant.isNetworkConnected(BlendActivity.this) && Constant.ADS_STATUS) {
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

        imageBack = findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);


        // Screen size is read before bindview because a photo passed in the intent goes through
        // addImage, which resizes to width and height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        height = dm.heightPixels;
        width = dm.widthPixels;

        // mViews and the bubble dialog are created after bindview; addStickerView, the only user
        // of mViews, is reached only from dialog buttons the user presses later.
        bindview();
        mViews = new ArrayList<>();
        mBubbleInputDialog = new BubbleInputDialog(this);
        // The completion callback writes the entered text into the view handed back, which has to
        // be a BubbleTextView or the cast fails.
        mBubbleInputDialog.setCompleteCallBack(new BubbleInputDialog.CompleteCallBack() {
            @Override
            public void onComplete(View v, String text) {
                ((BubbleTextView) v).setText(text);
            }
        });
    }

    /**
     * Creates the Facebook interstitial and starts loading it. generateBitmap shows it only if
     * isAdLoaded is true when the user saves, and onDestroy releases it.
     */
    void loadFBFullscreenAds() {

        interstitialAd = new InterstitialAd(this, Constant.ADS_FACEBOOK_FULLSCREEN_ID);
        interstitialAd.loadAd();
    }

    /**
     * Builds the AdMob interstitial with a default request and starts loading; generateBitmap
     * checks isLoaded before showing. It is declared to throw so that onCreate's catch covers any
     * failure here.
     */
    void loadFullScreenAds() throws Exception {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constant.ADS_ADMOB_FULLSCREEN_ID);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // Only the Facebook ad is destroyed; the null check covers runs where ads were off or the
        // admob branch was taken.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The static views and picture belong to this editor unless a newer one has taken them;
        // they are let go here so the closed editor does not stay in memory.
        if (opacitySeekbar == findViewById(R.id.opacitySeekbar)) {
            borderSeekbar = opacitySeekbar = alphaSeekbar = null;
            selectedImageView = null;
            effectBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever tool panel is open and clears all four button highlights.
        // Only when no panel is open does it ask before finishing, with the same prompt as
        // imageBack.
        if (linearBG.getVisibility() == View.VISIBLE || linearOverlay.getVisibility() == View.VISIBLE || linearStickers.getVisibility() == View.VISIBLE || linearBlend.getVisibility() == View.VISIBLE) {
            linearBG.setVisibility(View.GONE);
            linearOverlay.setVisibility(View.GONE);
            linearStickers.setVisibility(View.GONE);
            linearBlend.setVisibility(View.GONE);

            buttonBlend.setSelected(false);
            buttonSticker.setSelected(false);
            buttonBG.setSelected(false);
            buttonOverlay.setSelected(false);

        } else {

            // setCancelable(false) leaves Yes or No as the only ways to close the prompt; Yes
            // finishes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(BlendActivity.this);
            builder.setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
    }

    private void bindview() {
        // Only borderSeekbar and opacitySeekbar are routed to onProgressChanged here; alphaSeekbar
        // is configured per photo in addImage.
        borderSeekbar = findViewById(R.id.borderSeekbar);
        opacitySeekbar = findViewById(R.id.opacitySeekbar);
        alphaSeekbar = findViewById(R.id.alphaSeekbar);
        borderSeekbar.setOnSeekBarChangeListener(this);
        opacitySeekbar.setOnSeekBarChangeListener(this);
        relSave = findViewById(R.id.relSave);

        captureLayout = findViewById(R.id.captureLayout);
        imageSave = findViewById(R.id.imageSave);
        imageSave.setOnClickListener(this);
        frameImage = findViewById(R.id.frameImage);
        // Starts on bgImage[1] because entry 0 of that list is the gallery slot rather than a
        // background.
        frameImage.setImageResource(bgImage[1]);

        logo_ll = findViewById(R.id.logo_ll);

        imageOverlay = findViewById(R.id.imageOverlay);

        linearStickers = findViewById(R.id.linearStickers);
        linearBG = findViewById(R.id.linearBG);
        linearOverlay = findViewById(R.id.linearOverlay);
        linearBlend = findViewById(R.id.linearBlend);

        buttonPhotos = findViewById(R.id.buttonPhotos);
        buttonBlend = findViewById(R.id.buttonBlend);
        buttonBG = findViewById(R.id.buttonBG);
        buttonOverlay = findViewById(R.id.buttonOverlay);
        buttonSticker = findViewById(R.id.buttonSticker);
        buttonText = findViewById(R.id.buttonText);
        buttonFlip = findViewById(R.id.buttonFlip);


        captureLayout.setOnClickListener(this);
        buttonPhotos.setOnClickListener(this);
        buttonBlend.setOnClickListener(this);
        buttonBG.setOnClickListener(this);
        buttonOverlay.setOnClickListener(this);
        buttonSticker.setOnClickListener(this);
        buttonText.setOnClickListener(this);
        buttonFlip.setOnClickListener(this);

        // When the launching intent carries a data Uri, Glide decodes it asynchronously. The
        // result becomes the first photo layer, and the blend panel opens so its sliders are
        // ready.
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            Glide.with(BlendActivity.this)
                    .asBitmap()
                    .load(intent.getData())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            addImage(resource);

                            buttonBlend.setSelected(true);
                            linearBlend.setVisibility(View.VISIBLE);

                        }
                    });
        }

        recyclerSticker = findViewById(R.id.recyclerSticker);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerSticker.setLayoutManager(mLayoutManager);
        recyclerSticker.setAdapter(new StickerAdapter(this, stickerImage));
        recyclerSticker.setItemAnimator(new DefaultItemAnimator());
        recyclerSticker.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerSticker, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                // The sticker is decoded on each tap; any exception is printed and no dialog
                // appears.
                try {
                    Bitmap loadedImage = BitmapFactory.decodeResource(getResources(), stickerImage[position]);
                    CustomDialogClass stickerDialog = new CustomDialogClass(BlendActivity.this, loadedImage);
                    stickerDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        recyclerBG = findViewById(R.id.recyclerBG);
        LinearLayoutManager bgLayoutManager = new LinearLayoutManager(this);
        bgLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerBG.setLayoutManager(bgLayoutManager);
        recyclerBG.setAdapter(new BGAdapter(this, bgImage));
        recyclerBG.setItemAnimator(new DefaultItemAnimator());
        recyclerBG.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerBG, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Position 0 opens the system image picker with request code 6, whose result
                // onActivityResult writes into frameImage; other positions load the bundled
                // drawable through Glide.
                if (position == 0) {
                    OpenGalleryBackgroundImage();
                } else
                    Glide.with(getApplicationContext()).load(bgImage[position]).into(frameImage);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


        recyclerOverlay = findViewById(R.id.recyclerOverlay);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerOverlay.setLayoutManager(layoutManager);
        recyclerOverlay.setAdapter(new OverlayAdapter(this, overlayImage));
        recyclerOverlay.setItemAnimator(new DefaultItemAnimator());
        recyclerOverlay.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerOverlay, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Errors are caught and printed, so a failed resource load leaves the previous
                // overlay in place.
                try {
                    if (position == 0) {
                        imageOverlay.setImageResource(R.drawable.o0);
                    } else
                        imageOverlay.setImageResource(overlayImage[position]);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }


    @Override
    public void onClick(View v) {
        // Every case that changes tools first takes the current sticker out of edit mode, then
        // opens at most one of the four panels and highlights only its button.
        switch (v.getId()) {

            case R.id.buttonPhotos:

                // Opens the FishBun album for exactly one image with the camera off. Its result
                // comes back through onActivityResult under request code 27 and goes on to
                // cropping.
                FishBun.with(BlendActivity.this).setImageAdapter(new GlideAdapter()).setActionBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), true).setAlbumThumbnailSize(150).setMaxCount(1).setMinCount(1).setCamera(false).textOnImagesSelectionLimitReached("Limit Reached!").textOnNothingSelected("Nothing Selected").setReachLimitAutomaticClose(false).startAlbum();
                break;


            // The BG, Blend, Overlay and Sticker buttons share one pattern. Pressing the button of
            // the open panel closes it and clears its highlight; otherwise its own panel is shown
            // and the other three are hidden and unhighlighted.
            case R.id.buttonBG:
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

                if (linearBG.getVisibility() == View.VISIBLE) {
                    linearBG.setVisibility(View.GONE);
                    buttonBG.setSelected(false);
                } else {
                    linearStickers.setVisibility(View.GONE);
                    linearBG.setVisibility(View.VISIBLE);
                    linearOverlay.setVisibility(View.GONE);
                    linearBlend.setVisibility(View.GONE);
                    buttonBlend.setSelected(false);
                    buttonSticker.setSelected(false);
                    buttonBG.setSelected(true);
                    buttonOverlay.setSelected(false);
                }
                break;

            case R.id.buttonBlend:
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

                if (linearBlend.getVisibility() == View.VISIBLE) {
                    linearBlend.setVisibility(View.GONE);
                    buttonBlend.setSelected(false);
                } else {
                    linearStickers.setVisibility(View.GONE);
                    linearBG.setVisibility(View.GONE);
                    linearOverlay.setVisibility(View.GONE);
                    linearBlend.setVisibility(View.VISIBLE);
                    buttonBlend.setSelected(true);
                    buttonSticker.setSelected(false);
                    buttonBG.setSelected(false);
                    buttonOverlay.setSelected(false);
                }

                break;


            case R.id.buttonOverlay:


                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

                if (linearOverlay.getVisibility() == View.VISIBLE) {
                    linearOverlay.setVisibility(View.GONE);
                    buttonOverlay.setSelected(false);
                } else {
                    linearStickers.setVisibility(View.GONE);
                    linearBG.setVisibility(View.GONE);
                    linearOverlay.setVisibility(View.VISIBLE);
                    linearBlend.setVisibility(View.GONE);
                    buttonBlend.setSelected(false);
                    buttonSticker.setSelected(false);
                    buttonBG.setSelected(false);
                    buttonOverlay.setSelected(true);
                }


                break;

            case R.id.buttonSticker:

                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

                if (linearStickers.getVisibility() == View.VISIBLE) {
                    linearStickers.setVisibility(View.GONE);
                    buttonSticker.setSelected(false);
                } else {
                    linearStickers.setVisibility(View.VISIBLE);
                    linearBG.setVisibility(View.GONE);
                    linearOverlay.setVisibility(View.GONE);
                    linearBlend.setVisibility(View.GONE);
                    buttonBlend.setSelected(false);
                    buttonSticker.setSelected(true);
                    buttonBG.setSelected(false);
                    buttonOverlay.setSelected(false);
                }


                break;

            // Flip closes all panels, then mirrors the current photo layer around its vertical
            // axis by toggling rotationY. Example: the first press sets 180 and flagForFlip false;
            // the second sets 360 and flagForFlip true, which looks the same as the original 0.
            // The flag is first read off the layer's own rotation, so each layer flips on its own.
            case R.id.buttonFlip:
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

                linearStickers.setVisibility(View.GONE);
                linearBG.setVisibility(View.GONE);
                linearOverlay.setVisibility(View.GONE);
                linearBlend.setVisibility(View.GONE);
                buttonBlend.setSelected(false);
                buttonSticker.setSelected(false);
                buttonBG.setSelected(false);
                buttonOverlay.setSelected(false);
                if (selectedImageView != null) {
                    flagForFlip = selectedImageView.getRotationY() != 180f;
                    if (flagForFlip) {
                        selectedImageView.setRotationY(180f);
                        flagForFlip = false;
                    } else {
                        selectedImageView.setRotationY(360f);
                        flagForFlip = true;
                    }
                }

                break;

            // Closes all panels and opens the text dialog, whose OK button turns the preview into
            // a sticker through addStickerView.
            case R.id.buttonText:
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

                linearStickers.setVisibility(View.GONE);
                linearBG.setVisibility(View.GONE);
                linearOverlay.setVisibility(View.GONE);
                linearBlend.setVisibility(View.GONE);
                buttonBlend.setSelected(false);
                buttonSticker.setSelected(false);
                buttonBG.setSelected(false);
                buttonOverlay.setSelected(false);
                CustomDialogText textDialog = new CustomDialogText(BlendActivity.this);
                textDialog.show();
                break;

            // Edit mode is cleared before generateBitmap draws captureLayout, so the saved picture
            // shows the sticker as it looks outside edit mode.
            case R.id.imageSave:

                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

                generateBitmap();
                break;

            // A tap on the canvas outside a sticker only ends sticker editing.
            case R.id.captureLayout:

                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

                break;

            // Same confirmation as the back key when no panel is open.
            case R.id.imageBack:

                AlertDialog.Builder builder = new AlertDialog.Builder(BlendActivity.this);
                builder.setMessage("Are you sure you want to exit?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
                break;
        }
    }

    private void generateBitmap() {

        File file = captureImage();
        if (file == null) {
            Toast.makeText(this, "Could not save the picture.", Toast.LENGTH_SHORT).show();
            return;
        }
        final String imagePath = file.getAbsolutePath();

        if (Constant.isNetworkConnected(BlendActivity.this) && Constant.ADS_STATUS) {
            if (Constant.ADS_TYPE.equals("admob")) {
                // With a loaded AdMob ad, navigation waits for onAdClosed. If the ad has not
                // finished loading, the next screen opens at once.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(BlendActivity.this, ImageSaveFinalActivity.class);
                            intent.putExtra("imageUri", "file://" + imagePath);
                            intent.putExtra("path", imagePath);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }
                    });
                } else {
                    Intent intent = new Intent(this, ImageSaveFinalActivity.class);
                    intent.putExtra("imageUri", "file://" + imagePath);
                    intent.putExtra("path", imagePath);
                    startActivity(intent);

                }
            } else if (Constant.ADS_TYPE.equals("facebook")) {
                // Same flow for the Facebook ad: only onInterstitialDismissed opens the next
                // screen, and the other callbacks do nothing.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            Intent intent = new Intent(BlendActivity.this, ImageSaveFinalActivity.class);
                            intent.putExtra("imageUri", "file://" + imagePath);
                            intent.putExtra("path", imagePath);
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
                    Intent intent = new Intent(this, ImageSaveFinalActivity.class);
                    intent.putExtra("imageUri", "file://" + imagePath);
                    intent.putExtra("path", imagePath);
                    startActivity(intent);

                }

            } else {
                // An ADS_TYPE other than admob or facebook, or ads off, or no network, opens the
                // next screen directly.
                Intent intent = new Intent(this, ImageSaveFinalActivity.class);
                intent.putExtra("imageUri", "file://" + imagePath);
                intent.putExtra("path", imagePath);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, ImageSaveFinalActivity.class);
            intent.putExtra("imageUri", "file://" + imagePath);
            intent.putExtra("path", imagePath);
            startActivity(intent);
        }
    }


    /**
     * Folder for saved pictures, as chosen by Constant.getFilePath.
     */
    public String getFilePath() {
        return Constant.getFilePath(this);
    }


    /**
     * Draws captureLayout at its current on-screen size into MyApplication.finalBitmap, adds the
     * logo, and writes a PNG named Image plus the current milliseconds. The layout has to be laid
     * out already, since createBitmap throws on a zero width or height.
     */
    private File captureImage() {
        Calendar c = Calendar.getInstance();
        MyApplication.finalBitmap = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(MyApplication.finalBitmap);
        captureLayout.draw(canvas);

        //logo_draw
        logo_ll.setVisibility(View.VISIBLE);
        // logo_ll has just been made visible so its drawing cache holds the logo. The cache is
        // copied with createBitmap before it is disabled, and the row is hidden again, so on
        // screen it stays invisible.
        logo_ll.setDrawingCacheEnabled(true);
        logo = Bitmap.createBitmap(logo_ll.getDrawingCache());
        logo_ll.setDrawingCacheEnabled(false);
        logo_ll.setVisibility(View.INVISIBLE);
        // mergelogo combines the captured canvas with the logo copy, and its result is what gets
        // written to the file.
        Bitmap resultBitmap = CompressImage.mergelogo(MyApplication.finalBitmap, logo);

        String fileName = "Image" + c.getTimeInMillis() + ".png";
        File file = new File(getFilePath(), fileName);
        // PNG is lossless, so the quality value of 100 has no effect. On a write error the stream
        // is still closed, the partial file is deleted and null is returned.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            if (!resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
                throw new IOException("PNG not written");
            fileOutputStream.flush();
            fileOutputStream.close();
            // The media scan makes the new file visible to gallery apps; the completion callback
            // is empty.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file;
    }


    /**
     * Uses request code 6, which onActivityResult maps back to frameImage.
     */
    private void OpenGalleryBackgroundImage() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, 6); // request code
    }

    /**
     * Builds one photo layer: a RelativeLayout holding an invisible copy of the resized bitmap
     * with a half-transparent ImageView of the edge-blurred version above it. An invisible view
     * still takes layout space, so the copy gives the frame the bitmap's size. The frame goes into
     * relSave with MultiTouchListener1 handling its touches, and the visible ImageView becomes
     * selectedImageView.
     */
    public void addImage(Bitmap b) {
        // Resizes against the screen size from onCreate; the slider range below uses the resized
        // dimensions.
        b = CompressImage.resize(b, width, height);
        RelativeLayout frameLayout = new RelativeLayout(getApplicationContext());

        ImageView blurImageView = new ImageView(getApplicationContext());
        blurImageView.setImageBitmap(b);
        blurImageView.setVisibility(View.INVISIBLE);
        frameLayout.addView(blurImageView);

        ImageView imageView = new ImageView(getApplicationContext());

        // The listener is cleared before setMax and setProgress, so these programmatic changes
        // trigger no callback.
        alphaSeekbar.setOnSeekBarChangeListener(null);
        int w = b.getWidth();
        int h = b.getHeight();
        // blur range is a third of the shorter side, starting at half of it
        if (h < w) {
            // Example: a resized 900 x 1200 bitmap takes the w < h branch, so max is 300 and both
            // progress and seekbarProgress start at 150. A square bitmap falls to the last branch,
            // which gives the same result from w.
            alphaSeekbar.setMax(h / 3);
            alphaSeekbar.setProgress((h / 3) / 2);
            seekbarProgress = (h / 3) / 2;
        } else if (w < h) {
            alphaSeekbar.setMax(w / 3);
            alphaSeekbar.setProgress((w / 3) / 2);
            seekbarProgress = (w / 3) / 2;
        } else {
            alphaSeekbar.setMax(w / 3);
            alphaSeekbar.setProgress((w / 3) / 2);
            seekbarProgress = (w / 3) / 2;
        }

        imageView.setImageBitmap(CompressImage.sideBlur(b, seekbarProgress));

        // The blur amount is kept as text on the view itself, so it travels with that layer.
        imageView.setContentDescription("" + (seekbarProgress));

        // Alpha 125 out of 255 makes the blurred layer roughly half transparent. API 16 and below
        // use the int setAlpha; later versions use setImageAlpha.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            imageView.setAlpha(125);
        else
            imageView.setImageAlpha(125);
        frameLayout.addView(imageView);

        frameLayout.setOnTouchListener(new MultiTouchListener1());
        relSave.addView(frameLayout);

        // Each new photo replaces the selection, so the sliders and flip act on the latest layer.
        selectedImageView = imageView;
        effectBitmap = null;

    }

    /**
     * Three results arrive here: 6 from the background picker, 27 from the FishBun album, and
     * UCrop's crop result. A result other than OK does nothing, except a crop error.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                if (resultCode == RESULT_OK) {
                    // Clearing the background resource first leaves only the picked image showing
                    // in frameImage.
                    frameImage.setBackgroundResource(0);
                    frameImage.setImageURI(data.getData());
                }
                break;
            case FishBun.ALBUM_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The album was limited to one image, so the first Uri is the chosen photo; it
                    // is sent to cropping before being added.
                    ArrayList<Uri> path = data.getParcelableArrayListExtra(FishBun.INTENT_PATH);
                    Uri uri = path.get(0);
                    startCropActivity(BlendActivity.this, uri);
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {

                    // Glide decodes the cropped file and adds it as a new photo layer; unlike the
                    // intent path, the blend panel is not opened.
                    final Uri uri = UCrop.getOutput(data);

                    Glide.with(this)
                            .asBitmap()
                            .load(uri)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    addImage(resource);
                                }
                            });

                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // A crop failure only shows the error message as a toast.
                    final Throwable cropError = UCrop.getError(data);
                    Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Crops into a new cache file from buildUri, capping output at 1080 x 1920 and starting from
     * the source's aspect ratio with default options. The result returns to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    public void startCropActivity(Activity activity, Uri uri) {

        UCrop uCrop = UCrop.of(uri, buildUri());
        uCrop.withMaxResultSize(1080, 1920);
        uCrop.useSourceImageAspectRatio();
        uCrop.withOptions(new UCrop.Options());
        uCrop.start(activity);

    }

    /**
     * Names the crop target image-<millis>.jpg in the cache directory and deletes any file of that
     * name first. It returns a file Uri made by appending the name to the cache folder's Uri; the
     * two log lines only print the path and the Uri.
     */
    private Uri buildUri() {
        String imageName = String.format(Locale.getDefault(), "image-%d.jpg", System.currentTimeMillis());
        if (new File(getCacheDir(), imageName).exists())
            new File(getCacheDir(), imageName).delete();
        Log.e("dd", "new filePath:" + new File(getCacheDir(), imageName).getAbsolutePath());

        Uri imageUri = Uri.fromFile(getCacheDir())
                .buildUpon()
                .appendPath(imageName)
                .build();
        Log.e("uri", imageUri.toString());
        return imageUri;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both handled sliders act only on selectedImageView and ignore whether the change came
        // from the user.
        switch (seekBar.getId()) {
            case R.id.borderSeekbar:
                // borderSeekbar runs inverted: alpha is max minus progress. Example: with a max of
                // 255, progress 55 gives alpha 200, and full progress gives 0, a fully transparent
                // layer.
                int result = borderSeekbar.getMax() - progress;
                if (selectedImageView != null)
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                        selectedImageView.setAlpha(result);
                    else
                        selectedImageView.setImageAlpha(result);
                break;
            case R.id.opacitySeekbar:
                if (selectedImageView != null) {
                    // Progress 0 still blurs with amount 1, while the description records 0 and
                    // seekbarProgress becomes 1.
                    if (progress == 0 && effectBitmap != null) {
                        selectedImageView.setImageBitmap(CompressImage.sideBlur(effectBitmap, 1));
                        selectedImageView.setContentDescription("0");
                        seekbarProgress = 1;
                    } else {
                        // Without effectBitmap (no layer touched since the last one was added)
                        // the slider is disabled and a prompt shown, and this branch is the only
                        // place that enables it again.
                        if (effectBitmap != null) {
                            opacitySeekbar.setEnabled(true);
                            selectedImageView.setImageBitmap(CompressImage.sideBlur(effectBitmap, progress));
                            selectedImageView.setContentDescription("" + progress);
                            seekbarProgress = progress;
                        } else {
                            opacitySeekbar.setEnabled(false);
                            Toast.makeText(getApplicationContext(), "Please touch on image first.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Adds a full-size StickerView on top of captureLayout, records it in mViews and makes it the
     * one being edited. Its listener keeps mViews and captureLayout in step on delete and moves
     * the edit focus when another sticker is touched.
     */
    private void addStickerView(Bitmap addBit) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(addBit);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Delete removes the sticker from both the list and the layout, so it is gone from
                // the saved picture.
                mViews.remove(stickerView);
                captureLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Switches edit focus: the text bubble and the previous sticker leave edit mode
                // before the touched sticker enters it.
                if (mCurrentEditTextView != null)
                    mCurrentEditTextView.setInEdit(false);

                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews unless it is already last. Example: with
                // [A, B, C], onTop(A) removes index 0 to give [B, C], then appends A to give [B,
                // C, A]. Only the list order changes here.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                View stickerTemp = mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the sticker view span the whole canvas.
        captureLayout.addView(stickerView, lp);

        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }


    /**
     * Keeps a single item in edit mode: the previous sticker and any text bubble are switched off
     * before the new sticker is switched on.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null)
            mCurrentView.setInEdit(false);
        if (mCurrentEditTextView != null)
            mCurrentEditTextView.setInEdit(false);

        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }


    /**
     * Horizontal font list for the text dialog. Each row loads its typeface from
     * assets/fonts/<name> when bound, and selected_position marks the one row whose border shows.
     * It is an inner class so it can call the activity's getAssets.
     */
    public class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.ViewHolder> {

        LayoutInflater inflater;
        Context context;
        /**
         * Starts at 0, the font the text dialog starts with.
         */
        private int selected_position = 0;
        List<String> fontnames;

        public FontsAdapter(Context context, List<String> fontnames) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.fontnames = fontnames;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_font, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Rows are recycled, so the border visibility has to be set both ways on every bind.
            if (selected_position == position) {
                holder.border.setVisibility(View.VISIBLE);
            } else {
                holder.border.setVisibility(View.GONE);
            }

            // A typeface is created from assets on every bind; a name with no matching file under
            // assets/fonts makes createFromAsset throw.
            Typeface myFont = Typeface
                    .createFromAsset(getAssets(),
                            "fonts/" + fontnames.get(position));

            holder.textView.setTypeface(myFont);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the old and the new row are refreshed so that only the new one shows
                    // the border; position is the value captured at bind time.
                    notifyItemChanged(selected_position);
                    selected_position = position;
                    notifyItemChanged(selected_position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return fontnames.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            RelativeLayout border;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView);
                border = itemView.findViewById(R.id.border);
            }
        }
    }


    /**
     * Text sticker dialog. The user types text and picks a font, a style, a size and a color; OK
     * renders imglayout into a bitmap that becomes a sticker.
     */
    private class CustomDialogText extends Dialog implements View.OnClickListener {

        Activity activity;
        TextView yes, llcancelbutton;
        EditText tatootext;
        ImageView imgtextcolor, textstypebold, textstypeitalik, textstypebolditalik, textstypenormal;
        DiscreteSeekBar seekbarbrightness;
        RelativeLayout imglayout;
        Typeface myFont;
        RecyclerView recyclerFont;

        private CustomDialogText(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.popupdialogtext);

            // Font file names come from the fontcategory string array. The same list feeds the
            // adapter and the tap handler, so positions line up.
            final List<String> fontnames = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
            imglayout = findViewById(R.id.imglayout);

            yes = findViewById(R.id.llokbutton);
            tatootext = findViewById(R.id.tatootext);

            imgtextcolor = findViewById(R.id.imgtextcolor);
            llcancelbutton = findViewById(R.id.llcancelbutton);

            textstypebold = findViewById(R.id.textstypebold);
            textstypeitalik = findViewById(R.id.textstypeitalik);
            textstypebolditalik = findViewById(R.id.textstypebolditalik);
            textstypenormal = findViewById(R.id.textstypenormal);

            recyclerFont = findViewById(R.id.recyclerFont);
            recyclerFont.setLayoutManager(new LinearLayoutManager(activity,
                    LinearLayoutManager.HORIZONTAL, false));

            FontsAdapter fontsAdapter = new FontsAdapter(activity, fontnames);
            recyclerFont.setAdapter(fontsAdapter);
            myFont = Typeface.createFromAsset(getAssets(), "fonts/" + fontnames.get(0));
            tatootext.setTypeface(myFont);

            // Tapping a font row sets myFont and applies it to the edit box; the style buttons
            // later reuse myFont.
            recyclerFont.addOnItemTouchListener(new RecyclerItemClickListener(BlendActivity.this, recyclerFont, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    myFont = Typeface
                            .createFromAsset(getAssets(),
                                    "fonts/" + fontnames.get(position));
                    tatootext.setTypeface(myFont);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));


            yes.setOnClickListener(this);
            llcancelbutton.setOnClickListener(this);
            imgtextcolor.setOnClickListener(this);
            textstypebold.setOnClickListener(this);
            textstypeitalik.setOnClickListener(this);
            textstypebolditalik.setOnClickListener(this);
            textstypenormal.setOnClickListener(this);

            seekbarbrightness = findViewById(R.id.seekbarbrightness);
            // Size starts at 25. Each change passes the slider value straight to
            // setTextSize(float), which reads it as sp.
            seekbarbrightness.setProgress(25);

            seekbarbrightness.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    tatootext.setTextSize(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

        }

        @Override
        public void onClick(View v) {

            // OK needs non-empty text; otherwise a toast asks for text and the dialog stays open.
            if (v.getId() == R.id.llokbutton) {
                if (!tatootext.getText().toString().equals("")) {
                    // The cursor is hidden before imglayout is rendered into the sticker bitmap.
                    tatootext.setCursorVisible(false);
                    addStickerView(textAsBitmap(tatootext.getText().toString(), tatootext.getTextSize(), tatootext.getCurrentTextColor(),tatootext.getTypeface()));
                    dismiss();
                } else
                    Toast.makeText(activity, "Please write text.", Toast.LENGTH_SHORT).show();
            } else if (v.getId() == R.id.llcancelbutton) {
                dismiss();
            } else if (v.getId() == R.id.imgtextcolor) {
                openDialog();
            } else if (v.getId() == R.id.textstypebold) {
                // Style buttons combine the chosen font with a style.
                tatootext.setTypeface(myFont, Typeface.BOLD);
            } else if (v.getId() == R.id.textstypeitalik) {
                tatootext.setTypeface(myFont, Typeface.ITALIC);
            } else if (v.getId() == R.id.textstypebolditalik) {
                tatootext.setTypeface(myFont, Typeface.BOLD_ITALIC);
            } else if (v.getId() == R.id.textstypenormal) {
                tatootext.setTypeface(myFont, Typeface.NORMAL);
            }
        }

        /**
         * Opens a flower-style color wheel that starts at white with density 12. Only the OK
         * button changes anything, by setting the edit box's text color.
         */
        private void openDialog() {
            ColorPickerDialogBuilder
                    .with(BlendActivity.this)
                    .setTitle("Choose color")
                    .initialColor(Color.WHITE)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton("ok", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            setEditextColor(selectedColor);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .build()
                    .show();

        }

        private void setEditextColor(int color) {
            tatootext.setTextColor(color);
        }

        // renders the preview layout as it is shown; the text parameters are not used
        private Bitmap textAsBitmap(String text, float textSize, int textColor, Typeface typeface) {

            // The bitmap takes the layout's current on-screen size, so the dialog has to be laid
            // out; a zero width or height makes createBitmap throw.
            final int width = imglayout.getWidth();
            int height = imglayout.getHeight();
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);

            imglayout.draw(canvas);
            return image;
        }
    }


    /**
     * Sticker dialog. It shows the decoded sticker and lets the user set its opacity and tint it
     * from a preset line of colors or a color wheel. On OK it renders imglayout into a bitmap
     * handed to addStickerView.
     */
    private class CustomDialogClass extends Dialog implements View.OnClickListener {

        BlendActivity activity;
        TextView yes, llcancelbutton;
        ImageView mainimage, imgremove, imgtextcolor;
        /**
         * The decoded, untinted sticker; every tint starts again from it.
         */
        Bitmap image;
        DiscreteSeekBar seekbarbrightness;
        LineColorPicker colorPicker;
        RelativeLayout imglayout;

        private CustomDialogClass(BlendActivity activity, Bitmap bitmap) {
            super(activity);
            this.activity = activity;
            this.image = bitmap;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.popupdialog);

            mainimage = findViewById(R.id.mainimage);

            imgremove = findViewById(R.id.imgremove);
            imgtextcolor = findViewById(R.id.imgtextcolor);
            imglayout = findViewById(R.id.imglayout);

            yes = findViewById(R.id.llokbutton);
            llcancelbutton = findViewById(R.id.llcancelbutton);
            colorPicker = findViewById(R.id.picker);

            seekbarbrightness = findViewById(R.id.seekbarbrightness);

            yes.setOnClickListener(this);
            llcancelbutton.setOnClickListener(this);
            imgremove.setOnClickListener(this);
            imgtextcolor.setOnClickListener(this);

            mainimage.setImageBitmap(image);

            // The slider value goes straight into the image alpha. API levels below 16 use the int
            // setAlpha and newer ones use setImageAlpha, both on a 0 to 255 scale.
            seekbarbrightness.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mainimage.setAlpha(value);
                    } else {
                        mainimage.setImageAlpha(value);
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            // Preset tints shown by the line picker; each change tints the sticker through
            // setColorImage.
            final int[] colors = new int[]{
                    Color.parseColor("#284A4A"), Color.parseColor("#4C2B2B"), Color.parseColor("#4C2B40"), Color.parseColor("#422B49"), Color.parseColor("#2C2B49"), Color.parseColor("#000000"), Color.parseColor("#2A3B49"), Color.parseColor("#29454A"), Color.parseColor("#284A43"), Color.parseColor("#4B3C2C"), Color.parseColor("#4B332C")};
            colorPicker.setColors(colors);

            // The change listener is attached only afterwards, so this initial selection does not
            // tint the sticker.
            colorPicker.setSelectedColor(0);

            colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public void onColorChanged(int newColor) {
                    setColorImage(newColor);
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.llokbutton) {

                // OK renders the dialog layout at its current size into the sticker bitmap, with
                // the tint and opacity as shown.
                Bitmap bitmap = Bitmap.createBitmap(imglayout.getWidth(), imglayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                imglayout.draw(c);
                addStickerView(bitmap);
                dismiss();
            } else if (view.getId() == R.id.llcancelbutton) {
                dismiss();
            } else if (view.getId() == R.id.imgremove) {
                // Remove passes color 0, which is fully transparent, so the filter changes no
                // pixels and the tint is cleared.
                setColorImage(0);
            } else if (view.getId() == R.id.imgtextcolor) {
                openDialog();
            }
        }

        /**
         * Resets the view to the original bitmap so tints never stack, then applies the new color
         * as a filter. It renders imglayout into a new bitmap and shows that in mainimage, and the
         * filter stays set on the view afterwards.
         */
        private void setColorImage(int newColor) {
            mainimage.setImageBitmap(null);
            mainimage.setImageBitmap(image);
            mainimage.setColorFilter(newColor);

            Bitmap bitmap = Bitmap.createBitmap(imglayout.getWidth(), imglayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            imglayout.draw(c);
            mainimage.setImageBitmap(bitmap);
        }

        /**
         * A color picked on the wheel goes through setColorImage once the wheel dialog is
         * dismissed.
         */
        private void openDialog() {
            ColorPickerDialogBuilder
                    .with(activity)
                    .setTitle("Choose color")
                    .initialColor(Color.WHITE)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton("ok", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            dialog.dismiss();
                            setColorImage(selectedColor);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .build()
                    .show();
        }

    }

}
