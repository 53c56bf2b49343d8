package unnamed;

import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.request.ImageRequest;

/** A factory interface to create {@link ImageDecoder} from {@link ImageRequest} */
public interface ImageFactory {
  ImageDecoder create(ImageRequest request);
}
