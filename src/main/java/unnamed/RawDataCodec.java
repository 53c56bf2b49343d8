package unnamed;

/**
 * Encodes the crash raw-data record kept on the device and decodes it for the report.
 */
public interface RawDataCodec {

    String encode(String plain);

    String decode(String encoded);
}
