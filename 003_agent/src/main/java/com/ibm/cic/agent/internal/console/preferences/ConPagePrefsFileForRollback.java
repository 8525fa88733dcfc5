/*
 * Shows the preferences page for files saved for rollback: a toggle for keeping those files, the
 * current size of the saved files and, when anything is saved, a delete option.
 * initializeDataContext fetches the shared data context and has it work out the purgeable files
 * before anything is shown. init builds the label, list and text views once. present refreshes
 * their content from the data context on each display, so the toggle state, the size label and the
 * presence of the delete entry follow any action that was taken.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsBase;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsFileForRollback;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.osgi.util.NLS;

public class ConPagePrefsFileForRollback extends ConPagePrefsBase {
	private ConViewListNumbered saveFilesView;
	/**
	 * Starts with the unknown-size status text set in init and is replaced with the real size
	 * label on each present.
	 */
	private ConViewText savedFileSizeView;
	private ConViewList deleteSavedFilesView;
	
	private ConDataCtxtPrefsFileForRollback m_dataCtxtFileForRollback;
	
    class ConActCheckSaveFilesForRollback extends AConActionEntry<ConViewListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsFileForRollback context = a_conManager.getDataContext(ConDataCtxtPrefsFileForRollback.class);
			if (context.isPreferenceEditable()) {
        		// Toggling is skipped when the preference is not editable, but the base run still
        		// happens.
        		context.setSaveFilesForRollback(!context.getSaveFilesForRollback());
            }
			super.run(a_conManager);
		}
    }

    class ConActionRemoveFilesForRollback extends AConActionEntry {
    	@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsFileForRollback context = a_conManager.getDataContext(ConDataCtxtPrefsFileForRollback.class);
			// Deletion goes through the shared data context, the same one whose purgeable files
			// were determined in initializeDataContext.
			context.deletePurgeableFiles();
			super.run(a_conManager);
		}
    }

	public ConPagePrefsFileForRollback(IConManager manager) {
		super(manager);
	}
	
	@Override
	protected ConDataCtxtPrefsBase initializeDataContext() {
		m_dataCtxtFileForRollback = conManager().getDataContext(ConDataCtxtPrefsFileForRollback.class);
		m_dataCtxtFileForRollback.determinePurgeableFiles(); // determine what can be removed
		return m_dataCtxtFileForRollback;
	}
	
	@Override
	public void init() {
		setHeaderView(Messages.PagePreference_FilesForRollback);
		
		ConViewText saveFilesLabel = new ConViewText(com.ibm.cic.agent.core.sharedUI.Messages.DownloadCachePreferencePage_PreserveCache_Label);
		addView(saveFilesLabel);
		addView(new ConViewText("")); //$NON-NLS-1$
		saveFilesView = new ConViewListNumbered(null, true, 1);
		addView(saveFilesView);

		ConViewText deleteFileLabel = new ConViewText(com.ibm.cic.agent.core.sharedUI.Messages.DownloadCachePreferencePage_CleanUp_Label);
		addView(deleteFileLabel);
		addView(new ConViewText("")); //$NON-NLS-1$
		savedFileSizeView = new ConViewText(NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.DownloadCachePreferencePage_CleanUp_CurrentStatus, com.ibm.cic.agent.core.sharedUI.Messages.DownloadCachePreferencePage_CleanUp_CurrentStatus_Unknown));
		addView(savedFileSizeView);
		
		deleteSavedFilesView = new ConViewList(""); //$NON-NLS-1$
		addView(deleteSavedFilesView);
		
		super.init();
	}
	
	@Override
	public void present(OutputFormatter a_output) {
		// Cleared first because present runs on every display; without it the toggle entry would
		// be added again each time.
		saveFilesView.clearList();
		saveFilesView.addEntry(Messages.DownloadCachePreferencePage_PreserveCache_Button, new ConActCheckSaveFilesForRollback(), m_dataCtxtFileForRollback.getSaveFilesForRollback());
		savedFileSizeView.setText(NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.DownloadCachePreferencePage_CleanUp_CurrentStatus, m_dataCtxtFileForRollback.getFileSizeLabel()));
		deleteSavedFilesView.clearList();
		// The delete entry with key D is offered only for a positive saved size; at 0 the list
		// stays empty after clearList.
		if(m_dataCtxtFileForRollback.getSavedFileSize() > 0) {
			deleteSavedFilesView.addEntry(Messages.DownloadCachePreferencePage_CleanUp_Button, "D", new ConActionRemoveFilesForRollback());		 //$NON-NLS-1$
		}
		super.present(a_output);
	}
}
