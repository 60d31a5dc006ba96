/*
 * Holds the process-wide Fresco setup. initFresco builds a default image pipeline config,
 * initializes Fresco with it, and derives a PlatformBitmapFactory from that config's pool factory,
 * keeping both in static fields. The getters return null until initFresco has run. The private
 * setters only throw, so the fields change only through initFresco.
 */
package com.ralvavan.framework.utils.fresco;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class FrescoSettings
{
    private static ImagePipelineConfig  _frescoImagePipelineConfig  = null;
    private static PlatformBitmapFactory _platformBitmapFactory = null;

    public static void initFresco(Context ctx)
    {
        //init of fresco
        _frescoImagePipelineConfig = ImagePipelineConfig.newBuilder(ctx).build();
        Fresco.initialize(ctx, _frescoImagePipelineConfig);

        // Built from the config's own pool factory, so the bitmaps it creates come from the same
        // pools the initialized pipeline uses.
        _platformBitmapFactory = ImagePipelineFactory.buildPlatformBitmapFactory(_frescoImagePipelineConfig.getPoolFactory());
    }

    public static ImagePipelineConfig getFrescoImagePipelineConfig()
    {
        return _frescoImagePipelineConfig;
    }

    private static void setFrescoImagePipelineConfig(ImagePipelineConfig frescoImagePipelineConfig)
    {
        throw new RuntimeException("Do not use setter for pipeline config, it is initialize one time, and must not been modified !");
    }

    public static PlatformBitmapFactory getPlatformBitmapFactory()
    {
        return _platformBitmapFactory;
    }

    private static void setPlatformBitmapFactory(PlatformBitmapFactory _platformBitmapFactory)
    {
        throw new RuntimeException("Do not use setter for platform bitmap factory, it is initialize one time, and must not been modified !");
    }
}
