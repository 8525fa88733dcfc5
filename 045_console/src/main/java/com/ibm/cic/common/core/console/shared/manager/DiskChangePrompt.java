/*
 * Describes one disk to be inserted: its validator, its root location, an optional label and its
 * number. It also builds the message that asks for the disk and the file path of the root.
 */
package com.ibm.cic.common.core.console.shared.manager;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;

import org.eclipse.osgi.util.NLS;

public class DiskChangePrompt {
	public final IDiskInsertedValidator validator;
	public final ICicLocation rootDir;
	public final String diskLabel; //can be null
	public final int diskNum;

	
	public DiskChangePrompt(IDiskInsertedValidator validator, ICicLocation rootDir, String diskLabel, int diskNum) {
		this.validator = validator;
		this.rootDir = rootDir;
		this.diskLabel = diskLabel;
		this.diskNum = diskNum;
	}
	/**
	 * With a label, the template binds the disk number and then the label; without one, only the
	 * number is bound.
	 */
	public String getPromptMessage() {
		String s;
		if (this.diskLabel != null) {
			s = NLS.bind(Messages.DiskChangePrompt_insertDiskLabelWithSetLabel, diskNum, diskLabel);
		} else {
			s = NLS.bind(Messages.DiskChangePrompt_insertDiskLabel, diskNum);
		}
		return s;
	}
	public String getPathLocation() {
		return rootDir.toFile().toString();
	}
}
