/*
 * Static Glide helpers that load an image into an ImageView, each with a fixed RequestOptions
 * preset. They differ in cache strategy, priority, animation, decode format and crop.
 * Glide.with(context) ties each request to the lifecycle of that context.
 */
package com.soldaren.reveye.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

  public static void loadResourceImage(Context context, int resID, ImageView imageView) {
    RequestOptions options = new RequestOptions().
        diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).
        priority(Priority.IMMEDIATE);
    Glide.with(context).load(resID).apply(options).into(imageView);
  }

  public static void loadImage(Context context, String url, ImageView imageView) {
    RequestOptions options = new RequestOptions().
        dontAnimate().
        diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).
        priority(Priority.NORMAL);
    // centerCropTransform is applied after the options, so the image fills the view and the
    // overflow is cropped.
    Glide.with(context).load(url).apply(options).apply(RequestOptions.centerCropTransform()).into(imageView);
  }

  public static void loadImageWithListener(Context context, String url, ImageView imageView, RequestListener<Drawable> listener) {
    // DiskCacheStrategy.NONE makes every call fetch the url again; the listener is told of success
    // or failure, and returning true from it stops Glide from setting the view.
    RequestOptions options = new RequestOptions().
        diskCacheStrategy(DiskCacheStrategy.NONE).
        priority(Priority.HIGH);
    Glide.with(context).load(url).apply(options).listener(listener).into(imageView);
  }

  public static void loadCompressedImage(Context context, String url, ImageView imageView) {
    // RGB_565 takes two bytes per pixel instead of four and drops alpha; the memory cache is
    // skipped, while ALL keeps both the source and the decoded result on disk.
    RequestOptions options = new RequestOptions().
        format(DecodeFormat.PREFER_RGB_565).
        diskCacheStrategy(DiskCacheStrategy.ALL).
        dontAnimate().
        skipMemoryCache(true).
        priority(Priority.NORMAL);
    Glide.with(context).load(url).apply(options).into(imageView);
  }
}
