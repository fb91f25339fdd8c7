package com.lanretix.android.welsavio.commons;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.e_2;
import com.lanretix.android.welsavio.provider.MediaStoreManager;

import signature.ImageSignature;

import java.io.File;

/**
 * Glide helpers. Every method does nothing when requestManagerFor returns null for the given
 * context.
 */
public abstract class ImageLoader extends GlideImageLoader {

    public static void loadUriImage(Object context, ImageView imageView, @Nullable Uri uri) {

        RequestManager requestManager = requestManagerFor(context);
        if (requestManager == null) {
            return;
        }

        RequestBuilder<Drawable> request = requestManager.load(uri);
        request = request.j();
        request = request.b0(2131230848);
        request.into(imageView);
    }

    /**
     * Same as loadUriImage, except that the caller's options replace the fixed resource id.
     */
    public static void loadUriImageWithOptions(Object context, ImageView imageView, Uri uri, e_2 options) {

        RequestManager requestManager = requestManagerFor(context);
        if (requestManager == null) {
            return;
        }

        RequestBuilder<Drawable> request = requestManager.load(uri);
        request = request.j();
        request = request.F0(options);
        request.into(imageView);
    }

    public static void loadPathImage(Object context, ImageView imageView, @Nullable String path) {

        RequestManager requestManager = requestManagerFor(context);
        if (requestManager == null) {
            return;
        }

        // Because the signature uses the MIME type and the last-modified time, a rewritten file
        // yields a different ImageSignature. File.lastModified gives 0 for a missing file.
        String mimeType = MediaStoreManager.getMimeType(path);
        long lastModified = new File(path).lastModified();
        ImageSignature signature = new ImageSignature(mimeType, lastModified, 1);

        RequestBuilder<Drawable> request = requestManager.load(path);
        request = request.i0(signature);
        request = request.j();
        request = request.b0(2131230848);
        request.into(imageView);
    }

    /**
     * Same as loadPathImage, except that the caller's options replace the fixed resource id.
     */
    public static void loadPathImageWithOptions(Object context, ImageView imageView, String path, e_2 options) {

        RequestManager requestManager = requestManagerFor(context);
        if (requestManager == null) {
            return;
        }

        String mimeType = MediaStoreManager.getMimeType(path);
        long lastModified = new File(path).lastModified();
        ImageSignature signature = new ImageSignature(mimeType, lastModified, 1);

        RequestBuilder<Drawable> request = requestManager.load(path);
        request = request.i0(signature);
        request = request.j();
        request = request.F0(options);
        request.into(imageView);
    }
}
