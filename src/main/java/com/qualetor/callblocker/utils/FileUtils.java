package com.qualetor.callblocker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Reads the whole file into memory, 1024 bytes per read. Returns null when the file is missing
     * or a read fails, so callers must check for null.
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            byte[] buffer = new byte[1024]; // 字节数组作为缓冲区存储数据
            int bytesRead;
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }
            try (FileInputStream fs = new FileInputStream(f)) {
                ByteArrayOutputStream dos = new ByteArrayOutputStream();
                while ((bytesRead = fs.read(buffer)) != -1) {
                    // 将缓冲区中的数据写入输出流
                    dos.write(buffer, 0, bytesRead);
                }
                return dos.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the gallery to pick an image; the result arrives with the request code. */
    public static void openGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the camera to take a photo into the output file; the result arrives with the request
     * code.
     */
    public static void openCamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A file path for a picked image: the file's own path where the provider tells it, else a copy
     * of the image in the app's cache. Null when the image can't be read.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File copy = new File(context.getCacheDir(), "picked_photo.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            ByteStreams.copy(in, out);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
