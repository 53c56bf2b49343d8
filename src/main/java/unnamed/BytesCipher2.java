package unnamed;

import java.security.GeneralSecurityException;

/**
 * A cipher which signs and verifies the message
 */
public interface BytesCipher2 {
    /**
     * Signs the message
     */
    byte[] sign(byte[] message) throws GeneralSecurityException;

    /**
     * Verifies the signature
     */
    void verify(byte[] signature, byte[] message) throws GeneralSecurityException;
}
