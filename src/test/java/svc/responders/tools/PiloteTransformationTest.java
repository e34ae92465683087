/*
 * Tests the input side of PiloteTransformation. It covers parsing an indented XML svcrequest with
 * a PEM certificate, refusing malformed XML and a DOCTYPE, decoding DER OCSP requests from a
 * resource and from junk, and the two ready-made OCSP error responses, read back with
 * BouncyCastle.
 */
package svc.responders.tools;

import static org.junit.jupiter.api.Assertions.*;

import codec.ocsp.OCSPRequest;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.junit.jupiter.api.Test;

import svc.responders.objects.PiloteResponse;
import svc.responders.pilote.parser.SvcRequest;

class PiloteTransformationTest {

  /**
   * The parser takes a byte stream, so the text is encoded as UTF-8 first.
   */
  private static SvcRequest xmlRequest(String xml) {
    return PiloteTransformation.convertBinaryToXmlRequest(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  void parsesAPrettyPrintedRequestAndDecodesItsCertificate() throws Exception {
    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(getClass().getResourceAsStream("/certificates.pem"));
    // The PEM text goes into the request and must come back from getCertificate unchanged,
    // indentation around the other elements notwithstanding.
    String pem = PiloteTransformation.x509EncodeToPem(cert);
    SvcRequest request = xmlRequest("<svcrequest>\n  <trustdom>fr</trustdom>\n  <svc version=\"2.50\"/>\n"
        + "  <validationpolicy>3</validationpolicy>\n  <certificate>" + pem + "</certificate>\n  <nonce>abc</nonce>\n</svcrequest>\n");

    assertEquals("fr", request.getTrustdom());
    assertEquals("2.50", request.getSvcversion());
    assertEquals("3", request.getValidationpolicy());
    assertEquals("abc", request.getNonce());
    assertEquals(pem, request.getCertificate());
    assertEquals(cert.getSerialNumber(), request.getX509Certificate().getSerialNumber());
    // The certificate decoded from the PEM must equal the one read from the resource.
    assertEquals(cert, PiloteTransformation.getX509Certificate(request.getCertificate()));
  }

  @Test
  void malformedOrCertificateLessRequests() {
    // An unclosed element makes the whole request null.
    assertNull(xmlRequest("<svcrequest><trustdom>fr</svcrequest>"));
    // A DOCTYPE defining an entity is refused outright (null), not expanded.
    assertNull(xmlRequest("<!DOCTYPE svcrequest [<!ENTITY d \"fr\">]><svcrequest><trustdom>&d;</trustdom></svcrequest>"));
    SvcRequest request = xmlRequest("<svcrequest><trustdom>fr</trustdom><certificate/></svcrequest>");
    // An empty certificate element still parses. The failure only shows when the certificate is
    // decoded, so parsing and decoding fail separately.
    assertThrows(CertificateException.class, request::getX509Certificate);
  }

  @Test
  void parsesADerOcspRequest() throws Exception {
    OCSPRequest request = PiloteTransformation.convertBinaryToOcspRequest(getClass().getResourceAsStream("/ocsp-request.der"));
    // The resource holds five request entries whose serials run 1 to 5. RevocationCheckerTest
    // relies on the same file.
    assertEquals(5, request.getTBSRequest().getNumberOfRequests());
    assertEquals(BigInteger.valueOf(5), request.getTBSRequest().getRequest(4).getReqCert().getSubjectSerialNumber());
    // bytes that are not DER, and DER that is not an OCSP request
    assertNull(PiloteTransformation.convertBinaryToOcspRequest(new ByteArrayInputStream("garbage".getBytes())));
    assertNull(PiloteTransformation.convertBinaryToOcspRequest(new ByteArrayInputStream(new byte[] {0x30, 3, 2, 1, 5})));
  }

  @Test
  void constantOcspResponsesAreDer() throws Exception {
    // In OCSP, status 1 is malformedRequest and 2 is internalError.
    assertOcspStatus(2, PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE);
    assertOcspStatus(1, PiloteTransformation.MALFORMED_REQUEST_PILOTRESPONSE);
  }

  private static void assertOcspStatus(int status, PiloteResponse response) throws Exception {
    assertEquals("application/ocsp-response", response.getContentType());
    // The declared length must match the body bytes exactly.
    assertEquals(response.getRp().length, response.getContentLength());
    // Parsing the bytes back proves they are a well-formed DER OCSPResponse.
    OCSPResponse der = OCSPResponse.getInstance(new ASN1InputStream(response.getRp()).readObject());
    assertEquals(status, der.getResponseStatus().getValue().intValue());
  }
}
