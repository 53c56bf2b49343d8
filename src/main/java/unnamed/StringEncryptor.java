package unnamed;

/**
 * Encrypts short text records (ping events, locations) kept on the device.
 */
public interface StringEncryptor {

    String encrypt(String plain);

    String decrypt(String encoded);
}
