package com.melvinex.autophotobackgroundchanger.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class Constant {
    /**
     * Interstitial ads around saving: on or off, and which network ("admob" or "facebook") serves
     * them, with that network's ad unit.
     */
    public static final boolean ADS_STATUS = true;
    public static final String ADS_TYPE = "admob";
    public static final String ADS_ADMOB_FULLSCREEN_ID = "";
    public static final String ADS_FACEBOOK_FULLSCREEN_ID = "";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Folder for saved pictures, made when missing.
     */
    public static String getFilePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
