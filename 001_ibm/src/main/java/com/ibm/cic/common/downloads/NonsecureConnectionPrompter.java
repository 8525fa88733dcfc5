package com.ibm.cic.common.downloads;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the prompter of the running application and the answers it gave, one per server; the
 * answers are forgotten whenever the prompter is set, so setting the same prompter again makes
 * it ask anew.
 */
public class NonsecureConnectionPrompter {

	public static final NonsecureConnectionPrompter INSTANCE = new NonsecureConnectionPrompter();

	private INonsecureConnectionPrompter prompter = null;

	private final Map answers = new HashMap();

	private NonsecureConnectionPrompter() {
	}

	public synchronized INonsecureConnectionPrompter getPrompter() {
		return prompter;
	}

	public synchronized void setPrompter(INonsecureConnectionPrompter prompter) {
		this.prompter = prompter;
		answers.clear();
	}

	/**
	 * True when the user accepts the nonsecure connection to the server; the answer is kept for
	 * the server. Without a prompter the connection is refused.
	 */
	public synchronized boolean acceptNonsecureConnection(String location, String reason) {
		Boolean answer = (Boolean) answers.get(location);
		if (answer == null) {
			if (prompter == null)
				return false;
			answer = Boolean.valueOf(prompter.acceptNonsecureConnection(location, reason));
			answers.put(location, answer);
		}
		return answer.booleanValue();
	}
}
