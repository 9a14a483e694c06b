/*
 * Reads the WeChat ids from the manifest and builds share requests for it. Image shares get a JPEG
 * thumbnail scaled from the bitmap itself. Web-link shares load their thumbnail with Glide and
 * send from its callbacks. Every request goes through send, which creates an API object for the
 * manifest app id and hands the request over.
 */
package com.ixtanix.together.wxapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * WeChat ids and shares. The ids are the manifest meta-data WX_APP_ID and WX_SECRET, empty when
 * absent. scene 0 shares to a chat, 1 to Moments.
 */
public class WXHelper {

    /**
     * The thumbnail width for image shares, and both bounds of the Glide load for web links.
     */
    private static final int THUMB_SIZE = 150;

    public static String getAppID(Context context) {
        return metaData(context, "WX_APP_ID");
    }

    public static String getSecret(Context context) {
        return metaData(context, "WX_SECRET");
    }

    /**
     * Returns an empty string on a missing meta-data bundle, a missing key or an unknown package,
     * so callers never get null.
     */
    private static String metaData(Context context, String key) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String value = bundle == null ? null : bundle.getString(key);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean sendImageRequest(Context context, Bitmap bitmap, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // Keeps the aspect ratio at a width of 150, so 600x400 becomes 150x100. The integer
        // division can reach 0 for wide images (3000x10 gives 0), so the height is kept at least
        // 1.
        msg.thumbData = toJpeg(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
                Math.max(1, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth()), true));
        return send(context, "img", msg, scene);
    }

    /**
     * The thumbnail is loaded from imageUrl (a URL or a local path) first, so the request goes out
     * once it is loaded, or without one when it fails; the result then only says it was queued.
     */
    public static boolean sendWebLinkRequest(final Context context, String imageUrl, String title,
                                             String webpageUrl, String description, final int scene) {
        final WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(webpageUrl));
        msg.title = title;
        msg.description = description;
        if (TextUtils.isEmpty(imageUrl)) {
            // Without an image, the request goes out at once and the result is sendReq's own.
            return send(context, "webpage", msg, scene);
        }
        // The target's size asks Glide for a bitmap within 150 by 150; both callbacks send, so a
        // failed load still shares the link without a thumbnail.
        Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>(THUMB_SIZE, THUMB_SIZE) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                msg.thumbData = toJpeg(resource);
                send(context, "webpage", msg, scene);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                send(context, "webpage", msg, scene);
            }
        });
        return true;
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 85 on a scale of 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    private static boolean send(Context context, String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type plus the current milliseconds labels the request, for example "img" followed by
        // the time.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // A new API object is created for every request, with the app id read from the manifest.
        return WXAPIFactory.createWXAPI(context, getAppID(context)).sendReq(req);
    }
}
