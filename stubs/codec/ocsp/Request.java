/*
 * Stand-in (stubs/) for Request of the outside codec ASN.1/OCSP library, which no registry serves:
 * one entry of an OCSP request.
 */
package codec.ocsp;

public class Request {

  private final CertID reqCert;

  Request(org.bouncycastle.asn1.ocsp.Request request) {
    reqCert = new CertID(request.getReqCert());
  }

  public CertID getReqCert() {
    return reqCert;
  }
}
