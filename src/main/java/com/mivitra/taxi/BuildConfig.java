package com.mivitra.taxi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivitra.royal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Royal";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "2.15.0";
  public static final String APP_ID = "royal_p";
  public static final boolean IS_TERM_CLICKABLE = true;
  public static final String FLEET_ID = "royal";
  public static final int APP_REVISION = 9095;
  public static final String URL = "https://dispatch.example:443";
}
