package com.ibm.cic.common.core.volrepo;

import com.ibm.cic.common.core.repository.ICicLocation;

import org.eclipse.core.runtime.IStatus;

/**
 * Holds the disk change prompter. The default prompter fails until a real one is set.
 */
public class DiskPrompter {	
	public static final DiskPrompter INSTANCE = new DiskPrompter();
	/**
	 * Until setPrompter is called, any disk prompt throws AssertionError, so a missing prompter
	 * shows up at the first disk request rather than as a silent failure.
	 */
	private IDiskChangePrompter prompter = new IDiskChangePrompter() {
		public IStatus promptInsertDisk(IDiskInsertedValidator validator, ICicLocation rootDir, String diskLabel, String diskSetId, int diskNum) {
			throw new AssertionError("Program needs to set a disk prompter first"); //$NON-NLS-1$
		}
		@Override
		public String toString() {
			return "AssertDiskPrompter"; //$NON-NLS-1$
		}			
	};
	
	private DiskPrompter() {
	}

	public IDiskChangePrompter getPrompter() {
		return prompter;
	}

	/**
	 * Replaces the prompter for every user of INSTANCE; passing null makes later getPrompter
	 * callers receive null.
	 */
	public void setPrompter(IDiskChangePrompter prompter) {
		this.prompter = prompter;
	}
		
}
