/*
 * Static helpers around the Fresco image library. initFresco sets up the shared pipeline with
 * pooled Java buffer memory. buildController creates Drawee controllers, and getCachedFile looks
 * up an image's file in the disk caches. The other two methods use the Fresco and
 * ImagePipelineFactory singletons that initFresco sets up, so it has to run first.
 */
package com.dalnefen.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

public class FrescoHelper {

    public static void initFresco(Context context) {
        // Pooled memory in Java buffers: the native memory chunks need libimagepipeline, which
        // the JVM host cannot load.
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }

    public static DraweeController buildController(String uriStr) {

        // No old controller is passed in, so each call builds a new one. Animated images start
        // playing as soon as they load.
        return Fresco.newDraweeControllerBuilder()
                .setUri(uriStr)
                .setAutoPlayAnimations(true)
                .build();
    }

    /**
     * 在主磁盘缓存或小图磁盘缓存中查找已缓存的文件
     */
    public static  File getCachedFile(Uri uri) {
        // Returns null when uri is null or when neither disk cache holds the key.
        File file = null;
        if (uri != null) {
            DefaultCacheKeyFactory cacheKeyFactory = DefaultCacheKeyFactory.getInstance();
            // Builds the encoded-image cache key with a null caller context. The main cache is
            // checked before the small-image cache, and the resource is cast to FileBinaryResource
            // to reach the file on disk.
            CacheKey cacheKey = cacheKeyFactory.getEncodedCacheKey(ImageRequest.fromUri(uri), null);
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                file = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            }else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                file = ((FileBinaryResource) ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey)).getFile();
            }
        }
        return file;
    }

}
