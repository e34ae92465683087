/*
 * Stand-in (stubs/) for OCSPResponse of the outside codec ASN.1/OCSP library, which no registry
 * serves: the RFC 6960 OCSPResponse of BouncyCastle, here with a status and no response bytes.
 */
package codec.ocsp;

import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;

public class OCSPResponse extends org.bouncycastle.asn1.ocsp.OCSPResponse {

  public static final int malformedRequest = OCSPResponseStatus.MALFORMED_REQUEST;
  public static final int internalError = OCSPResponseStatus.INTERNAL_ERROR;

  public OCSPResponse(int responseStatus) {
    super(new OCSPResponseStatus(responseStatus), null);
  }
}
