package unnamed;

/**
 * RawDataCodec on the same AES-GCM scheme as the ping records, keyed by the install id and the
 * crash raw-data secret.
 */
public class CipherRawDataCodec implements RawDataCodec {

    private final DeviceKeyEncryptor cipher;

    public CipherRawDataCodec(String key, String secret) {
        this.cipher = new DeviceKeyEncryptor(key, secret);
    }

    @Override
    public String encode(String plain) {
        return cipher.encrypt(plain);
    }

    @Override
    public String decode(String encoded) {
        return cipher.decrypt(encoded);
    }
}
