/*
 * Static helpers that sit between raw request bytes and the responder's objects.
 * convertBinaryToOcspRequest and convertBinaryToXmlRequest parse an input stream and return null
 * on any parse or I/O failure instead of throwing. giveResponseOcsp and giveResponseXml turn a
 * result into a PiloteResponse carrying the encoded bytes, their byte length and a content type.
 * The two certificate helpers go the other way: one parses a certificate string with the SUN X.509
 * factory, the other renders a certificate as a PEM string.
 */
package svc.responders.tools;

import codec.asn1.ASN1Exception;
import codec.ocsp.OCSPRequest;
import codec.ocsp.OCSPResponse;
import codec.util.UTIL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import svc.common.tools.NoCarriageReturnBase64Encoder;
import svc.responders.objects.PiloteResponse;
import svc.responders.pilote.parser.SimpleSaxParser;
import svc.responders.pilote.parser.SvcRequest;

public final class PiloteTransformation {
  private static Logger logger = Logger.getLogger(PiloteTransformation.class);
  /**
   * Responses that carry only an OCSP error status, DER-encoded once when the class loads so
   * callers can return them without encoding again.
   */
  public static final PiloteResponse INTERNAL_ERROR_PILOTRESPONSE = PiloteTransformation.giveResponseOcsp(new OCSPResponse(OCSPResponse.internalError));
  public static final PiloteResponse MALFORMED_REQUEST_PILOTRESPONSE = PiloteTransformation.giveResponseOcsp(new OCSPResponse(OCSPResponse.malformedRequest));

  private PiloteTransformation() {
    // do nothing
  }

  /**
   * GeneralSecurityException, ASN1Exception and IOException are each logged at info level and
   * become a null return, which the log messages treat as a malformed request.
   */
  public static OCSPRequest convertBinaryToOcspRequest(final InputStream is) {
    OCSPRequest ocspRequest = null;
    try {
      ocspRequest = new OCSPRequest(is);
    } catch (GeneralSecurityException e) {
      logger.info(" OCSP : GeneralSecurityException => malformedRequest");
      // consideré comme malformedRequest
    } catch (ASN1Exception e) {
      logger.info("OCSP : ASN1Exception => malformedRequest");
      // consideré comme MALFORMED_REQUEST
    } catch (IOException e) {
      logger.info("OCSP : IOException => malformedRequest");
      // consideré comme MALFORMED_REQUEST
    }
    return ocspRequest;
  }

  /**
   * DER-encodes the response; if encoding throws, nothing is built and null is returned.
   */
  public static PiloteResponse giveResponseOcsp(final OCSPResponse response) {
    byte[] byteDerResponse = null;
    PiloteResponse pilotResponse = null;

    try {
      byteDerResponse = UTIL.DEREncode(response);
    } catch (ASN1Exception e) {
      // do nothing
    } catch (IOException e) {
      // do nothing
    }

    if (byteDerResponse != null) {
      pilotResponse = new PiloteResponse();
      // Content length is the DER byte count, so the body and its declared length always agree.
      pilotResponse.setContentLength(byteDerResponse.length);
      pilotResponse.setContentType("application/ocsp-response");
      pilotResponse.setRp(byteDerResponse);
    }
    return pilotResponse;
  }

  /**
   * UTF-8 bytes are used so that the body matches the declared charset; the length is counted in
   * bytes, not characters, so "é" counts as 2.
   */
  public static PiloteResponse giveResponseXml(final String str) {
    byte[] rp = null;
    PiloteResponse pilotResponse = null;
    try {
      rp = str.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      // do nothing
    }
    if (rp != null) {
      pilotResponse = new PiloteResponse();
      pilotResponse.setContentLength(rp.length);
      pilotResponse.setContentType("text/xml; charset=UTF-8");
      pilotResponse.setRp(rp);
    }
    return pilotResponse;
  }

  /**
   * A SAXException or IOException from the parser gives null, the same convention as
   * convertBinaryToOcspRequest.
   */
  public static SvcRequest convertBinaryToXmlRequest(final InputStream is) {
    SvcRequest svcRequest = null;

    try {
      svcRequest = SimpleSaxParser.parse(is);
    } catch (SAXException e) {
      svcRequest = null;
    } catch (IOException e) {
      svcRequest = null;
    }

    return svcRequest;
  }

  /**
   * The string is turned into bytes with the platform default charset and given to the SUN
   * provider's X.509 factory, which accepts DER or Base64 text between BEGIN/END markers; a
   * missing SUN provider raises NoSuchProviderException.
   */
  public static X509Certificate getX509Certificate(final String certificate) throws CertificateException, NoSuchProviderException {
    InputStream in = null;
    CertificateFactory fabrique = null;
    X509Certificate x509Certificat = null;
    // Instanciation d'InputStream avec le String du certificat
    in = new ByteArrayInputStream(certificate.getBytes());
    // Instanciation d'un générateur de certificat X.509

    fabrique = CertificateFactory.getInstance("X.509","SUN");
    x509Certificat =(X509Certificate) fabrique.generateCertificate(in);
    return x509Certificat;
  }

/**
 * Null gives null; otherwise the DER encoding, Base64-encoded by NoCarriageReturnBase64Encoder, is
 * wrapped in PEM markers joined by "\n", with no trailing newline.
 */
public static String x509EncodeToPem(final X509Certificate x509Certificat) throws CertificateEncodingException {
   String base64Certificate = null;
   if (x509Certificat == null) {
     return null;
   }
   base64Certificate = new NoCarriageReturnBase64Encoder().encode(x509Certificat.getEncoded());
       StringBuilder sb = new StringBuilder();
       sb.append("-----BEGIN CERTIFICATE-----\n");
       sb.append(base64Certificate);
       sb.append("\n-----END CERTIFICATE-----");
   return sb.toString();
 }
}
