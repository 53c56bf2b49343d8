/*
 * Holds a byte array with a label and a MIME type; the fields are final, but the array's contents
 * are not protected.
 */
package unnamed;

public final class EncryptedPayload {
  public final byte[] data;
  public final String label;
  public final String mimeType;

  public EncryptedPayload(byte[] data, String label, String mimeType) {
    this.data = data;
    this.label = label;
    this.mimeType = mimeType;
  }
}
