package in.co.brabevan.makeup;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
