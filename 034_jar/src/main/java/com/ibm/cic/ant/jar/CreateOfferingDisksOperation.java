/*
 * Writes a set of offerings onto disk volumes through a VolumeWriter. create parses the capacity
 * and the optional maximum disk count from strings and resolves the disk type. execute takes the
 * label offering's id and version, copies all offerings, finalizes the disk and closes the writer
 * on every path.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.volrepowriter.DiskTypeInfo;
import com.ibm.cic.author.core.volrepowriter.DiskTypeInfoUtil;
import com.ibm.cic.author.core.volrepowriter.VolumeWriter;
import com.ibm.cic.common.core.model.IOffering;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public class CreateOfferingDisksOperation {

	private File destDir;
	private IOffering[] offerings;
	private DiskTypeInfo diskTypeInfo;
	private Integer maxDiskCount;
	/**
	 * An index into offerings naming the offering whose id and version label the disks; an
	 * out-of-range value makes execute throw ArrayIndexOutOfBoundsException.
	 */
	private int diskLabelOfferingIndex;

	private CreateOfferingDisksOperation(IOffering[] offerings, int diskLabelOfferingIndex, File destDir, DiskTypeInfo diskTypeInfo, Integer maxDiskCount) {
		this.offerings = offerings;
		this.diskLabelOfferingIndex = diskLabelOfferingIndex;
		this.destDir = destDir;
		this.diskTypeInfo = diskTypeInfo;
		this.maxDiskCount = maxDiskCount;
	}

	public static CreateOfferingDisksOperation create(IOffering[] offerings, int diskLabelOfferingIndex, File destDir, String diskType, String strDiskCapacity,
			String strMaxDiskCount) {

		// Long.parseLong throws NumberFormatException on a null or non-numeric capacity: "4700"
		// gives 4700, while "abc" fails here.
		long diskCapacity = Long.parseLong(strDiskCapacity);
		DiskTypeInfo diskTypeInfo = DiskTypeInfoUtil.getDiskTypeInfo(diskType, diskCapacity);
		// The maximum disk count is optional, and a null string is passed on as a null Integer.
		Integer maxDiskCount = strMaxDiskCount != null ? Integer.valueOf(strMaxDiskCount) : null;
		return new CreateOfferingDisksOperation(offerings, diskLabelOfferingIndex, destDir, diskTypeInfo, maxDiskCount);
	}

	public IStatus execute(IProgressMonitor monitor) throws Exception {

		IOffering primaryOffering = offerings[diskLabelOfferingIndex];
		String primaryId = primaryOffering.getIdentity().getId();
		Version primaryVersion = primaryOffering.getVersion();
        VolumeWriter vw = new VolumeWriter(diskTypeInfo, destDir, primaryId, primaryVersion, maxDiskCount);
		try {
			boolean includeFlat = true; // this is always true
			IStatus status = vw.copyOfferings(offerings, includeFlat, monitor);
			// If copying ends with ERROR or CANCEL, that status is returned before finalizeDisk
			// runs, but close still runs in the finally block.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				return status;
			}
			status = vw.finalizeDisk(monitor);
			return status;
		} finally {
			vw.close();
		}
	}

}
