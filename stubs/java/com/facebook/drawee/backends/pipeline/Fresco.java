// Stand-in for Fresco (com.facebook.drawee), whose image pipeline needs Android native libraries
// the JVM can't load. The app only initialises it before opening the picture picker and shows no
// image through it, so there is nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {

    public static void initialize(Context context, ImagePipelineConfig config) {
    }
}
