/*
 * Pairs the parsed disk tag properties of one disk with the root location they were read from, and
 * answers layout version, disk set id and zero-based index from those properties. Equality and
 * hashing combine disk set id, index and root, so the same disk mounted at two roots counts as two
 * different disks.
 */
package com.ibm.cic.common.core.internal.volrepo;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.DiskTagFile;

public class MountedDisk implements IDiskMounter.IMountedDisk
{
 private DiskTagFile.DiskTagProperties dtp;
 private ICicLocation diskRoot;

 public MountedDisk(DiskTagFile.DiskTagProperties dtp, ICicLocation diskRoot) {
		this.dtp = dtp;
		this.diskRoot = diskRoot;
	}

 public String getDiskLayoutVersion() {
		String dtpVersion = dtp.getProperty("layoutVersion");
		// A tag file without layoutVersion reports "0", so validateDisk's layout check still sees
		// two such disks as matching.
		if(dtpVersion == null) 
                  dtpVersion = "0"; //$NON-NLS-1$
                
		return dtpVersion;
	}
	
 public DiskTagFile.DiskTagProperties getDiskTagProperties() {
	    return dtp;
	}

 public String getDiskSetId() {
		return dtp.getProperty("diskSetId");
	}

 /**
  * Turns the one-based disk number into an index, so diskNumber 2 gives index 1.
  */
 public int getDiskIndex() {
	return dtp.getDiskNumber()-1;
 }

public ICicLocation getRoot() {
	return diskRoot;
}
 
public boolean equals(Object obj) {
	if( obj instanceof IDiskMounter.IMountedDisk ) {
		IDiskMounter.IMountedDisk rhs = (IDiskMounter.IMountedDisk)obj;
		// Two null roots count as equal here.
		if( rhs.getDiskSetId().equals(getDiskSetId())
				&& rhs.getDiskIndex() == getDiskIndex() 
				&& (getRoot() == null ? rhs.getRoot() == null : getRoot().equals(rhs.getRoot() )))
			return true;
		else
			return false;
	} else
		return false;
}

public int hashCode() {
	// Uses the same three values as equals, so equal disks hash alike; a null root adds 0.
	return ((17*getDiskSetId().hashCode()+getDiskIndex()))*17+(getRoot() == null ? 0 : getRoot().hashCode());
}

public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("dtp="); sb.append(dtp.toString());
	sb.append(" root="); sb.append(getRoot());
	return sb.toString();
}

}
