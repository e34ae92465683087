/*
 * Stand-in (stubs/) for CertID of the outside codec ASN.1/OCSP library, which no registry serves:
 * the RFC 6960 CertID, read through BouncyCastle.
 */
package codec.ocsp;

import java.math.BigInteger;

public class CertID {

  final org.bouncycastle.asn1.ocsp.CertID certID;

  CertID(org.bouncycastle.asn1.ocsp.CertID certID) {
    this.certID = certID;
  }

  public BigInteger getSubjectSerialNumber() {
    return certID.getSerialNumber().getValue();
  }

  /** The hash algorithm's OID in dotted form, e.g. "1.3.14.3.2.26" for SHA-1. */
  public String getHashAlgorithm() {
    return certID.getHashAlgorithm().getObjectId().getId();
  }

  public byte[] getIssuerKeyHash() {
    return certID.getIssuerKeyHash().getOctets();
  }

  public byte[] getIssuerNameHash() {
    return certID.getIssuerNameHash().getOctets();
  }
}
