/*
 * Each added message becomes an anonymous IMessage that captures the final type, id and text
 * parameters, so a message never changes once it is added.
 */
package com.ibm.cic.common.core.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the messages of a check in the order they are added.
 */
public class MessageCollector {

	private final List<IMessage> fMessages = new ArrayList<IMessage>();

	public void addMessage(final int type, final String id, final String message) {
		fMessages.add(new IMessage() {
			public int getMessageType() {
				return type;
			}

			public String getMessageId() {
				return id;
			}

			public String getMessage() {
				return message;
			}
		});
	}

	public boolean isEmpty() {
		return fMessages.isEmpty();
	}

	/**
	 * Returns the collector's own list rather than a copy, so a caller that changes the list
	 * changes what the collector holds.
	 */
	public List<IMessage> getMessages() {
		return fMessages;
	}
}
