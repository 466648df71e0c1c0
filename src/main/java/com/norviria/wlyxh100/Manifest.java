/*
 * Declares permission name strings: a location-service permission and an app-scoped push-message
 * permission.
 */
package com.norviria.wlyxh100;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE = "com.norviria.wlyxh100.permission.JPUSH_MESSAGE";
    }
}
