/*
 * Loads images from a URL into an ImageView through Glide. The shorter overloads fill in the
 * default error and loading drawables and a zero size, and each one delegates to the fullest
 * overload. GIFs go through a separate path that asks Glide for animated decoding.
 */
package net.cybelia.guess.movie.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import net.cybelia.guess.movie.R;

/**
 * glide图片展示工具类
 */
public class GlideDisplayUtils {

    /**
     * 展示png、jpg图片
     */
    public static void display(Context context, ImageView imageView, String url, RequestListener<String, GlideDrawable> requestListener) {
        display(context, imageView, url, R.drawable.ic_image_default, R.drawable.ic_image_loading, requestListener);
    }

    /**
     * 展示png、jpg图片
     */
    public static void display(Context context, ImageView imageView, String url, int errorRes, int placeholderRes, RequestListener<String, GlideDrawable> requestListener) {
        // A width and height of 0 leave the target size and the cropping to Glide.
        display(context, imageView, url, errorRes, placeholderRes, 0, 0, requestListener);
    }

    /**
     * 展示png、jpg图片
     */
    public static void display(Context context, ImageView imageView, String url, int errorRes, int placeholderRes, int width, int height, RequestListener<String, GlideDrawable> requestListener) {
        DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(url);
        requestBuilder.placeholder(placeholderRes);
        requestBuilder.error(errorRes);
        // Resizing and center-cropping apply only when both dimensions are positive; for example,
        // 200 by 0 loads at the view's own size.
        if (width > 0 && height > 0) {
            requestBuilder.override(width, height);
            requestBuilder.centerCrop();
        }
        // Placeholder, error image and size are all set on the builder before into() starts the
        // load; the listener is attached only when one is given.
        requestBuilder.dontAnimate();
        if (requestListener != null) {
            requestBuilder.listener(requestListener);
        }
        requestBuilder.into(imageView);
    }

    /**
     * 展示gif动画
     */
    public static void displayAsGif(Context context, ImageView imageView, String url) {
        displayAsGif(context, imageView, url, R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    /**
     * 展示gif动画
     */
    public static void displayAsGif(Context context, ImageView imageView, String url, int errorRes, int placeholderRes) {
        // SOURCE disk caching keeps the original downloaded data rather than transformed results.
        Glide.with(context).load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderRes)
                .error(errorRes)
                .into(imageView);
    }
}
