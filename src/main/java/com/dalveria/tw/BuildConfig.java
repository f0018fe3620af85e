package com.dalveria.tw;

/**
 * The build constants (the Android build would generate this class).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dalveria.tw";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
    public static final com.dalveria.tw.enumeration.EnvironmentType EnvironmentType =
            com.dalveria.tw.enumeration.EnvironmentType.PRODUCTION;
}
