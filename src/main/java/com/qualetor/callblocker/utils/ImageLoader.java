/*
 * Loads images into ImageView instances with Glide, always showing a placeholder resource while
 * loading. The Activity variants do nothing when the activity is null or destroyed, since Glide
 * rejects destroyed activities. The Context variant instead catches and prints any exception.
 */
package com.qualetor.callblocker.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * @desc 图片加载工具类
 */
public class ImageLoader {


    public static void loadImage(Activity activity, Object path, int placeholderResId, ImageView imageView) {
        if (activity != null && !activity.isDestroyed()) {
            Glide.with(activity).load(path).placeholder(placeholderResId).centerCrop().into(imageView);
        }
    }

    /**
     * Same as loadImageWithPlaceholder with no fallback image, so it takes the plain
     * center-cropped branch.
     */
    public static void loadImagePath(Activity context, String path, int placeholderResId, ImageView imageView) {
        loadImageWithPlaceholder(context, path, null, placeholderResId, imageView);
    }

    public static void loadImageWithPlaceholder(Activity context, String imagePath, String placeholderImagePath, int placeholderResId, ImageView imageView) {
        if (context != null && !context.isDestroyed()) {
            if (placeholderImagePath != null && !"".equals(placeholderImagePath)) {
                // If imagePath fails, Glide loads placeholderImagePath instead, center-cropped. An
                // empty string counts as no fallback.
                Glide.with(context).load(imagePath).error(Glide.with(context).load(placeholderImagePath).placeholder(placeholderResId).centerCrop()).placeholder(placeholderResId).into(imageView);
            } else {
                Glide.with(context).load(imagePath).placeholder(placeholderResId).centerCrop().into(imageView);
            }

        }
    }

    public static void loadImageWithContext(Context context, Object path, int placeholderResId, ImageView imageView) {
        if (context != null) {
            try {
                Glide.with(context).load(path).placeholder(placeholderResId).centerCrop().into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
