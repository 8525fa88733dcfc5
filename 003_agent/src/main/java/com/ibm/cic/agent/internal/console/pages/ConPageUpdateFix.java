/*
 * Runs a console wizard page where the user picks fixes to install alongside the offerings and
 * updates chosen earlier. init builds a tree whose top nodes are installed offerings and update
 * jobs, each with its fix jobs as children, plus a status view and an options list that switches
 * between recommended-only and all fixes. Selection changes go through the version selector
 * context, while the tree, the status check and page completion read the selected fix jobs back
 * from the update context. Each time the page becomes visible, setVisible clears the fix selection
 * if the offerings or fix containers changed since the last showing, and each selection change
 * re-runs the wizard's agent tolerance check.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdate;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdateVersionSelector;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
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
import java.util.LinkedList;
import java.util.List;

public class ConPageUpdateFix extends AConPage {

    /**
     * Holds the selected offering jobs and the selected fix install jobs; it is looked up on first
     * use in init or skipPage.
     */
    private ConDataCtxtUpdate m_mainContext;
    /**
     * Supplies fix containers and available fix jobs, and performs every select and unselect of
     * fix jobs on this page.
     */
    private ConDataCtxtUpdateVersionSelector m_contextUVS;
    private ConViewTreeList m_mainList;
    private ConViewList otherOptions;

    /**
     * Holds the result of validateSelectedUpdates, refreshed on each present; isPageComplete
     * refuses completion while it is an error or cancel.
     */
    private final ConViewStatus m_statusView = new ConViewStatus();

    /**
     * Filter flag shared by the content provider, the options list and the toggle action; when
     * true, the tree's top nodes and children cover only recommended fixes.
     */
    private boolean m_recommendedFixOnly = true;

    public ConPageUpdateFix(IConManager a_manager) {
        super(a_manager);
    }

    /**
	 * A list of containers within which fixes were selected the last time we
	 * loaded the page. If this is the first time, this will be null.
	 */
    private List<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering> m_lastSelectedFixContainer = null;

    @Override
    public void init() {
        setHeaderView(Messages.PageInstallFix_Header);

        // skipPage may already have fetched both contexts with the same lookup, so each is fetched
        // only while still null.
        if (m_mainContext == null)
            m_mainContext = conManager().getDataContext(ConDataCtxtUpdate.class);

        if (m_contextUVS == null)
            m_contextUVS = conManager()
                    .getDataContext(ConDataCtxtUpdateVersionSelector.class);

        // fix list
        m_mainList = new ConViewTreeList(Messages.PageInstallFix_Select, 1, true, true) {
            protected ConViewTreeListEntry generateEntry(Object a_info, String a_description, AConActionEntry a_action) {
                return new UpdateFixTreeListEntry(a_info, a_description, a_action);
            }
        };
        m_mainList.setContentProvider(new UpdateFixContentProvider());
        addView(m_mainList);

        addView(m_statusView);

        // Only in mode 1 is the filter taken from the earlier pages' selections; otherwise it
        // keeps its current value, which is true on a new page.
        if (AgentInput.getInstance().getMode() == 1) {
            /* Recommended-only is true ONLY when the user has NOT got
			 * anything but recommended fixes selected from previous pages. */
            m_recommendedFixOnly = !m_contextUVS.hasSelectedNonRecommendedFix();
        }

        otherOptions = new ConViewList(Messages.General_OtherOptions, true) {
            @Override
            public void present(OutputFormatter a_output) {
                // The list is rebuilt on every present so the toggle label matches the current
                // filter and the select-recommended entry tracks the current fixes.
                clearList();

                if (m_recommendedFixOnly) {
                    // Both branches register key "S" with the same shared action; only the label
                    // differs with the filter state.
                    addEntry(Messages.PageUpdate_Pkg_ShowAll, "S", ConActDisplayRecommendedOnly_INSTANCE); //$NON-NLS-1$
                } else {
                    addEntry(Messages.PageUpdate_Pkg_ShowRecommended, "S", ConActDisplayRecommendedOnly_INSTANCE); //$NON-NLS-1$
                }

                // The select-recommended entry is offered only when this call, made with true,
                // returns fixes; setVisible uses the same call to choose the filter.
                if (!m_contextUVS.getFixesForSelectedOfferingNUpdate(true).isEmpty()) {
                    addEntry(Messages.PageUpdate_Pkg_SelectRecommended, ConCommandKeys.keys_Recommended,
                            new AConActionEntry<ConViewListEntry>() {

                                @Override
                                public void run(IConManager a_conManager) {
                                    m_contextUVS.selectRecommendedFixes();
                                }

                            });
                }

                super.present(a_output);
            }
        };
        addView(otherOptions);

        // The base init runs last, after all three views have been added.
        super.init();
    }

    @Override
    public void present(OutputFormatter a_output) {
        // The tree is rebuilt from the content provider first, so it reflects the current filter
        // and selections before the status is recomputed.
        m_mainList.refresh();

        m_statusView.setStatus(m_contextUVS.validateSelectedUpdates(false));

        super.present(a_output);
    }

    /**
     * Completion needs a non-error status and at least one selected job of either kind; for
     * example, no fixes but one selected update job still completes the page.
     */
    public boolean isPageComplete() {
        if (StatusUtil.isErrorOrCancel(m_statusView.getStatus()))
            return false;

        if (!m_mainContext.getSelectedInstallFixJobs().containsJobs()
                && !m_mainContext.getSelectedJobs().containsJobs())
            return false;

        return true;
    }

    /**
	 * Returns true if the two lists are equivalent.
	 */
    private boolean sameContainerList(
            List<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering> list1,
            List<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering> list2) {

        if (list1 == list2) {
            return true;
        }

        // On the first showing the stored list is null, so any non-null container list counts as a
        // change.
        if (list1 == null || list2 == null) {
            return false;
        }

        if (list1.size() != list2.size()) {
            return false;
        }

        // The copies keep removeAll from altering the callers' lists. Order is ignored, so with
        // equal sizes [A,A,B] and [A,B,B] both empty out and count as the same.
        List<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering> copyOfList1 = new ArrayList<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering>(
                list1);
        List<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering> copyOfList2 = new ArrayList<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering>(
                list2);

        copyOfList1.removeAll(list2);
        copyOfList2.removeAll(list1);

        if (copyOfList1.isEmpty() && copyOfList2.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setVisible(boolean a_visible) {

        if (a_visible) {
            /* The page is becoming visible. If the user selected new offerings or updates
             * on the previous screen (or options available for fixes have changed for
             * some other reason), ensure that the fixes will be for the correct
             * offerings/updates */

            /* First, check if there is a new offering selection. */
            boolean offeringSelectionChanged = m_mainContext.getSelectedJobs().isOfferingChanged();

            /* Secondly, check if the version selector context has new options, or the
             * user has changed the offering whose updates are being displayed */
            boolean containerSelectionChanged = false;
            List<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering> selectedContainers = m_contextUVS
                    .getSelectedFixContainer();
            // The new list is stored as the reference for the next showing's comparison.
            if (!sameContainerList(m_lastSelectedFixContainer, selectedContainers)) {
                m_lastSelectedFixContainer = selectedContainers;
                containerSelectionChanged = true;
            }

            /* If either of the above is changed, reset selected fixes in the main context
             * and update recommended-only state */
            if (offeringSelectionChanged || containerSelectionChanged) {
                // The fix set's changed marker is reset and its contents dropped, since fixes
                // chosen for the earlier selection may no longer apply.
                m_mainContext.getSelectedInstallFixJobs().resetChanged();
                m_mainContext.getSelectedInstallFixJobs().clear();

                // With no recommended fixes all fixes are shown so the tree is not empty;
                // otherwise the filter goes to recommended-only and those fixes are preselected.
                if (m_contextUVS.getFixesForSelectedOfferingNUpdate(true).isEmpty()) {
                    m_recommendedFixOnly = false;
                } else {
                    m_recommendedFixOnly = true;
                    m_contextUVS.selectRecommendedFixes();
                }

                m_mainList.refresh();
            }

            // The tolerance check runs on every showing, even when nothing changed; the cast
            // requires the wizard page to be a ConPageWizUpdate.
            ConPageWizUpdate wizard = (ConPageWizUpdate) conManager().getWizardPage();
            wizard.checkJobsToleranceForAgent((List) m_mainContext.getAllSelectedJobs());

        }

        super.setVisible(a_visible);
    }

    /**
     * Skips the page when a context or a single selected profile is missing, or when there is
     * neither an update carrying fixes nor a selected fix container. It fetches the contexts
     * itself because it may run before init.
     */
    public boolean skipPage() {
        if (m_contextUVS == null)
            m_contextUVS = conManager()
                    .getDataContext(ConDataCtxtUpdateVersionSelector.class);

        if (m_contextUVS == null)
            return true;

        if (m_mainContext == null)
            m_mainContext = conManager().getDataContext(ConDataCtxtUpdate.class);

        if (m_mainContext == null)
            return true;

        Profile profile = m_mainContext.getSingleSelectedProfile();
        if (profile == null)
            return true; // no profile selected

        // Passing false makes any update with fixes keep the page, whatever the current
        // recommended-only filter.
        List<UpdateOfferingJob> updateWithFixes = m_contextUVS.getSelectedOfferingJobWithFix(false);
        if (!updateWithFixes.isEmpty()) {
            return false; // updates selected with fixes
        }

        List<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering> selectedContainer = m_contextUVS
                .getSelectedFixContainer();
        if (selectedContainer.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Tree action: on a parent node it selects or unselects all children together; on a fix node
     * it flips that one fix.
     */
    class ConActUpdateFixSelect extends AConActionEntry<ConViewTreeListEntry> {

        @Override
        public void run(IConManager a_conManager) {
            boolean newJobSelected = false;
            ConViewTreeListEntry entry = getEntry();
            Object element = entry.getElement();
            if (element instanceof IOffering || element instanceof UpdateOfferingJob) {
                // The parent's flag, which updateEntry sets only when every child is selected,
                // picks the direction. If all are selected, each child is unselected; otherwise
                // each missing child is selected, so with 1 of 3 selected the other 2 are added.
                boolean allSelected = entry.isSelected();
                for (ConViewTreeListEntry child : entry.getChildren()) {
                    InstallJob fixJob = (InstallJob) child.getElement();
                    if (allSelected) {
                        if (m_mainContext.getSelectedInstallFixJobs().contains(fixJob))
                            m_contextUVS.unselectInstallFixJob(fixJob);
                    } else {
                        if (!m_mainContext.getSelectedInstallFixJobs().contains(fixJob)) {
                            m_contextUVS.selectFixJob(fixJob, false);
                            newJobSelected = true;
                        }
                    }
                }
            } else if (element instanceof InstallJob) {
                InstallJob fixJob = (InstallJob) element;
                m_contextUVS.flipFixJobSelection(fixJob);

                // After the flip, membership in the selected set shows whether the fix was just
                // selected; only new selections trigger the tolerance check.
                if (m_mainContext.getSelectedInstallFixJobs().contains(fixJob))
                    newJobSelected = true;
            }

            if (newJobSelected) {
                ConPageWizUpdate wizard = (ConPageWizUpdate) a_conManager.getWizardPage();
                wizard.checkJobsToleranceForAgent((List) m_mainContext.getAllSelectedJobs());
            }

            // The base run happens after the selection state has been updated.
            super.run(a_conManager);
        }
    }

    class ConActDisplayRecommendedOnly extends AConActionEntry<ConViewTreeListEntry> {

        @Override
        public void run(IConManager a_conManager) {
            // Flips the filter that the content provider and the options list labels read.
            m_recommendedFixOnly = !m_recommendedFixOnly;

            if (m_recommendedFixOnly) {
                // If "show recommended" is selected, then we have to automatically unselect
                // all the non-recommended jobs that have been selected because they wouldn't really
                // show up in the list.
                m_contextUVS.unselectNonRecommendedFixJobs();
            }

            // The tree is rebuilt after any unselecting, so the nodes match both the new filter
            // and the reduced selection.
            m_mainList.refresh();

            ConPageWizUpdate wizard = (ConPageWizUpdate) a_conManager.getWizardPage();
            wizard.checkJobsToleranceForAgent((List) m_mainContext.getAllSelectedJobs());

            super.run(a_conManager);
        }
    }

    /**
     * One shared instance serves both toggle labels in the options list.
     */
    ConActDisplayRecommendedOnly ConActDisplayRecommendedOnly_INSTANCE = new ConActDisplayRecommendedOnly();

    /**
     * Builds the fix tree from the version selector context, reading m_recommendedFixOnly on every
     * call, and derives each entry's checked state from the update context's selected fix jobs.
     */
    class UpdateFixContentProvider extends AConViewContentProvider {
        @Override
        public String getLabel(Object a_element) {
            // Offering and update nodes use the fix node message bound to their offering's label;
            // an update is labelled by the offering it carries.
            if (a_element instanceof IOffering) {
                return NLS.bind(Messages.PageInstallFix_FixNode, getLabelOfferingOrFix((IOffering) a_element));
            }
            if (a_element instanceof UpdateOfferingJob) {
                IOffering o = ((UpdateOfferingJob) a_element).getOffering();
                return NLS.bind(Messages.PageInstallFix_FixNode, getLabelOfferingOrFix(o));
            }
            if (a_element instanceof InstallJob) { // fix
                InstallJob job = (InstallJob) a_element;
                IFix fix = job.getFix();
                if (fix != null) {
                    return getLabelOfferingOrFix(fix);
                } else {
                    // should not happen
                    return super.getLabel(a_element);
                }
            }
            return super.getLabel(a_element);
        }

        /**
         * Children are the available fix jobs under the current filter; any other element,
         * including a fix job, returns null and so has no children.
         */
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof IOffering) {
                IOffering installed = (IOffering) parentElement;
                List<InstallJob> fixes = m_contextUVS.getAvailableFixJobs(installed, m_recommendedFixOnly);
                return fixes.toArray();
            }
            if (parentElement instanceof UpdateOfferingJob) {
                UpdateOfferingJob update = (UpdateOfferingJob) parentElement;
                List<InstallJob> fixes = m_contextUVS.getAvailableFixJobsForUpdate(update, m_recommendedFixOnly);
                return fixes.toArray();
            }
            return null;
        }

        /**
         * Top nodes list installed offerings whose container has at least one fix under the
         * filter, followed by updates with fixes; offerings with no matching fixes are left out.
         */
        public Object[] getElements() {
            List return_value = new LinkedList();
            List<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering> selectedContainers = m_contextUVS
                    .getSelectedFixContainer();
            for (ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering container : selectedContainers) {
                IOffering installed = container.getInstalledOffering();
                List<InstallJob> fixes = m_recommendedFixOnly ? container.getRecommendedFixes() : container
                        .getAllFixes();
                if (!fixes.isEmpty()) {
                    return_value.add(installed);
                }
            }

            // we also allow fixes for offerings with updates to be selected
            List<UpdateOfferingJob> updateWithFixes = m_contextUVS
                    .getSelectedOfferingJobWithFix(m_recommendedFixOnly);
            return_value.addAll(updateWithFixes);

            return return_value.toArray();
        }

        /**
         * A parent is checked only when every child is in the selected set, so a parent with no
         * children ends up checked because the loop never clears the flag.
         */
        public void updateEntry(ConViewTreeListEntry a_entry) {
            Object element = a_entry.getElement();
            if (element instanceof IOffering || element instanceof UpdateOfferingJob) {
                boolean allChildrenSelected = true;
                for (ConViewTreeListEntry child : a_entry.getChildren()) {
                    InstallJob childJob = (InstallJob) child.getElement();
                    if (!m_mainContext.getSelectedInstallFixJobs().contains(childJob)) {
                        allChildrenSelected = false;
                        break;
                    }
                }

                if (allChildrenSelected) {
                    a_entry.setSelected(true);
                } else {
                    a_entry.setSelected(false);
                }
            } else if (element instanceof InstallJob) {
                InstallJob job = (InstallJob) element;
                if (m_mainContext.getSelectedInstallFixJobs().contains(job)) {
                    a_entry.setSelected(true);
                } else {
                    a_entry.setSelected(false);
                }
            }
        }

        @Override
        public AConActionEntry getAction(Object a_element) {
            // Fix and offering nodes get a new select action each time; update job nodes fall
            // through to the superclass action.
            if (a_element instanceof InstallJob || a_element instanceof IOffering) {
                return new ConActUpdateFixSelect();
            }
            return super.getAction(a_element);
        }
    }

    /**
     * Tree entry that also expands its parent whenever its own selected state changes.
     */
    static class UpdateFixTreeListEntry extends ConViewTreeListEntry {
        public UpdateFixTreeListEntry(Object elem, String a_name, AConActionEntry a_action) {
            super(elem, a_name, a_action);
        }

        /*
		 * Override setSelect to add some special behavior for updates.
		 */
        @Override
        public void setSelected(boolean a_selected) {
            // The parent is expanded only when the value actually changes and a parent exists;
            // top-level entries just store the value.
            if (m_selected != a_selected && m_parent != null) {
                // expand the parent node while selecting/un-selecting a child so the sub-items stay visible
                m_parent.setCollapsed(false);
            }
            m_selected = a_selected;
        }
    }

    /**
     * Moving to the next page is allowed exactly when isPageComplete holds.
     */
    protected boolean hasNext() {
		return isPageComplete();
	}
}
