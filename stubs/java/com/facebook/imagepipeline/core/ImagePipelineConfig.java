// Stand-in for Fresco's pipeline configuration (com.facebook.imagepipeline), whose pipeline needs
// Android native libraries the JVM can't load.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;

public class ImagePipelineConfig {

    private final Bitmap.Config bitmapsConfig;

    private ImagePipelineConfig(Builder builder) {
        bitmapsConfig = builder.bitmapsConfig;
    }

    /**
     * The context is ignored in this stub, unlike Fresco, whose builder keeps it for the pipeline.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private Bitmap.Config bitmapsConfig = Bitmap.Config.ARGB_8888;

        public Builder setBitmapsConfig(Bitmap.Config config) {
            bitmapsConfig = config;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
