/*
 * Stand-in for the floating licence client com.ibm.rcl.ibmratl (the client library that talks to
 * the floating licence server of the vendor daemon "ibmratl"). Only the members the program calls.
 * It always refuses: no licence server is served here, every checkout and every server query is
 * refused, no licence is ever granted.
 */
package com.ibm.rcl.ibmratl;

/** What a licence server reports about a feature; the stand-in never hands one out. */
public class FeatureInfo {

	private FeatureInfo() {
	}
}
