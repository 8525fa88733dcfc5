/*
 * Marks types that can hand back the IOffering they carry.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.model.IOffering;

public interface IContainsOffering {
	IOffering getOffering();
}
