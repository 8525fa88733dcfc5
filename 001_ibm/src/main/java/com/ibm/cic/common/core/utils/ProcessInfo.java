/*
 * Pairs a process id with a file name; two are equal when both match, names compared with null
 * allowed.
 */
package com.ibm.cic.common.core.utils;

/**
 * A running process and the file it holds open.
 */
public class ProcessInfo {

	private final long procID;
	private final String fileName;

	public ProcessInfo(long procID, String fileName) {
		this.procID = procID;
		this.fileName = fileName;
	}

	public long getProcID() {
		return procID;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ProcessInfo))
			return false;
		ProcessInfo other = (ProcessInfo) obj;
		return procID == other.procID && (fileName == null ? other.fileName == null : fileName.equals(other.fileName));
	}

	public int hashCode() {
		// The cast keeps the low 32 bits of the id; equal objects still hash alike, since both
		// parts come from fields equals compares.
		return (int) procID ^ (fileName == null ? 0 : fileName.hashCode());
	}

	public String toString() {
		return procID + " : " + fileName; //$NON-NLS-1$
	}
}
