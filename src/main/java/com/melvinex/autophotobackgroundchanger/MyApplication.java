package com.melvinex.autophotobackgroundchanger;

import android.app.Application;
import android.graphics.Bitmap;

public class MyApplication extends Application {
    /**
     * The last picture the blend editor captured for saving.
     */
    public static Bitmap finalBitmap;
}
