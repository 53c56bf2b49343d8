package unnamed;

/** A factory interface to create {@link ImageDecoder} from {@link ImageRequest} */
public interface ImageFactory {
  ImageDecoder create(ImageRequest request);
}
