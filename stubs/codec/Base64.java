/*
 * Stand-in (stubs/) for Base64 of the outside codec ASN.1/OCSP library, which no registry serves:
 * only the member the responders call, handed on to the JDK.
 */
package codec;

public final class Base64 {

  private Base64() {
  }

  /** Base64 on one line. */
  public static String encode(byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }
}
