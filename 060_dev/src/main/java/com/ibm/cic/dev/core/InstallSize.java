package com.ibm.cic.dev.core;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Works out how much disk an artifact takes once installed: an archive the sum of its entries'
 * sizes, any other file its download size.
 */
public class InstallSize {

	/**
	 * @return the install size; -1 when an entry of the archive has no size (reported in problems)
	 */
	public static long determineInstallSize(IArtifact artifact, File file, long downloadSize, MultiStatus problems) throws CoreException {
		ZipFile zip;
		try {
			zip = new ZipFile(file);
		} catch (ZipException e) {
			return downloadSize;
		} catch (IOException e) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(e.getMessage(), e));
		}
		try {
			long total = 0;
			for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.getSize() < 0) {
					problems.add(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.InstallSize_errNoInstallSize //$NON-NLS-1$
							+ ": " + artifact.toUserString() + " " + entry.getName())); //$NON-NLS-1$ //$NON-NLS-2$
					return -1;
				}
				total += entry.getSize();
			}
			return total;
		} finally {
			try {
				zip.close();
			} catch (IOException e) {
				// read already
			}
		}
	}
}
