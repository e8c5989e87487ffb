/*
 * Holds compile-time build constants that identify the application package and its release
 * version, with debug output switched off.
 */
package com.zenleren.brushface;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.zenleren.brushface";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final boolean DEBUG = false;
}
