package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;

class PPProfile extends AbstractPlatformPolicyFactory {

	static PPProfile m_factory = new PPProfile();

	@Override
	protected Object createLinuxPolicy() {
		return new PPLinux();
	}

	@Override
	protected Object createSolarisPolicy() {
		return new PPSolaris();
	}

	@Override
	protected Object createWindowsPolicy() {
		return new PPWindows();
	}

	@Override
	protected Object createWindowsVistaPolicy() {
		return new PPWindowsVista();
	}

	static PPCommon getPolicy() {
		// Same cast as in PPAgent; it relies on every create method returning a PPCommon subclass.
		return (PPCommon) m_factory.getPlatformPolicy();
	}

	/**
	 * Keys here are "default.location.*", separate from PPAgent's "default.commonlocation.*", so
	 * the two lookups never share a value.
	 */
	abstract class PPCommon {
		abstract String platformSpecificProfileLocation(IOffering offering);
	}

	class PPWindows extends PPCommon {

		/**
		 * Default override for windows.  Value found
		 * in the offering under key "default.location.win32"
		 * @return the value found
		 */
		@Override
		String platformSpecificProfileLocation(IOffering offering) {
			// Returns null when the offering has no such property; callers must handle that case.
			String return_value = offering.getProperties().getProperty("default.location.win32"); //$NON-NLS-1$
			return return_value;
		}

	}

	/**
	 * Use Windows Vista specific location first. Fall back to generic Windows
	 * value if no Vista-specific entry is found.
	 *
	 */
	class PPWindowsVista extends PPWindows {


		@Override
		String platformSpecificProfileLocation(IOffering offering) {
			String return_value = offering.getProperties().getProperty("default.location.win32.vista"); //$NON-NLS-1$
			// Only a missing key falls back to the Windows key; an empty string is returned
			// unchanged.
			if (return_value == null)
				return super.platformSpecificProfileLocation(offering);
			else
				return return_value;
		}

	}

	class PPLinux extends PPCommon {


		/**
		 * Default override for linux.  Value found
		 * in the offering under key "default.location.linux"
		 * @return the value found
		 */
		@Override
		String platformSpecificProfileLocation(IOffering offering) {
			// Solaris reaches this key through super when its own key is missing.
			String return_value = offering.getProperties().getProperty("default.location.linux"); //$NON-NLS-1$
			return return_value;
		}

	}

	/**
	 * Use Solaris specific version first. Fall back to generic Linux value if
	 * no solaris-specific entry is found.
	 *
	 */
	class PPSolaris extends PPLinux {

		@Override
		String platformSpecificProfileLocation(IOffering offering) {
			String return_value = offering.getProperties().getProperty("default.location.solaris"); //$NON-NLS-1$
			// Falls back to the Linux key; the result is null only when both keys are absent.
			if (return_value == null)
				return super.platformSpecificProfileLocation(offering);
			else
				return return_value;
		}

	}

}
