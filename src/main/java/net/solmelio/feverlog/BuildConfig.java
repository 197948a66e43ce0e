package net.solmelio.feverlog;

  public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "net.solmelio.feverlog";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.50";
    public static final int VERSION_CODE = 50;
  }
