/*
 * Runs RevocationChecker against the live front-office database reached through DBSource, so it
 * needs that schema and the connection and SNMP settings of svc.properties. Each test first
 * deletes the rows of the request's issuer and of the test CA. It then inserts revocation or
 * crldownload rows and checks the text of each SingleResponse, the exception messages for error
 * codes, the SNMP trap sent when the query fails, and CRL download times.
 */
package svc.responders.valrev;

import static org.junit.jupiter.api.Assertions.*;

import codec.Base64;
import codec.ocsp.CertID;
import codec.ocsp.OCSPException;
import codec.ocsp.TBSRequest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import svc.common.environment.Environment;
import svc.common.tools.DBSource;
import svc.responders.tools.PiloteTransformation;

/**
 * Against the front-office schema of src/main/sql/frontoffice.sql; the request asks for serials 1 to 5.
 */
class RevocationCheckerTest {

  private static final String CA = "CN=Test CA,O=svc";
  private static final Timestamp THIS_UPDATE = Timestamp.from(Instant.parse("2026-01-01T10:00:00Z"));
  private static final Timestamp NEXT_UPDATE = Timestamp.from(Instant.parse("2026-01-08T10:00:00Z"));

  /**
   * Rows for every serial take the issuer hashes of entry 0. The expected statuses for entries 1
   * to 3 therefore rely on all entries sharing that issuer.
   */
  private final TBSRequest request = PiloteTransformation
      .convertBinaryToOcspRequest(getClass().getResourceAsStream("/ocsp-request.der")).getTBSRequest();
  private final CertID certID = request.getRequest(0).getReqCert();
  /**
   * The key hash is stored as one-line Base64, the same form the cleanup matches on.
   */
  private final String keyHash = Base64.encode(certID.getIssuerKeyHash());

  private static void execute(String sql, Object... values) throws SQLException {
    try (Connection conn = DBSource.getFrontOfficeConnection(); PreparedStatement st = conn.prepareStatement(sql)) {
      // JDBC parameters are numbered from 1.
      for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
      st.executeUpdate();
    }
  }

  private void revocation(int serial, int code, Timestamp revoDate, String reason) throws SQLException {
    // Values follow the table's column order: key hash, name hash, hash name, serial as a decimal
    // string, status code, thisUpdate, nextUpdate, revocation date and reason.
    execute("INSERT INTO revocation VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", keyHash,
        Base64.encode(certID.getIssuerNameHash()), "SHA1", String.valueOf(serial), code, THIS_UPDATE, NEXT_UPDATE, revoDate, reason);
  }

  @BeforeEach
  void emptyTables() throws SQLException {
    // Only this issuer's and CA's rows are removed, so each test starts empty for its own data
    // whatever ran before.
    execute("DELETE FROM revocation WHERE issuerkeyhash = ?", keyHash);
    execute("DELETE FROM crldownload WHERE issuerdn = ?", CA);
  }

  @Test
  void validateGivesTheStatusOfEachCertificate() throws Exception {
    revocation(1, ValrevStatus.PROCSTOCK_REVOCATION_CERTIFICATE_IS_GOOD, null, null);
    revocation(2, ValrevStatus.PROCSTOCK_REVOCATION_CERTIFICATE_IS_REVOQUED, THIS_UPDATE, "1");
    // Without a reason the revoked status carries none, so the text has no "reason" part.
    revocation(3, ValrevStatus.PROCSTOCK_REVOCATION_CERTIFICATE_IS_REVOQUED, THIS_UPDATE, null);
    revocation(4, ValrevStatus.PROCSTOCK_REVOCATION_UNKNOWN_STATUS, null, null);
    List responses = RevocationChecker.validate(request);

    assertEquals(5, responses.size());
    // The times come from the row, in GeneralizedTime form: 2026-01-01T10:00:00Z prints as
    // 20260101100000Z.
    assertTrue(responses.get(0).toString().startsWith("serial 1: good, thisUpdate 20260101100000Z, nextUpdate 20260108100000Z"));
    assertTrue(responses.get(1).toString().matches("serial 2: revoked at .*, reason 1, .*"), responses.get(1).toString());
    assertTrue(responses.get(2).toString().matches("serial 3: revoked at [^,]*, thisUpdate .*"), responses.get(2).toString());
    assertTrue(responses.get(3).toString().startsWith("serial 4: unknown, thisUpdate 20260101100000Z"));
    // no row: unknown, now, with no nextUpdate
    assertTrue(responses.get(4).toString().matches("serial 5: unknown, thisUpdate \\d+Z, nextUpdate none"));
  }

