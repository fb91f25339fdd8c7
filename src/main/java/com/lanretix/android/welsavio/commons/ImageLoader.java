/*
 * Glide helpers that load an image from a URI or a file path into an ImageView. Each method gets a
 * RequestManager from the inherited requestManagerFor and returns without touching the view when
 * it is null. The plain variants show the loading placeholder on error, while the WithOptions
 * variants attach the caller's RequestListener instead. The path variants add a
 * MediaStoreSignature, so a changed file is not served from cache.
 */
package com.lanretix.android.welsavio.commons;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.lanretix.android.welsavio.provider.MediaStoreManager;

import java.io.File;
import com.lanretix.android.welsavio.R;

public abstract class ImageLoader extends GlideImageLoader {

    public static void loadUriImage(Object context, ImageView imageView, @Nullable Uri uri) {

        RequestManager requestManager = requestManagerFor(context);
        if (requestManager == null) {
            return;
        }

        RequestBuilder<Drawable> request = requestManager.load(uri);
        // dontAnimate removes Glide's transition, so the image appears without a fade.
        request = request.dontAnimate();
        request = request.error(R.drawable.image_loading_placeholder);
        request.into(imageView);
    }

    public static void loadUriImageWithOptions(Object context, ImageView imageView, Uri uri, RequestListener options) {

        RequestManager requestManager = requestManagerFor(context);
        if (requestManager == null) {
            return;
        }

        RequestBuilder<Drawable> request = requestManager.load(uri);
        request = request.dontAnimate();
        // No error drawable is set here; failures are reported only through the listener.
        request = request.listener(options);
        request.into(imageView);
    }

    public static void loadPathImage(Object context, ImageView imageView, @Nullable String path) {

        RequestManager requestManager = requestManagerFor(context);
        if (requestManager == null) {
            return;
        }

        // Because the signature uses the MIME type and the last-modified time, a rewritten file
        // yields a different MediaStoreSignature. File.lastModified gives 0 for a missing file.
        String mimeType = MediaStoreManager.getMimeType(path);
        long lastModified = path == null ? 0 : new File(path).lastModified();
        // Orientation is fixed at 1, so only the MIME type and the modification time change the
        // cache key.
        MediaStoreSignature signature = new MediaStoreSignature(mimeType, lastModified, 1);

        RequestBuilder<Drawable> request = requestManager.load(path);
        request = request.signature(signature);
        request = request.dontAnimate();
        request = request.error(R.drawable.image_loading_placeholder);
        request.into(imageView);
    }

    public static void loadPathImageWithOptions(Object context, ImageView imageView, String path, RequestListener options) {

        RequestManager requestManager = requestManagerFor(context);
        if (requestManager == null) {
            return;
        }

        String mimeType = MediaStoreManager.getMimeType(path);
        // Unlike loadPathImage, path must be non-null here because File throws on a null pathname.
        long lastModified = new File(path).lastModified();
        MediaStoreSignature signature = new MediaStoreSignature(mimeType, lastModified, 1);

        RequestBuilder<Drawable> request = requestManager.load(path);
        request = request.signature(signature);
        request = request.dontAnimate();
        request = request.listener(options);
        request.into(imageView);
    }
}
