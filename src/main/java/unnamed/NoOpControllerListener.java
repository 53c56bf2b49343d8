/*
 * Listener whose callbacks all do nothing. One shared instance serves every type argument, and
 * subclasses can override just the callbacks they need.
 */
package unnamed;

import com.facebook.drawee.controller.ControllerListener;

import android.graphics.drawable.Animatable;

/** Implementation of {@link ControllerListener} that does nothing. */
public class NoOpControllerListener<INFO> implements ControllerListener<INFO> {

  public static final ControllerListener<Object> NO_OP_LISTENER = new NoOpControllerListener<>();

  /**
   * The unchecked cast is harmless because no method reads its arguments, so the INFO type is
   * never used.
   */
  @SuppressWarnings("unchecked")
  public static <INFO> ControllerListener<INFO> getNoOpListener() {
    return (ControllerListener<INFO>) NO_OP_LISTENER;
  }

  @Override
  public void onSubmit(String id, Object callerContext) {}

  @Override
  public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {}

  @Override
  public void onIntermediateImageSet(String id, INFO imageInfo) {}

  @Override
  public void onIntermediateImageFailed(String id, Throwable throwable) {}

  @Override
  public void onFailure(String id, Throwable throwable) {}

  @Override
  public void onRelease(String id) {}
}
