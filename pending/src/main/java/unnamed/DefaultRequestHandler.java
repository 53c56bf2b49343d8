/*
 * Builder type constructed on the instance returned by StubFactory.getInstance().
 */
package unnamed;

public final class DefaultRequestHandler extends GeneratedBuilder implements BuilderOwner {
  public DefaultRequestHandler(final ServiceContext serviceContext) {
    super(StubFactory.getInstance());
  }
}
