package svc.responders.objects;

import java.io.Serializable;

/**
 * Holds a response body with its content type and length. contentLength is set on its own and is
 * not derived from rp, so callers keep the two in step.
 */
public class PiloteResponse  implements Serializable{
	
	private String contentType = null;
	private int contentLength = 0;
	private byte[] rp = null;
	/**
	 * Returns the contentLength.
	 * @return int
	 */
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * Returns the contentType.
	 * @return String
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Returns the rp.
	 * @return byte[]
	 */
	public byte[] getRp() {
		return rp;
	}

	/**
	 * Sets the contentLength.
	 * @param contentLength The contentLength to set
	 */
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * Sets the contentType.
	 * @param contentType The contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Sets the rp.
	 * @param rp The rp to set
	 */
	public void setRp(byte[] rp) {
		// Stores the caller's array reference, and getRp hands back that same reference.
		this.rp = rp;
	}
}
