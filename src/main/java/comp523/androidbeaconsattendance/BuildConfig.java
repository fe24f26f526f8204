package comp523.androidbeaconsattendance;

/**
 * Automatic generated class. Do not modify.
 */
public final class BuildConfig {
  /**
   * Is the build a debug or release build?
   *
   * @return boolean
   */
  public static final boolean DEBUG = false;
  /**
   * The application id (aka package name).
   *
   * @return String
   */
  public static final String APPLICATION_ID = "comp523.androidbeaconsattendance";
  /**
   * The build type.
   *
   * @return String
   */
  public static final String BUILD_TYPE = "release";
  /**
   * Version name.
   *
   * @return String
   */
  public static final String VERSION_NAME = "6.3";
  /**
   * Version code.
   *
   * @return int
   */
  public static final int VERSION_CODE = 68;
}
