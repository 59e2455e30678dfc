package io.vov.vitamio;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Vitamio player library: its players hand on to the platform's MediaPlayer, so
 * initialising only copies the library resource the app ships into the app's files; once it is
 * there, Vitamio counts as initialised.
 */
public class Vitamio {

    private static File libFile(Context context) {
        return new File(context.getFilesDir(), "vitamio/libarm");
    }

    public static boolean initialize(Context context, int rawId) throws IOException {
        File lib = libFile(context);
        lib.getParentFile().mkdirs();
        InputStream in = context.getResources().openRawResource(rawId);
        OutputStream out = new FileOutputStream(lib);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return true;
    }

    public static boolean isInitialized(Context context) {
        return libFile(context).exists();
    }
}
