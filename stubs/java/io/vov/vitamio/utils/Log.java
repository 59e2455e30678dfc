package io.vov.vitamio.utils;

/**
 * Stand-in for the Vitamio player library's log helper: formats the message (or appends the
 * arguments when it holds no format) and hands it to the platform log.
 */
public class Log {

    private static final String TAG = "Vitamio";

    public static void i(String msg, Object... args) {
        StringBuilder text = new StringBuilder();
        if (msg.contains("%")) {
            text.append(String.format(msg, args));
        } else {
            text.append(msg);
            for (Object arg : args) {
                text.append(' ').append(arg);
            }
        }
        android.util.Log.i(TAG, text.toString());
    }
}
