package shaft.android.uc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "shaft.android.uc";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.1.1";
  public static final int VERSION_CODE = 56;
}
