/*
 * Compile-time build constants for this package: a release build, debugging off, empty flavor,
 * version code 2300 named 2.3.0.
 */
package com.dralelix.ads;

public final class AdsBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.dralelix.ads";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_FLAVOR = "";
  public static final int VERSION_CODE = 2300;
  public static final String VERSION_NAME = "2.3.0";
}
