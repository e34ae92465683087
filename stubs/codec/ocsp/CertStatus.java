/*
 * Stand-in (stubs/) for CertStatus of the outside codec ASN.1/OCSP library, which no registry
 * serves: builds the RFC 6960 CertStatus choice with BouncyCastle.
 */
package codec.ocsp;

import java.util.Date;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ocsp.RevokedInfo;
import org.bouncycastle.asn1.x509.CRLReason;

public class CertStatus {

  org.bouncycastle.asn1.ocsp.CertStatus certStatus;
  private String text;

  public void setGood() {
    certStatus = new org.bouncycastle.asn1.ocsp.CertStatus();
    text = "good";
  }

  public void setUnknown() {
    certStatus = new org.bouncycastle.asn1.ocsp.CertStatus(2, DERNull.INSTANCE);
    text = "unknown";
  }

  public void setRevoked(Date revocationTime) {
    certStatus = new org.bouncycastle.asn1.ocsp.CertStatus(new RevokedInfo(new DERGeneralizedTime(revocationTime), null));
    text = "revoked at " + revocationTime;
  }

  public void setRevoked(Date revocationTime, int reason) {
    certStatus = new org.bouncycastle.asn1.ocsp.CertStatus(new RevokedInfo(new DERGeneralizedTime(revocationTime), new CRLReason(reason)));
    text = "revoked at " + revocationTime + ", reason " + reason;
  }

  public String toString() {
    return text;
  }
}
