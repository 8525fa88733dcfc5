/*
 * Keeps the agent's install history: one shared index maps profile identities to per-profile
 * history files, and each profile's history is reached through its profile info. Callers create an
 * install, uninstall, update or rollback activity through createActivity, which fills it with
 * offering, feature and resolved-problem records, stamps its start time and marks the history
 * dirty. beginUpdateHistory writes the history as it stands. updateHistory first tells registered
 * listeners about the history's new activities, then writes the history and the index, and drops
 * the dirty mark. The index is loaded once, in the constructor, and every later call works on that
 * in-memory copy.
 */
package com.ibm.cic.agent.internal.core.history;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.history.impl.FeatureInfoImpl;
import com.ibm.cic.agent.internal.core.history.impl.OfferingInfoImpl;
import com.ibm.cic.agent.internal.core.history.impl.ProblemInfoImpl;
import com.ibm.cic.agent.internal.core.history.impl.ProblemsResolvedInfoImpl;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IProblemResolved;
import com.ibm.cic.common.core.model.IProblemsResolved;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryStore {

    private static final Logger log = Logger.getLogger(HistoryStore.class, AgentActivator
            .getDefault());

    private final Agent agent;
    /**
     * Set by the constructor; every lookup, creation and save goes through this one instance.
     */
    private HistoryIndex historyIndex = null;
    /**
     * Histories that received an activity from createActivity and have not yet gone through
     * updateHistory; beginUpdateHistory leaves them in place.
     */
    private final List dirtiedHistory = new ArrayList();
    /**
     * Notified only from updateHistory, before the history is written.
     */
    private final List listeners = new ArrayList();

    public HistoryStore(Agent agent) {
        this.agent = agent;
        loadHistoryIndex();
    }

    /**
     * The index object is always created, so an agent with no history yet starts with an empty
     * index; it is read from disk only when the file already exists.
     */
    private void loadHistoryIndex() {
        File indexFile = getHistoryIndexFile();
        historyIndex = new HistoryIndex(indexFile);
        if (indexFile.exists()) {
            historyIndex.load();
        }
    }

    /**
     * Returns the index entry for the profile, creating one when none exists. When an entry exists
     * but its history file path does not contain the profile's current history storage path, the
     * entry is moved to that storage first.
     */
    public IProfileInfo getProfileInfo(Profile profile) {
        ProfileIdentity profileIdentity = new ProfileIdentity(profile);
        IProfileInfo profileInfo = historyIndex.getProfileInfo(profileIdentity);
        if (profileInfo == null) {
            profileInfo = historyIndex.createProfileInfo(profile);
        } else {
            if (!profileInfo.getHistoryFilePath().contains(profile.getHistoryStorage().getAbsolutePath()))
            	moveProfileHistoryStorage(profile, false);
        }
        return profileInfo;
    }

    public Iterator getAllProfileInfos() {
        return historyIndex.getAllProfileInfos();
    }

    /**
     * The agent's history storage location doubles as the file handed to the index for loading and
     * saving.
     */
    private File getHistoryIndexFile() {
        File f = agent.getHistoryStorage();
        return f;
    }
    
    /**
     * Builds the path of index.xml inside the agent's history storage location, joined with the
     * platform separator.
     */
    public String getAllHistoryFiles() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(getHistoryIndexFile().getAbsolutePath()).append(File.separator).append("index.xml"); //$NON-NLS-1$
    	return sb.toString();
    }

    /**
     * Install is activity type 0, while uninstall, rollback and update below use 1, 2 and 3.
     * createActivity relies on these numbers to decide whether resolved problems are recorded.
     */
    public IActivity createInstallActivity(IOfferingOrFix offeringToInstall, IFeature[] features, Profile profile) {
        return createActivity(0, new IOfferingOrFix[] { offeringToInstall }, features, profile);
    }

    public IActivity createUninstallActivity(IOfferingOrFix offeringToInstall, IFeature[] features, Profile profile) {
        return createActivity(1, new IOfferingOrFix[] { offeringToInstall }, features, profile);
    }

    public IActivity createUpdateActivity(IOfferingOrFix fromOffering, IOfferingOrFix toOffering, IFeature[] features,
            Profile profile) {
        // The from offering comes first; either one may be null and is then skipped.
        return createActivity(3, new IOfferingOrFix[] { fromOffering, toOffering }, features, profile);
    }

    public IActivity createRollbackActivity(IOffering toOffering, IFeature[] features,  Profile profile) {
        return createActivity(2, new IOfferingOrFix[] { toOffering }, features, profile);
    }

    /**
     * Every non-null offering gets its own offering record carrying the same feature list, so an
     * update with three features produces two offering records of three features each.
     */
    private IActivity createActivity(int type, IOfferingOrFix[] offerings, IFeature[] features,
            Profile profile) {
        IProfileInfo profileInfo = getProfileInfo(profile);
        IHistory history = profileInfo.getHistory();
        IActivity activity = history.createActivity(type);
        for (IOfferingOrFix offering : offerings) {
            if (offering != null) {
                IOfferingInfo offeringInfo = new OfferingInfoImpl(offering);
                activity.addOffering(offeringInfo);

                if (features != null) {
                    for (IFeature feature : features) {
                        IFeatureInfo featureInfo = new FeatureInfoImpl(feature);
                        offeringInfo.addFeature(featureInfo);
                    }
                }

                // resolved problems are recorded for install and update only
                if (type == 0 || type == 3) {
                    // Each problems-resolved list of the offering becomes one resolves record, and
                    // each problem in it becomes one problem record holding its id and display id;
                    // two lists of two problems give two resolves children with two problems each.
                    List problemsResolvedList = offering.getProblemsResolvedList();
                    for (int j = 0; j < problemsResolvedList.size(); j++) {
                        IProblemsResolved problems = (IProblemsResolved) problemsResolvedList.get(j);
                        IProblemsResolvedInfo problemsResolvedInfo = new ProblemsResolvedInfoImpl();
                        
                        List pList = problems.getProblems();
                        for (int k = 0; k < pList.size(); k++) {
                        	IProblemResolved p = (IProblemResolved) pList.get(k);
                        	IProblemInfo pInfo = new ProblemInfoImpl();
                        	pInfo.setProblemId(p.getId());
                        	pInfo.setProblemDisplayId(p.getDisplayId());
                        	
                        	problemsResolvedInfo.addProblem(pInfo);
                        }
                        
                        offeringInfo.addProblemsResolved(problemsResolvedInfo);
                    }
                }
            }
        }

        // The start time is stamped after all records are attached, as an ISO 8601 string of the
        // current clock.
        activity.setStartTime(LogUtil.toISO8601(System.currentTimeMillis()));
        // The history stays in this list until updateHistory removes it.
        dirtiedHistory.add(history);

        return activity;
    }

    public void beginUpdateHistory(IHistory history) {
        storeHistory(history);
    }

    /**
     * Listeners must run before storeHistory, because committing the history clears the
     * new-activities list they are handed.
     */
    public void updateHistory(IHistory history) {
        Iterator iteratorListeners = listeners.iterator();
        while (iteratorListeners.hasNext()) {
            IHistoryListener listener = (IHistoryListener) iteratorListeners.next();
            listener.historyUpdated(history.getNewActivities());
        }
        storeHistory(history);
        dirtiedHistory.remove(history);
    }

    /**
     * The profile entry is put back into the index before the history is written, so a newly
     * created profile is recorded. A missing history file location is only logged, and the index
     * is still saved when it has changed.
     */
    private void storeHistory(IHistory history) {
        IProfileInfo profileInfo = history.getProfileInfo();
        ProfileIdentity profileIdentity = profileInfo.getProfileIdentity();
        historyIndex.addProfileInfo(profileIdentity, profileInfo);

        try {
            history.commit();
        } catch (FileNotFoundException e) {
            log.error(e, e.getMessage());
        }

        if (historyIndex.isDirty()) {
            historyIndex.save(getHistoryIndexFile());
        }
    }

    public void addListener(IHistoryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IHistoryListener listener) {
        listeners.remove(listener);
    }
    
    public void removeAllLiseners() {
    	listeners.clear();
    }

	/**
	 * Renames the profile's index entry and passes no storage location.
	 */
	public void refactorAgentProfileId(String oldProfileId, String newProfileId) {
		historyIndex.moveProfile(oldProfileId, newProfileId, null);
	}
	
	/**
	 * Keeps the profile id and only relocates its history: to the agent's storage when forced,
	 * otherwise to the profile's own storage.
	 */
	public void moveProfileHistoryStorage(Profile profile, boolean forceUseAgentHistoryStorage) {
		historyIndex.moveProfile(profile.getProfileId(), profile.getProfileId(), forceUseAgentHistoryStorage ? agent.getHistoryStorage() : profile.getHistoryStorage());
	}

}
