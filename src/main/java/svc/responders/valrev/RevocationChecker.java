/*
 * Answers OCSP revocation checks from a front-office database. validate walks every single request
 * in a TBSRequest, Base64-encodes the issuer key and name hashes, and asks
 * getValrevSingleResponseFromDB, which calls the getRevoInfo stored procedure and maps its result
 * code onto an OCSP CertStatus. A certificate with no database row is answered as unknown. An
 * internal-error or try-later code, or any SQL failure, raises OCSPException, which aborts the
 * whole request. The two download-time lookups follow the same pattern: each opens its own
 * connection, reads one value and closes everything in finally.
 */
package svc.responders.valrev;

import codec.Base64;
import codec.asn1.ASN1Exception;
import codec.ocsp.CertID;
import codec.ocsp.CertStatus;
import codec.ocsp.OCSPException;
import codec.ocsp.SingleResponse;
import codec.ocsp.TBSRequest;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import svc.common.snmp.SnmpTrapper;
import svc.common.tools.DBSource;

public final class RevocationChecker {
  private static Logger logger = Logger.getLogger(RevocationChecker.class);
  private static final boolean DEBUG = logger.isDebugEnabled();
  private static final String MD5 = "MD5";
  private static final String SHA1 = "SHA1";

  private RevocationChecker() {
    // do nothing
  }

  /**
   * Returns exactly one SingleResponse per request, in request order; one Date taken at entry is
   * the thisUpdate of every unknown answer, and an OCSPException from the lookup propagates so no
   * partial list is returned.
   */
  public static List validate(final TBSRequest tbsRequest) throws OCSPException {

    String issuerKeyHash = null;
    String issuerNameHash = null;
    SingleResponse singleResponse = null;
    List responseList = new Vector();
    CertID certID = null;

    Date today = new Date();

    int nbRequests = tbsRequest.getNumberOfRequests();

    try {

      for (int idx = 0; idx < nbRequests; idx++) {
        certID = (tbsRequest.getRequest(idx)).getReqCert();
        // The hashes are passed to the stored procedure as Base64 strings, so they are encoded
        // here rather than compared as bytes.
        issuerKeyHash = Base64.encode(certID.getIssuerKeyHash());
        issuerNameHash = Base64.encode(certID.getIssuerNameHash());
        singleResponse = null;

        singleResponse = getValrevSingleResponseFromDB(today, certID, issuerKeyHash, issuerNameHash);

        // On créé une réponse SingleResponse de statut inconnu, thisUpdate = now, si non trouvé dans la BDD !
        if (singleResponse == null) {
          // No database row: status unknown, thisUpdate now, with no nextUpdate or extensions.
          CertStatus certStatus = new CertStatus();
          certStatus.setUnknown();
          singleResponse = new SingleResponse(certID, certStatus, today, null, null);

        }
        if (singleResponse != null) {
          responseList.add(singleResponse);
        }
        singleResponse = null;
      } // for

    } catch (ASN1Exception e) {
      // The database helper already wraps these two exceptions, so here they can only come from
      // building the unknown-status response above.
      throw new OCSPException("unable to create Unknown Status SingleResponse");
    } catch (NoSuchAlgorithmException e) {
      throw new OCSPException("unable to create Unknown Status SingleResponse");
    }

    return responseList;

  }

