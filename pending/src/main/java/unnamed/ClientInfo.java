/*
 * Immutable value pairing a Platform with an AndroidClientInfo, made directly or through the
 * nested Builder. Equality is checked against any PlatformInfo through its getters, and either
 * field may be null.
 */
package unnamed;

public final class ClientInfo extends PlatformInfo {
  public final Platform platform;
  public final AndroidClientInfo eventContext;

  public ClientInfo(Platform platform, AndroidClientInfo eventContext) {
    this.platform = platform;
    this.eventContext = eventContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PlatformInfo) {
      PlatformInfo that = (PlatformInfo) o;
      // Null-aware on both fields: two null platforms match, but a null platform never matches a
      // non-null one.
      return (platform == null ? that.getPlatform() == null : platform.equals(that.getPlatform()))
          && (eventContext == null
              ? that.getEventContext() == null
              : eventContext.equals(that.getEventContext()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the two field hashes with the constant 1000003, counting a null field as 0, so equal
    // field pairs always give equal hashes.
    int h = ((platform == null ? 0 : platform.hashCode()) ^ 1000003) * 1000003;
    return h ^ (eventContext != null ? eventContext.hashCode() : 0);
  }

  @Override
  public AndroidClientInfo getEventContext() {
    return eventContext;
  }

  @Override
  public Platform getPlatform() {
    return platform;
  }

  @Override
  public String toString() {
    return "ClientInfo{clientType=" + platform + ", androidClientInfo=" + eventContext + "}";
  }

  public static final class Builder extends PlatformInfo.Builder {
    public Platform platform;
    public AndroidClientInfo eventContext;

    /**
     * Copies the current fields into a new ClientInfo; unset fields stay null, and the builder can
     * be changed and built again.
     */
    @Override
    public PlatformInfo build() {
      return new ClientInfo(platform, eventContext);
    }

    @Override
    public PlatformInfo.Builder setEventContext(AndroidClientInfo androidClientInfo) {
      eventContext = androidClientInfo;
      return this;
    }

    @Override
    public PlatformInfo.Builder setPlatform(Platform platform) {
      this.platform = platform;
      return this;
    }
  }
}
