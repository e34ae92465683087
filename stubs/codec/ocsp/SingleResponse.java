/*
 * Stand-in (stubs/) for SingleResponse of the outside codec ASN.1/OCSP library, which no registry
 * serves: the RFC 6960 SingleResponse of BouncyCastle.
 */
package codec.ocsp;

import codec.asn1.ASN1Exception;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.x509.X509Extensions;

public class SingleResponse extends org.bouncycastle.asn1.ocsp.SingleResponse {

  private final String status;

  /**
   * thisUpdate is mandatory, nextUpdate optional. NoSuchAlgorithmException is declared for the
   * callers, which catch it.
   */
  public SingleResponse(CertID certID, CertStatus certStatus, Date thisUpdate, Date nextUpdate, X509Extensions singleExtensions)
      throws ASN1Exception, NoSuchAlgorithmException {
    super(certID.certID, certStatus.certStatus, time(thisUpdate, true), time(nextUpdate, false), singleExtensions);
    status = certStatus.toString();
  }

  private static DERGeneralizedTime time(Date date, boolean mandatory) throws ASN1Exception {
    if (date == null && mandatory) {
      throw new ASN1Exception("thisUpdate is mandatory");
    }
    return date == null ? null : new DERGeneralizedTime(date);
  }

  /** Serial number, status and times, for reading. */
  public String toString() {
    return "serial " + getCertID().getSerialNumber().getValue() + ": " + status + ", thisUpdate "
        + getThisUpdate().getTimeString() + ", nextUpdate " + (getNextUpdate() == null ? "none" : getNextUpdate().getTimeString());
  }
}
