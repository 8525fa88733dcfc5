/*
 * Marks types that can hand back the IFix model object they carry.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.model.IFix;

public interface IContainsFix {
	IFix getFix();
}
