/*
 * Supplies input streams and progress monitors to a supplier utility. Locations starting with ftp,
 * http or https are downloaded through the shared DownloadQueue, and anything else is opened as a
 * local file. Each remote fetch and each startCopyNotify takes a one-tick child of a single
 * SubMonitor built from the outer monitor. completeCopyNotify marks that whole SubMonitor done
 * whatever the success flag says.
 */
package com.ibm.cic.dev.core.ccb;

import com.ibm.build.suppliers.ISupplierUtilEx;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.net.DownloadQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SupplierTransport implements ISupplierUtilEx {

	private static final String HTTPS = "https://";
	private static final String HTTP = "http://";
	private static final String FTP = "ftp://";
	private IOpLogger fLogger;
	IProgressMonitor fMonitor;
	SubMonitor fSubMon;
	
	public SupplierTransport(IOpLogger logger, IProgressMonitor outerMonitor) {
		fLogger = logger;
		fMonitor = outerMonitor;
		fSubMon = SubMonitor.convert(outerMonitor);
	}
	
	public void completeCopyNotify(boolean success) {
		fSubMon.done();
	}

	@Override
	public InputStream getRemoteStream(String location) {		
		if (location.startsWith(FTP) || 
			location.startsWith(HTTP) ||
			location.startsWith(HTTPS)) {
			try {
				return DownloadQueue.getInstance().synchronousGetStream(location, fSubMon.newChild(1));
			} catch (CoreException e) {
				CICDevCore.getDefault().logException(e);
				// Failures are logged and reported as null rather than thrown, so callers must
				// check for null.
				return null;
			}
		} else {
			File f = new File(location);
			if (f.exists() && f.canRead()) {
				try {
					return new FileInputStream(f);
				} catch (FileNotFoundException e) {
					CICDevCore.getDefault().logException(e);
					return null;
				}
			} else return null;			
		}
	}

	@Override
	public IProgressMonitor startCopyNotify(String sourceLocation, String replicaLocation) {
		fLogger.logInfo(Messages.bind(Messages.SupplierTransport_cacheMsg, sourceLocation, replicaLocation));		
		// Logs the source and replica locations, then hands out one tick of progress for the copy.
		return fSubMon.newChild(1);
	}
	
	public IProgressMonitor getMonitor() {
		return fMonitor;
	}

}
