package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;
import com.ibm.cic.common.core.utils.FileName;

import java.io.File;

/**
 * Platform settings of the common core.
 */
public class PPSettings extends AbstractPlatformPolicyFactory {

	private static final PPSettings factory = new PPSettings();

	public static PPCommon getPolicy() {
		return (PPCommon) factory.getPlatformPolicy();
	}

	protected Object createLinuxPolicy() {
		return new PPCommon("", "/var"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected Object createWindowsPolicy() {
		String drive = System.getenv("SystemDrive"); //$NON-NLS-1$
		return new PPCommon(".exe", (drive == null ? "C:" : drive) + File.separator); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static class PPCommon {
		private final String exeSuffix;
		private final String nonDbcsRoot;

		PPCommon(String exeSuffix, String nonDbcsRoot) {
			this.exeSuffix = exeSuffix;
			this.nonDbcsRoot = nonDbcsRoot;
		}

		/**
		 * The suffix of executable files: ".exe" on Windows, none elsewhere.
		 */
		public String getExeSuffix() {
			return exeSuffix;
		}

		/**
		 * A folder for license data whose path the license library accepts: path itself when it
		 * does, else a "cic" folder in the system's root data folder.
		 */
		public String getNonDbcsLumPath(String path) {
			if (FileName.validateLumFileName(path))
				return path;
			return new File(nonDbcsRoot, "cic").getPath(); //$NON-NLS-1$
		}
	}
}
