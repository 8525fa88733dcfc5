/*
 * Console page that lists every product profile as a numbered entry the user can toggle, and
 * offers options to select all profiles with their recommended updates or to clear the selection.
 * The selection itself lives in the shared update data context fetched in init, and the page keeps
 * only the status of the last select-all attempt. The nested actions change the context and record
 * that status, and present clears and rebuilds every view from the context each time it runs. The
 * page is complete only when some profile is selected and that status is OK.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.utils.AgentStatusUtil;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdate;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdateVersionSelector;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConPageUpdate extends AConPage {

	/**
	 * Null until init runs; present and both nested actions read and change the selection through
	 * it.
	 */
	ConDataCtxtUpdate context;
	/**
	 * Result of the latest select-all chain, shown under the profile list and checked by
	 * isPageComplete; a single toggle or a clear resets it to OK.
	 */
	private IStatus m_selectAllStatus = Status.OK_STATUS;

	class ConActionFlipSelectUpdateProfile extends AConActionEntry<ConViewListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			Profile item = (Profile)getEntry().getContext();
			context.flipProfileSelection(item);
			// Toggling one profile drops any earlier select-all error so it no longer shows or
			// blocks completion.
			m_selectAllStatus = Status.OK_STATUS;
			super.run(a_conManager);
		}
	}

	/**
	 * With select true it selects every profile and then picks recommended update jobs; with false
	 * it clears both the profile and the job selections.
	 */
	class ConActionFlipAll extends AConActionEntry<ConViewListEntry> {
		boolean select;

		private ConActionFlipAll(boolean s) {
			select = s;
		}

		@Override
		public void run(IConManager a_conManager) {
			context.selectAllProfiles(select);
			ConDataCtxtUpdateVersionSelector jobSelectionContext = 
				a_conManager.getDataContext(ConDataCtxtUpdateVersionSelector.class);
			if (select) {
				// Each later step runs only if the previous one ended in neither error nor cancel,
				// so the field keeps the first failure or the last step's result; e.g. an error
				// from preparing offerings skips the status check and the recommended selection,
				// and that error is shown.
				m_selectAllStatus = jobSelectionContext.prepareInstalledOfferingsInSelectedProfiles();
				if (!AgentStatusUtil.isErrorOrCancel(m_selectAllStatus)) {
					m_selectAllStatus = jobSelectionContext.checkUpdateStatusOfAllProfile();
				}
				if (!AgentStatusUtil.isErrorOrCancel(m_selectAllStatus)) {
					m_selectAllStatus = jobSelectionContext.selectAllRecommended();
				}
			}
			else {
				jobSelectionContext.unselectAllUpdateJobs();
				m_selectAllStatus = Status.OK_STATUS; //nothing was checked, reset the status
			}
			
			super.run(a_conManager);
		}
	}
	
	public ConPageUpdate(IConManager conManager) {
		super(conManager);
	}

	@Override
	public void init() {
		setHeaderView(Messages.PageUpdate_Header);
		context = conManager().getDataContext(ConDataCtxtUpdate.class);
		super.init();
	}

	@Override
	public void present(OutputFormatter outputFmt) {

		clear();
		Profile[] profiles = context.getAllProductProfiles();

		if (profiles.length > 0) {
			ConViewListNumbered mainList = new ConViewListNumbered(Messages.PageUpdate_SelectPG, true, 1);
			for(Profile profile : profiles){
				mainList.addEntry(profile.getProfileId(), 
						new ConActionFlipSelectUpdateProfile(), 
						context.getSelectedProfiles().contains(profile)
				).setContext(profile);
			}
			addView(mainList);
			
			// display the error message if we couldn't get the updates
			ConViewStatus statusView = new ConViewStatus(m_selectAllStatus);
			addView(statusView);
	
			ConViewList otherOptions = new ConViewList(Messages.General_Options, true);
			// "Update all" is hidden once the context reports that update-all was requested, and
			// "none" appears only while at least one profile is selected.
			if (!context.isUpdateAllRequested()){
				otherOptions.addEntry(Messages.PageUpdate_UpdateAll, ConCommandKeys.keys_Update, new ConActionFlipAll(true));
			}
			if (context.getSelectedProfiles().containsProfiles()){
				otherOptions.addEntry(Messages.PageUpdate_UpdateNone, ConCommandKeys.keys_All, new ConActionFlipAll(false));
			}
			addView(otherOptions);				
		} else {
			addView(new ConViewText(Messages.PageUpdate_NoPkgToUpdate, true));
		}

		super.present(outputFmt);
	}

	/**
	 * Both a selected profile and an OK select-all status are required; a failed or cancelled
	 * select-all keeps the page incomplete until the user toggles or clears.
	 */
	public boolean isPageComplete() {
		if (context.getSelectedProfiles().containsProfiles() && m_selectAllStatus.isOK())
			return true;
		else
			return false;
	}	
}
