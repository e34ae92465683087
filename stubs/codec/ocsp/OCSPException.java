/*
 * Stand-in (stubs/) for OCSPException of the outside codec ASN.1/OCSP library, which no registry
 * serves.
 */
package codec.ocsp;

public class OCSPException extends Exception {

  public OCSPException(String message) {
    super(message);
  }

  public OCSPException(Exception cause) {
    super(cause);
  }
}
