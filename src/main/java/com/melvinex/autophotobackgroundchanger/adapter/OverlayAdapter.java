package com.melvinex.autophotobackgroundchanger.adapter;

import android.content.Context;

/**
 * Adds nothing to BGAdapter, so rows are built and bound exactly as there.
 */
public class OverlayAdapter extends BGAdapter {

    public OverlayAdapter(Context context, Integer[] images) {
        super(context, images);
    }
}
