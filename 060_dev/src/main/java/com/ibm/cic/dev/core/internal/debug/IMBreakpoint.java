package com.ibm.cic.dev.core.internal.debug;

import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugTarget;

import java.io.IOException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.debug.core.model.Breakpoint;

/**
 * A breakpoint of the install debug model, on its marker: at a line of an install file (the
 * marker's resource and line number), or, without a line, at the start of the install. The engine
 * gives it an id when it is set there.
 */
public class IMBreakpoint extends Breakpoint {

	private String fId;

	public String getModelIdentifier() {
		return IMDebugElement.MODEL_ID;
	}

	/** Sets the breakpoint in the engine and keeps the id the engine gives it. */
	protected void install(IInstallOperationDebugTarget engine) throws IOException {
		IMarker marker = getMarker();
		int line = marker == null ? -1 : marker.getAttribute(IMarker.LINE_NUMBER, -1);
		if (line == -1)
			fId = engine.setStartBreakpoint();
		else
			fId = engine.setLineBreakpoint(marker.getResource().getName(), line);
	}

	/** Removes the breakpoint from the engine. */
	protected void uninstall(IInstallOperationDebugTarget engine) throws IOException {
		if (fId != null)
			engine.removeBreakpoint(fId);
		fId = null;
	}

	public boolean matches(String breakpointId) {
		return fId != null && fId.equals(breakpointId);
	}

	public String getSuspendDetails() {
		IMarker marker = getMarker();
		int line = marker == null ? -1 : marker.getAttribute(IMarker.LINE_NUMBER, -1);
		if (line == -1)
			return "breakpoint at the start of the install"; //$NON-NLS-1$
		return "breakpoint at line " + line + " of " + marker.getResource().getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
