/*
 * Loads images into ImageViews with Glide. The view's scale type is matched with a Glide
 * transform, corners can be rounded, and named drawable resources serve as placeholder and error
 * images. The short display overload uses a 100 dp radius and the default head drawable for both
 * states. Load events reach an optional ImageCallback after Glide's own target has updated the
 * view. preload warms the cache at a fixed size using the application context.
 */
package com.meta.android.mpg.mix.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.core.SdkManager;

public class ImageLoader {

    public static void display(ImageView imageView, String model) {
        // At density 3 this radius is 300 px.
        int roundPx = DensityUtils.dp2px(
                SdkManager.getInstance().getContext(), 100f);
        display(imageView, model, roundPx,
                "mpg_default_head", "mpg_default_head", null);
    }

    /**
     * 将图片加载到imageView
     *
     * @param imageView 加载的view
     * @param model     可以接受网络url、本地路径、uri
     * @param roundPx   圆角
     */
    public static void display(final ImageView imageView, String model, int roundPx,
                               String placeHolderImageName, String errorImageName, final ImageCallback callback) {
        if (imageView == null || imageView.getContext() == null) {
            Logger.d("display image imageview or context is null");
            return;
        }
        ImageView.ScaleType scaleType = imageView.getScaleType();

        BitmapTransformation scaleTypeTransform = null;
        // FIT_CENTER and CENTER_INSIDE map to their Glide counterparts. Every other scale type,
        // including FIT_XY, gets CenterCrop.
        if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            scaleTypeTransform = new FitCenter();
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            scaleTypeTransform = new CenterInside();
        } else {
            scaleTypeTransform = new CenterCrop();
        }

        RequestOptions requestOptions = new RequestOptions();
        if (roundPx > 0) {
            // transforms applies the scale transform first and then the rounding, so the corners
            // are cut from the already cropped bitmap. A roundPx of zero or less skips the
            // rounding.
            requestOptions.transforms(scaleTypeTransform, new RoundedCorners(roundPx));
        } else {
            requestOptions.transform(scaleTypeTransform);
        }
        // A null or empty name leaves that option unset, so no placeholder or error drawable is
        // shown.
        if (!TextUtils.isEmpty(placeHolderImageName)) {
            requestOptions.placeholder(ResourceUtils.getDrawableId(placeHolderImageName));
        }
        if (!TextUtils.isEmpty(errorImageName)) {
            requestOptions.error(ResourceUtils.getDrawableId(errorImageName));
        }

        // asBitmap makes the target receive a Bitmap, which is what ImageCallback.onLoadSuccess
        // passes on.
        Glide.with(imageView)
                .asBitmap()
                .load(model)
                .apply(requestOptions)
                .transition(BitmapTransitionOptions.withCrossFade(50))
                .into(new BitmapImageViewTarget(imageView) {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // super runs first, so the view already shows the bitmap when the callback
                        // fires. The two overrides below follow the same order.
                        super.onResourceReady(resource, transition);
                        if (callback != null) {
                            callback.onLoadSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (callback != null) {
                            callback.onLoadStart();
                        }
                    }
                });
    }

    /**
     * 预加载图片
     */
    public static void preload(String url, int width, int height) {
        // The application context keeps the preload independent of any activity's lifecycle.
        Glide.with(AppContextHolder.getContext())
                .load(url)
                .preload(width, height);
    }

    public interface ImageCallback {

        void onLoadSuccess(Bitmap resource);

        void onLoadFailed();

        void onLoadStart();
    }
}
