/*
 * Declares the activity history of one profile, which creates activities, ends them, commits the
 * history file and manages listeners. ActivityImpl.endActivity stamps its end time and then passes
 * itself to endActivity here.
 */
package com.ibm.cic.agent.internal.core.history;

import java.io.FileNotFoundException;
import java.util.Iterator;

/**
 * The activities of one profile, kept in the profile's history file.
 */
public interface IHistory {

	IActivity createActivity(int activityType);

	Iterator getActivities();

	IActivity[] getNewActivities();

	void endActivity(IActivity activity);

	/**
	 * Callers must handle FileNotFoundException when the history file cannot be opened for
	 * writing.
	 */
	void commit() throws FileNotFoundException;

	IProfileInfo getProfileInfo();

	String getHistoryFilePath();

	void addListener(IHistoryListener listener);

	boolean removeListener(IHistoryListener listener);

	void removeAllListeners();

	Iterator getAllListeners();
}
