/*
 * Stand-in (stubs/) for OCSPRequest of the outside codec ASN.1/OCSP library, which no registry
 * serves: decodes a DER RFC 6960 OCSPRequest with BouncyCastle, every request entry included.
 */
package codec.ocsp;

import codec.asn1.ASN1Exception;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import org.bouncycastle.asn1.ASN1InputStream;

public class OCSPRequest {

  private final TBSRequest tbsRequest;

  /**
   * Bytes that are not DER throw IOException, DER that is not an OCSPRequest throws ASN1Exception.
   * GeneralSecurityException is declared for the callers, which catch it; the optional signature
   * is not checked.
   */
  public OCSPRequest(InputStream in) throws ASN1Exception, IOException, GeneralSecurityException {
    try {
      Object der = new ASN1InputStream(in).readObject();
      tbsRequest = new TBSRequest(org.bouncycastle.asn1.ocsp.OCSPRequest.getInstance(der).getTbsRequest());
    } catch (RuntimeException e) {
      throw new ASN1Exception("not an OCSP request: " + e);
    }
  }

  public TBSRequest getTBSRequest() {
    return tbsRequest;
  }
}
