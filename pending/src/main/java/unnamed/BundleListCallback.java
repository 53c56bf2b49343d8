/*
 * Receives a list of bundles through the parent callback, converts it to strings using the owning
 * processor, and hands that string list to the delegate as its result.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;

public final class BundleListCallback extends ResultCallback<List<String>> {

  public final BundleProcessor owner;

  public BundleListCallback(BundleProcessor owner, ExecutionCallback callback) {
    super(owner, callback);
    this.owner = owner;
  }

  @Override
  public final void deliverResult(List<Bundle> bundles) {
    super.deliverResult(bundles);
    List strings = BundleProcessor.toStringList(this.owner, bundles);
    this.delegate.setResult(strings);
  }
}
