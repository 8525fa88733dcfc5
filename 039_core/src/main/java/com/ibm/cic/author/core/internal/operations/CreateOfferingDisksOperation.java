/*
 * Looks up requested offerings and update offerings in a repository group and writes the ones it
 * finds as a disk set through a VolumeWriter. create parses the string disk capacity and the
 * optional disk count before building an instance. execute turns an interruption of the base run
 * into a cancel status. doExecute gathers every failed lookup into one status and stops before
 * writing if any lookup fails or nothing is found. It then picks a label offering, copies all
 * offerings, finalizes the disk only if copying neither failed nor was cancelled, and always
 * closes the writer.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ICicAuthorCoreStatusCodes;
import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.volrepowriter.DiskTypeInfo;
import com.ibm.cic.author.core.volrepowriter.DiskTypeInfoUtil;
import com.ibm.cic.author.core.volrepowriter.VolumeWriter;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.core.utils.SplitIdVersionUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Writes the offerings and update offerings found in a repository group as a disk set (see
 * {@link VolumeWriter}). The disks are labelled with the offering that the disk set id
 * (id_version) names, or with the first offering.
 */
public class CreateOfferingDisksOperation extends BaseOperation {

	private static final Logger log = Logger.getLogger(CreateOfferingDisksOperation.class, CicAuthorCorePlugin.getDefault());
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	/**
	 * Only controls whether chooseLabel reports, through progress, which offering labels the disks
	 * and why.
	 */
	private final boolean logProgress;
	private final RepositoryGroup group;
	private final List offeringIds;
	private final List updateOfferingIds;
	private final String diskSetId;
	private final File destDir;
	private final DiskTypeInfo diskTypeInfo;
	private final Integer maxDiskCount;

	private CreateOfferingDisksOperation(boolean logProgress, RepositoryGroup group, List offeringIds, List updateOfferingIds,
			String diskSetId, File destDir, DiskTypeInfo diskTypeInfo, Integer maxDiskCount) {
		super("CreateOfferingDisksOperation"); //$NON-NLS-1$
		this.logProgress = logProgress;
		this.group = group;
		// A null list becomes empty, so its lookup loop in doExecute runs zero times; with both
		// lists empty, doExecute throws its "can't find" error.
		this.offeringIds = offeringIds != null ? offeringIds : new ArrayList();
		this.updateOfferingIds = updateOfferingIds != null ? updateOfferingIds : new ArrayList();
		this.diskSetId = diskSetId;
		this.destDir = destDir;
		this.diskTypeInfo = diskTypeInfo;
		this.maxDiskCount = maxDiskCount;
	}

	/**
	 * @param offeringIds OpIds
	 * @param updateOfferingIds OpUpdateIds
	 * @param diskType a type of {@link DiskTypeInfoUtil}
	 * @param diskCapacity the bytes of one disk
	 * @param maxDiskCount the most disks, or null
	 */
	public static CreateOfferingDisksOperation create(boolean logProgress, RepositoryGroup group, List offeringIds,
			List updateOfferingIds, String diskSetId, File destDir, String diskType, String diskCapacity, String maxDiskCount) {
		// Long.parseLong throws NumberFormatException on a non-numeric capacity, so a bad value
		// fails before any operation exists.
		DiskTypeInfo diskTypeInfo = DiskTypeInfoUtil.getDiskTypeInfo(diskType, Long.parseLong(diskCapacity));
		// A null maxDiskCount stays null for the VolumeWriter; a non-integer string throws
		// NumberFormatException.
		return new CreateOfferingDisksOperation(logProgress, group, offeringIds, updateOfferingIds, diskSetId, destDir,
				diskTypeInfo, maxDiskCount != null ? Integer.valueOf(maxDiskCount) : null);
	}

	protected Logger getLogger() {
		return log;
	}

