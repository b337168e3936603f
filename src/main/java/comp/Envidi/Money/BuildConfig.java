package comp.Envidi.Money;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
