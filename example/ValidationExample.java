/*
 * Example: plays the caller of the responders, whose dispatcher is not part of this code.
 * Run it with the JDK's source launcher on the built classes (README.md):
 *   xml <request.xml>                  validates the certificate of an XML validation request
 *   ocsp <request.der>                 gives the revocation status asked by a DER OCSP request
 *   download <issuerDN> [crlNumber]    CRL download time of a CA, or of one of its CRLs
 */
import codec.ocsp.OCSPException;
import codec.ocsp.OCSPRequest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Vector;

import svc.common.errors.SVCError;
import svc.responders.objects.PiloteResponse;
import svc.responders.objects.XmlModuleResponse;
import svc.responders.objects.XmlSvcResponse;
import svc.responders.pilote.parser.SvcRequest;
import svc.responders.tools.PiloteTransformation;
import svc.responders.valrev.RevocationChecker;
import svc.responders.vercer.X509ExtensionsManager;

public class ValidationExample {

  public static void main(String[] args) throws Exception {
    // The job is only read when a second argument is present, so a lone "xml", "ocsp" or
    // "download" falls through to the usage line. "download" with just the issuer DN has two
    // arguments and still qualifies.
    String job = args.length > 1 ? args[0] : "";
    if (job.equals("xml")) {
      xml(args[1]);
    } else if (job.equals("ocsp")) {
      ocsp(args[1]);
    } else if (job.equals("download")) {
      // A third argument selects one CRL by its number. Otherwise the latest download time of the
      // whole CA is asked. Either lookup gives null when nothing matches.
      Date time = args.length > 2 ? RevocationChecker.getLcrDownloadTime(args[1], args[2]) : RevocationChecker.getACLastDownloadTime(args[1]);
      System.out.println(time == null ? "no download time known" : time.toString());
    } else {
      System.out.println("usage: xml <request.xml> | ocsp <request.der> | download <issuerDN> [crlNumber]");
    }
  }

  private static void xml(String file) throws Exception {
    SvcRequest request;
    try (InputStream in = new FileInputStream(file)) {
      // Malformed XML, or XML carrying a DOCTYPE, comes back as null rather than as an exception.
      request = PiloteTransformation.convertBinaryToXmlRequest(in);
    }
    if (request == null) {
      System.out.println("malformed request");
      return;
    }
    XmlSvcResponse response;
    Date now = new Date();
    try {
      // Decoding the certificate throws CertificateException, a GeneralSecurityException, when the
      // certificate element is empty or not a certificate. A non-numeric validation policy makes
      // Integer.parseInt below throw NumberFormatException, an IllegalArgumentException. Both land
      // in the catch.
      BigInteger serial = request.getX509Certificate().getSerialNumber();
      // A null result means the PrivateKeyUsagePeriod check passed. Otherwise it is one of the
      // shared ErrorTypes constants.
      SVCError error = X509ExtensionsManager.checkPrivateKeyUsagePeriod(PiloteTransformation.getX509Certificate(request.getCertificate()));
      Vector<XmlModuleResponse> modules = new Vector<>();
      // The module contributes an empty body and only its error, so the response is validated when
      // the error is null and rejected otherwise.
      modules.add(new XmlModuleResponse(new StringBuffer(), error));
      response = new XmlSvcResponse(request.getTrustdom(), Integer.parseInt(request.getValidationpolicy()), serial, now, request.getNonce(), modules);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      // This constructor takes no policy number and a null serial. It writes the trust domain
      // alone as policy and a technical error of type T, code 1.
      response = new XmlSvcResponse(request.getTrustdom(), null, now, request.getNonce(), new SVCError(true, 1, "certificate cannot be decoded"));
    }
    // The response is wrapped as text/xml in UTF-8, with the content length counted in UTF-8
    // bytes, not characters.
    PiloteResponse answer = PiloteTransformation.giveResponseXml(response.getMessage());
    print(answer);
    System.out.print(new String(answer.getRp(), StandardCharsets.UTF_8));
  }

  private static void ocsp(String file) throws Exception {
    OCSPRequest request;
    try (InputStream in = new FileInputStream(file)) {
      request = PiloteTransformation.convertBinaryToOcspRequest(in);
    }
    if (request == null) {
      // The ready-made DER OCSP response with status malformedRequest.
      print(PiloteTransformation.MALFORMED_REQUEST_PILOTRESPONSE);
      return;
    }
    try {
      // One SingleResponse per request entry, in request order. Each prints as "serial N: status,
      // thisUpdate ..., nextUpdate ...".
      for (Object singleResponse : RevocationChecker.validate(request.getTBSRequest())) {
        System.out.println(singleResponse);
      }
    } catch (OCSPException e) {
      // The exception message is "internalError" or "tryLater", depending on the status code found
      // for a certificate.
      System.out.println(e.getMessage());
      print(PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE);
    }
  }

  private static void print(PiloteResponse response) {
    // Only the header values are printed here. The OCSP bodies are DER, not text.
    System.out.println(response.getContentType() + ", " + response.getContentLength() + " bytes");
  }
}
