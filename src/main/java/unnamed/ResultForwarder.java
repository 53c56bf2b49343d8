/*
 * Wraps a Producer<T> as a Producer<Void> that reports only completion. The delegate produces into
 * a DelegatingConsumer, which passes nothing on until the last result.
 */
package unnamed;

import com.facebook.imagepipeline.producers.BaseConsumer;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.DelegatingConsumer;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;

public class ResultForwarder<T> implements Producer<Void> {

  public final Producer<T> delegate;

  public ResultForwarder(Producer<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public void produceResults(final Consumer<Void> consumer, final ProducerContext distributor) {
    delegate.produceResults(
        new DelegatingConsumer<T, Void>(consumer) {
          @Override
          public void onNewResultImpl(T newResult, int status) {
            // Intermediate results are dropped. The last one reaches the outer consumer as null,
            // with its original status flags.
            if (BaseConsumer.isLast(status)) {
              getConsumer().onNewResult(null, status);
            }
          }
        }, distributor);
  }
}
