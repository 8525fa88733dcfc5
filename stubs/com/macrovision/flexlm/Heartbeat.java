/*
 * Stand-in for the floating licence client com.macrovision.flexlm (the client library that talks to
 * a floating licence server). Only the members the program calls. It always refuses: no licence
 * server is served here and no licence is ever granted.
 */
package com.macrovision.flexlm;

/** The heartbeat of a checked-out licence; as nothing is ever checked out, none is handed out. */
public interface Heartbeat {

	void addHeartbeatListener(HeartbeatListener listener);

	void setHeartbeatInterval(int seconds) throws FlexlmException;

	void setRetryInterval(int seconds) throws FlexlmException;

	void setRetryLimit(int limit) throws FlexlmException;

	void setHeartbeatBlocked(boolean blocked);

	void doHeartbeat();
}
