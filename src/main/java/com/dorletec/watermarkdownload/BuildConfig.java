package com.dorletec.watermarkdownload;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorletec.watermarkdownload";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "21.04.15";
    public static final int VERSION_CODE = 2;
}
