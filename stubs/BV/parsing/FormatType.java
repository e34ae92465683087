/*
 * Stand-in (stubs/) for FormatType of the outside BV parsing library, which no registry serves:
 * turns a certificate given as PEM, with or without its armour lines, or as DER, into DER.
 */
package BV.parsing;

import java.nio.charset.StandardCharsets;

public final class FormatType {

  private FormatType() {
  }

  public static byte[] elementFormat(byte[] element) {
    for (byte b : element) {
      int c = b & 0xff;
      // text is printable ASCII and white space: anything else is already DER
      if (c < 0x09 || c > 0x7e) {
        return element;
      }
    }
    String base64 = new String(element, StandardCharsets.US_ASCII).replaceAll("-----[^-]*-----", "");
    return java.util.Base64.getMimeDecoder().decode(base64);
  }
}
