package com.ibm.cic.common.ui.services;

import org.eclipse.swt.dnd.Transfer;

/**
 * The system clipboard of the platform running; the caller disposes it.
 */
public interface IClipboard {

	public Object getContents(Transfer transfer);

	public void setContents(Object[] data, Transfer[] dataTypes);

	public void dispose();
}
