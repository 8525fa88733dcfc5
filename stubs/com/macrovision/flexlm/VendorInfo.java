/*
 * Stand-in for the floating licence client com.macrovision.flexlm (the client library that talks to
 * a floating licence server). Only the members the program calls. It always refuses: no licence
 * server is served here and no licence is ever granted.
 */
package com.macrovision.flexlm;

/** The vendor data a licence is checked against; a vendor subclasses it. */
public abstract class VendorInfo {

	public VendorInfo() throws FlexlmException {
	}
}
