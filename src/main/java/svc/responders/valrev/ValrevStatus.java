/*
 * Integer status codes. Codes 1 to 6 are the values that RevocationChecker reads from the code
 * column of the getRevoInfo stored procedure, and the second group is a separate numbering for
 * validation outcomes.
 */
package svc.responders.valrev;

public class ValrevStatus {
  // Status Value
  public static final int PROCSTOCK_REVOCATION_UNKNOWN_STATUS = 1;
  public static final int PROCSTOCK_REVOCATION_STATUS_INTERNALERROR = 2;
  public static final int PROCSTOCK_REVOCATION_TRYLATER = 3;
  public static final int PROCSTOCK_REVOCATION_CERTIFICATE_IS_GOOD = 4;
  public static final int PROCSTOCK_REVOCATION_CERTIFICATE_IS_REVOQUED = 5;
  /**
   * RevocationChecker answers this code as good, the same way it answers code 4.
   */
  public static final int PROCSTOCK_REVOCATION_CA_STATUS_S = 6;

  // status code valrev
  public static final int CERT_IS_GOOD = 0;
  public static final int CERT_IS_REVOKED = 1;
  public static final int STATUS_IS_UNKNOWN = 2;
  public static final int CERT_IS_MALFORMED = 3;
  public static final int CERT_IS_EXPIRED = 4;
  public static final int CERT_IS_NOTYETVALID = 5;
  public static final int CERT_IS_BADSIGNATURE = 6;
  public static final int INTERNALERROR = -1;

  public static final int FUNCTIONNAL_ERROR_VALREV_REVOKED = 301;
}
