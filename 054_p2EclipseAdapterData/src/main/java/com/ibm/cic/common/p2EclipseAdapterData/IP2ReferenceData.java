package com.ibm.cic.common.p2EclipseAdapterData;

import com.ibm.cic.common.downloads.SizeInfo;

import org.osgi.framework.Version;

/**
 * A p2Unit element: the p2 installable unit, by id and version, that a unit stands for.
 */
public interface IP2ReferenceData {

	/**
	 * Values of the forceInstall attribute.
	 */
	enum ForceInstall {
		DEFAULT("default"); //$NON-NLS-1$

		private final String literal;

		private ForceInstall(String literal) {
			this.literal = literal;
		}

		public String getLiteral() {
			return literal;
		}
	}

	String getId();

	Version getVersion();

	String getVersionStr();

	ForceInstall getForceInstall();

	SizeInfo getSizeInfo();
}
