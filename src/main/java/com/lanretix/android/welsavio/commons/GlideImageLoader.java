/*
 * Loads a drawable resource into an ImageView through Glide, picking the Glide request scope from
 * the runtime type of the caller's base object. loadImage asks requestManagerFor for a
 * RequestManager and does nothing when none is returned.
 */
package com.lanretix.android.welsavio.commons;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glideを使用した画像読み込みユーティリティ
 */
public abstract class GlideImageLoader {

    /**
     * ImageViewに画像を読み込む
     *
     * @param base        Glideリクエストのベースオブジェクト（Activity, Context, Fragment, View, FragmentActivity）
     * @param imageView   表示先のImageView
     * @param placeHolder 読み込む画像のリソースID
     */
    public static void loadImage(Object base, ImageView imageView, int placeHolder) {
        // Disk caching is off for this request. An unsupported base skips loading and leaves the
        // view as it was.
        final RequestManager requestManager = requestManagerFor(base);
        if (requestManager != null) {
            ((RequestBuilder<?>) requestManager
                    .load(placeHolder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
        }
    }

    protected static RequestManager requestManagerFor(Object base) {
        // The order matters: FragmentActivity is tested before Activity, and Activity before
        // Context, because each is a subtype of the next. A Context check placed first would catch
        // all three.
        if (base instanceof Fragment) {
            return Glide.with((Fragment) base);
        }
        if (base instanceof View) {
            return Glide.with((View) base);
        }
        if (base instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) base);
        }
        if (base instanceof Activity) {
            return Glide.with((Activity) base);
        }
        if (base instanceof Context) {
            return Glide.with((Context) base);
        }

        // Null and unknown types end here; the object is logged and the caller gets null.
        DebugLog.warn("cannot \"with\" instance base=" + base);
        return null;
    }
}
