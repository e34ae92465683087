package svc.common.tools;

import java.util.Base64;

/**
 * Base64 on one line, with no line breaks.
 */
public class NoCarriageReturnBase64Encoder {

	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
