/*
 * Base for certificates compared by raw bytes. The hash is computed once from the 25-byte
 * constructor input. Equality first compares the other side's hash, then fetches its bytes through
 * a remote provider and compares them with getCertificateBytes.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class CertificateBytes extends CertificateBase {

  /**
   * Computed from the constructor bytes, not from getCertificateBytes, and returned by both
   * hashCode and getHash.
   */
  public final int hash;

  public CertificateBytes(byte[] bytes) {
    Preconditions2.checkArgument(bytes.length == 25);
    hash = Arrays.hashCode(bytes);
  }

  public abstract byte[] getCertificateBytes();

  public static byte[] toBytes(String string) {
    try {
      // ISO-8859-1 is a standard charset that every Java platform must support, so the catch is
      // unreachable in practice and rethrows as an AssertionError.
      return string.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj != null && obj instanceof CertificateApi) {
      try {
        CertificateApi certificate = (CertificateApi)obj;
        // The cheap hash check comes first, so differing hashes avoid the remote call.
        if (certificate.getHash() != this.hashCode()) {
          return false;
        } else {
          ApiClient provider = certificate.getGoogleCertificate();
          if (provider == null) {
            return false;
          } else {
            byte[] bytes =
                (byte[]) CertificateHelper.unwrap(provider);
            return Arrays.equals(this.getCertificateBytes(), bytes);
          }
        }
      } catch (RemoteException e) {
        // A remote failure makes the objects compare as not equal instead of propagating the
        // exception.
        Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public final int getHash() {
    return this.hash;
  }

  @Override
  public final ApiClient getGoogleCertificate() {
    return CertificateHelper.wrapBytes(this.getCertificateBytes());
  }

  @Override
  public final int hashCode() {
    return this.hash;
  }
}
