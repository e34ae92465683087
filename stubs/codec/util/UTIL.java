/*
 * Stand-in (stubs/) for UTIL of the outside codec ASN.1/OCSP library, which no registry serves:
 * DER encoding, handed on to BouncyCastle.
 */
package codec.util;

import codec.asn1.ASN1Exception;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

public final class UTIL {

  private UTIL() {
  }

  public static byte[] DEREncode(ASN1Encodable object) throws ASN1Exception, IOException {
    try {
      return object.getEncoded(ASN1Encodable.DER);
    } catch (RuntimeException e) {
      // an incomplete structure fails inside BouncyCastle
      throw new ASN1Exception("cannot DER encode: " + e);
    }
  }
}
