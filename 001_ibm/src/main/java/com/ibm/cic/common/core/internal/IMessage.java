package com.ibm.cic.common.core.internal;

/**
 * A message of a check: its type (2 warning, 3 error), id and text.
 */
public interface IMessage {

	public int getMessageType();

	public String getMessageId();

	public String getMessage();
}
