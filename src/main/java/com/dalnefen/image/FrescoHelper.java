package com.dalnefen.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.a.c;
import com.facebook.drawee.a.a.b;
import com.facebook.imagepipeline.b.k;
import com.facebook.imagepipeline.c.d;
import com.facebook.imagepipeline.c.e;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

public class FrescoHelper {

    public static void initFresco(Context context) {
        b.a(context, d.a(context).a());
    }

    public static com.facebook.drawee.d.a buildController(String uriStr) {

        return ((com.facebook.drawee.a.a.d) b.b()
                .a(uriStr)
                .c(true))
                .p();
    }

    /**
     * 在主磁盘缓存或小图磁盘缓存中查找已缓存的文件
     */
    public static  File getCachedFile(Uri uri) {
        File file = null;
        // A null uri skips every cache lookup and returns null.
        if (uri != null) {
            k cacheKeyFactory = k.a();
            com.facebook.cache.common.a cacheKey = cacheKeyFactory.c(ImageRequest.a(uri));
            // The second cache is consulted only when the first lacks the key. The result is null
            // if neither holds it.
            if (e.a().i().d(cacheKey)) {
                file = ((c) e.a().i().a(cacheKey)).d();
            }else if (e.a().m().d(cacheKey)) {
                file = ((c) e.a().m().a(cacheKey)).d();
            }
        }
        return file;
    }

}
