/*
 * Groups a permission-name string constant inside a nested holder class.
 */
package com.dalnefen;

public final class Permissions {

    public static final class WritePermission {
        public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
    }
}
