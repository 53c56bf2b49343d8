package unnamed

import java.security.cert.X509Certificate

/**
 * Resolves one X.509 certificate to another.
 */
interface CertificateResolver {
    /**
     * The return type is non-null, so implementations must always return a certificate.
     */
    fun resolveCertificate(cert: X509Certificate): X509Certificate
}
