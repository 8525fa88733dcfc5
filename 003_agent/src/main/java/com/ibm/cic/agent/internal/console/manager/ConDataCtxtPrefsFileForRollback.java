/*
 * Edits the preference for keeping downloaded files for rollback, and reports or deletes the files
 * that can be purged. determinePurgeableFiles asks the Agent for the purgeable set and caches its
 * total size. deletePurgeableFiles purges that set and recomputes the size from the purge status.
 * A size of -1 means unknown and is shown as the unknown-status message. savePreferences writes
 * the flag to the current handler before the base class continues.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.downloads.FormatUtil;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * ConDataCtxtPrefsFileForRollback - Context specific data for the files for
 * rollback preferences.
 * 
 */
public class ConDataCtxtPrefsFileForRollback extends ConDataCtxtPrefsBase {

	private ICicPreferenceConstants.PreferenceTag m_saveFilesTag = ICicPreferenceConstants.PRESERVE_DOWNLOADED_ARTIFACTS;
	
	private static final Logger log = Logger.getLogger(ConDataCtxtPrefsFileForRollback.class);

	private Agent.IPurgeableFiles m_purgeableFile = null;

	private boolean m_saveFilesForRollback;
	
	/**
	 * -1 until determinePurgeableFiles succeeds, and again after any failed lookup or purge.
	 */
	private long m_purgeableFileSize;	// bytes for purgeable files

	/**
	 * Constructor
	 */
	ConDataCtxtPrefsFileForRollback(ConDataCtxtPrefsMain a_mainPreferenceDataContext) {
		super(a_mainPreferenceDataContext);

		// Get the current save files state
		m_purgeableFileSize = -1;
		m_saveFilesForRollback = CicPreferenceManager.getInstance()
				.getBoolean(m_saveFilesTag.key());
	}
	
	public boolean getSaveFilesForRollback() {
		return m_saveFilesForRollback;
	}

	/**
	 * Set the new preference for saving files for rollback.
	 * 
	 * @param saveFiles -
	 *           true or false.
	 */
	public void setSaveFilesForRollback(boolean saveFiles) {
		m_saveFilesForRollback = saveFiles;
		// Marks this context as changed so the main context will save it.
		m_preferencesChanged = true;
	}
	
	public void determinePurgeableFiles() {

		IStatus status = Status.OK_STATUS;
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		try {
			// On failure m_purgeableFile keeps its earlier value, but the non-OK status sets the
			// size to -1.
			m_purgeableFile = Agent.getInstance().determinePurgeableFiles(monitor);
		} catch (CoreException e) {
			status = e.getStatus();
			log.error(e);
		} finally {
			monitor.done();
		}
		determinePurgeableFileSize( status );
	}

	private void determinePurgeableFileSize(IStatus a_purgeStatus) {
		m_purgeableFileSize = -1;
		// Example: an OK status with files present gives getTotalSize(); an error status or a null
		// file set leaves -1, so the label shows unknown.
		if (a_purgeStatus != null && a_purgeStatus.isOK()) {
			
			if ( m_purgeableFile != null ) {
				m_purgeableFileSize = m_purgeableFile.getTotalSize();
			}
		}
	}

	public String getFileSizeLabel() {
		String sizeLabel = Messages.DownloadCachePreferencePage_CleanUp_CurrentStatus_Unknown; 
		if ( m_purgeableFileSize >= 0 ) {
			sizeLabel = FormatUtil.formatBytes(m_purgeableFileSize);
		}
		return sizeLabel;
	}
	
	/**
	 * Returns the same value as getPurgeableFileSize.
	 */
	public long getSavedFileSize() {
		return m_purgeableFileSize;
	}

	public long getPurgeableFileSize() {
		return m_purgeableFileSize;
	}
	
	public void deletePurgeableFiles() {
		// Does nothing until determinePurgeableFiles has produced a file set.
		if (m_purgeableFile != null) {
			IProgressMonitor monitor = ConsoleProgressMonitor
					.createMonitorWithUnknownWork();
			try {
				IStatus purgedStatus = m_purgeableFile.purgeFiles(monitor);
				// The size is recomputed from the same object after purging; a failed purge gives
				// -1.
				determinePurgeableFileSize(purgedStatus);
			} finally {
				monitor.done();
			}
		}
	}

	@Override
	public boolean isPreferenceEditable() {
		return SharedUIUtils.isPreferenceEditable(m_saveFilesTag);
	}

	@Override
	public void savePreferences() {
		// Write updated save files setting, set in preferences context, to
		// currently selected preference handler
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(
				m_saveFilesTag.key(), m_saveFilesForRollback);

		super.savePreferences(); // continue down the stack
	}


	@Override
	public void restoreDefaults() {
		// Goes through the setter, so restoring the default also marks the preference as changed
		// and it will be saved.
		setSaveFilesForRollback(
				m_mainPrefDataContext.getDefaultPrefHandler().getBoolean(
				m_saveFilesTag));
	}
}
