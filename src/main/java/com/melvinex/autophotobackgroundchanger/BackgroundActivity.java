package com.melvinex.autophotobackgroundchanger;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Puts the cut-out that EraseActivity made on a new background: the blend editor, starting with
 * the cut-out as one opaque layer whose edges are kept sharp.
 */
public class BackgroundActivity extends BlendActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addImage(EraseActivity.highResolutionOutput);
        ImageView original = (ImageView) ((ViewGroup) selectedImageView.getParent()).getChildAt(0);
        selectedImageView.setImageBitmap(((BitmapDrawable) original.getDrawable()).getBitmap());
        selectedImageView.setContentDescription("0");
        selectedImageView.setImageAlpha(255);
    }
}
