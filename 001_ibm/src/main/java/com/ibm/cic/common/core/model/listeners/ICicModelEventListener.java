/*
 * Callback that is handed a CicModelEvent through cicModelEventOccured.
 */
package com.ibm.cic.common.core.model.listeners;

public interface ICicModelEventListener {
	public void cicModelEventOccured(CicModelEvent e);
}
