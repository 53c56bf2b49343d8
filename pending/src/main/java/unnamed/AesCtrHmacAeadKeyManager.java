/*
 * Manages keys that pair an AES-CTR key with an HMAC key, and turns each such key into an Aead
 * that encrypts and then authenticates. The constructor's factory builds each half through that
 * half's own key manager and joins the two halves with the HMAC tag size. Validation and key
 * creation also hand each half to its matching manager. Keys are parsed from protobuf bytes or
 * created from a format, and created keys are stamped with this manager's version. register puts a
 * new instance of the manager into the Registry.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.security.GeneralSecurityException;

public final class AesCtrHmacAeadKeyManager extends KeyTypeManager<AesCtrHmacAeadKey> {
    public AesCtrHmacAeadKeyManager() {
        super(AesCtrHmacAeadKey.class, new KeyTypeManager.PrimitiveFactory<Aead, AesCtrHmacAeadKey>(Aead.class) {
            @Override
            public Aead getPrimitive(AesCtrHmacAeadKey key) throws GeneralSecurityException {
                // The tag size is read from the HMAC key's params, so the combined primitive's tag
                // length follows the HMAC half.
                return new EncryptThenAuthenticate(new AesCtrKeyManager().getPrimitive(key.getAesCtrKey(), BytesCipher.class),
                        new HmacKeyManager().getPrimitive(key.getHmacKey(), BytesCipher2.class),
                        key.getHmacKey().getParams().getTagSize());
            }
        });
    }

    @Override
    public String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey";
    }

    public int getVersion() {
        return VERSION;
    }

    @Override
    public KeyData.KeyMaterialType keyMaterialType() {
        return KeyData.KeyMaterialType.SYMMETRIC;
    }

    @Override
    public void validateKey(AesCtrHmacAeadKey key) throws GeneralSecurityException {
        // The version is checked first, then the AES-CTR half, then the HMAC half, and any of
        // these steps can stop validation with a GeneralSecurityException.
        KeyUtils.validateVersion(key.getVersion(), getVersion());
        (new AesCtrKeyManager()).validateKey(key.getAesCtrKey());
        (new HmacKeyManager()).validateKey(key.getHmacKey());
    }

    @Override
    public AesCtrHmacAeadKey parseKey(ByteString byteString)
            throws InvalidProtocolBufferException {
        return AesCtrHmacAeadKey.parseFrom(byteString, ExtensionRegistryLite.b());
    }

    @Override
    public KeyTypeManager.KeyFactory<AesCtrHmacAeadKeyFormat, AesCtrHmacAeadKey> keyFactory() {
        return new KeyTypeManager.KeyFactory<AesCtrHmacAeadKeyFormat, AesCtrHmacAeadKey>(AesCtrHmacAeadKeyFormat.class) {
            @Override
            public void validateKeyFormat(AesCtrHmacAeadKeyFormat format) throws GeneralSecurityException {
                (new AesCtrKeyManager()).keyFactory().validateKeyFormat(format.getAesCtrKeyFormat());
                (new HmacKeyManager()).keyFactory().validateKeyFormat(format.getHmacKeyFormat());
                // The AES-CTR manager checks its own format first, and then the AES key size is
                // checked again through KeyUtils.
                KeyUtils.validateAesKeySize(format.getAesCtrKeyFormat().getKeySize());
            }
            @Override
            public AesCtrHmacAeadKey createKey(AesCtrHmacAeadKeyFormat format) {
                // Each half is made by its own manager's factory and then cast, so those factories
                // must return an AesCtrKey and an HmacKey.
                AesCtrKey aesCtrKey = (AesCtrKey) (new AesCtrKeyManager()).keyFactory().createKey(format.getAesCtrKeyFormat());
                HmacKey hmacKey = (HmacKey) (new HmacKeyManager()).keyFactory().createKey(format.getHmacKeyFormat());
                // The version set here comes from getVersion, which is the same value validateKey
                // compares against.
                return AesCtrHmacAeadKey.newBuilder().setAesCtrKey(aesCtrKey).setHmacKey(hmacKey)
                        .setVersion(AesCtrHmacAeadKeyManager.this.getVersion()).c();
            }
            @Override
            public AesCtrHmacAeadKeyFormat parseKeyFormat(ByteString byteString)
                    throws InvalidProtocolBufferException {
                return AesCtrHmacAeadKeyFormat.parseFrom(byteString, ExtensionRegistryLite.b());
            }
        };
    }

    /**
     * newKeyAllowed is passed unchanged to Registry.registerKeyManager.
     */
    public static void register(boolean newKeyAllowed) {
        Registry.registerKeyManager(new AesCtrHmacAeadKeyManager(), newKeyAllowed);
    }

    /**
     * The version that is written into created keys and read back by getVersion.
     */
    private static final int VERSION = 0;
}
