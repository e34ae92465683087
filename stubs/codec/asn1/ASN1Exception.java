/*
 * Stand-in (stubs/) for ASN1Exception of the outside codec ASN.1/OCSP library, which no registry
 * serves: thrown when bytes or values do not make the expected ASN.1 structure.
 */
package codec.asn1;

public class ASN1Exception extends Exception {

  public ASN1Exception(String message) {
    super(message);
  }
}
