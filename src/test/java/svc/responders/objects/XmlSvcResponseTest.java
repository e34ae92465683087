/*
 * Checks the XML text XmlSvcResponse builds: element order, escaping and status for a validated
 * response, rejection by a module's functional error or by a system error, that concurrent
 * responses each keep their own date, that the signature is appended after the signed body, and
 * that PiloteTransformation reports the UTF-8 byte length of an XML answer.
 */
package svc.responders.objects;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import svc.common.errors.ErrorTypes;
import svc.common.errors.SVCError;
import svc.responders.tools.PiloteTransformation;

class XmlSvcResponseTest {

  private static final BigInteger SERIAL = BigInteger.valueOf(42);
  private static final Date DATE = new Date(0);

  /**
   * A raw Vector, the type the XmlSvcResponse constructor takes for its modules.
   */
  private static Vector modules(XmlModuleResponse... responses) {
    Vector modules = new Vector();
    for (XmlModuleResponse response : responses) modules.add(response);
    return modules;
  }

  @Test
  void validatedResponse() {
    // The policy is written as trust domain and number joined by a dot ("fr.3"), the nonce "a<b"
    // is escaped to "a&lt;b", and Date(0) becomes 1970-01-01T00:00:00Z. A module without error
    // yields status validated with error type S, code 0.
    XmlSvcResponse response = new XmlSvcResponse("fr", 3, SERIAL, DATE, "a<b", modules(new XmlModuleResponse("<vercer/>\n")));
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<certvalidation>\n<svcresponse>\n<svc version=\"2.50\"/>\n"
        + "<certid>42</certid>\n<validationpolicy>fr.3</validationpolicy>\n<responsestatus>validated</responsestatus>\n"
        + "<error type=\"S\" code=\"0\"></error>\n<producedat>1970-01-01T00:00:00Z</producedat>\n<nonce>a&lt;b</nonce>\n"
        + "<vercer/>\n</svcresponse>\n</certvalidation>\n", response.getMessage());
  }

  @Test
  void rejectedByAModuleOrASystemError() {
    XmlModuleResponse expired = new XmlModuleResponse(new StringBuffer("<vercer/>"), ErrorTypes.VERCER_PRIVATEKEYUSAGE_PERIOD_EXPIRED);
    // A functional error marks the module as a status error. The whole response then turns
    // rejected with that error's type F and code 204.
    assertTrue(expired.isStatuserror());
    String message = new XmlSvcResponse("fr", 3, SERIAL, DATE, "n", modules(expired)).getMessage();
    assertTrue(message.contains("<responsestatus>rejected</responsestatus>\n<error type=\"F\" code=\"204\">"), message);

    SVCError system = new SVCError(true, 1, "database down");
    assertTrue(new XmlModuleResponse(system).isTechnicalerror());
    // Without a policy number only the trust domain is written as policy, and the technical error
    // appears as type T with its message.
    message = new XmlSvcResponse("fr", SERIAL, DATE, "n", system).getMessage();
    assertTrue(message.contains("<validationpolicy>fr</validationpolicy>\n<responsestatus>rejected</responsestatus>\n"
        + "<error type=\"T\" code=\"1\">database down</error>\n<producedat>"), message);
  }

  @Test
  void concurrentResponsesKeepTheirOwnDates() throws Exception {
    ExecutorService pool = Executors.newFixedThreadPool(4);
    List<Future<String>> wrongMessages = new ArrayList<>();
    for (int t = 0; t < 4; t++) {
      // Distinct dates per thread, each a whole number of seconds, so Instant.toString prints them
      // exactly like the default response pattern.
      Date date = new Date(t * 900_000_000_000L);
      wrongMessages.add(pool.submit(() -> {
        for (int i = 0; i < 2000; i++) {
          // No modules: only the producedat element matters here.
          String message = new XmlSvcResponse("fr", 3, SERIAL, date, "n", null).getMessage();
          // The first message that carries another thread's date is returned, so the failing
          // assertion shows it.
          if (!message.contains("<producedat>" + date.toInstant() + "</producedat>")) return message;
        }
        return null;
      }));
    }
    pool.shutdown();
    for (Future<String> wrongMessage : wrongMessages) assertNull(wrongMessage.get());
  }

  @Test
  void signatureFollowsTheSignedBody() {
    XmlSvcResponse response = new XmlSvcResponse("fr", 3, SERIAL, DATE, "n", modules(new XmlModuleResponse("")));
    response.setSignature("SIG", "CERT", "CA");
    String message = response.getMessage();
    // The full message must be the text to sign followed by the signature and certificate block,
    // so a verifier can cut the signed part off unchanged.
    assertTrue(message.contains(response.getmessageToSign() + "\n<signature>SIG</signature>\n<certs>\n<certificate>CERT</certificate>\n"
        + "<cacertificate>CA</cacertificate>\n</certs>\n</certvalidation>"), message);
    assertFalse(response.getmessageToSign().contains("SIG"));
  }

  @Test
  void xmlResponseLengthCountsUtf8Bytes() {
    PiloteResponse response = PiloteTransformation.giveResponseXml("<nonce>\u00e9t\u00e9</nonce>");
    assertEquals("text/xml; charset=UTF-8", response.getContentType());
    // "été" is 3 characters but 5 UTF-8 bytes, so 7 + 5 + 8 gives 20 bytes; a character count
    // would give 18.
    assertEquals(20, response.getContentLength());
    assertArrayEquals("<nonce>\u00e9t\u00e9</nonce>".getBytes(StandardCharsets.UTF_8), response.getRp());
  }
}
