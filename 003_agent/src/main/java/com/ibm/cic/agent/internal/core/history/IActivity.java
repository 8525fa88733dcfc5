package com.ibm.cic.agent.internal.core.history;

import com.ibm.cic.agent.internal.core.history.impl.IXMLElement;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;

/**
 * One install (0), uninstall (1), rollback (2) or update (3) recorded in a
 * profile's history.
 */
public interface IActivity extends IXMLElement {

	int getActivityType();

	IHistory getHistory();

	void setHistory(IHistory history);

	void addOffering(IOfferingInfo offering);

	Iterator getAllOfferings();

	Object[] getAllOfferingArray();

	String getStartTime();

	void setStartTime(String startTime);

	String getEndTime();

	/**
	 * Records the end time and tells the history that the activity ended.
	 */
	void endActivity();

	/**
	 * @return the recorded status, or null while the activity has not finished
	 */
	IStatus getStatus();

	void setStatus(IStatus status);

	String getLogFile();

	void setLogFile(String logFile);
}
