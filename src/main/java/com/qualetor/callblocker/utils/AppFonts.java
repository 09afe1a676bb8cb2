/*
 * Builds the Roboto regular and bold typefaces from the application's bundled assets, loading the
 * font file again on every call.
 */
package com.qualetor.callblocker.utils;

import android.graphics.Typeface;

import com.qualetor.callblocker.BlockerApplication;

public class AppFonts {

    public static Typeface robotoRegular() {
        return Typeface.createFromAsset(BlockerApplication.getInstance().getAssets(), "Roboto-Regular.ttf");
    }

    public static Typeface robotoBold(){
        return Typeface.createFromAsset(BlockerApplication.getInstance().getAssets(), "Roboto-Bold.ttf");
    }

}
