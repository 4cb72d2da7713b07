package com.tallelor.android;

/**
 * Permissions required for push
 */
public final class Manifest { // NO_UCD (use default)
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tallelor.android.permission.C2D_MESSAGE";
    }
}