	public void execute(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			super.execute(monitor);
		} catch (InterruptedException e) {
			// Callers see a cancellation as an InvocationTargetException that wraps a
			// CoreException carrying Status.CANCEL_STATUS.
			throw new InvocationTargetException(new CoreException(Status.CANCEL_STATUS));
		}
	}

	protected void doExecute(IProgressMonitor monitor) throws InvocationTargetException {
		UnspecifiedUtils finder = new UnspecifiedUtils(group);
		List offerings = new ArrayList();
		// Failed lookups are added here instead of thrown one at a time, so a single error lists
		// every id that was not found.
		MultiStatus missing = new MultiStatus(pluginId, 0, Messages.copyOfferingOperation_cantFindOfferingOrUpdate, null);
		for (Iterator i = offeringIds.iterator(); i.hasNext();) {
			OpId id = (OpId) i.next();
			// An id without a version is looked up with UnspecifiedUtils.versionUnspecified, taken
			// from version(), together with its own tolerance.
			add(offerings, missing, finder.findOffering(new SimpleIdentity(id.getId()), version(id), id.getTolerance(),
					new NullProgressMonitor()), id, ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_CANT_FIND_OFFERING_OR_UPDATE);
		}
		for (Iterator i = updateOfferingIds.iterator(); i.hasNext();) {
			CopyOfferingOperation.OpUpdateId id = (CopyOfferingOperation.OpUpdateId) i.next();
			// An update id without a base version also falls back to versionUnspecified for the
			// base.
			add(offerings, missing, finder.findUpdateOffering(new SimpleIdentity(id.getId()), version(id), id.getTolerance(),
					id.getBaseVersion() != null ? id.getBaseVersion() : UnspecifiedUtils.versionUnspecified,
					new NullProgressMonitor()), id, ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_CANT_FIND_UPDATE_OFFERING);
		}
		// One missing id stops the run before anything is written, even when other offerings were
		// found.
		if (!missing.isOK())
			throw new InvocationTargetException(new CoreException(missing));
		if (offerings.isEmpty())
			throw new InvocationTargetException(new CoreException(new Status(IStatus.ERROR, pluginId, 0,
					Messages.copyOfferingOperation_cantFindOfferingOrUpdate, null)));

		// The label is chosen before the writer is built because its id and version name the
		// disks.
		IOffering label = chooseLabel(offerings);
		IOffering[] array = (IOffering[]) offerings.toArray(new IOffering[offerings.size()]);
		VolumeWriter writer = new VolumeWriter(diskTypeInfo, destDir, label.getIdentity().getId(), label.getVersion(), maxDiskCount);
		try {
			IStatus status = writer.copyOfferings(array, true, monitor);
			// matches takes a severity mask, so it is true for ERROR or CANCEL; OK, INFO and
			// WARNING results still go on to finalizeDisk.
			if (!status.matches(IStatus.ERROR | IStatus.CANCEL))
				status = writer.finalizeDisk(monitor);
			// status now holds finalizeDisk's result when copying succeeded, and otherwise the
			// failed copy status.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL))
				throw new InvocationTargetException(new CoreException(status));
		} finally {
			// Runs on success and on a throw, so the writer is closed either way.
			writer.close();
		}
	}

	/**
	 * The offering that the disk set id (id_version) names, else the first offering.
	 */
	private IOffering chooseLabel(List offerings) {
		IOffering first = (IOffering) offerings.get(0);
		if (diskSetId == null) {
			progress(Messages.CreateOfferingDisksOperation_useOfferingDiskLabel_noneSpecified, first);
			return first;
		}
		// Splits "id_version", for example "com.x_1.0" into id "com.x" and a version; the version
		// slot is null when diskSetId does not have that form.
		Object[] idAndVersion = SplitIdVersionUtil.splitIdUnderscoreVersion(diskSetId);
		if (idAndVersion[1] == null) {
			progress(Messages.CreateOfferingDisksOperation_useOfferingDiskLabel_invalidFormat, first);
			return first;
		}
		for (Iterator i = offerings.iterator(); i.hasNext();) {
			IOffering offering = (IOffering) i.next();
			// Both id and version must match, and the first match in list order wins; if none
			// matches, the first offering is used.
			if (offering.getIdentity().getId().equals(idAndVersion[0]) && offering.getVersion().equals(idAndVersion[1])) {
				progress(Messages.CreateOfferingDisksOperation_useOfferingDiskLabel_specifiedAsInput, offering);
				return offering;
			}
		}
		progress(Messages.CreateOfferingDisksOperation_useOfferingDiskLabel_disksetDoesNotMatchOfferings, first);
		return first;
	}

	/**
	 * Logs two lines, the reason and then the chosen offering as id_version, and logs nothing when
	 * logProgress is false.
	 */
	private void progress(String reason, IOffering offering) {
		if (logProgress) {
			log.log(LOGGER_PROGRESS_LEVEL, reason);
			log.log(LOGGER_PROGRESS_LEVEL, Messages.CreateOfferingDisksOperation_useOfferingDiskLabel + ' '
					+ offering.getIdentity().getId() + '_' + offering.getVersion());
		}
	}

	private static Version version(OpId id) {
		return id.getVersion() != null ? id.getVersion() : UnspecifiedUtils.versionUnspecified;
	}

	/**
	 * A null lookup result adds an ERROR entry with the given code to missing instead of adding to
	 * content.
	 */
	private void add(List content, MultiStatus missing, IOffering found, OpId id, int code) {
		if (found != null)
			content.add(found);
		else
			missing.add(statusCannotFindUnspecifiedOffering(id, code, IStatus.ERROR));
	}
}
