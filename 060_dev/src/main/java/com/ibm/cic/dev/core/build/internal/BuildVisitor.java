/*
 * Base for build-time XML visitors that keeps the source file name and a status collector. It
 * turns a message into an error or warning status tagged with that file and the element's line.
 * When no collector is set, the status is built and then dropped.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class BuildVisitor implements IXMLElementVisitor {
	protected IStatusCollector fCollector;
	protected String fFileName;
	
	public BuildVisitor(String currentFile, IStatusCollector collector){
		fFileName = currentFile;
		fCollector = collector;
	}
	
	protected void addError(String msg, IXMLTextModelItem item){
		String stat = Messages.bind(Messages.ArtifactKeyHandler_location_part, new Object[]{msg, fFileName, String.valueOf(item.getStartLineNumber() + 1)});
		IStatus err = CICDevCore.getDefault().createErrorStatus(stat, null);
		if(fCollector != null) fCollector.addStatus(err);
	}
	
	protected void addWarning(String msg, IXMLTextModelItem item){
		String stat = Messages.bind(Messages.ArtifactKeyHandler_location_part, new Object[]{msg, fFileName, String.valueOf(item.getStartLineNumber() + 1)});
		// Warnings are built directly against the com.ibm.cic.dev.core plug-in id, while errors go
		// through CICDevCore.
		IStatus warn = new Status(IStatus.WARNING, "com.ibm.cic.dev.core", stat); //$NON-NLS-1$
		if(fCollector != null) fCollector.addStatus(warn);
	}
	
	public void setStatusCollector(IStatusCollector collector){
		fCollector = collector;
	}
}
