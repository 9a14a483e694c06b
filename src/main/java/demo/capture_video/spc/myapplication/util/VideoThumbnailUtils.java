/*
 * Builds a fixed-size preview image from a video file's frame, scaled and cropped.
 */
package demo.capture_video.spc.myapplication.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class VideoThumbnailUtils {
    //Create thumbnail
    public static Bitmap getVideoThumbnail(String videoPath){
        final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        // Scales and center-crops to 600 by 800, recycling the intermediate bitmap afterwards.
        return ThumbnailUtils.extractThumbnail(bitmap, 600, 800,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
