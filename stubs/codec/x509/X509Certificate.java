/*
 * Stand-in (stubs/) for X509Certificate of the outside codec ASN.1/OCSP library, which no registry
 * serves: parses a DER certificate with the JDK.
 */
package codec.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509Certificate {

  private final java.security.cert.X509Certificate certificate;

  public X509Certificate(byte[] der) throws CertificateException {
    certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(der));
  }

  public BigInteger getSerialNumber() {
    return certificate.getSerialNumber();
  }
}
