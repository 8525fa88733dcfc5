/*
 * Lets callers read a transformer's outcome status apart from its returned content.
 */
package com.ibm.cic.dev.p2.internal.model.xform;

import org.eclipse.core.runtime.IStatus;

public interface ITransformStatus {
	IStatus getStatus();
}
