package com.ibm.cic.common.core.internal.volrepo;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.volrepo.DiskTagFile;
import com.ibm.cic.common.core.volrepo.IVolumeRepositoryStatusCodes;
import com.ibm.cic.common.logging.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/** Routines related to mounting discs. */
public class DiskMountUtil implements IVolumeRepositoryStatusCodes {

	private static String pluginId = ComIbmCicCommonCorePlugin.getPluginId();

	public static final Logger log = Logger.getLogger(IDiskMounter.class, ComIbmCicCommonCorePlugin.getDefault());

	private static IStatus createStatusBadDiskTagFile(ICicLocation crootDir) {
		String msg = NLS.bind(Messages.DiskMount_bad_disk_tag_file, crootDir.toString());
		return new Status(IStatus.ERROR, pluginId, 13, msg, null);
	}
	
	/**
	 * Reads diskTag.inf under crootDir and checks it; on success stores the disk in
	 * refMountedDisk[0] when that array is given. Every failure comes back as an ERROR status
	 * rather than an exception.
	 */
	private static IStatus doMountDisk(ICicLocation crootDir, MountedDisk[] refMountedDisk) {
		DiskTagFile.DiskTagProperties dtp;
		InputStream is = null;
		try {
			URL url;
			{
				ICicLocation dtiloc = crootDir.append("diskTag.inf");
				url = dtiloc.toURL();
			}
			is = TransferUtils.getStreamForURL(url, null);
			dtp = DiskTagFile.load(is);
		} catch (FileNotFoundException e) {
			String msg = NLS.bind(Messages.DiskMount_failed_no_disk_tag_file, crootDir.toString());
			return new Status(IStatus.ERROR, pluginId, 12, msg, e);
		} catch (CoreException e) {
			String msg = NLS.bind(Messages.DiskMount_reading_disk_tag_file_failed, crootDir.toString());
			return StatusUtil.getMultiStatus(13, msg, e.getStatus());
		} catch (IOException e) {
			String msg = NLS.bind(Messages.DiskMount_reading_disk_tag_file_failed, crootDir.toString());
			return StatusUtil.getError(13, msg, e);
		} finally {
			FileUtil.close(is);
		}
		
		{
			// a missing disk set id is built from the offering id and version
			String foundDiskSetId = dtp.getProperty("diskSetId");
			// A missing or empty diskSetId is filled in as offeringId_version, e.g. id "a" and
			// version "1" give "a_1". Without both of them the tag file is rejected.
			if (foundDiskSetId == null || foundDiskSetId.length() == 0) {
				// try to generate a new disk set id based on the defined id/version
				String id = dtp.getProperty("diskSetOfferingId");
				if (id == null || id.length() == 0 ) {
					return createStatusBadDiskTagFile(crootDir);
				}
					
				String v = dtp.getProperty("diskSetOfferingVersion");
				if (v == null || v.length() == 0 ) {
					return createStatusBadDiskTagFile(crootDir);
				}

				// create a new disk set id
				dtp.setProperty("diskSetId", ""+id+'_'+v);
			}
		}
		
		/** DiskNumber is required; if undefined or not a number then signal that we've got a bad file */
		int diskNumber;
		// getDiskNumber throws NumberFormatException when the number is missing or not numeric;
		// that is reported as a bad tag file. Any other throwable becomes an AssertionError.
		try {
			diskNumber = dtp.getDiskNumber();
		} catch (NumberFormatException nfe) {
			// no disk number
			return createStatusBadDiskTagFile(crootDir);
		} catch (Throwable t) {
			// should not happen
			throw new AssertionError();
		}
		// Disk numbers start at 1, so zero or a negative value is rejected; the disk index used
		// elsewhere is this number minus 1.
		if (diskNumber <= 0) { // no disk number or not valid
			return createStatusBadDiskTagFile(crootDir);
		}
		
		if (refMountedDisk != null) {
			refMountedDisk[0] = new MountedDisk(dtp,crootDir);
		}
		
		return Status.OK_STATUS;
	}

	/**
	 * Mounts the disk at diskLocation and checks it against currentDisk and expectedDiskIndex
	 * (0-based). refMountedDisk[0] is written only when both steps pass, so a rejected disk never
	 * replaces the caller's value.
	 */
	public static IStatus mountNextDisk(ICicLocation diskLocation, 
										MountedDisk currentDisk, int expectedDiskIndex, 
										MountedDisk[] refMountedDisk, boolean[] refIsNewDisk) {
		MountedDisk[] out = new MountedDisk[1];
		IStatus status = doMountDisk(diskLocation, out);
		// Only ERROR aborts here; a weaker non-OK status still goes on to validation.
		if(status.matches(IStatus.ERROR)) {
			return status;
		}		
		
		status = validateDisk(diskLocation, currentDisk, out[0], expectedDiskIndex, refIsNewDisk);
		if (status.isOK() && refMountedDisk != null) {
			refMountedDisk[0] = out[0];
		}
		return status;
	}

