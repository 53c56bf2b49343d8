package unnamed

import java.security.cert.X509Certificate

import javax.security.auth.x500.X500Principal

class RootCertificateIndex(
  vararg caCerts: X509Certificate
) : CertificateResolver {

  /** Maps trusted certificates by subject. */
  private val certsByIssuer = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
    .apply {
      // Certificates that share a subject are grouped in the order given, and resolution tries
      // them in that order.
      for (certificate in caCerts) {
        this.getOrPut(certificate.subjectX500Principal) { mutableSetOf() }.add(certificate)
      }
    }


  /**
   * Returns the trusted certificate whose subject matches the issuer of [cert] and whose public
   * key verifies the signature of [cert], or null if there is none.
   */
  override fun resolveCertificate(cert: X509Certificate): X509Certificate? {
    // Can this cert be signed by any trusted certs? If yes, use the first one found.
    val issuerCertificates = certsByIssuer[cert.issuerX500Principal]
    if (issuerCertificates != null) {
      for (issuerCertificate in issuerCertificates) {
        // A failed signature check or any other exception from verify moves on to the next
        // candidate with the same subject.
        try {
          val publicKey = issuerCertificate.publicKey
          cert.verify(publicKey)
          return issuerCertificate
        } catch (_: Exception) {
          // Keep going.
        }
      }
    }

    return null
  }

  /**
   * Two indexes built from the same certificates are equal, whatever order they were passed in.
   */
  override fun equals(other: Any?): Boolean {
    return other === this ||
        other is RootCertificateIndex &&
        other.certsByIssuer == this.certsByIssuer
  }

  override fun hashCode(): Int {
    return certsByIssuer.hashCode()
  }

}
