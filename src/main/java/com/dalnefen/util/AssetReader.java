/*
 * Reads a whole asset file into a String.
 */
package com.dalnefen.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets文件
 */
public class AssetReader {

    /* 以UTF-8读取asset文件内容，失败返回null */
    public static String readAssetAsString(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1 and then decodes all the bytes at
            // once, so a multi-byte UTF-8 character split across chunks still decodes correctly.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream on every path. A failure while closing is ignored, because the
            // returned content or null has already been decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
