/*
 * Summary page for an uninstall, built entirely in present. It fetches the uninstall context and
 * shows the selected profile's id and a numbered, read-only list of the selected packages. Once a
 * response file has been saved, it also shows that file's path. It offers an option that saves the
 * recorded commands to a user-entered path. The page is complete when any job is selected.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.UninstallJob;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUninstall;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Shows list of packages to uninstall. 
 * Allows generating response file.
 */
public class ConPageUninstallSummary extends AConPage 
{
	ConDataCtxtUninstall m_context;
	
	/**
	 * Absolute path of the last saved response file; null until a save succeeds.
	 */
	String m_savedResponseFileName = null;
	
	/**
	 * Constructor
	 * 
	 * @param controller
	 */
	public ConPageUninstallSummary(IConManager controller) 
	{
		super(controller);
	}
	
	public void present(OutputFormatter a_output) {
		clear();
		
		// Fetched here rather than in init, so isPageComplete relies on present having run first.
		m_context = conManager().getDataContext(ConDataCtxtUninstall.class);
		
		setHeaderView(Messages.General_Header_Summary);
		
		ConViewList packageGroup = new ConViewList(Messages.PageUninstall_Summary_PkgGroup);
		// Expects a single selected profile from the profile selection page.
		packageGroup.addEntry(m_context.getSelectedProfiles().getSingleSelectedProfile().getProfileId());
		addView(packageGroup);
		
		ConViewListNumbered mainList = new ConViewListNumbered(Messages.PageUninstall_Summary_Pkg, false, 1);

		List<UninstallJob> packages = m_context.getSelectedJobs().toList();
		for (UninstallJob job : packages) {
			// NO_ACTION makes the package rows display-only.
			mainList.addEntry(AConViewContentProvider.getLabelOfferingOrFix(job.getOfferingOrFix()), AConActionEntry.NO_ACTION);
		}
		addView(mainList);

		// Because the page is rebuilt on each present, the saved path shows on the display after a
		// successful save.
		if (m_savedResponseFileName != null) {
			ConViewList filesView = new ConViewList(Messages.General_Summary_SavedResponseFile, true);
			filesView.addEntry(m_savedResponseFileName);
			addView(filesView);
		}

		ConViewList options = new ConViewList(Messages.General_Options, true);
		options.addEntry(Messages.PageUninstall_Summary_GenerateResponseFile, 
				"G", //$NON-NLS-1$
				(AConActionEntry) ConPageEnterPath.getEnterPathPageAction(Messages.General_Summary_SaveResponseFile_Header, Messages.General_Summary_SaveResponseFile_Text, new ConPageEnterPath.ConActionEnterPath() {
					protected IStatus processInput() {
						// The recorder is written to the entered path, and the path is stored as
						// absolute only when the save status is OK.
						IStatus result = m_context.getCommandRecorder().saveToFile(getInput());
						if (result.isOK()) {
							m_savedResponseFileName =  new File(getInput()).getAbsolutePath(); 
						}
						return result;
					}								
				}));
		addView(options);
		super.present(a_output);
	}
	
	public boolean isPageComplete() 
	{
		return m_context.getSelectedJobs().containsJobs();
	}
}