  @Test
  void internalErrorAndTryLaterCodesThrowAndCaStatusIsGood() throws Exception {
    revocation(1, ValrevStatus.PROCSTOCK_REVOCATION_STATUS_INTERNALERROR, null, null);
    // The internal-error code and the try-later code abort the whole request with these messages,
    // and the CA status code answers good.
    assertEquals("internalError", assertThrows(OCSPException.class, () -> RevocationChecker.validate(request)).getMessage());
    execute("UPDATE revocation SET code = ? WHERE serialnumber = '1'", ValrevStatus.PROCSTOCK_REVOCATION_TRYLATER);
    assertEquals("tryLater", assertThrows(OCSPException.class, () -> RevocationChecker.validate(request)).getMessage());
    execute("UPDATE revocation SET code = ? WHERE serialnumber = '1'", ValrevStatus.PROCSTOCK_REVOCATION_CA_STATUS_S);
    assertTrue(RevocationChecker.validate(request).get(0).toString().startsWith("serial 1: good"));
  }

  @Test
  void failingQuerySendsATrapAndThrowsInternalError() throws Exception {
    // The socket listens on loopback at the configured manager port, so the trap only arrives if
    // snmp.manager.host names that address.
    int port = Integer.parseInt(Environment.getProperty("snmp.manager.port", null));
    try (DatagramSocket manager = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
      // A 10-second timeout makes a trap that never arrives fail receive() instead of hanging the
      // test.
      manager.setSoTimeout(10000);
      // Renaming the table makes the revocation query fail. The finally block restores it even
      // when the assertion fails, or later tests would find no table.
      execute("RENAME TABLE revocation TO revocation_away");
      try {
        assertEquals("internalError", assertThrows(OCSPException.class, () -> RevocationChecker.validate(request)).getMessage());
      } finally {
        execute("RENAME TABLE revocation_away TO revocation");
      }
      DatagramPacket trap = new DatagramPacket(new byte[1500], 1500);
      manager.receive(trap);
      // ISO-8859-1 maps each byte to one character, so the octet strings inside the encoded trap
      // can be searched as text.
      String text = new String(trap.getData(), 0, trap.getLength(), StandardCharsets.ISO_8859_1);
      assertTrue(text.contains("BDfrontoffice") && text.contains("svcresponderbddinterro"));
    }
  }

  @Test
  void downloadTimesOfACaAndOfOneCrl() throws Exception {
    // Two CRLs of one CA: number 7 at THIS_UPDATE and number 8 at NEXT_UPDATE. The CA's last
    // download is the later time, a CRL lookup gives that CRL's own time, and an unknown CA gives
    // null.
    execute("INSERT INTO crldownload VALUES (?, ?, ?), (?, ?, ?)", CA, "7", THIS_UPDATE, CA, "8", NEXT_UPDATE);
    assertEquals(NEXT_UPDATE.getTime(), RevocationChecker.getACLastDownloadTime(CA).getTime());
    assertEquals(THIS_UPDATE.getTime(), RevocationChecker.getLcrDownloadTime(CA, "7").getTime());
    assertNull(RevocationChecker.getACLastDownloadTime("CN=Nobody"));
  }
}
