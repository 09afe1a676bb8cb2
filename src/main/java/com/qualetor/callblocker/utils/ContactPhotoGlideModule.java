/*
 * Registers with Glide a loader that handles only strings starting with "contacts:". It strips
 * that prefix and asks AvatarLoader for the matching number's photo, returning the photo as a
 * Bitmap. Glide checks handles() before using the loader, so other strings go on to its usual
 * loaders.
 */
package com.qualetor.callblocker.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;

import contacts.AvatarLoader;

/**
 * Teaches Glide the "contacts:" + number images that the call lists load: the photo of the
 * contact the number belongs to. A number with no contact photo fails, so the list's fallback
 * (the caller-ID avatar or the placeholder) shows instead. Declared in the manifest.
 */
public class ContactPhotoGlideModule implements GlideModule {
    private static final String PREFIX = "contacts:";

    /**
     * Nothing about Glide's global setup changes here; the module only adds a loader in
     * registerComponents.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend puts this factory ahead of Glide's own String loaders, so a "contacts:" string
        // reaches this loader first.
        registry.prepend(String.class, Bitmap.class, new ModelLoaderFactory<String, Bitmap>() {
            @NonNull
            @Override
            public ModelLoader<String, Bitmap> build(@NonNull MultiModelLoaderFactory factory) {
                return new ContactPhotoLoader();
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class ContactPhotoLoader implements ModelLoader<String, Bitmap> {
        @Override
        public LoadData<Bitmap> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
            // The cache key is the whole model string with its prefix, so each number's photo is
            // cached under its own key.
            return new LoadData<>(new ObjectKey(model), new DataFetcher<Bitmap>() {
                @Override
                public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
                    // Glide calls loadData off the main thread, so the blocking contacts query can
                    // run here; "contacts:+15550100" becomes "+15550100".
                    Bitmap photo = AvatarLoader.loadPhoto(model.substring(PREFIX.length()));
                    if (photo == null) {
                        callback.onLoadFailed(new IllegalStateException("No contact photo for " + model));
                    } else {
                        callback.onDataReady(photo);
                    }
                }

                // Nothing to release: the lookup is synchronous and the bitmap goes straight to
                // Glide.
                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }

                @NonNull
                @Override
                public Class<Bitmap> getDataClass() {
                    return Bitmap.class;
                }

                @NonNull
                @Override
                public DataSource getDataSource() {
                    // LOCAL tells Glide the data came from the device, not the network.
                    return DataSource.LOCAL;
                }
            });
        }

        @Override
        public boolean handles(@NonNull String model) {
            // This check decides which string models the loader accepts; no other string ever
            // reaches buildLoadData.
            return model.startsWith(PREFIX);
        }
    }
}
