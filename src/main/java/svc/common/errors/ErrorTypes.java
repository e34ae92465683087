/*
 * Shared functional (type F) errors, codes 201 to 204, of the PrivateKeyUsagePeriod check. Tests
 * compare them by identity, so each must remain a single instance.
 */
package svc.common.errors;

/**
 * The functional errors of the modules.
 */
public final class ErrorTypes {

	public static final SVCError VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD = new SVCError(false, 201, "invalid PrivateKeyUsagePeriod");
	public static final SVCError VERCER_MISSING_PRIVATEKEYUSAGE_PERIOD = new SVCError(false, 202, "missing PrivateKeyUsagePeriod");
	public static final SVCError VERCER_PRIVATEKEYUSAGE_PERIOD_NOTYETVALID = new SVCError(false, 203, "PrivateKeyUsagePeriod not yet valid");
	public static final SVCError VERCER_PRIVATEKEYUSAGE_PERIOD_EXPIRED = new SVCError(false, 204, "PrivateKeyUsagePeriod expired");

	private ErrorTypes() {
	}
}
