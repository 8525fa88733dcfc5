package com.ibm.ims.dli;

import java.nio.charset.Charset;

/**
 * Feedback of a DB PCB after a DL/I call: the status code (two EBCDIC characters read as a
 * signed short, e.g. "GE" is -14395, blanks 16448), the name of the last segment reached and
 * the key feedback area (the concatenated key of that segment).
 */
public class DBPCB implements Cloneable {

	private static final Charset EBCDIC = Charset.forName("CP1047");

	private String segmentName;
	private short statusCode;
	private byte[] keyFeedback;

	public DBPCB(String segmentName, String statusCode, byte[] keyFeedback) {
		this.segmentName = segmentName;
		byte[] b = statusCode.getBytes(EBCDIC);
		this.statusCode = (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
		this.keyFeedback = keyFeedback;
	}

	public String getSegmentName() {
		return segmentName;
	}

	public short getStatusCode() {
		return statusCode;
	}

	public String getStatusCodeChars() {
		return new String(new byte[] { (byte) (statusCode >> 8), (byte) statusCode }, EBCDIC);
	}

	public byte[] getKeyFeedback() {
		return keyFeedback;
	}
}
