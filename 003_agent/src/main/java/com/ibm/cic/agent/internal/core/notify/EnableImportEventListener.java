package com.ibm.cic.agent.internal.core.notify;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Receives enable-import notifications fired through EnableImportEventManager.
 */
public interface EnableImportEventListener extends EventListener {

	/**
	 * This method is called whenever an EnableImportEvent is fired
	 * 
	 * @param e
	 *            The EnableImportEvent
	 */
	public void handleEnableImportEvent(EventObject e);
}
