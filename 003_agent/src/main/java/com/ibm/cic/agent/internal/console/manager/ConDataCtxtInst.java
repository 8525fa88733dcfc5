/*
 * Holds the state of the console install wizard: the offering versions on offer, grouped by
 * offering id, the jobs the user has selected, and a fix list for each offering job, and hands out
 * the page contexts built from that selection. Available offerings come either from
 * setAvailableJobs, when the wizard is seeded with jobs, or lazily from the agent's repository
 * group in getAvailableOfferingJobs. Fix lists are built per offering job on first use and share
 * one InstallJob per fix through m_fixToJobMap. Selection changes go through addSelectedJob and
 * removeSelectedJob so that bundles are resolved or unloaded. Service repository searches add new
 * versions and fixes into the same maps, and getCommandRecorder and installSelectedPackages turn
 * the final selection into a recorded command that the console application runs.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.CommandRecorder;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.console.manager.InstalledOfferingsState;
import com.ibm.cic.agent.core.console.manager.SelectedLicensesState;
import com.ibm.cic.agent.core.console.manager.licensePanel.AgentLicensePageData;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.manager.IConDataCtxt;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageDataContext;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ConDataCtxtInst extends AConDataAgentWizard {
    private static final Logger log = Logger.getLogger(ConDataCtxtInst.class);

    private final IConManager m_manager;
    /**
     * Offering id to every InstallJob offered for that id, one per version, re-sorted by name and
     * version after each insert; stays null until setAvailableJobs or getAvailableOfferingJobs
     * fills it, and the search methods read it without a null check, so one of those must run
     * first.
     */
    Map<String, List<InstallJob>> m_availableOfferingJobs = null;
    /**
     * One fix model per offering job; an entry made by initializeFixesModel starts empty and is
     * never queried for fixes, while one made lazily by getRelevantFixesModel is filled from the
     * agent on creation.
     */
    private final Map<InstallJob, FixJobsModel> m_allFixJobModels = new HashMap<InstallJob, FixJobsModel>();
    /**
     * Keeps a single InstallJob per fix, so the same fix offered for several offering jobs shares
     * one selection state and one entry in the selected list.
     */
    Map<IFix, InstallJob> m_fixToJobMap = new HashMap<IFix, InstallJob>();

    /**
     * The user's current selection of offering and fix jobs; its changed flag tells getAdapter
     * when the license context and the cached page contexts must be rebuilt.
     */
    private final JobListManager<InstallJob> m_selectedJobs = new JobListManager<InstallJob>();

    /**
     * The job the console is currently acting on; flipInstallJobSelection toggles this one.
     */
    InstallJob m_processedJob = null;

    ConDataCtxtInstPackageVersionSelector m_packageVersionSelector = null;
    LicensePageDataContext m_licesePageContext = null;
    ConDataCtxtInstSharedResourceLocation m_sharedResourceLocationContext = null;

    ConDataCtxtInstLocation m_installLocationContext = null;
    ConDataCtxtLocaleLangs m_localeLangs = null;
    ConDataCtxtFeatures m_installFeaturesContext = null;
    ConDataCtxtCustomPanels m_installCustomPanelsContext = null;
    ConDataCtxtCustomPanelList m_installCustomPanelListCtxt = null;
    ConDataCtxtPreChecks m_prerequisiteChecksCtxt = null;

    private final InstalledOfferingsState installedOfferings;

    public ConDataCtxtInst(IConManager a_manager) {
        m_manager = a_manager;
        // refresh repositories status
        Agent.getInstance().getRepositoryGroupStatus(true, ConsoleProgressMonitor.createMonitorWithUnknownWork());
        // Taken once at construction, so offerings installed later in this session are not
        // reflected in the license state or in the service repository search.
        installedOfferings = new InstalledOfferingsState();
    }

    /**
     * Creates each page context on first request and caches it in its field. The license context
     * is also rebuilt when the selection has changed, and that rebuild calls clear(), which drops
     * every other cached context and the agent's profile language map; so after a selection change
     * the other contexts are recreated from the new selection only once the license context has
     * been requested. Classes not handled here go to the superclass.
     */
    @Override
    public <T extends IConDataCtxt> T getAdapter(final Class<T> cls) {
        if (cls == ConDataCtxtInstPackageVersionSelector.class) {
            if (m_packageVersionSelector == null) {
                m_packageVersionSelector = new ConDataCtxtInstPackageVersionSelector(this);
            }
            return (T) m_packageVersionSelector;
        } else if (cls == LicensePageDataContext.class) {
            if (m_licesePageContext == null || getSelectedJobs().isChanged()) {
                // Must run before the license state is built so that the changed flag is reset and
                // the other contexts are rebuilt from the same selection.
                clear();
                SelectedLicensesState licenseState = new SelectedLicensesState(installedOfferings, m_selectedJobs
                        .toList());
                AgentLicensePageData agentLicensePageData = AgentLicensePageData.create(licenseState);
                m_licesePageContext = new LicensePageDataContext(agentLicensePageData.getLicenses());
            }
            return (T) m_licesePageContext;

        } else if (cls == ConDataCtxtPreChecks.class) {
            if (m_prerequisiteChecksCtxt == null) {
                m_prerequisiteChecksCtxt = new ConDataCtxtPreChecks(getSelectedJobs().toList());
            }
            return (T) m_prerequisiteChecksCtxt;
        } else if (cls == ConDataCtxtInstSharedResourceLocation.class) {
            if (m_sharedResourceLocationContext == null) {
                m_sharedResourceLocationContext = new ConDataCtxtInstSharedResourceLocation(getSelectedJobs().toList());
            }
            return (T) m_sharedResourceLocationContext;
        } else if (cls == ConDataCtxtInstLocation.class) {
            if (m_installLocationContext == null) {
                m_installLocationContext = new ConDataCtxtInstLocation(getSelectedJobs().toList());
            }
            return (T) m_installLocationContext;
        } else if (cls == ConDataCtxtLocaleLangs.class) {
            if (m_localeLangs == null) {
                m_localeLangs = new ConDataCtxtLocaleLangs(getSelectedJobs().toList());
            }
            return (T) m_localeLangs;
        } else if (cls == ConDataCtxtFeatures.class) {
            if (m_installFeaturesContext == null) {
                m_installFeaturesContext = new ConDataCtxtFeatures(getSelectedJobs());
            }
            return (T) m_installFeaturesContext;
        } else if (cls == ConDataCtxtCustomPanelList.class) {
            if (m_installCustomPanelListCtxt == null) {
                // Only the selected product jobs, as filtered by AgentUtil, are passed to the
                // custom panel contexts, not the fix jobs.
                m_installCustomPanelListCtxt = new ConDataCtxtCustomPanelList(AgentUtil.getSelectedProductAgentJobArray(getSelectedJobs().toArray()));
            }
            return (T) m_installCustomPanelListCtxt;
        } else if (cls == ConDataCtxtCustomPanels.class) {
            if (m_installCustomPanelsContext == null) {
                m_installCustomPanelsContext = new ConDataCtxtCustomPanels(AgentUtil.getSelectedProductAgentJobArray(getSelectedJobs().toArray()));
            }
            return (T) m_installCustomPanelsContext;
        }

        else {
            return super.getAdapter(cls);
        }

    }

    /**
     * Resets the changed flag last, so the selection is treated as unchanged until the next add or
     * remove.
     */
    private void clear() {
        m_licesePageContext = null;
        m_sharedResourceLocationContext = null;
        m_installLocationContext = null;
        m_localeLangs = null;
        Agent.getInstance().clearProfileLanguageMap();
        m_installFeaturesContext = null;
        m_installCustomPanelsContext = null;
        m_installCustomPanelListCtxt = null;
        m_prerequisiteChecksCtxt = null;
        getSelectedJobs().resetChanged();

    }

    /**
     * Picks one job per offering id: the selected job when the id's list contains one, otherwise
     * the job with the highest version. For example, with unselected versions 1.0 and 2.0 the
     * compareVersion check keeps 2.0; if 1.0 were selected, the loop stops at it and 1.0 is
     * returned.
     */
    public List<InstallJob> getProposedJobs() {
        List<InstallJob> return_value = new ArrayList<InstallJob>();

        Map<String, List<InstallJob>> availableJobs = getAvailableOfferingJobs();

        for (List<InstallJob> list : availableJobs.values()) {

            InstallJob selectedJob = null;

            for (InstallJob job : list) {

                // A selected job ends the scan at once, overriding any higher version seen before
                // it in the list.
                if (m_selectedJobs.contains(job)) {
                    selectedJob = job;
                    break;
                } else if (selectedJob != null) {
                    IOfferingOrFix selectedOof = selectedJob.getOfferingOrFix();
                    IOfferingOrFix oof = job.getOfferingOrFix();
                    if (selectedOof.compareVersion(oof) < 0) {
                        selectedJob = job;
                    }
                } else {
                    selectedJob = job;
                }

            }

            return_value.add(selectedJob);

        }

        // The picked jobs are in map order, so they are re-sorted before being returned.
        return_value = SortUtil.sortByProfileNameAndVersion(return_value, false);

        return return_value;
    }

    @Override
    public JobListManager<InstallJob> getSelectedJobs() {
        return m_selectedJobs;
    }

    /**
     * Returns true at the first selected fix job that is not marked recommended; false when no fix
     * is selected or all selected fixes are recommended.
     */
    public boolean hasSelectedNonRecommendedFix() {
        for (InstallJob fixInstallJob : m_selectedJobs.getSelectedFixJobs()) {
            if (FixProperty.isRecommended(fixInstallJob.getFix())) {
                continue;
            }
            return true;
        }
        return false;
    }

    public boolean isProcessedJobSelected() {
        InstallJob job = getProcessedJob();
        if (job != null) {
            return getSelectedJobs().contains(job);
        }

        return false;
    }

    /**
     * Does nothing when the selection manager reports the job was not added. Otherwise marks the
     * job selected, prepares and resolves it with the shared UI helper under a console progress
     * monitor, and only logs a non-OK status, so a failed resolve still leaves the job selected.
     */
    public void addSelectedJob(InstallJob a_job) {
        if (m_selectedJobs.addJob(a_job)) {
            a_job.setSelected(true);

            IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();

            try {
                monitor.beginTask(Messages.General_ConDataCtxt_PrepareAndResolve, IProgressMonitor.UNKNOWN);

                List jobsToPrepare = new ArrayList();
                jobsToPrepare.add(a_job);
                IStatus status = SharedUIUtils.prepareAndResolveSelectedJobs(jobsToPrepare, new SubProgressMonitor(
                        monitor, 0));
                log.statusNotOK(status);
            } finally {
                monitor.done();
            }

            // Keeps the selected list ordered by name and version after each insert, which the
            // contexts built from toList() then see.
            m_selectedJobs.sortByNameAndVersion();
        }

    }

    /**
     * Mirrors addSelectedJob: only when the manager actually removed the job is it marked
     * unselected and its offering or fix bundles unloaded.
     */
    public void removeSelectedJob(InstallJob a_job) {
        if (m_selectedJobs.removeJob(a_job)) {
            a_job.setSelected(false);

            IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();

            try {
                IOfferingOrFix oof = a_job.getOfferingOrFix();

                ConDataCtxtUtils.unloadBundlesForOfferingOrFix(oof, monitor);
            } finally {
                monitor.done();
            }

        }

    }

    /**
     * Each job goes through removeSelectedJob, so every removal also unloads that job's bundles.
     */
    public void removeAllSelectedJobs() {
        List<InstallJob> list = m_selectedJobs.toList();
        for (InstallJob job : list) {
            removeSelectedJob(job);
        }
    }

    public InstallJob getProcessedJob() {
        return m_processedJob;
    }

    public void setProcessedJob(InstallJob a_selectedJob) {
        m_processedJob = a_selectedJob;
    }

    /**
     * Toggles the processed job in or out of the selection; setProcessedJob must be called first,
     * since a null processed job counts as unselected and would be passed to addSelectedJob.
     */
    public void flipInstallJobSelection() {
        if (isProcessedJobSelected()) {
            removeSelectedJob(getProcessedJob());
        } else {
            addSelectedJob(getProcessedJob());
        }
    }

    /**
     * Replaces the available offerings with the given wizard jobs in two passes. The first groups
     * install jobs that carry an offering by offering id, selects those already marked selected
     * whose status has no error or cancel, and gives each an empty fix model. The second takes
     * every job that carries a fix, records it in m_fixToJobMap and attaches it to each offering
     * job it applies to, selecting it under the same status rule.
     */
    public void setAvailableJobs(AbstractJob[] wizardJobs) {
        m_availableOfferingJobs = new HashMap<String, List<InstallJob>>();

        for (AbstractJob job : wizardJobs) {
            if (job instanceof InstallJob) {
                IOffering offering = job.getOffering();
                if (offering != null) {
                    String id = offering.getIdentity().getId();
                    List<InstallJob> list = m_availableOfferingJobs.get(id);
                    if (list == null) {
                        list = new ArrayList<InstallJob>();
                    }

                    InstallJob installJob = (InstallJob) job;
                    list.add(installJob);
                    // A job marked selected is left out of the selection when its combined status
                    // has an error or cancel.
                    if (!StatusUtil.isErrorOrCancel(getJobStatus(installJob))) {
                        if (job.isSelected()) {
                            addSelectedJob(installJob);
                        }
                    }

                    list = SortUtil.sortByNameAndVersion(list);
                    m_availableOfferingJobs.put(id, list);
                    // Registers an empty model so later fix lookups for this job use only the
                    // fixes attached in the second pass rather than querying the agent.
                    initializeFixesModel(installJob);
                }
            }
        }

        // add any fixes after we have created all the offering models.
        for (AbstractJob job : wizardJobs) {
            if (job instanceof InstallJob) {
                InstallJob fixJob = (InstallJob) job;
                IFix fix = fixJob.getFix();
                if (fix != null) {
                    m_fixToJobMap.put(fix, fixJob);

                    Collection<List<InstallJob>> jobList = m_availableOfferingJobs.values();
                    for (List<InstallJob> offeringJobList : jobList) {
                        for (InstallJob offeringJob : offeringJobList) {
                            IOffering offering = offeringJob.getOffering();
                            if (offering != null) {
                                if (FixUtil.isFixApplicable(fix, offering)) {
                                    addNewFixJob(offeringJob, fixJob);
                                    // The same fix job may match several offering jobs; the
                                    // selection manager's add result decides whether repeated
                                    // calls do any work.
                                    if (fixJob.isSelected() && !StatusUtil.isErrorOrCancel(getJobStatus(fixJob))) {
                                        addSelectedJob(fixJob);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * True when at least one selected offering job has a recommended fix; this may create and fill
     * fix models for those jobs.
     */
    public boolean hasRecommendedFixes() {
        for (InstallJob offeringJob : getSelectedJobs().getSelectedOfferingJobs()) {
            List<InstallJob> recommendedFixJobs = getFixJobs(offeringJob, true);
            if (recommendedFixJobs != null && recommendedFixJobs.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fix model is created and filled on first use, so this call can query the agent for the
     * offering's fixes on the current platform.
     */
    public List<InstallJob> getFixJobs(InstallJob offeringJob, boolean isRecommendedOnly) {
        FixJobsModel fixesModel = getRelevantFixesModel(offeringJob);

        return isRecommendedOnly ? fixesModel.getRecommendedFixJobs() : fixesModel.getAllFixJobs();
    }

    public List<InstallJob> getFixJobs(List<InstallJob> offeringJobs, boolean isRecommendedOnly) {
        List<InstallJob> result = new ArrayList<InstallJob>();
        for (InstallJob offeringJob : offeringJobs) {
            result.addAll(getFixJobs(offeringJob, isRecommendedOnly));
        }
        return result;
    }

    public Map<InstallJob, List<InstallJob>> getAvailableFixJobs() {
        return getFixJobsMap(false);
    }

    public Map<InstallJob, List<InstallJob>> getRecommendedFixJobs() {
        return getFixJobsMap(true);
    }

    /**
     * A LinkedHashMap keeps the entries in the order of the selected offering jobs.
     */
    private Map<InstallJob, List<InstallJob>> getFixJobsMap(boolean isRecommendedOnly) {
        Map<InstallJob, List<InstallJob>> result = new LinkedHashMap<InstallJob, List<InstallJob>>();
        for (InstallJob offeringJob : getSelectedJobs().getSelectedOfferingJobs()) {
            result.put(offeringJob, getFixJobs(offeringJob, isRecommendedOnly));
        }
        return result;
    }

    /**
     * Reuses the shared InstallJob for the fix, or creates and registers one, before adding it to
     * the offering job's model.
     */
    public void addNewFixJob(InstallJob offeringJob, IFix fix) {
        FixJobsModel fixesModel = getRelevantFixesModel(offeringJob);

        fixesModel.addFixJob(getFixJob(fix));
    }

    /**
     * Registers the given job as the one job for its fix, replacing any earlier mapping for that
     * fix.
     */
    public void addNewFixJob(InstallJob offeringJob, InstallJob fixJob) {
        FixJobsModel fixesModel = getRelevantFixesModel(offeringJob);

        m_fixToJobMap.put(fixJob.getFix(), fixJob);
        fixesModel.addFixJob(fixJob);
    }

    /**
     * A model missing here is filled straight away from the agent's fixes for the current
     * platform, unlike models made by initializeFixesModel.
     */
    private FixJobsModel getRelevantFixesModel(InstallJob offeringJob) {
        FixJobsModel fixesModel = m_allFixJobModels.get(offeringJob);
        if (fixesModel == null) {
            /*
             * No entry was found so we will create and add one
             */
            fixesModel = new FixJobsModel(offeringJob);
            fixesModel.updateAndAddFixJobs();
            m_allFixJobModels.put(offeringJob, fixesModel);
        }
        return fixesModel;
    }

    /**
     * Puts an empty model for the offering job, replacing any existing one and its fix list.
     */
    private FixJobsModel initializeFixesModel(InstallJob offeringJob) {
        FixJobsModel fixesModel = new FixJobsModel(offeringJob);
        m_allFixJobModels.put(offeringJob, fixesModel);
        return fixesModel;
    }

    /**
     * Fix jobs for one offering job; the recommended list is the subset of the full list whose fix
     * is marked recommended, and both are kept sorted by name and version.
     */
    class FixJobsModel {
        private final InstallJob offeringJob;
        private List<InstallJob> allFixJobs = new ArrayList<InstallJob>();
        private List<InstallJob> recommendedFixJobs = new ArrayList<InstallJob>();

        List<InstallJob> getAllFixJobs() {
            return allFixJobs;
        }

        List<InstallJob> getRecommendedFixJobs() {
            return recommendedFixJobs;
        }

        FixJobsModel(InstallJob offeringJob) {
            this.offeringJob = offeringJob;
        }

        /**
         * Asks the agent for the offering's fixes on the current platform, turns each into the
         * shared fix job, adds them all, then sorts once.
         */
        void updateAndAddFixJobs() {
            IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
            monitor.beginTask(Messages.ProgressDialog_Obtain_fixes, 1);

            try {
                SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
                IOffering offering = offeringJob.getOffering();
                List<IFix> fixes = Agent.getInstance().findFixesForCurrentPlatform(offering, partMonitor);
                for (IFix fix : fixes) {

                    InstallJob fixJob = getFixJob(fix);
                    addFixJobWithoutSorting(fixJob);
                }

                sortLists();

            } finally {
                monitor.done();
            }
        }

        /**
         * Adds one fix job and re-sorts both lists; it does not check whether the job is already
         * present.
         */
        void addFixJob(InstallJob fixJob) {
            addFixJobWithoutSorting(fixJob);
            sortLists();
        }

        private void addFixJobWithoutSorting(InstallJob fixJob) {
            allFixJobs.add(fixJob);
            if (FixProperty.isRecommended(fixJob.getFix())) {
                recommendedFixJobs.add(fixJob);
            }
        }

        /**
         * Both list fields are replaced by the sorted results, so callers should fetch the lists
         * again after an add.
         */
        private void sortLists() {
            allFixJobs = SortUtil.sortByNameAndVersion(allFixJobs);
            recommendedFixJobs = SortUtil.sortByNameAndVersion(recommendedFixJobs);
        }

    }

    /**
     * Built once from the agent's repository group, including updates, and cached. Offerings
     * already seen or hidden for the current input mode are skipped. Non-agent offerings add one
     * unselected job per version under their id, while agent offerings keep a single job for the
     * highest version.
     */
    public Map<String, List<InstallJob>> getAvailableOfferingJobs() {
        if (m_availableOfferingJobs == null) {
            m_availableOfferingJobs = new LinkedHashMap<String, List<InstallJob>>();

            IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();

            monitor.beginTask(Messages.ProgressDialog_Obtain_offerings, 1);
            try {
                SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
                List<IOffering> offerings = getAllOfferingsAndUpdates(partMonitor);

                Set<IOffering> seenOfferings = new HashSet<IOffering>(offerings.size());

                for (IOffering o : offerings) {
                    if (seenOfferings.contains(o)) {
                        continue;
                    }

                    // The hidden check is passed whether the input mode equals 1.
                    if (SharedUIUtils.isHiddenAgentOffering(o, AgentInput.getInstance().getMode() == 1)) {
                        continue;
                    }

                    String id = o.getIdentity().getId();

                    List<InstallJob> list = m_availableOfferingJobs.get(id);
                    if (list == null) {
                        list = new ArrayList<InstallJob>();
                    }

                    if (!Agent.getInstance().isAgentOffering(o)) {
                        InstallJob j = new InstallJob(o);
                        list.add(j);
                        // Non-agent offerings start unselected
                        j.setSelected(false);
                    } else {
                        // Just keep 1 agent job
                        if (list.isEmpty()) {
                            list.add(new InstallJob(o));
                        } else {
                            // See if this is a newer job than the existing job
                            InstallJob existingAgentJob = list.get(0);
                            IOffering existingAgentOffering = existingAgentJob.getOffering();
                            // Only a strictly higher version replaces the kept agent job: with 1.2
                            // kept, 1.5 replaces it, and a later 1.3 is ignored.
                            if (o.getVersion().compareTo(existingAgentOffering.getVersion()) > 0) {
                                // New agent has higher version so use this
                                list.clear();
                                list.add(new InstallJob(o));
                            }
                        }

                    }
                    list = SortUtil.sortByNameAndVersion(list);
                    m_availableOfferingJobs.put(id, list);
                    seenOfferings.add(o);
                }
            } finally {
                monitor.done();
            }
        }

        return m_availableOfferingJobs;
    }

    /**
     * Returns every offering and its updates from the agent's repository group; the boolean
     * argument is passed through as shown.
     */
    private List getAllOfferingsAndUpdates(IProgressMonitor monitor) {
        List offerings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(Agent.getInstance()
                .getRepositoryGroup(), true, monitor);
        return offerings;
    }

    /**
     * Combines three checks into one multi-status: the agent requirement for the offering or fix,
     * console mode support (offerings only), and supported platforms. The display-internal-version
     * preference is read on each call and passed to the agent requirement check.
     */
    public IStatus getJobStatus(InstallJob job) {
        CicMultiStatus result = Statuses.ST.createMultiStatus();

        boolean displayInternalVersion = CicPreferenceManager.getInstance().getBoolean(
                ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());

        IOfferingOrFix oof = job.getOfferingOrFix();
        result.add(Agent.getInstance().checkAgentRequirement(oof, displayInternalVersion));

        if (oof instanceof IOffering) {
            IOffering offering = (IOffering) oof;
            result.add(OfferingUtil.supportsConsoleMode(offering));
        }

        result.add(BitModeUtils.checkSupportedPlatforms(oof));
        return result;

    }

    /**
     * Collects only error or cancel statuses of the selected jobs, plus a bitness conflict check
     * on multi-bit platforms. When exactly one leaf status was collected it is returned alone
     * instead of the wrapping multi-status.
     */
    public IStatus getSelectedJobsStatus() {
        CicMultiStatus returnStatus = Statuses.ST.createMultiStatus(
                com.ibm.cic.agent.internal.core.Messages.Agent_unsatisfiedDependencies, new Object[0]);

        List<InstallJob> jobs = getSelectedJobs().toList();

        if (BitModeUtils.isMultiBitModePlatform()) {
            IStatus bitnessConflictStatus = BitModeUtils.checkBitnessConflictAgainstSingleProfile(jobs);
            if (StatusUtil.isErrorOrCancel(bitnessConflictStatus)) {
                returnStatus.add(bitnessConflictStatus);
            }
        }

        for (InstallJob job : jobs) {
            IStatus status = getJobStatus(job);
            if (StatusUtil.isErrorOrCancel(status)) {
                returnStatus.add(status);
            }
        }
        if (returnStatus.getLeaves().length == 1) {
            return returnStatus.getLeaves()[0];
        }

        return returnStatus;
    }

    /**
     * Selected fix jobs not in the given recommended list are gathered first and removed
     * afterwards, so the selection manager's list is not changed while it is being read.
     */
    private void unselectNonRecommendedFixJobs(List<InstallJob> allRecommendedFixJobs) {
        List<InstallJob> selectedFixJobs = m_selectedJobs.getSelectedFixJobs();
        List<InstallJob> selectedNonRecommendedJobs = new ArrayList<InstallJob>(selectedFixJobs.size());
        for (InstallJob fixJob : selectedFixJobs) {
            if (!allRecommendedFixJobs.contains(fixJob)) {
                selectedNonRecommendedJobs.add(fixJob);
            }
        }
        for (InstallJob selectedNonRecommendedJob : selectedNonRecommendedJobs) {
            this.removeSelectedJob(selectedNonRecommendedJob);
        }
    }

    /**
     * Unselect all non-recommended fixes.
     */
    public void unselectNonRecommendedFixJobs() {
        unselectNonRecommendedFixJobs(getAllRecommendedFixJobs());
    }

    /**
     * First drops selected fixes that are not recommended for the current architecture, then adds
     * each recommended fix not yet selected whose status has no error or cancel.
     */
    public void selectRecommendedFixes() {
        List<InstallJob> allRecommendedFixJobs = getAllRecommendedFixJobs();

        unselectNonRecommendedFixJobs(allRecommendedFixJobs);

        for (InstallJob fixJob : allRecommendedFixJobs) {
            // check if a fix is already there.
            if (!m_selectedJobs.contains(fixJob) && (!StatusUtil.isErrorOrCancel(getJobStatus(fixJob)))) {
                addSelectedJob(fixJob);
            }
        }
    }

    /**
     * Gathers the recommended fixes of every selected offering job that support the current OS and
     * the chosen architecture; an empty selection yields an empty list.
     */
    private List<InstallJob> getAllRecommendedFixJobs() {
        List<InstallJob> offeringJobs = m_selectedJobs.getSelectedOfferingJobs();
        List<InstallJob> allRecommendedFixJobs = new ArrayList<InstallJob>();

        if (offeringJobs.isEmpty()) {
            return allRecommendedFixJobs;
        }

        // The architecture is taken from the first selected offering job's profile; when that
        // profile's location can still change or it is the agent profile, it is computed from all
        // selected offering jobs instead.
        Profile profile = offeringJobs.get(0).getProfile();
        String arch = (profile.isInstallLocationChangeable() || profile.isAgentProfile()) ? // .
        BitModeUtils.getRecommendedProfileArch(offeringJobs.toArray(new AgentJob[offeringJobs.size()])) : // .
                profile.getArch();

        for (InstallJob offeringJob : offeringJobs) {
            List<InstallJob> recommendedFixJobs = getFixJobs(offeringJob, true);
            if (recommendedFixJobs != null) {
                for (InstallJob fixJob : recommendedFixJobs) {
                    if (BitModeUtils.checkSupportsSpecificPlatform(fixJob.getFix(), Platform.getOS(), arch)) {
                        allRecommendedFixJobs.add(fixJob);
                    }
                }
            }
        }

        return allRecommendedFixJobs;
    }

    /**
     * Lazily creates and registers the one job used for a fix, so later lookups for the same fix
     * return the same object.
     */
    private InstallJob getFixJob(IFix fix) {
        InstallJob fixJob = m_fixToJobMap.get(fix);
        if (fixJob == null) {
            fixJob = new InstallJob(fix);
            m_fixToJobMap.put(fix, fixJob);
        }
        return fixJob;
    }

    /**
     * Marks every selected job as license-accepted and selected, then records the jobs into a new
     * CommandRecorder. Unless only the agent is installed, the jobs are first moved to the profile
     * chosen on the location page, and for a shadow profile the selected language codes are stored
     * in its data.
     */
    public CommandRecorder getCommandRecorder(boolean a_convertShadowProfiles) {

        List<InstallJob> jobs = getSelectedJobs().toList();

        for (InstallJob j : jobs) {
            j.setAcceptLicense(true);
            j.setSelected(true);
        }

        // Set the extended data with the selected languages (for shadow profiles).
        if (!AgentUtil.onlyInstallAgent(jobs)) {
            ConDataCtxtInstLocation installLocation = m_manager
                    .getDataContext(ConDataCtxtInstLocation.class);
            Profile profile = installLocation.getSelectedProfile();
            // The jobs go back to the chosen profile: an install that failed left them on the
            // profile converted from it, which the agent has dropped again.
            installLocation.updateJobsProfile(profile);
            // Languages are saved only for shadow profiles, under the data key cic.selector.nl, as
            // the string form of the selected language codes.
            if (profile.isShadow()) {
                // save selected languages if any
                ConDataCtxtLocaleLangs langs = m_manager
                        .getDataContext(ConDataCtxtLocaleLangs.class);
                Set<String> codes = langs.getSelectedLangs();
                profile.setData("cic.selector.nl", ProfileLanguageUtils.convertCodeSetToString(codes));
            }
        }

        // Shadow profiles are converted to normal profiles only when requested
        AgentJob[] jobsToInstall = a_convertShadowProfiles ? AgentUtil.convertShadowProfiles(jobs) : jobs
                .toArray(new AgentJob[jobs.size()]);

        CommandRecorder commandRecorder = new CommandRecorder();
        commandRecorder.recordJobs(jobsToInstall, true);
        return commandRecorder;
    }

    /**
     * Sets the agent's skip-install flag from the -skipInstall command line option, then runs the
     * recorded command through the console application, passing the -record parameter value. The
     * manager must be a ConManager, since it is cast here.
     */
    public IStatus installSelectedPackages() {
        Agent.getInstance().setSkipInstall(CmdLine.CL.containsCommand("-skipInstall"));
        IStatus return_value = ((ConManager) m_manager).getConsoleApp().run(
                getCommandRecorder(true).getRecordedCommand(), CmdLine.CL.getParam1StrVal("-record"));
        return return_value;
    }

    /**
     * Set once searchOtherVersions completes, so the repository search runs only once for this
     * context.
     */
    boolean searchedOtherVersions = false;

    /**
     * Adds offerings from the repository group that are not yet listed, but only under ids already
     * present and never for the id com.ibm.cic.agent, so no new offering ids appear. Requires
     * m_availableOfferingJobs to be filled first.
     */
    public void searchOtherVersions() {
        if (searchedOtherVersions) {
            return;
        }

        IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
        try {
            List<IOffering> offerings = getAllOfferingsAndUpdates(monitor);

            Set<IOffering> seenOfferings = new HashSet<IOffering>(offerings.size());
            Collection<List<InstallJob>> values = m_availableOfferingJobs.values();
            for (List<InstallJob> list : values) {

                for (InstallJob job : list) {
                    IOffering o = job.getOffering();
                    if (o != null) {
                        seenOfferings.add(o);
                    }
                }
            }

            for (IOffering o : offerings) {
                // if its a newer version of something already there
                // it won't hit this check
                if (seenOfferings.contains(o)) {
                    continue;
                }

                String id = o.getIdentity().getId();
                List<InstallJob> list = m_availableOfferingJobs.get(id);
                if (list == null || "com.ibm.cic.agent".equals(id)) {
                    continue;
                }

                list.add(new InstallJob(o));
                list = SortUtil.sortByNameAndVersion(list);
                m_availableOfferingJobs.put(id, list);
                seenOfferings.add(o);

            }
        } finally {
            monitor.done();
        }

        searchedOtherVersions = true;
    }

    /**
     * True whenever something is selected. With nothing selected, false when the input mode equals
     * 1, and otherwise true only when installed offerings exist.
     */
    public boolean displaySearchForOtherVersions() {
        if (!m_selectedJobs.toList().isEmpty()) {
            return true;
        }

        if (AgentInput.getInstance().getMode() == 1) {
            return false;
        }

        // existing offerings
        if (installedOfferings.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Loads the service repositories for installed offerings (unless the input mode equals 1) and
     * selected products, then counts the new offerings and fixes. With new ones found, it builds a
     * singular or plural found message, appends repository messages and switches selected
     * offerings to their latest versions; otherwise it reports nothing found, adding a connection
     * error note when the load failed. The result is always an INFO status or OK_STATUS, never an
     * error.
     */
    public IStatus searchServiceRepositories(boolean fixOnly) {
        IStatus resultStatus = Status.OK_STATUS;
        Map<String, List<IStatus>> repStatusMap = new HashMap<String, List<IStatus>>();
        List<IOffering> offeringToSearchServiceRep = new ArrayList<IOffering>();
        if (AgentInput.getInstance().getMode() != 1) {
            offeringToSearchServiceRep.addAll(installedOfferings.getOfferings());
        }
        List<IOffering> selectedProductOfferings = m_selectedJobs.getSelectedProductOfferings();
        offeringToSearchServiceRep.addAll(selectedProductOfferings);

        /*
         * Collect all the repositories which can provide Extension for installed or installing
         * products
         */
        IRepositoryGroup tempGroup = new RepositoryGroup("searchForOtherVersionsExtensions"); //$NON-NLS-1$

        IRepositoryGroup repositories = Agent.getInstance().getRepositoryGroup();

        ServiceRepositoryUtils.moveServiceRepositories(tempGroup, repositories);

        IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
        IStatus searchServiceRepStatus = null;
        int newOfferingFixesNum = 0;
        try {

            String progressLabel = com.ibm.cic.agent.core.sharedUI.Messages.PageInstall_searchForOtherVersion_title;
            if (fixOnly) {
                progressLabel = Messages.PageInstallFix_Search;
            }
            monitor.beginTask(progressLabel, IProgressMonitor.UNKNOWN);

            /*
             * Search service repositories for installed and selected products
             */
            searchServiceRepStatus = ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(repStatusMap, // .
                    repositories, // .
                    offeringToSearchServiceRep.toArray(new IOffering[offeringToSearchServiceRep.size()]), // .
                    new SubProgressMonitor(monitor, 0));

            // count newly found offerings and fixes
            if (fixOnly) {
                // A fix-only search counts just new fixes; a full search also adds new offering
                // versions to the available lists.
                newOfferingFixesNum = getNewFixNum(monitor);
            } else {
                newOfferingFixesNum = getNewOfferingNum(monitor) + getNewFixNum(monitor);
            }

        } finally {
            monitor.done();
        }

        if (newOfferingFixesNum > 0) {
            // new offerings or fixes were found.
            String resultMsg = ""; //$NON-NLS-1$
            if (fixOnly) {
                resultMsg = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_oneFixFound,
                        newOfferingFixesNum);
                // Example: 3 new items pick the plural message, 1 keeps the singular one bound to
                // that count.
                if (newOfferingFixesNum > 1) {
                    resultMsg = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_fixesFound,
                            newOfferingFixesNum);
                }
            } else {
                resultMsg = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.PageInstall_searchForOtherVersion_1,
                        newOfferingFixesNum);
                if (newOfferingFixesNum > 1) {
                    resultMsg = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.PageInstall_searchForOtherVersion_M,
                            newOfferingFixesNum);
                }
                resultMsg += " " + Messages.PageInstall_SearchOtherVersion; //$NON-NLS-1$
            }

            resultMsg = this.attachMessageFromRepositories(resultMsg, repStatusMap);
            resultStatus = Statuses.INFO.get(resultMsg);
            // Runs only when something new was found, moving each selected offering to the last
            // entry of its id's list.
            this.selectLatestOfferingVersions();
        } else {
            String resultMsg = ""; //$NON-NLS-1$
            if (fixOnly) {
                resultMsg = com.ibm.cic.agent.core.sharedUI.Messages.AvailableFixSection_noFixFoundMsg;
            } else {
                resultMsg = com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_noUpdateMessage;
            }
            // A failed repository load is reported only when nothing new was found; with new items
            // the found message is returned regardless of load status.
            if (StatusUtil.isErrorOrCancel(searchServiceRepStatus)) {
                // Search SR returns an error status.
                resultMsg += "\n\n"; //$NON-NLS-1$
                if (fixOnly) {
                    resultMsg += com.ibm.cic.agent.core.sharedUI.Messages.PageInstall_searchForFix_connectionError;
                } else {
                    resultMsg += com.ibm.cic.agent.core.sharedUI.Messages.PageInstall_searchForOtherVersion_connectionError;
                }
                resultMsg = attachMessageFromRepositories(resultMsg, repStatusMap);
                resultStatus = Statuses.INFO.get(resultMsg);
            } else {
                resultMsg = attachMessageFromRepositories(resultMsg, repStatusMap);
                resultStatus = Statuses.INFO.get(resultMsg);
            }
        }
        return resultStatus;
    }

    /**
     * Appends the repository messages after a blank line only when there are any; otherwise the
     * message comes back unchanged.
     */
    private String attachMessageFromRepositories(String message, Map<String, List<IStatus>> repStatusMap) {
        StringBuffer buffer = new StringBuffer(message);
        String repStatusMessage = CommonSharedUIUtils.constructRepositoryMessages(repStatusMap, true);
        if (repStatusMessage.length() > 0) {
            buffer.append("\n\n"); //$NON-NLS-1$
            buffer.append(repStatusMessage);
        }
        return buffer.toString();
    }

    /**
     * Returns 0 without changes when the monitor is cancelled. Otherwise adds each unseen offering
     * from the repository group to its id's list, or, for an id not yet listed, creates a new list
     * only when the offering is an extension offering; the agent id is skipped. Each added job
     * counts once.
     */
    private int getNewOfferingNum(IProgressMonitor monitor) {

        int newOfferingNum = 0;

        if (!monitor.isCanceled()) {

            Set<IOfferingOrFix> seenOfferingOrFix = new HashSet<IOfferingOrFix>();

            Collection<List<InstallJob>> allAvailableOfferingJobs = m_availableOfferingJobs.values();
            for (List<InstallJob> listJobs : allAvailableOfferingJobs) {
                for (InstallJob job : listJobs) {
                    IOfferingOrFix offering = job.getOfferingOrFix();

                    if (offering != null) {
                        seenOfferingOrFix.add(offering);
                    }
                }
            }

            List<IOffering> allOfferings = getAllOfferingsAndUpdates(new SubProgressMonitor(monitor, 0));

            for (IOffering o : allOfferings) {
                // if its a newer version of something already there
                // it won't hit this check
                if (seenOfferingOrFix.contains(o)) {
                    continue;
                }

                String id = o.getIdentity().getId();

                if ("com.ibm.cic.agent".equals(id)) { //$NON-NLS-1$
                    continue;
                }

                List<InstallJob> list = m_availableOfferingJobs.get(id);

                // An unknown id that is not an extension offering leaves list null, so nothing is
                // stored or counted for it.
                if (list == null) {

                    if (Agent.isExtensionOffering(o)) {
                        list = new ArrayList<InstallJob>();
                        list.add(new InstallJob(o));
                        newOfferingNum++;
                    }

                } else {

                    list.add(new InstallJob(o));
                    newOfferingNum++;
                }

                if (list != null) {
                    list = SortUtil.sortByNameAndVersion(list);
                    m_availableOfferingJobs.put(id, list);
                }

                seenOfferingOrFix.add(o);
            }

        }

        return newOfferingNum;
    }

    /**
     * Returns 0 when the monitor is cancelled. Otherwise asks the agent for all fixes of each
     * selected offering, skips those unsupported on this platform and bit mode or already in the
     * offering models, and adds the rest through addNewFixJob. The seen set spans all selected
     * offerings, so a fix new to two of them is added to the first only and counted once.
     */
    private int getNewFixNum(IProgressMonitor monitor) {
        int newFixNum = 0;
        if (!monitor.isCanceled()) {
            Set<IFix> seenFixes = new HashSet<IFix>();

            List<InstallJob> allAvailableFixJobsForCurrentSelection = getFixJobs(m_selectedJobs.getSelectedOfferingJobs(),
                    false);
            for (InstallJob job : allAvailableFixJobsForCurrentSelection) {
                IFix fix = job.getFix();
                if (fix != null) {
                    seenFixes.add(fix);
                }
            }

            List<InstallJob> selectedOfferingJobs = m_selectedJobs.getSelectedOfferingJobs();
            for (InstallJob offeringJob : selectedOfferingJobs) {
                IOffering offering = offeringJob.getOffering();
                if (offering != null) {

                    // findFixes is not limited to the current platform, unlike the model's own
                    // fill, which is why the platform check follows.
                    List<IFix> fixes = Agent.getInstance().findFixes(offering, new SubProgressMonitor(monitor, 0));
                    for (IFix f : fixes) {
                        // only add fix if it's platform is supported on current platform and bit
                        // mode
                        if (!BitModeUtils.checkFixSupportedPlatforms(f, offering)) {
                            continue;
                        }

                        if (!seenFixes.contains(f)) {
                            addNewFixJob(offeringJob, f);
                            seenFixes.add(f);
                            newFixNum++;
                        }
                    }
                }
            }
        }

        return newFixNum;
    }

    /**
     * Replaces each selected offering job whose offering differs from the last entry of its id's
     * sorted list with that entry's job, which is selected only when its status has no error or
     * cancel. Every selected offering's id must be present in m_availableOfferingJobs.
     */
    private void selectLatestOfferingVersions() {
        List<InstallJob> selectedJobs = m_selectedJobs.toList();
        for (InstallJob selectedJob : selectedJobs) {
            IOffering selectedOffering = selectedJob.getOffering();
            if (selectedOffering != null) {
                // get the latest version from the corresponding offering jobs
                String id = selectedOffering.getIdentity().getId();
                List<InstallJob> jobs = m_availableOfferingJobs.get(id);
                InstallJob job = jobs.get(jobs.size() - 1);
                IOffering offering = job.getOffering();
                if (!offering.equals(selectedOffering)) {
                    // remove old job & add new job
                    removeSelectedJob(selectedJob);
                    if (!StatusUtil.isErrorOrCancel(getJobStatus(job))) {
                        addSelectedJob(job);
                    }
                }
            }
        }
    }
}
