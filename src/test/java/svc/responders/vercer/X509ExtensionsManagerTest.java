/*
 * Runs checkPrivateKeyUsagePeriod on seven certificates read in file order from certificates.pem.
 * It expects null when the extension is absent or the current time lies inside the period.
 * Otherwise it expects the shared ErrorTypes instance for an expired, not yet valid, empty or
 * badly encoded period, or for a certificate whose encoding cannot be read. Results depend on the
 * clock: the 2020-to-2099 certificate must be inside its period when the test runs.
 */
package svc.responders.vercer;

import static org.junit.jupiter.api.Assertions.*;
import static svc.responders.vercer.X509ExtensionsManager.checkPrivateKeyUsagePeriod;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.junit.jupiter.api.Test;

import svc.common.errors.ErrorTypes;

class X509ExtensionsManagerTest {

  // in order: no PrivateKeyUsagePeriod, 2020 to 2099, 2020 to 2021, from 2099, empty sequence,
  // a [2] tag, a NULL instead of a sequence
  private final X509Certificate[] certs = load();

  private X509Certificate[] load() {
    try {
      // Every PEM block in the stream is read, and the array keeps file order, which the indices
      // below rely on.
      return CertificateFactory.getInstance("X.509").generateCertificates(getClass().getResourceAsStream("/certificates.pem"))
          .toArray(new X509Certificate[0]);
    } catch (Exception e) {
      // Made unchecked because this runs in a field initialiser, and the implicit constructor
      // declares no exceptions.
      throw new IllegalStateException(e);
    }
  }

  @Test
  void acceptsCertificatesWithoutTheExtensionOrInsideThePeriod() {
    assertNull(checkPrivateKeyUsagePeriod(certs[0]));
    assertNull(checkPrivateKeyUsagePeriod(certs[1]));
  }

  @Test
  void rejectsExpiredNotYetValidMissingAndInvalidPeriods() throws Exception {
    assertSame(ErrorTypes.VERCER_PRIVATEKEYUSAGE_PERIOD_EXPIRED, checkPrivateKeyUsagePeriod(certs[2]));
    assertSame(ErrorTypes.VERCER_PRIVATEKEYUSAGE_PERIOD_NOTYETVALID, checkPrivateKeyUsagePeriod(certs[3]));
    // An empty sequence counts as a missing period, while a wrong tag or a NULL counts as an
    // invalid one.
    assertSame(ErrorTypes.VERCER_MISSING_PRIVATEKEYUSAGE_PERIOD, checkPrivateKeyUsagePeriod(certs[4]));
    assertSame(ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD, checkPrivateKeyUsagePeriod(certs[5]));
    assertSame(ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD, checkPrivateKeyUsagePeriod(certs[6]));
    // a certificate whose encoding cannot be read
    X509Certificate unreadable = new X509CertificateObject(X509CertificateStructure.getInstance(ASN1Object.fromByteArray(certs[1].getEncoded()))) {
      @Override
      public byte[] getEncoded() throws CertificateEncodingException {
        throw new CertificateEncodingException("unreadable");
      }
    };
    assertSame(ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD, checkPrivateKeyUsagePeriod(unreadable));
  }
}
