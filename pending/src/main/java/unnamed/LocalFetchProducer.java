package unnamed;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * Base class for producers that read an encoded image from a local source on the given executor,
 * with cancellation support.
 */
public abstract class LocalFetchProducer implements Producer<EncodedImage> {

    /**
     * Executor on which to run the job.
     */
    public final Executor executor;

    public final ByteBufferFactory pooledByteBufferFactory;

    public LocalFetchProducer(Executor executor, ByteBufferFactory pooledByteBufferFactory) {
        this.executor = executor;
        this.pooledByteBufferFactory = pooledByteBufferFactory;
    }

    @Override
    public void produceResults(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
        final AnalyticsTracker tracker = producerContext.i();
        final ImageRequest imageRequest = producerContext.k();
        producerContext.p("local", "fetch");
        final ProducerRunnable<EncodedImage> fetchTask = new ProducerRunnable<EncodedImage>(consumer, tracker, producerContext, getProducerName()) {
            @Override
            public EncodedImage getResult() throws IOException {
                EncodedImage encodedImage = getCachedResult(imageRequest);
                // No local image: the task returns null instead of failing.
                if (encodedImage == null) {
                    tracker.setUserFlag(producerContext, getProducerName(), false);
                    producerContext.g("local");
                    return null;
                }
                encodedImage.G0();
                tracker.setUserFlag(producerContext, getProducerName(), true);
                producerContext.g("local");
                return encodedImage;
            }

            @Override
            public void disposeResult(EncodedImage item) {
                EncodedImage.h(item);
            }
        };
        // Cancelling the request cancels the queued fetch task.
        producerContext.o(new BaseContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                fetchTask.cancel();
            }
        });
        executor.execute(fetchTask);
    }

    /**
     * Gets the producer name.
     */
    public abstract String getProducerName();

    /**
     * Gets the encoded image for the given request.
     *
     * @return the EncodedImage or null if none is available
     */
    public abstract EncodedImage getCachedResult(ImageRequest imageRequest) throws IOException;

    /**
     * Reads the stream into an EncodedImage.
     *
     * @param inputStream the stream to read; it is closed afterwards
     * @param length      if larger than zero, the total number of bytes in inputStream
     */
    public EncodedImage decode(InputStream inputStream, int length) throws IOException {
        return decodeStream(inputStream, length);
    }

    /**
     * Reads the stream into a pooled byte buffer and wraps it in an EncodedImage.
     *
     * @param inputStream the stream to read; it is closed afterwards
     * @param length      if larger than zero, the total number of bytes in inputStream
     */
    public EncodedImage decodeStream(InputStream inputStream, int length) throws IOException {
        CloseableReference ref = null;
        try {
            // A length of zero or less means the size is unknown, so the whole stream is read.
            // Otherwise exactly length bytes are expected.
            if (length <= 0) {
                ref = CloseableReference.D0(pooledByteBufferFactory.newByteBuffer(inputStream));
            } else {
                ref = CloseableReference.D0(pooledByteBufferFactory.newByteBufferWithLength(inputStream, length));
            }
            EncodedImage result = new EncodedImage(ref);
            return result;
        } finally {
            IoUtils.closeQuietly(inputStream);
            CloseableReference.m0(ref);
        }
    }
}
