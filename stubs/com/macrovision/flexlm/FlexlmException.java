/*
 * Stand-in for the floating licence client com.macrovision.flexlm (the client library that talks to
 * a floating licence server). Only the members the program calls. It always refuses: no licence
 * server is served here and no licence is ever granted.
 */
package com.macrovision.flexlm;

public class FlexlmException extends Exception {

	private static final long serialVersionUID = 1L;
}
