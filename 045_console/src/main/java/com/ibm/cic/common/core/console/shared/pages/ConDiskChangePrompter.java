/*
 * Implements IDiskChangePrompter by running a console session that asks the user to insert a disk
 * or give another location. promptInsertDisk wraps the validator, root location, label and disk
 * number in a DiskChangePrompt and registers a ConDiskChangePromptManager for it as the data
 * context. It then runs a PrivateConManager whose welcome page is ConInsertDiskPage. The status
 * recorded by that page's actions is returned, and the console run status is the fallback.
 */
package com.ibm.cic.common.core.console.shared.pages;

import com.ibm.cic.common.core.console.manager.AConManager;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.shared.manager.ConDiskChangePromptManager;
import com.ibm.cic.common.core.console.shared.manager.DiskChangePrompt;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.IDiskChangePrompter;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IStatus;

public class ConDiskChangePrompter implements IDiskChangePrompter {
	private final static Logger log = Logger.getLogger(ConDiskChangePrompter.class);
	/**
	 * Static, so it applies to every prompter. It is read when each PrivateConManager is
	 * constructed.
	 */
	private static IConIO m_overrideConIO;

	private final String application;
	
	public ConDiskChangePrompter(String application) {
		this.application = application;
	}

	@Deprecated
	public static void setOverrideConIO(IConIO a_overrideConIO) {
		m_overrideConIO = a_overrideConIO;
	}

	@Override
	public IStatus promptInsertDisk(IDiskInsertedValidator validator,
			ICicLocation rootDir, 
			String diskLabel, 
            String diskSetId,
			int diskNum) {
		PrivateConManager conManager = new PrivateConManager(application);
		// diskSetId is not passed into the prompt, so only the label and number reach the page.
		DiskChangePrompt prompt = new DiskChangePrompt(validator, rootDir,
				diskLabel, diskNum);
		ConDiskChangePromptManager c = new ConDiskChangePromptManager(application, prompt);
		conManager.setDataContext(c);

		IStatus consoleStatus = conManager.run();

		log.statusNotOK(consoleStatus);
		IStatus status = c.getResultStatus();
		// A null result means no page action recorded a status, so the console run status is
		// returned instead.
		if (status == null)
			status = consoleStatus;

		return status;
	}

	private static class PrivateConManager extends AConManager {
		public PrivateConManager(String application) {
			super(m_overrideConIO, application);
		}

		@Override
		protected AConPage getWelcomePage() {
			return new ConInsertDiskPage(this);
		}
	}

}
