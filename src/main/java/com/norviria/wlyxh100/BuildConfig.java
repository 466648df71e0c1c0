package com.norviria.wlyxh100;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