	public static IStatus mountFirstDisk(ICicLocation diskLocation, MountedDisk[] refMountedDisk) {		
		// With no previous disk, layout version and disk set id are not compared; only index 0 is
		// required.
		return mountNextDisk(diskLocation, null, 0, refMountedDisk, null);
	}

	/**
	 * Mounts again from previousDisk's root, for example to notice that the media was swapped.
	 * Unlike mountNextDisk, refMountedDisk[0] is filled even when validation fails afterwards.
	 */
	public static IStatus ensureMountedDisk(MountedDisk previousDisk, int expectedDiskIndex, MountedDisk[] refMountedDisk, boolean[] refIsNewDisk) {
		assert refMountedDisk != null & refMountedDisk.length == 1;
		IStatus status = doMountDisk(previousDisk.getRoot(), refMountedDisk);
		if(status.matches(IStatus.ERROR)) {
			return status;
		}

		return validateDisk(previousDisk.getRoot(), previousDisk, refMountedDisk[0], expectedDiskIndex, refIsNewDisk);
	}


	/** Verify that the disk fits after the last disk.
	 * 
	 * @param diskLocation the location the disk was mounted from
	 * @param lastDisk the last disk processed
	 * @param disk the disk to check
	 * @param expectedDiskIndex disk index we're expecting
	 * @param refIsNewDisk outputs whether this disk is new
	 * @return <code>Status.OK_STATUS</code> or <code>Severity.ERROR</code> if there was a problem mounting the disk between lastDisk and disk.
	 */

	public static IStatus validateDisk(
			ICicLocation diskLocation, 
			MountedDisk lastDisk, MountedDisk disk, int expectedDiskIndex, boolean[] refIsNewDisk) {

		{
			// verify format ver matches previous mount
			String expectedVersion = lastDisk != null? lastDisk.getDiskLayoutVersion() : null;
			// With no previous disk there is nothing to compare against, so any layout version is
			// accepted.
			if (expectedVersion != null) {
				String foundVersion = disk.getDiskLayoutVersion();
				if (!expectedVersion.equals(foundVersion)) {
					String msg = NLS.bind(Messages.DiskMount_wrong_disk_layout_version, new Object[]{disk.getRoot().toString(), expectedVersion, foundVersion});
					return new Status(IStatus.ERROR, pluginId, 16, msg, null);
				}
			}
		}

		{
			// verify disk set id matches previous mount
			String expectedDiskSetId = lastDisk != null? lastDisk.getDiskSetId() : null;
			if (expectedDiskSetId != null) {
				String foundDiskSetId = disk.getDiskSetId();
				if (!expectedDiskSetId.equals(foundDiskSetId)) {
					String msg = NLS.bind(Messages.DiskMount_wrong_disk_set_id, new Object[]{disk.getRoot().toString(), expectedDiskSetId, foundDiskSetId});
					return new Status(IStatus.ERROR, pluginId, 15, msg, null);
				}
			}
		}

		{	
			// verify disk number is correct
			int foundDiskIndex = disk.getDiskIndex();
			// Indexes are shown 1-based in the message, e.g. expected index 1 is reported as disk
			// 2.
			if (foundDiskIndex != expectedDiskIndex) {
				String msg = NLS.bind(Messages.DiskMount_wrong_disk_num, new Object[]{disk.getRoot().toString(),
																		new Integer(expectedDiskIndex+1),
																		new Integer(foundDiskIndex+1)});
				return new Status(IStatus.ERROR, pluginId, 15, msg, null);
			}
		}
		
		
		// everything worked out, continue
		if (lastDisk == null || lastDisk.getDiskIndex() != expectedDiskIndex) {
			// a different disk is now mounted
			log.debug(disk);
			if (refIsNewDisk != null) {
				refIsNewDisk[0] = true;
			}
		} else {
			// still mounted on the same disk
			if (refIsNewDisk != null) {
				refIsNewDisk[0] = false;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * True only when a simulated mount point callback is registered and it claims currentRoot.
	 */
	public static boolean isSimulatedMountPoint(ICicLocation currentRoot) {
		SimulatedRemoveableMountPoint.ISimulatedRemoveableMountPoint smp= SimulatedRemoveableMountPoint.getCallback();

		if (smp != null) {

			boolean onRemovableMedia = smp.isSimultatedRemoveableMountPoint(currentRoot);
			if (onRemovableMedia) {
				return true;
			}
		}
		return false;
	}
}
