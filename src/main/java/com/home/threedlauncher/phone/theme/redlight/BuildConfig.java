package com.home.threedlauncher.phone.theme.redlight;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.home.threedlauncher.phone.theme.redlight";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstore";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.00";
}
