/*
 * Final confirmation page for a rollback. It lists the shared-resources directory, then a tree of
 * the selected profiles with their selected rollback jobs, the path of a saved response file if
 * there is one, an option to save the recorded commands as a response file, and a status view.
 * skipPage fetches the rollback context into m_context and skips the page when it is absent.
 * setVisible then refreshes the tree, the location property and the feature-set status. The page
 * is complete when the status is neither error nor cancel and at least one job is selected.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.RollbackJob;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtRollBack;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtRollBackVersionSelector;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.io.File;

import org.eclipse.core.runtime.IStatus;

/**
 * Confirmation page for rollback.  Generating response files here.
 */
public class ConPageRollBackSummary extends AConPage 
{
	/**
	 * Assigned in skipPage, so skipPage must run before setVisible, the views' present methods or
	 * isPageComplete read it.
	 */
	ConDataCtxtRollBack m_context;

	/**
	 * Absolute path of the last response file saved from this page; while it is null the
	 * saved-file view is empty and its header hidden.
	 */
	String m_savedResponseFileName = null;

	ConViewTreeList m_profileOfferingFeaturesList;
	ConViewProperties m_targetLocationInformationView;
	ConViewStatus m_statusView = new ConViewStatus();
	
	class RollBackSummaryContentProvider extends AConViewContentProvider 
	{
		ConDataCtxtRollBackVersionSelector m_contextVS;

		RollBackSummaryContentProvider() 
		{
			m_contextVS = conManager().getDataContext(ConDataCtxtRollBackVersionSelector.class);
		}

		/**
		 * Label combines the profile id and install location through the bound message.
		 */
		protected String getLabelProfileIdAndInstallLocation(Profile p)
		{
			return Messages.bind(Messages.General_Label_ProfileIdAndLocation, p.getProfileId(), p.getInstallLocation());
		}

		public Object[] getChildren(Object parentElement) 
		{
			if (parentElement instanceof Profile) {
				// The children of a profile are the jobs selected for that profile in the rollback
				// context.
				return m_context.getSelectedJobs().toArray((Profile)parentElement);
			}
			return null;
		}

		public Object[] getElements() 
		{
			return m_context.getSelectedProfiles().toArray();
		}

		public String getLabel(Object element) {
			if (element instanceof Profile) {
				return getLabelProfileIdAndInstallLocation((Profile) element);
			} else if (element instanceof RollbackJob) {
				// Jobs are labelled by their offering here, unlike the selection page, which shows
				// version labels.
				return getLabelOfferingOrFix(((RollbackJob) element).getOffering());
			}

			return super.getLabel(element);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param controller
	 */
	public ConPageRollBackSummary(IConManager controller) 
	{
		super(controller);
	}
	
	public void init() 
	{
		setHeaderView(Messages.General_Header_Summary);

		m_targetLocationInformationView = new ConViewProperties(Messages.General_Summary_TargetLocation, null, null, 2,
				true);
		addView(m_targetLocationInformationView);
		
		m_profileOfferingFeaturesList = new ConViewTreeList(Messages.PageRollBack_Pkg_PgName, 1, false, true);
		RollBackSummaryContentProvider contProvider = new RollBackSummaryContentProvider();
		m_profileOfferingFeaturesList.setContentProvider(contProvider);
		addView(m_profileOfferingFeaturesList);
		
		// Rebuilt on each present, so the path appears on the first display after a successful
		// save.
		ConViewList filesView = new ConViewList(Messages.General_Summary_SavedResponseFile, true) {
			public void present(OutputFormatter a_output) {
				clearList();
				if (m_savedResponseFileName != null) {
					addEntry(m_savedResponseFileName);
				}
				super.present(a_output);
			}
		};
		filesView.setHideHeaderIfListEmpty(true);
		addView(filesView);

		ConViewList optionsList = new ConViewList(Messages.General_Options) {
			public void present(OutputFormatter a_output) {
				clearList();
				// The generate option is offered only when there are selected jobs to record.
				if (m_context.getSelectedJobs().containsJobs()) {
					addEntry(Messages.PageRollBack_Summary_GenerateResponseFile, 
							"G", //$NON-NLS-1$
							(AConActionEntry) ConPageEnterPath.getEnterPathPageAction(Messages.General_Summary_SaveResponseFile_Header, Messages.General_Summary_SaveResponseFile_Text, new ConPageEnterPath.ConActionEnterPath() {
								protected IStatus processInput() {
									IStatus result = m_context.getCommandRecorder().saveToFile(getInput());
									// The path is remembered only on success, and as an absolute
									// path, so a relative input such as "resp.xml" is shown
									// resolved against the working directory.
									if (result.isOK()) {
										m_savedResponseFileName =  new File(getInput()).getAbsolutePath(); 
									}
									return result;
								}								
							}));
				}
				super.present(a_output);
			}
		};
		addView(optionsList);
	
		addView(m_statusView);
		
		super.init();
	}

	public void present(OutputFormatter a_output) {
		super.present(a_output);
	}

	public boolean isPageComplete()
	{
		// Warnings still allow completion; only an error or cancel status, or an empty job
		// selection, blocks it.
		if (StatusUtil.isErrorOrCancel(m_statusView.getStatus()) || !m_context.getSelectedJobs().containsJobs()) {
			return false;
		}
		return true; 
	}

	public boolean skipPage()
	{
		// Caches the rollback context that the rest of the page reads.
		m_context = conManager().getDataContext(ConDataCtxtRollBack.class);
		if (m_context == null) {
			return true;
		}
		return false;
	}

	public void setVisible(boolean a_visible)
	{
		if (a_visible) {
			// Refreshed on each visit because selections may have changed on earlier pages.
			m_profileOfferingFeaturesList.refresh();
			
			// Cleared first so repeated visits do not accumulate duplicate properties.
			m_targetLocationInformationView.clear();
			String sharedLocation = CacheLocationManager.getInstance().getCacheLocation();
			m_targetLocationInformationView.addProperty(Messages.General_Summary_SharedResourceDirectory, sharedLocation);

			// The feature-set check status replaces any earlier status on each visit.
			m_statusView.setStatus(m_context.getFeatureSetCheckStatus());
		}
		super.setVisible(a_visible);
	}
}
