package expo.modules.iheibanimagelabel;

public final class R {
  private R() {}
}
