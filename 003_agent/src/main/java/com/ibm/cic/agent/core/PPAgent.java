package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;

class PPAgent
	extends AbstractPlatformPolicyFactory {
	static PPAgent m_factory = new PPAgent();

	/**
	 * For use on Linux
	 */
	@Override
	protected Object createLinuxPolicy() {
		return new PPLinux();
	}

	/**
	 * For use on Windows
	 */
	@Override
	protected Object createWindowsPolicy() {
		return new PPWindows();
	}

	/**
	 * For use on Windows Vista
	 */
	@Override
	protected Object createWindowsVistaPolicy() {
		return new PPWindowsVista();
	}

	/**
	 * For use on Solaris
	 */
	@Override
	protected Object createSolarisPolicy() {
		return new PPSolaris();
	}

	/**
	 * Casts whatever the factory returns for the running platform; each create method here returns
	 * a PPCommon subclass, so the cast holds for these four platforms.
	 */
	static PPCommon getPolicy() {
		return (PPCommon) m_factory.getPlatformPolicy();
	}

	/**
	 * Inner classes need an enclosing PPAgent, which is why every policy is built through the
	 * m_factory instance.
	 */
	abstract class PPCommon {
		abstract String readDefaultCommonInstallLocation(IOffering offering);
	}

	class PPWindows
		extends PPCommon {
		@Override
		String readDefaultCommonInstallLocation(IOffering offering) {
			return offering.getProperties().getProperty("default.commonlocation.win32"); //$NON-NLS-1$
		}

	}

	/**
	 * Use Windows Vista specific location first. Fall back to generic Windows value
	 * if no vista-specific entry is found.
	 *
	 */
	class PPWindowsVista
		extends PPWindows {
		@Override
		String readDefaultCommonInstallLocation(IOffering offering) {
			// A null return means the key is absent; an empty value is returned as is and stops
			// the fallback.
			String return_value = offering.getProperties().getProperty("default.commonlocation.win32.vista"); //$NON-NLS-1$

			if (return_value == null) {
				// Falls back to the plain Windows key, so Vista yields null only when neither key
				// is set.
				return_value = super.readDefaultCommonInstallLocation(offering);
			}
			return return_value;
		}
	}

	class PPLinux
		extends PPCommon {
		@Override
		String readDefaultCommonInstallLocation(IOffering offering) {
			return offering.getProperties().getProperty("default.commonlocation.linux"); //$NON-NLS-1$
		}

	}

	/**
	 * Use Solaris specific version first. Fall back to generic Linux value if
	 * no solaris-specific entry is found.
	 *
	 */
	class PPSolaris
		extends PPLinux {

		@Override
		String readDefaultCommonInstallLocation(IOffering offering) {
			// Solaris checks its own key first and then the Linux key, because PPSolaris extends
			// PPLinux.
			String return_value = offering.getProperties().getProperty("default.commonlocation.solaris"); //$NON-NLS-1$
			if (return_value == null) {
				return_value = super.readDefaultCommonInstallLocation(offering);
			}
			return return_value;
		}

	}

}
