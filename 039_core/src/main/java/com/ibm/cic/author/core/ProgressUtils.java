/*
 * Replaces a null progress monitor with a NullProgressMonitor, so callers can report progress
 * without null checks.
 */
package com.ibm.cic.author.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ProgressUtils {

	static public IProgressMonitor checkMonitor(IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		return monitor;
	}
}
