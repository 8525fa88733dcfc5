package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The service content source (the vendor's entitled-download service), shown when its preference is on. Stand-in:
 * the service is not part of this program, so opening it fails and the source stays without a repository.
 */
public class PPAContentSource extends ContentSource {

	public PPAContentSource() {
		super();
		fService = true;
		fLabel = Messages.PPAContentSource_PPAFullDisplay;
	}

	public IStatus open(IProgressMonitor monitor) {
		monitor.beginTask(Messages.PPAContentSource_OpenTaskLabel, 1);
		monitor.done();
		fUnableToOpen = true;
		return new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(), Messages.PPAContentSource_errOpenFailed);
	}
}
