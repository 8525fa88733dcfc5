/*
 * Collects content items into a set and publishes them to a metadata repository, gathering non-OK
 * statuses into one multi-status. Publishing stops at the first error or on cancellation, and only
 * a full pass refreshes the repository.
 */
package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.p2.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2Session;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class GeneratorBOM {

	/**
	 * Being a set, adding equal content twice keeps one copy, and publishing order is unspecified.
	 */
	private HashSet fContent = new HashSet();
	
	public GeneratorBOM() {
	}

	public void addContent(IContent content) {
		fContent.add(content);
	}
	
	public IStatus publishMetadata(IRepository metadataRepo, IP2Session session, IProgressMonitor monitor){
		try {
			monitor = OpUtils.checkMonitor(monitor);
			monitor.beginTask(Messages.GeneratorBOM_taskLabel, fContent.size());
			
			MultiStatus ms = OpUtils.newMultiStatus();
			
			IStatus s;
	
			for(Iterator iter = fContent.iterator(); iter.hasNext() && !monitor.isCanceled(); ) {
				IContent ci = (IContent) iter.next();
				s = publishCicMetadata(metadataRepo, ci);
				if (!s.isOK()){
					OpUtils.addToStatus(ms, s);
				}
				// An error ends the loop at once: the remaining items are not added and the
				// repository is not refreshed.
				if (s.matches(IStatus.ERROR)){
					return ms;
				}
			}
			// Cancellation returns the generic cancel status, dropping any warnings already
			// gathered in ms.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			
			metadataRepo.refresh();
			return ms;
		}
		finally {
			monitor.done();
		}
	}
	
	public IContent[] getContent() {
		IContent[] ret = new IContent[fContent.size()];
		return (IContent[])fContent.toArray(ret);
	}

	private IStatus publishCicMetadata(IRepository repo, IContent content) {
		try {
			IContent c  = repo.addContent(content);
			// A null result from addContent counts as a failure, as does an IOException, whose
			// cause is kept in the status.
			if (c != null)
				return Status.OK_STATUS;
			return new Status(IStatus.ERROR, "com.ibm.cic.p2.model",
						Messages.bind(Messages.GeneratorBOM_errAdding,content.toString()),
						null);
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.ibm.cic.p2.model",
					Messages.bind(Messages.GeneratorBOM_errAdding,content.toString()),
					e);
		}
	}



}
