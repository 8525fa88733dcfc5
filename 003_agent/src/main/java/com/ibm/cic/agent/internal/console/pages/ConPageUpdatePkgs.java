/*
 * Console wizard page where the user chooses which update versions and fix groups to apply to the
 * single profile picked earlier. A tree view lists the offerings from the update-version context,
 * with each offering's fix container and update jobs beneath it. Row actions flip selection state
 * in that context and put the returned status into a shared status view. A recommended-only flag
 * filters the tree, and the other-options list toggles it. setVisible rebuilds selection and
 * status only when the profile changes; the page is complete only when something is selected and
 * the status is OK.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.agent.core.utils.IAgentStatusCode;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdate;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdateVersionSelector;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.console.views.ConViewTreeListEntry;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class ConPageUpdatePkgs extends AConPage {

	/**
	 * Row action for a fix container: flips the whole container's selection in the context and
	 * shows the resulting status before the inherited run.
	 */
	class ConActInstallFixSelect extends AConActionEntry<ConViewTreeListEntry> {

		@Override
		public void run(IConManager a_conManager) {
			ConViewTreeListEntry e = getEntry();
			FixesForInstalledOffering fixesContainer = (FixesForInstalledOffering) e.getElement();
			m_statusView.setStatus(m_context.flipFixContainerSelection(fixesContainer));
			super.run(a_conManager);
		}
	}

	/**
	 * Row action for an update job: flips its selection, and only if the job ends up selected does
	 * the wizard check agent tolerance for it. The cast assumes the manager's wizard page is a
	 * ConPageWizUpdate.
	 */
	class ConActUpdatePkgsSelect extends AConActionEntry<ConViewTreeListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			ConViewTreeListEntry e = getEntry();
			UpdateOfferingJob job = (UpdateOfferingJob) e.getElement();
			IStatus status = m_context.flipUpdateVersionSelection(job);
			m_statusView.setStatus(status);

			if (m_context.isUpdateVersionSelected(job)) {
				ConPageWizUpdate wizard = (ConPageWizUpdate) a_conManager.getWizardPage();
				wizard.checkJobsToleranceForAgent(job);

			}
			super.run(a_conManager);
		}
	}

	/**
	 * Switching to recommended-only also deselects every job except recommended ones, so entries
	 * that become hidden do not stay selected; switching to show-all keeps the current selection.
	 * The refresh is needed because getChildren reads the flag.
	 */
	class ConActUpdateDisplayRecommendedOnly extends AConActionEntry<ConViewTreeListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			m_recommendedOnly = !m_recommendedOnly;
			if (m_recommendedOnly) {
				m_statusView.setStatus(m_context.unselectAllJobsButRecommended());
			}

			m_mainList.refresh();
			super.run(a_conManager);
		}

	}

	/**
	 * One shared instance serves both labels of the toggle entry in the other-options list.
	 */
	ConActUpdateDisplayRecommendedOnly ConActUpadateSelectRecommendedOnly_INSTANCE = new ConActUpdateDisplayRecommendedOnly();

	class ConActUpdateSelectAllRecommended extends AConActionEntry<ConViewTreeListEntry> {

		@Override
		public void run(IConManager a_conManager) {
			m_statusView.setStatus(m_context.selectAllRecommended());
			super.run(a_conManager);
		}

	}

	/**
	 * Supplies the tree: offerings to update as roots, and each offering's fix container and
	 * update jobs as children.
	 */
	class UpdateContentProvider extends AConViewContentProvider {

		@Override
		public String getLabel(Object element) {
			if (element instanceof IOfferingOrFix) {
				return getLabelOfferingOrFix((IOfferingOrFix) element);
			}
			else if (element instanceof UpdateOfferingJob) {
				return getLabelOfferingOrFixVersions(((UpdateOfferingJob) element).getOfferingOrFix());
			}
			else if (element instanceof FixesForInstalledOffering) {
				FixesForInstalledOffering container = (FixesForInstalledOffering) element;
				IOffering baseOffering = container.getInstalledOffering();
				return NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.PageUpdateFix_FixNode, getLabelOfferingOrFixVersions(baseOffering));
			}
			return super.getLabel(element);
		}

		/**
		 * The fix container comes first, then the update jobs. In recommended-only mode the
		 * container appears only when the offering has no recommended update jobs and the
		 * container has recommended fixes; for example, an offering with two recommended updates
		 * shows just those two jobs. Any parent that is not an IOffering returns null and so has
		 * no children.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IOffering) {
				IOffering installedOffering = (IOffering) parentElement;
				List return_result = new LinkedList();
				UpdateOfferingJob[] updateJobs = m_context.getAvailableOfferingJobs(installedOffering, m_recommendedOnly);
				if (m_recommendedOnly && updateJobs.length == 0) {
					//no recommended updates exist, so check fixes
					FixesForInstalledOffering fixContainer = m_context.getInstalledOfferingFixContainer(installedOffering);
					if (fixContainer != null) {
						List<InstallJob> fixes = fixContainer.getRecommendedFixes();
						if (!fixes.isEmpty()) {
							return_result.add(fixContainer);
						}
					}
				}
				else if (!m_recommendedOnly) {
					FixesForInstalledOffering fixContainer = m_context.getInstalledOfferingFixContainer(installedOffering);
					if (fixContainer != null) {
						List<InstallJob> fixes = fixContainer.getAllFixes();
						if (!fixes.isEmpty()) {
							return_result.add(fixContainer);
						}
					}
				}
				return_result.addAll(Arrays.asList(updateJobs));
				return return_result.toArray();
			}

			return null;
		}

		public Object[] getElements() {
			return m_context.getOfferingsToUpdate();
		}

		/**
		 * Syncs each row's checkbox from the context on refresh. Offering rows are only forced
		 * unselected when they have no children; otherwise their selection is left unchanged.
		 */
		public void updateEntry(ConViewTreeListEntry entry) {
			Object element = entry.getElement();
			if (element instanceof UpdateOfferingJob) {
				UpdateOfferingJob uoj = (UpdateOfferingJob) element;
				if (m_context.isUpdateVersionSelected(uoj)) {
					entry.setSelected(true);
				}
				else {
					entry.setSelected(false);
				}
			}
			else if (element instanceof FixesForInstalledOffering) {
				FixesForInstalledOffering container = (FixesForInstalledOffering) element;
				if (container.isSelected()) {
					entry.setSelected(true);
				}
				else {
					entry.setSelected(false);
				}
			}
			else if (element instanceof IOffering) {
				ConViewTreeListEntry[] children = entry.getChildren();
				if (children == null || children.length == 0) {
					entry.setSelected(false);
				}
			}
		}

		/**
		 * A new action object is created per call for job and fix-container rows; other elements
		 * get the inherited action.
		 */
		@Override
		public AConActionEntry getAction(Object element) {
			if (element instanceof UpdateOfferingJob) {
				return new ConActUpdatePkgsSelect();
			}
			else if (element instanceof FixesForInstalledOffering) {
				return new ConActInstallFixSelect();
			}
			return super.getAction(element);
		}

	}

	/**
	 * Holds the status of the last action or setup step; isPageComplete and the other-options list
	 * both read it.
	 */
	ConViewStatus m_statusView = new ConViewStatus();

	ConViewTreeList m_mainList;

	/**
	 * Starts true, so the tree first shows only recommended entries.
	 */
	boolean m_recommendedOnly = true;

	/**
	 * Profile last processed by setVisible, compared by identity to detect a change; null until
	 * the page is first shown.
	 */
	Profile m_selectedProfile;

	/**
	 * Assigned only in setVisible, so methods that read it depend on the page having been shown.
	 */
	ConDataCtxtUpdateVersionSelector m_context;

	/**
	 * @param controller A reference to the parent controller
	 */
	public ConPageUpdatePkgs(IConManager controller) {
		super(controller);
	}

	public void init() {
		setHeaderView(Messages.PageUpdate_Pkg_Header);

		// Rebuilds its single property on each present so it shows the current profile id; this
		// needs m_selectedProfile to be set.
		ConViewProperties groupName = new ConViewProperties() {
			@Override
			public void present(OutputFormatter a_output) {
				clear();
				addProperty(Messages.PageUpdate_Pkg_PgGroup, m_selectedProfile.getProfileId());
				// present the properties
				super.present(a_output);
			}
		};

		groupName.setFormatString("%s:  %s"); //$NON-NLS-1$
		addView(groupName);

		m_mainList = new ConViewTreeList(Messages.PageUpdate_Pkg_PgName, 1, true, true);
		UpdateContentProvider contProvider = new UpdateContentProvider();
		m_mainList.setContentProvider(contProvider);

		addView(m_mainList);
		addView(m_statusView);


		ConViewList otherOptions = new ConViewList(Messages.General_OtherOptions, true) {
			@Override
			public void present(OutputFormatter a_output) {

				clearList();
				// Status code UPDATE_ERROR_NO_UPDATES_AVAILABLE hides both the show-all/show-recommended
				// toggle and the select-recommended entry. Any other status code, including an OK
				// status, shows them.
				if (m_statusView.getStatus().getCode() != IAgentStatusCode.UPDATE_ERROR_NO_UPDATES_AVAILABLE) {
					// The entry label names the mode the toggle switches to, so while showing
					// recommended entries it offers show-all; both labels use the same key.
					if (m_recommendedOnly) {
						addEntry(Messages.PageUpdate_Pkg_ShowAll, ConCommandKeys.keys_All, ConActUpadateSelectRecommendedOnly_INSTANCE);
					}
					else {
						addEntry(Messages.PageUpdate_Pkg_ShowRecommended, ConCommandKeys.keys_All, ConActUpadateSelectRecommendedOnly_INSTANCE);
					}
					addEntry(Messages.PageUpdate_Pkg_SelectRecommended, ConCommandKeys.keys_Recommended, new ConActUpdateSelectAllRecommended());
				}

				super.present(a_output);
			}
		};

		addView(otherOptions);
		super.init();
	}

	/**
	 * False when no update job and no fix container is selected, or when the status is not OK. For
	 * example, one selected fix container with an OK status gives true.
	 */
	public boolean isPageComplete() {
		if ((!m_context.getSelectedUpdateJobs().containsJobs() && m_context.getSelectedFixContainer().size() <= 0)
				|| !m_statusView.getStatus().isOK())
			return false;
		return true;
	}

	/**
	 * Skipped when there is no single selected profile, since the page needs one profile to list.
	 */
	public boolean skipPage() {
		ConDataCtxtUpdate ctxt = conManager().getDataContext(ConDataCtxtUpdate.class);

		if (ctxt.getSingleSelectedProfile() == null)
			return true;

		return false;
	}


	/**
	 * Work runs only when the page is shown for a different profile. Returning to it for the same
	 * profile keeps the user's selection.
	 */
	public void setVisible(boolean a_visible) {
		if (a_visible) {
			ConDataCtxtUpdate ctxt = conManager().getDataContext(ConDataCtxtUpdate.class);
			Profile newlySelectedProfile = ctxt.getSingleSelectedProfile();

			if (m_selectedProfile != newlySelectedProfile) { //only perform processing when the group changes
				m_selectedProfile = newlySelectedProfile;
				m_context = conManager().getDataContext(ConDataCtxtUpdateVersionSelector.class);

				// before anything reset the selection
				m_context.unselectAllUpdateJobs();
				m_context.unselectAllFixJobs();

				// Each step runs only if the previous one returned OK, so the status shown is the
				// first failure or the final OK.
				IStatus status = m_context.prepareInstalledOfferingsInSelectedProfiles();
				if (status.isOK()) {
					status = m_context.selectAllRecommended();
				}
				if (status.isOK()) {
					status = m_context.checkUpdateStatusOfSelectedProfile(m_selectedProfile);
				}
				m_statusView.setStatus(status);
				ConPageWizUpdate wizard = (ConPageWizUpdate) conManager().getWizardPage();
				// Runs even after a failed step, checking whatever jobs are selected for this
				// profile.
				wizard.checkJobsToleranceForAgent(m_context.getSelectedUpdateJobs().getSelectedOfferingJobs(m_selectedProfile));
				m_mainList.refresh();
			}
		}

		// The inherited visibility change runs on both show and hide.
		super.setVisible(a_visible);
	}

	/**
	 * Next is offered exactly when the page is complete.
	 */
	protected boolean hasNext() {
		return isPageComplete();
	}

}
