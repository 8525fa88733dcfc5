/*
 * Console page where the user picks which version to roll back to for each installed offering of
 * the single profile chosen earlier in the rollback flow. It shows the profile id, then a
 * two-level tree: offerings at the top and their available rollback jobs below, plus a status
 * view. Selecting a rollback job flips it in the version-selector context and shows the status
 * that the flip returns. When the page becomes visible for a different profile, it fetches the
 * version-selector context, clears old selections, loads and checks the offerings, and rebuilds
 * the tree. The page is complete only when some job is selected and the last status is OK.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.RollbackJob;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtRollBack;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtRollBackVersionSelector;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.console.views.ConViewTreeListEntry;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.core.runtime.IStatus;

public class ConPageRollBackPkgs extends AConPage 
{
	/**
	 * Assigned only in setVisible when the profile changes, so the content provider, the action
	 * and isPageComplete need setVisible(true) to have run first.
	 */
	ConDataCtxtRollBackVersionSelector m_context;
	/**
	 * Profile the tree was last loaded for; compared by reference in setVisible to decide whether
	 * to reload.
	 */
	Profile selectedProfile;

	/**
	 * Holds the status of the last load or selection flip; isPageComplete requires it to be OK.
	 */
	ConViewStatus m_statusView = new ConViewStatus();
	ConViewTreeList m_mainList;
	

	class RollBackContentProvider extends AConViewContentProvider
	{
		public RollBackContentProvider()
		{
		}

		/**
		 * Offerings get their plain label, while a rollback job is labelled with the version label
		 * of its offering or fix, so child rows show versions under their offering.
		 */
		public String getLabel(Object element) {
			if (element instanceof IOfferingOrFix) {
				return getLabelOfferingOrFix((IOfferingOrFix) element);
			} else if (element instanceof RollbackJob) {
				return getLabelOfferingOrFixVersions(((RollbackJob) element).getOfferingOrFix());
			}

			return super.getLabel(element);
		}
		
		/**
		 * Only offerings have children, namely the rollback jobs the context lists for them; jobs
		 * are leaves.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IOffering) {
				RollbackJob[] jobs = m_context.getAvailableOfferingJobs((IOffering) parentElement);
				return jobs;
			}
			return null;
		}

		public Object[] getElements() {
			return m_context.getOfferingsToRollback();
		}

		/**
		 * Marks a rollback version entry as selected when the context has it selected.
		 */
		public void updateEntry(ConViewTreeListEntry entry) {
			Object element = entry.getElement();
			if (element instanceof RollbackJob) {
				RollbackJob uoj = (RollbackJob) element;
				// Sets the flag both ways so an entry that was flipped off is shown unselected
				// after a refresh.
				if (m_context.isRollbackVersionSelected(uoj)) {
					entry.setSelected(true);
				} else {
					entry.setSelected(false);
				}
			}
		}

		/**
		 * Only rollback jobs can be chosen; offering rows use the base class action.
		 */
		public AConActionEntry getAction(Object element) {
			if (element instanceof RollbackJob) {
				return new ConActRollBackPkgsSelect();
			}
			return super.getAction(element);
		}
	}

	class ConActRollBackPkgsSelect extends AConActionEntry<ConViewTreeListEntry>
	{
		public void run(IConManager a_conManager)
		{
			ConViewTreeListEntry entry = getEntry();
			// The flip result replaces the shown status, so an error from one flip blocks
			// completion until a later flip returns OK.
			m_statusView.setStatus(m_context.flipRollbackVersionSelection((RollbackJob)entry.getElement()));
			super.run(a_conManager);
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param controller
	 */
	public ConPageRollBackPkgs(IConManager controller) 
	{
		super(controller);
	}
	
	public void init() 
	{
		setHeaderView(Messages.PageRollBack_Pkg_Header);
		
		// The property is rebuilt on every present so it shows the profile current at display
		// time; this relies on selectedProfile being set by setVisible.
		ConViewProperties groupName = new ConViewProperties() 
		{
			@Override
			public void present(OutputFormatter a_output) 
			{
				clear();
				addProperty(Messages.PageRollBack_Pkg_PgGroup, selectedProfile.getProfileId());
				super.present(a_output);
			}
		};
		groupName.setFormatString("%s:  %s"); //$NON-NLS-1$
		addView(groupName);
		
		m_mainList = new ConViewTreeList(Messages.PageRollBack_Pkg_PgName, 1, true, true);
		RollBackContentProvider contProvider = new RollBackContentProvider();
		m_mainList.setContentProvider(contProvider);
		addView(m_mainList);

		addView(m_statusView);

		super.init();
	}

	public boolean isPageComplete() 
	{
		if (m_context.getSelectedRollbackJobs().containsJobs() && m_statusView.getStatus().isOK()) {
			return true;
		}
		return false; 
	}
	

	public boolean skipPage()
	{
		// Skipped when the rollback context has no single selected profile, because the tree is
		// built for exactly one profile.
		ConDataCtxtRollBack ctxt = conManager().getDataContext(ConDataCtxtRollBack.class);
		if (ctxt.getSingleSelectedProfile() == null) {
			return true;
		}
		return false;
	}

	public void setVisible(boolean a_visible)
	{
		if (a_visible) {
			ConDataCtxtRollBack ctxt = conManager().getDataContext(ConDataCtxtRollBack.class);
			Profile newlySelectedProfile = ctxt.getSingleSelectedProfile();
			// Reloading only on a change keeps the user's version choices when they come back to
			// this page without picking a new profile.
			if (selectedProfile != newlySelectedProfile) {
				selectedProfile = newlySelectedProfile;
				m_context =  conManager().getDataContext(ConDataCtxtRollBackVersionSelector.class);
				// Selections from the previous profile are dropped before the offerings are
				// prepared for the new one.
				m_context.unselectAllRollbackJobs();
				IStatus status = m_context.prepareInstalledOfferingsInSelectedProfiles();
				// The profile check runs only if preparation succeeded, so the status view shows
				// the first failure.
				if (status.isOK()) {
					status = m_context.checkRollbackStatusOfSelectedProfile(selectedProfile);
				}
				
				m_statusView.setStatus(status);

				// The tree is rebuilt from the freshly prepared context.
				m_mainList.refresh();
			}
		}
		super.setVisible(a_visible);
	}
}