  /**
   * Returns null when the procedure yields no row; otherwise it builds a SingleResponse from the
   * first row's code, thisupdate, nextupdate, revodate and reason, or throws OCSPException.
   */
  private static SingleResponse getValrevSingleResponseFromDB(final Date today, final CertID certID, final String issuerKeyHash, final String issuerNameHash) throws OCSPException {
    String request = null;
    ResultSet rs = null;
    String reason = "";
    String serialNumberParam = "";
    BigInteger serialNumber = null;
    Timestamp revoDate = null;
    Timestamp thisupdate = null;
    Timestamp nextupdate = null;
    PreparedStatement st = null;
    Connection conn = null;
    CertStatus certStatus = null;
    SingleResponse singleResponse = null;
    int code = -1;
    String hashAlgo = certID.getHashAlgorithm();
    String hashAlgoParam = "";

    // These are the standard object identifiers of SHA-1 and MD5, mapped to the names "SHA1" and
    // "MD5"; any other identifier is passed as-is and upper-cased with the rest.
    if (hashAlgo.equals("1.3.14.3.2.26")) {
      hashAlgoParam = SHA1;
    } else if (hashAlgo.equals("1.2.840.113549.2.5")) {
      hashAlgoParam = MD5;
    } else {
      hashAlgoParam = hashAlgo;
    }

    if (DEBUG) {
      logger.debug("DBParser.getResponse()");
    }

    serialNumber = certID.getSubjectSerialNumber();
    // The serial number is sent as a decimal string, e.g. serial 0x1F becomes "31".
    serialNumberParam = serialNumber.toString();

    try {
      request = "CALL getRevoInfo(? , ? , ? , ?)";
      if (DEBUG) {
        logger.debug("Requete sql: " + request + " [" + issuerKeyHash + ", " + issuerNameHash + ", " + hashAlgoParam.toUpperCase() + ", " + serialNumberParam + "]");
      }

      // Each lookup gets its own connection, which is released in the finally block.
      conn = DBSource.getFrontOfficeConnection();
      st = conn.prepareStatement(request);
      st.setString(1, issuerKeyHash);
      st.setString(2, issuerNameHash);
      st.setString(3, hashAlgoParam.toUpperCase());
      st.setString(4, serialNumberParam);
      rs = st.executeQuery();

      if (rs.next()) {
        code = rs.getInt("code");
        thisupdate = rs.getTimestamp("thisupdate");
        nextupdate = rs.getTimestamp("nextupdate");
        revoDate = rs.getTimestamp("revodate");
        reason = rs.getString("reason");
        // The result set and statement are closed before the status mapping; finally closes them
        // again together with the connection.
        DBSource.close(rs);
        DBSource.close(st);
        // Procedure codes map as follows: 2 and 3 throw OCSPException("internalError") and
        // ("tryLater"), 4 and 6 give good, 5 gives revoked, and 1 or any unlisted code gives
        // unknown.
        switch (code) {
          case ValrevStatus.PROCSTOCK_REVOCATION_STATUS_INTERNALERROR:
            throw new OCSPException("internalError");
          case ValrevStatus.PROCSTOCK_REVOCATION_UNKNOWN_STATUS:
            certStatus = new CertStatus();
            certStatus.setUnknown();
            break;
          case ValrevStatus.PROCSTOCK_REVOCATION_TRYLATER:
            throw new OCSPException("tryLater");
          case ValrevStatus.PROCSTOCK_REVOCATION_CERTIFICATE_IS_GOOD:
            certStatus = new CertStatus();
            certStatus.setGood();
            break;
          case ValrevStatus.PROCSTOCK_REVOCATION_CERTIFICATE_IS_REVOQUED:
            certStatus = new CertStatus();
            // A non-empty reason string is parsed as the numeric revocation reason; null or empty
            // gives a revocation carrying only its date.
            boolean isReason = reason != null && reason.length() > 0;
            if (isReason) {
              certStatus.setRevoked(revoDate, Integer.parseInt(reason));
            } else {
              certStatus.setRevoked(revoDate);
            }
            break;
          case ValrevStatus.PROCSTOCK_REVOCATION_CA_STATUS_S:
            certStatus = new CertStatus();
            certStatus.setGood();
            break;
          default:
            certStatus = new CertStatus();
            certStatus.setUnknown();
            break;
        }

        try {
          singleResponse = new SingleResponse(certID, certStatus, thisupdate, nextupdate, null);
        } catch (NoSuchAlgorithmException e) {
          throw new OCSPException(e);
        } catch (ASN1Exception e) {
          throw new OCSPException(e);
        }
        if (DEBUG) {
          logger.debug("la procedure stockee retourne une reponse");
        }
      } else {
        // Rien trouvé dans la BDD

        if (DEBUG) {
          logger.debug("la procedure stockee ne retourne aucune ligne !");
        }
        DBSource.close(rs);
        DBSource.close(st);

        singleResponse = null;

      }
    }

    catch (OCSPException e) {
      // OCSPException is logged at warn level and rethrown unchanged, keeping its internalError or
      // tryLater message.
      logger.warn(e.getMessage());
      throw e;
    } catch (SQLException e) {
      logger.error("erreur d'interrogation de la base", e);
      // Any SQL failure sends an SNMP trap and is then reported as an internal error.
      new SnmpTrapper().trap("BDfrontoffice", "svcresponderbddinterro", 2); // Un Trap est envoyé au superviseur !
      throw new OCSPException("internalError"); // A consideré comme une erreur systeme interne
    } finally {
      DBSource.close(rs);
      DBSource.close(st);
      DBSource.close(conn);
    }

    return singleResponse;
  }

  /**
   * Returns the time from getDownloadtimeByDN for the issuer DN, or null when there is no row, the
   * value is null, or an SQLException occurs (logged only at debug level).
   */
  public static java.util.Date getACLastDownloadTime(final String issuerDN) {
    java.util.Date timeDate = null;
    CallableStatement st = null;
    ResultSet rs = null;
    Connection conn = null;
    try {
      conn = DBSource.getFrontOfficeConnection();

      st = conn.prepareCall(" select  getDownloadtimeByDN(?) ");
      st.setString(1, issuerDN);
      rs = st.executeQuery();

      // Only the first column of the first row is read.
      Timestamp stamp = rs.next() ? rs.getTimestamp(1) : null;

      if (stamp != null) {

        timeDate = new java.util.Date(stamp.getTime());
      }
    } catch (SQLException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("getACLastDownloadTime('" + issuerDN + "') returns null ");
      }

    } finally {
      DBSource.close(rs);
      DBSource.close(st);
      DBSource.close(conn);
    }
    return timeDate;
  }

  /**
   * Same lookup pattern as getACLastDownloadTime, keyed by the issuer DN and lcrNumber through
   * getDownloadTimeByDNAndSerial; null on no row, null value or SQL error.
   */
  public static java.util.Date getLcrDownloadTime(final String issuerDN, final String lcrNumber) {
    java.util.Date timeDate = null;
    CallableStatement st = null;
    ResultSet rs = null;
    Connection conn = null;
    try {
      conn = DBSource.getFrontOfficeConnection();

      st = conn.prepareCall(" select getDownloadTimeByDNAndSerial(? , ?)");
      st.setString(1, issuerDN);
      st.setString(2, lcrNumber);
      rs = st.executeQuery();
      Timestamp stamp = rs.next() ? rs.getTimestamp(1) : null;
      if (stamp != null) {
        timeDate = new java.util.Date(stamp.getTime());
      }
    } catch (SQLException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("getLcrDownloadTime(" + issuerDN + ", " + lcrNumber + ") returns null ");
      }

    } finally {
      DBSource.close(rs);
      DBSource.close(st);
      DBSource.close(conn);
    }
    return timeDate;
  }

}
