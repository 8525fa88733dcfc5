package com.ibm.cic.common.core.console;

import com.ibm.cic.common.core.console.shared.pages.ConCredentialPrompter;
import com.ibm.cic.common.core.console.shared.pages.ConDiskChangePrompter;
import com.ibm.cic.common.core.volrepo.DiskPrompter;
import com.ibm.cic.common.core.volrepo.IDiskChangePrompter;
import com.ibm.cic.common.downloads.CredentialPrompter;
import com.ibm.cic.common.downloads.ICredentialPrompter;

/**
 * Helpers to route the user prompts of downloads and disk changes to the console.
 */
public class PrompterUtils {

	/**
	 * Installs the console credential and disk prompters, keeping the ones they replace until
	 * {@link #restore()}.
	 */
	public static class ConsoleCredentialPrompter {

		private final ICredentialPrompter m_previousCredentialPrompter;
		private final IDiskChangePrompter m_previousDiskPrompter;

		public ConsoleCredentialPrompter(String a_application) {
			m_previousCredentialPrompter = CredentialPrompter.INSTANCE.getPrompter();
			m_previousDiskPrompter = DiskPrompter.INSTANCE.getPrompter();
			CredentialPrompter.INSTANCE.setPrompter(new ConCredentialPrompter(a_application));
			DiskPrompter.INSTANCE.setPrompter(new ConDiskChangePrompter(a_application));
		}

		/**
		 * Puts back the prompters that were installed before this one.
		 */
		public void restore() {
			CredentialPrompter.INSTANCE.setPrompter(m_previousCredentialPrompter);
			DiskPrompter.INSTANCE.setPrompter(m_previousDiskPrompter);
		}
	}
}
