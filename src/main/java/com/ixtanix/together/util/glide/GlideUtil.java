/*
 * Static helpers that start Glide loads into ImageViews. The main path loads a URL with an error
 * drawable and full disk caching, and on success stores the URL as the view's tag. The
 * checkDrawable overloads read that tag back, so they skip reloading the URL already shown. The
 * other overloads set a placeholder resource or apply GlideCircleTransform to a RoundedImageView;
 * they neither set nor check the tag.
 */
package com.ixtanix.together.util.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

public class GlideUtil {
    private static final String TAG = GlideUtil.class.getSimpleName();

    /**
     * Loads without animation and shows drawable on failure. DiskCacheStrategy.ALL keeps both the
     * source image and the resized result on disk.
     */
    public static void loadImageView(final Context context, final String url, final ImageView imageView, Drawable drawable) {
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .error(drawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Logger.e("model", "-----onResourceReady--model:" + model);
                        // Set only after a successful load; the checkDrawable overload compares it
                        // with the next URL to decide whether to skip.
                        imageView.setTag(url);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * When checkDrawable is true, the image always loads. When it is false, the load is skipped
     * only if the view already has a drawable and its tag equals url. For example, a view showing
     * a.jpg and tagged a.jpg starts no request when called again with a.jpg, but it does load for
     * b.jpg, and so does a view with no drawable.
     */
    public static void loadImageView(final Context context, final String url, final ImageView imageView, Drawable drawable, boolean checkDrawable) {
        if (checkDrawable) {
            loadImageView(context, url, imageView, drawable);
        } else {
            boolean hasSameDrawable = false;
            {
                if (imageView.getDrawable() != null) {
                    if (imageView.getTag() != null) {
                        // Assumes any tag on the view is a String; a tag of another type throws
                        // ClassCastException here.
                        String tag_url = (String) imageView.getTag();
                        if (tag_url.equals(url)) {
                            hasSameDrawable = true;
                        }
                    }
                }
            }
            if (!hasSameDrawable) {
                loadImageView(context, url, imageView, drawable);
            }
        }
    }

    public static void loadImageView(final Context context, final String url, final ImageView imageView, boolean checkDrawable) {
        loadImageView(context, url, imageView, null, checkDrawable);
    }

    /**
     * Defaults to no error drawable and to checkDrawable false, so a repeat call with the URL
     * already shown does nothing.
     */
    public static void loadImageView(final Context context, final String url, final ImageView imageView) {
        loadImageView(context, url, imageView, null, false);
    }

    /**
     * Plain load with a placeholder resource; it neither sets nor checks the URL tag.
     */
    public static void loadImageView(final Context context, final String url, final ImageView imageView, final int rid) {
        Glide.with(context)
                .load(url)
                .placeholder(rid)
                .into(imageView);
    }

    public static void loadImageViewR(final Context context, final String url, final RoundedImageView imageView, final int rid) {
        Glide.with(context)
                .load(url)
                .transform(new GlideCircleTransform(context))
                .placeholder(rid)
                .into(imageView);
    }

    public static void loadImageViewR(final Context context, final String url, final RoundedImageView imageView) {
        Glide.with(context)
                .load(url)
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }
}
