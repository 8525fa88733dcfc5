package com.ibm.cic.agent.internal.core.history;

import java.io.File;

/**
 * Ties a profile to its history file.
 */
public interface IProfileInfo {

	ProfileIdentity getProfileIdentity();

	IHistory getHistory();

	String getHistoryFilePath();

	void setHistoryFile(File historyFile);
}
