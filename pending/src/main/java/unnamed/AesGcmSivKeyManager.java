/*
 * Registers an AES-GCM-SIV key manager with Registry, but only when a JCE provider offers
 * "AES/GCM-SIV/NoPadding". Once registered, the manager builds AesGcmSiv Aead primitives from
 * VersionedKeyValue keys and checks each key's version and size before use. New keys come from the
 * key-format factory as random bytes of the requested size, stamped with version 0. Serialized
 * keys and formats are parsed from ByteString with the extension registry returned by
 * ExtensionRegistryLite.b().
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * This key manager generates new {@code AesGcmSivKey} keys and produces new instances of {@code AesGcmSiv}.
 */
public final class AesGcmSivKeyManager extends KeyTypeManager<VersionedKeyValue>
{
  /**
   * When the cipher is unavailable nothing is registered and no error reaches the caller;
   * newKeyAllowed is passed to the registry unchanged.
   */
  public static void register(boolean newKeyAllowed)
  {
    if(isSupported())
    {
      Registry.registerKeyManager(new AesGcmSivKeyManager(), newKeyAllowed);
    }
  }

  public AesGcmSivKeyManager()
  {
    // The anonymous factory passed to super turns a key into an AesGcmSiv built from whatever
    // key.getKeyValue().L() returns, so it is the only place where key material reaches the
    // cipher.
    super(
        VersionedKeyValue.class,
        new PrimitiveFactory<Aead, VersionedKeyValue>(Aead.class)
        {
          @Override
          public Aead create(final VersionedKeyValue key) throws InvalidAlgorithmParameterException
          {
            return new AesGcmSiv(key.getKeyValue().L());
          }
        });
  }

  public static boolean isSupported()
  {
    // Only the availability of the transformation matters here: the Cipher instance is discarded,
    // and either lookup exception maps to false.
    try
    {
      //check that the AES/GCM-SIV/NoPadding cipher is available
      Cipher.getInstance("AES/GCM-SIV/NoPadding");
      return true;
    }
    catch ( NoSuchAlgorithmException | NoSuchPaddingException e )
    {
      return false;
    }
  }

  @Override
  public String getTypeUrl()
  {
    return "type.googleapis.com/google.crypto.tink.AesGcmSivKey";
  }

  @Override
  public KeyData.KeyMaterialType getKeyMaterialType()
  {
    return KeyData.KeyMaterialType.SYMMETRIC;
  }

  @Override
  public void validateKey(final VersionedKeyValue key) throws GeneralSecurityException
  {
    // The version must be acceptable against getVersion(), which is 0, and the raw key length must
    // pass KeyUtils.validateKeySize; either check throws on failure.
    KeyUtils.validateVersion(key.getVersion(), getVersion());
    KeyUtils.validateKeySize(key.getKeyValue().size());
  }

  public int getVersion()
  {
    return 0;
  }

  @Override
  public KeyFactory<AesGcmSivKeyFormat,VersionedKeyValue> keyFormatFactory()
  {
    return new KeyFactory<AesGcmSivKeyFormat, VersionedKeyValue>(AesGcmSivKeyFormat.class)
    {
      @Override
      public void validateKeyFormat(final AesGcmSivKeyFormat format) throws InvalidAlgorithmParameterException
      {
        // The format is rejected by the same size rule that validateKey applies, so any generated
        // key of an accepted size also passes validateKey.
        KeyUtils.validateKeySize(format.getKeySize());
      }

      @Override
      public AesGcmSivKeyFormat parseKeyFormat(final ByteString byteString) throws InvalidProtocolBufferException
      {
        return AesGcmSivKeyFormat.parseFrom(byteString, ExtensionRegistryLite.b());
      }

      @Override
      public VersionedKeyValue createKey(final AesGcmSivKeyFormat format)
      {
        // createKey does not validate the format itself; validateKeyFormat is the separate check
        // for that. The key value is format.getKeySize() fresh random bytes.
        return VersionedKeyValue.newBuilder()
            .setKeyValue(ByteString.copyFrom(Bytes.randomBytes(format.getKeySize())))
            .setVersion(AesGcmSivKeyManager.this.getVersion())
            .build();
      }
    };
  }

  @Override
  public VersionedKeyValue parseKey(final ByteString byteString) throws InvalidProtocolBufferException
  {
    return VersionedKeyValue.parseFrom(byteString, ExtensionRegistryLite.b());
  }
}
