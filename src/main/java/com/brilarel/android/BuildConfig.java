package com.brilarel.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.diocesanos.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "diocesanos";
    public static final int VERSION_CODE = 59;
    public static final String VERSION_NAME = "1.23.0";
}
