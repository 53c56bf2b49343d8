package unnamed;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class ServiceDelegate
{
  public abstract void shutdown();

  /**
   * Print the component's state into the given stream.
   *
   * @param prefix Text to print at the front of each line.
   * @param fd     The raw file descriptor that the dump is being sent to.
   * @param writer The PrintWriter to which you should dump your state.
   * @param args   additional arguments to the dump request.
   */
  @Deprecated
  public abstract void dumpDebug(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

  public static <T extends ComponentBase & LifecycleOwner> ServiceDelegate forService(T service) {
    return new ServiceDelegateImpl(service, service.getLifecycle());
  }
}
