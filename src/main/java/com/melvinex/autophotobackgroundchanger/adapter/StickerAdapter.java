package com.melvinex.autophotobackgroundchanger.adapter;

import android.content.Context;

/**
 * Adds nothing to BGAdapter, so rows are built and bound exactly as there.
 */
public class StickerAdapter extends BGAdapter {

    public StickerAdapter(Context context, Integer[] images) {
        super(context, images);
    }
}
