/*
 * Acts as a singleton source that accepts only GeneratedMessage subclasses. For such a class it
 * returns a ServiceInstance produced by calling dynamicMethod on the class's default instance.
 */
package unnamed;

public final class MessageInfoFactory implements MessageInfoSource {
  public static final MessageInfoFactory INSTANCE = new MessageInfoFactory();

  @Override
  public final boolean hasService(Class clazz) {
    return GeneratedMessage.class.isAssignableFrom(clazz);
  }

  @Override
  public final ServiceInstance getService(Class messageType) {
    // The type check runs before the try block, so an unsupported class surfaces as
    // IllegalArgumentException. A failure inside the lookup is rethrown as RuntimeException with
    // its cause kept.
    if (!GeneratedMessage.class.isAssignableFrom(messageType)) {
      throw new IllegalArgumentException("Unsupported message type: " + messageType.getName());
    }

    try {
      return (ServiceInstance)
          GeneratedMessage.getDefaultInstance(messageType.asSubclass(GeneratedMessage.class))
              .dynamicMethod(3, null, null);
    } catch (Exception e) {
      throw new RuntimeException("Unable to get message info for " + messageType.getName(), e);
    }
  }

  public static MessageInfoFactory getInstance() {
    return INSTANCE;
  }
}
