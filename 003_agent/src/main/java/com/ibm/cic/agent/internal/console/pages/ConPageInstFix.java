/*
 * Shows the console page for choosing fixes for the offerings already selected in the shared
 * ConDataCtxtInst. The page shows a tree whose root nodes are selected offering jobs and whose
 * children are their fix jobs. A mode flag switches the tree between recommended fixes only and
 * all available fixes. Choosing a node adds or removes fix jobs in the context's selection. Added
 * fixes, mode changes and each showing of the page trigger the wizard's agent tolerance check on
 * the whole selection. present refreshes the tree and copies the context's selection status, which
 * alone decides completion, and the page is skipped when no selected offering has any available
 * fix.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageStatus;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.console.views.ConViewTreeListEntry;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class ConPageInstFix extends AConPage {
	/**
	 * Works like the offering page's version but passes true to the repository search and gets the
	 * wizard from the manager.
	 */
	private class ConActionCheckOtherFixes extends ConActionAddPage {
		@Override
		protected AConPage createNewPage(IConManager a_manager) {
			ConPageWizInstall wizard = (ConPageWizInstall) a_manager.getWizardPage();
			if (wizard.checkForAgentUpdateInWizardModeIfPrefSet()) {
				return null;
			}
			IStatus searchStatus = m_context.searchServiceRepositories(true);
			ConPageStatus page = ConPageStatus.getStatusPage(a_manager, com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new, searchStatus, 5);
			page.setSuggestedInput("O"); //$NON-NLS-1$
			return page;
		}

	}

	/**
	 * Toggles between showing recommended fixes only and all fixes. Switching to recommended-only
	 * also unselects non-recommended fixes, so the selection never holds fixes the tree no longer
	 * shows.
	 */
	class ConActDisplayRecommendedOnly extends AConActionEntry<ConViewTreeListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			m_recommendedFixOnly = !m_recommendedFixOnly;
			if (m_recommendedFixOnly) { 
				m_context.unselectNonRecommendedFixJobs(); // remove non-recommended fixes from selection 
			}
			m_mainList.refresh();
			// check applicability of selected jobs
			ConPageWizInstall wizard = (ConPageWizInstall) a_conManager.getWizardPage();
			wizard.checkJobsToleranceForAgent(m_context.getSelectedJobs().toList());
			super.run(a_conManager);
		}
	}
	/**
	 * A single shared instance backs the "S" entry under both of its labels.
	 */
	ConActDisplayRecommendedOnly ConActDisplayRecommendedOnly_INSTANCE = new ConActDisplayRecommendedOnly();


	/**
	 * On an offering node, the node counts as selected only when every child fix is selected (see
	 * updateEntry). If it is selected, all its fixes are removed; otherwise only the missing ones
	 * are added. For example, with 2 of 3 fixes selected, the node is unselected, so choosing it
	 * adds the third fix. On a fix node, the choice toggles that single fix.
	 */
	class ConActInstallFixSelect extends AConActionEntry<ConViewTreeListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			boolean newJobSelected = false;
			ConViewTreeListEntry entry = getEntry();
			InstallJob installJob = (InstallJob) entry.getElement();
			IOffering offering = installJob.getOffering();
			if (offering != null) {
				boolean allSelected = entry.isSelected();
				ConViewTreeListEntry[] entrys = entry.getChildren();
				for (ConViewTreeListEntry child : entrys) {
					InstallJob fixJob = (InstallJob) child.getElement();
					if (allSelected) {
						if (m_context.getSelectedJobs().contains(fixJob)) {
							m_context.removeSelectedJob(fixJob);
						}
					} else {
						if (!m_context.getSelectedJobs().contains(fixJob)) {
							m_context.addSelectedJob(fixJob);
							newJobSelected = true;
						}
					}
				}
			} else {
				boolean selected = m_context.getSelectedJobs().contains(installJob);
				if (selected) {
					m_context.removeSelectedJob(installJob);
				} else {
					m_context.addSelectedJob(installJob);
					newJobSelected = true;
				}
			}
			// Only additions run the tolerance check; removals skip it.
			if (newJobSelected) {
				// check applicability of selected jobs
				ConPageWizInstall wizard = (ConPageWizInstall) a_conManager.getWizardPage();
				wizard.checkJobsToleranceForAgent(m_context.getSelectedJobs().toList());
			}
			super.run(a_conManager);
		}
	}

	private ConDataCtxtInst m_context;
	private ConViewTreeList m_mainList;
	private ConViewList otherOptions;
	private ConViewStatus m_statusView = new ConViewStatus();
	/**
	 * Reset on each showing in which the offering selection changed, depending on whether
	 * recommended fixes exist.
	 */
	private boolean m_recommendedFixOnly = true;

	public ConPageInstFix(IConManager controller) {
		super(controller);
	}

	@Override
	public void init() {
		setHeaderView(Messages.PageInstallFix_Header);

		if (m_context == null) {
			m_context = conManager().getDataContext(ConDataCtxtInst.class);
		}

		// Overrides entry creation so that tree entries are InstallFixTreeListEntry, which expands
		// the parent when a child's selection changes.
		m_mainList = new ConViewTreeList(Messages.PageInstallFix_Select, 1, true, true) {
			@Override
			protected ConViewTreeListEntry generateEntry(Object element, String label, AConActionEntry action) {
				return new InstallFixTreeListEntry(element, label, action);
			}

		};
		m_mainList.setContentProvider(new InstallFixContentProvider());
		addView(m_mainList);
		addView(m_statusView);
		// The list is rebuilt on every present. This way the "S" label matches the current mode,
		// and the select-recommended entry appears only while the context has recommended fixes.
		otherOptions = new ConViewList(Messages.General_OtherOptions, true) {
			@Override
			public void present(OutputFormatter a_output) {
				 clearList();
				 if (m_recommendedFixOnly) {
					 addEntry(Messages.PageUpdate_Pkg_ShowAll, "S", ConActDisplayRecommendedOnly_INSTANCE); //$NON-NLS-1$
				 } else {
					 addEntry(Messages.PageUpdate_Pkg_ShowRecommended, "S", ConActDisplayRecommendedOnly_INSTANCE);  //$NON-NLS-1$
				 }
				 if (m_context.hasRecommendedFixes()) {
					 addEntry(Messages.PageUpdate_Pkg_SelectRecommended, ConCommandKeys.keys_Recommended, new AConActionEntry<ConViewListEntry>() {
						@Override
						public void run(IConManager manager) {
							m_context.selectRecommendedFixes();
						}
					});
				 }
				 otherOptions.addEntry(Messages.PageInstallFix_CheckForFix, "O", new ConActionCheckOtherFixes()); //$NON-NLS-1$
				 super.present(a_output);
			}
		};
		addView(otherOptions);
		super.init();
	}

	
	@Override
	public void present(OutputFormatter a_output) {
		m_mainList.refresh();
		// Copies the context's status on each present, so isPageComplete judges the latest
		// selection.
		m_statusView.setStatus(m_context.getSelectedJobsStatus());
		super.present(a_output);
	}

	@Override
	public boolean isPageComplete() {
		// An empty fix selection still completes the page; only an error or cancel status blocks
		// it.
		return !StatusUtil.isErrorOrCancel(m_statusView.getStatus());
	}

	@Override
	public void setVisible(boolean a_visible) {
		if (a_visible) {
			// When the offering selection changed, earlier fix choices are dropped and the mode is
			// chosen again: all fixes if none are recommended, otherwise recommended-only with
			// those fixes preselected.
			boolean offeringSelectionChanged = m_context.getSelectedJobs().isOfferingChanged();
			if (offeringSelectionChanged) {
				m_context.getSelectedJobs().resetFixChanged();
				// always remove selected fixes if offering selection changed
				m_context.getSelectedJobs().getSelectedFixJobs().clear();
				// decide what should be presented recommended vs. all available fixes per offering selection change 
				if (!m_context.hasRecommendedFixes()) {
					m_recommendedFixOnly = false;
				} else {
					m_recommendedFixOnly = true;
					m_context.selectRecommendedFixes();
				}
				// contents changed - refresh
				m_mainList.refresh();
			}
			// check applicability of selected jobs
			ConPageWizInstall wizard = (ConPageWizInstall) conManager().getWizardPage();
			// This check runs on every showing, whether or not the selection changed.
			wizard.checkJobsToleranceForAgent(m_context.getSelectedJobs().toList());
		}
		super.setVisible(a_visible);
	}

	/**
	 * Returns the selected offering jobs that have at least one fix in the chosen map, in
	 * selection order. A null map gives an empty list.
	 */
	private List<InstallJob> getSelectedOfferingJobWithFix(boolean recommendedOnly) {
		List<InstallJob> return_result = new ArrayList<InstallJob>();

		Map<InstallJob, List<InstallJob>> fixJobs;
		if (!recommendedOnly) {
			fixJobs = m_context.getAvailableFixJobs();
		} else {
			fixJobs = m_context.getRecommendedFixJobs();
		}

		if (fixJobs != null) {
			List<InstallJob> selectedOfferingJobs = m_context.getSelectedJobs().getSelectedOfferingJobs();
			for (InstallJob job : selectedOfferingJobs) {
				List<InstallJob> fJobs = fixJobs.get(job);
				if ((fJobs != null) && (fJobs.size() > 0)) {
					return_result.add(job);
				}
			}

			return return_result;
		}

		return return_result;
	}

	@Override
	public boolean skipPage() {
		// The context is fetched again here instead of relying on init; with no context the page
		// is skipped.
		m_context = conManager().getDataContext(ConDataCtxtInst.class);
		if (m_context == null)
			return true;
		// The decision uses all available fixes, whatever the display mode.
		return getSelectedOfferingJobWithFix(false).isEmpty();
	}

	/**
	 * Supplies the tree. Roots come from getSelectedOfferingJobWithFix in the current mode, and
	 * children come from the matching fix map, so each root has at least one child.
	 */
	class InstallFixContentProvider extends AConViewContentProvider {

		public InstallFixContentProvider() {
			super();
		}

		@Override
		public String getLabel(Object element) {
			// An offering job's label is wrapped in the fix-node message; a fix job is labeled
			// with its own offering-or-fix label.
			if (element instanceof InstallJob) {
				InstallJob job = (InstallJob) element;
				IOffering offering = job.getOffering();
				if (offering != null) {
					return NLS.bind(Messages.PageInstallFix_FixNode, getLabelOfferingOrFix(offering));
				} else
					return getLabelOfferingOrFix(job.getOfferingOrFix());
			}
			return super.getLabel(element);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof InstallJob) {
				InstallJob job = (InstallJob) parentElement;
				IOffering offering = job.getOffering();
				if (offering != null) {
					if (!m_recommendedFixOnly) {
						return m_context.getAvailableFixJobs().get(job).toArray();
					} else {
						return m_context.getRecommendedFixJobs().get(job).toArray();
					}
				}
			}
			return null;
		}

		@Override
		public Object[] getElements() {
			return getSelectedOfferingJobWithFix(m_recommendedFixOnly).toArray();
		}

		@Override
		public void updateEntry(ConViewTreeListEntry entry) {
			Object element = entry.getElement();
			if (element instanceof InstallJob) {
				InstallJob job = (InstallJob) element;
				IFix fix = job.getFix();
				if (fix == null) {
					boolean allChildrenSelected = true;
					ConViewTreeListEntry[] entrys = entry.getChildren();
					for (ConViewTreeListEntry child : entrys) {
						InstallJob childJob = (InstallJob) child.getElement();
						if (!m_context.getSelectedJobs().contains(childJob)) {
							allChildrenSelected = false;
							break;
						}
					}

					if (allChildrenSelected) {
						entry.setSelected(true);
					} else
						entry.setSelected(false);
				} else {
					if (m_context.getSelectedJobs().contains(job))
						entry.setSelected(true);
					else
						entry.setSelected(false);
				}
			}

		}

		@Override
		public AConActionEntry getAction(Object element) {
			if (element instanceof InstallJob) {
				// Every InstallJob node gets a new select action.
				return new ConActInstallFixSelect();
			}
			return super.getAction(element);
		}
	}
	
	/**
	 * Tree entry that expands its parent whenever its selected state actually changes, so a
	 * changed fix is visible under its offering.
	 */
	static class InstallFixTreeListEntry extends ConViewTreeListEntry {

		public InstallFixTreeListEntry(Object elem, String a_name, AConActionEntry a_action) {
			super(elem, a_name, a_action);
		}

		@Override
		public void setSelected(boolean a_selected) {

			if (m_selected != a_selected && m_parent != null) {
				m_parent.setCollapsed(false);
			}
			m_selected = a_selected;
		}

	}
}
