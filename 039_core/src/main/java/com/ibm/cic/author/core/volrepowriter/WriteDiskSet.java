/*
 * Holds the ordered disks of one write, each created from the shared DiskTypeInfo, and refuses to
 * create more than maxDiskCount of them.
 */
package com.ibm.cic.author.core.volrepowriter;

import com.ibm.cic.author.core.internal.volrepowriter.VWMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.osgi.util.NLS;

public class WriteDiskSet {
	
	private final ArrayList disks = new ArrayList() ;
	
	private final DiskTypeInfo diskTypeInfo ;
	
	private final int maxDiskCount ;
	
	public WriteDiskSet(DiskTypeInfo diskTypeInfo, int maxDiskCount) {
		this.diskTypeInfo = diskTypeInfo ;
		this.maxDiskCount = maxDiskCount ;
	}	

	/**
	 * Returns the internal list itself, so changes made through it affect this set.
	 */
	public ArrayList getDiskList() {
		return disks;
	}

	public int getDiskCount() {
		return disks.size() ;
	}
	
	public WriteDisk[] getDisks() {
		return (WriteDisk[]) disks.toArray(new WriteDisk[disks.size()]);
	}
	
	public WriteDisk getDisk(int index) {
		return (WriteDisk) disks.get(index);
	}	
	
	/**
	 * Throws IndexOutOfBoundsException when no disk has been created yet.
	 */
	public WriteDisk getLastDisk() {
		return (WriteDisk) disks.get(disks.size()-1);
	}
	
	public WriteDisk createDisk(File root) throws IOException {
		// Checked before creating, so a set that already holds maxDiskCount disks raises
		// IOException and leaves the list unchanged.
		if(disks.size() == maxDiskCount)
			throw new IOException(NLS.bind(VWMessages.VolumeWriter_maxDiskCount_exceeded, Integer.valueOf(maxDiskCount))) ; 
		WriteDisk disk = WriteDisk.getDisk(diskTypeInfo, root) ;
		disks.add(disk) ; 
		return disk ; 
	}	
}
