/*
 * Publishes p2 installable units into a repository by passing its p2 metadata through a temporary
 * folder. The constructor fixes the unit list, which can be narrowed to units the repository
 * already holds. execute then exports or creates p2 metadata in a new temp folder, adds the units,
 * and imports the resulting content.xml back into the repository. Problems are collected into a
 * MultiStatus instead of being thrown.
 */
package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.p2.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public class PublishP2Units extends BaseOp {

	private static final String CONTENT_XML = "content.xml"; //$NON-NLS-1$

	private IRepository fTo;

	private IP2InstallUnit[] fUnits;

	private IP2Session fSession;

	/**
	 * When publishPrebuiltContent is false, units must not be null. fTo is assigned first because
	 * filterUnits reads it, so a null repository gives an empty list and execute does nothing.
	 */
	public PublishP2Units(IRepository cicRepo, IP2InstallUnit[] units, IP2Session session, boolean publishPrebuiltContent, IOpLogger log) {
		super(log);
		this.fTo = cicRepo;
		this.fSession = session;

		if (publishPrebuiltContent) {
			this.fUnits = units;
		} else {
			this.fUnits = filterUnits(units);
		}

	}

	/**
	 * Reports three units of work: opening or creating the metadata, adding the units, and
	 * importing. An empty unit list returns OK at once, before the monitor is checked.
	 */
	public IStatus execute(IProgressMonitor monitor) {

		if (fUnits == null || fUnits.length == 0) {
			return Status.OK_STATUS;
		}

		monitor = OpUtils.checkMonitor(monitor);

		MultiStatus ms = OpUtils.newMultiStatus();
		startTaskAndLog(Messages.bind(Messages.PublishP2Units_taskLabel, fTo.getLocationStr()), 3, monitor);

		try {

			File metaLoc = null;
			IPath temp = CICDevCore.getDefault().getTempLocation();
			metaLoc = temp.toFile();
			// A millisecond timestamp subfolder keeps each run's metadata apart from earlier runs.
			metaLoc = new File(metaLoc, String.valueOf(System.currentTimeMillis()));

			metaLoc.mkdirs();

			IP2MetadataSource p2Out = null;

			if (fTo.containsP2Repository(monitor)) {

				// From here metaLoc is the content.xml file that receives the exported metadata
				// and is later imported.
				metaLoc = new File(metaLoc, CONTENT_XML);

				fTo.exportP2Repository(metaLoc, monitor);

				SubProgressMonitor openMon = new SubProgressMonitor(monitor, 1);
				p2Out = fSession.openExistingMetadataSource(metaLoc.toURI(), openMon);
				openMon.done();

			} else {

				p2Out = fSession.createP2Repository(metaLoc, "Cic P2 Internal", false); //$NON-NLS-1$
				// The repository is created in the folder, and only then does metaLoc switch to
				// content.xml, so the import gets the same file as in the export branch.
				metaLoc = new File(metaLoc, CONTENT_XML);
				monitor.worked(1);
			}

			p2Out.addInstallUnits(fUnits);
			monitor.worked(1);
			IStatus pubStat = publishP2(p2Out);

			if (!pubStat.isOK()) {
				OpUtils.addToStatus(ms, pubStat);
			}

			SubProgressMonitor impMon = new SubProgressMonitor(monitor, 1);
			IStatus impStat = fTo.importP2Repository(metaLoc, impMon);
			impMon.done();

			if (!impStat.isOK()) {
				OpUtils.addToStatus(ms, impStat);
			}

			// Failing statuses are only collected, so the import still runs even if adding the
			// units failed.
			return ms;
		} catch (CoreException ce) {
			OpUtils.addToStatus(ms, ce.getStatus());
			return ms;
		} finally {
			monitor.done();
		}

	}

	private IStatus publishP2(IP2MetadataSource source) {
		try {
			source.addInstallUnits(fUnits);
		} catch (CoreException e) {
			return e.getStatus();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Keeps a unit only when the repository finds an installable unit with its stripped identity
	 * and exact version.
	 */
	private IP2InstallUnit[] filterUnits(IP2InstallUnit[] units) {
		ArrayList filteredUnits = new ArrayList(units.length);

		if (fTo != null) {

			for (IP2InstallUnit unit : units) {

				IIdentity id = getIdentity(unit.getId());
				Version version = unit.getVersion();

				IInstallableUnit iu = fTo.findInstallableUnit(id, version, new NullProgressMonitor());

				if (iu != null) {
					filteredUnits.add(unit);
				}

			}

		}

		IP2InstallUnit[] ret = new IP2InstallUnit[filteredUnits.size()];
		return (IP2InstallUnit[]) filteredUnits.toArray(ret);
	}

	/**
	 * Strips one trailing feature suffix, so "org.x.feature.group" or "org.x.feature.jar" becomes
	 * "org.x". Other ids pass through unchanged, and a null id gives null.
	 */
	private IIdentity getIdentity(String id) {

		String featureGroupSuffix = ".feature.group"; //$NON-NLS-1$
		String featureJarSuffix = ".feature.jar"; //$NON-NLS-1$

		if (id != null) {

			if (id.endsWith(featureGroupSuffix)) {
				id = id.substring(0, id.lastIndexOf(featureGroupSuffix));
			} else if (id.endsWith(featureJarSuffix)) {
				id = id.substring(0, id.lastIndexOf(featureJarSuffix));
			}

			return new SimpleIdentity(id);
		}

		return null;

	}

}
