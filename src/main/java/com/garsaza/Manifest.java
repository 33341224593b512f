/*
 * Permission name constants for C2DM and JPush messages, reached as Manifest.permission fields.
 */
package com.garsaza;

public final class Manifest {
    public static final class permission {
        // This is here for C2DM
        public static final String C2D_MESSAGE="com.garsaza.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.garsaza.permission.JPUSH_MESSAGE";
    };
}
