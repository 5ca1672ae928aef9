package expo.modules.iheibanwechat;

public final class R {

  private R() {}
}
