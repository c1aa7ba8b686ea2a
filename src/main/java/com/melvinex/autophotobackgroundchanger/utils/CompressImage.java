package com.melvinex.autophotobackgroundchanger.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class CompressImage {

    /**
     * The bitmap scaled to fit inside width x height, keeping its aspect ratio.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * A copy whose edges fade to transparent over amount pixels from each side. For example, with
     * amount 10 a pixel 4 pixels from the nearest edge keeps half of its alpha; amount 1 leaves
     * the picture as it is.
     */
    public static Bitmap sideBlur(Bitmap bitmap, int amount) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int edge = Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y)) + 1;
                if (edge < amount) {
                    int i = y * w + x;
                    int alpha = Color.alpha(pixels[i]) * edge / amount;
                    pixels[i] = (pixels[i] & 0x00FFFFFF) | (alpha << 24);
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * A copy of the picture with the logo drawn at its bottom-right corner.
     */
    public static Bitmap mergelogo(Bitmap picture, Bitmap logo) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(logo, result.getWidth() - logo.getWidth(),
                result.getHeight() - logo.getHeight(), null);
        return result;
    }
}
