/*
 * Holds the app's custom permission name as a string constant.
 */
package com.quanelio.dafang24;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.quanelio.dafang24.permission.JPUSH_MESSAGE";
    }
}
