package com.ibm.cic.common.logging.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The message of a parsed log entry: the message or key text and the arguments read for it.
 */
public class MessageRecord {

	private String message;

	private List args = new ArrayList();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void addArg(String arg) {
		args.add(arg);
	}

	/** @return the arguments in the order read; empty when there are none */
	public List getArgs() {
		return args;
	}
}
