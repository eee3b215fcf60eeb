package mam.reader.ipusnas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "mam.reader.ipusnas";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 744;
  public static final String VERSION_NAME = "@string/version_name";
}
