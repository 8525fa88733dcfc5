/*
 * Stand-in for the floating licence client com.macrovision.flexlm (the client library that talks to
 * a floating licence server). Only the members the program calls. It always refuses: no licence
 * server is served here and no licence is ever granted.
 */
package com.macrovision.flexlm.misc;

import java.math.BigInteger;
import java.security.PublicKey;

/** A vendor public key given as hex digits. */
public class FlexlmPublicKey implements PublicKey {

	private static final long serialVersionUID = 1L;

	private final String vendorName;

	private final String hexKey;

	public FlexlmPublicKey(String vendorName, String hexKey) {
		this.vendorName = vendorName;
		this.hexKey = hexKey;
	}

	public String getAlgorithm() {
		return vendorName;
	}

	public String getFormat() {
		return null;
	}

	public byte[] getEncoded() {
		return new BigInteger(hexKey, 16).toByteArray();
	}
}
