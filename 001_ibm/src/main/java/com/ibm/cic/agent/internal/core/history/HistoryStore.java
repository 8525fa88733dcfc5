/*
 * Records install-history activities per profile and persists them. The constructor loads a
 * HistoryIndex from the agent's history storage location. getProfileInfo finds or creates a
 * profile's entry, and the create...Activity methods add a timestamped activity to that profile's
 * history and mark the history dirty. updateHistories must then be called to register each dirty
 * history in the index, notify this store's listeners, write the history file and save the index
 * if it changed.
 */
package com.ibm.cic.agent.internal.core.history;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.history.impl.FeatureInfoImpl;
import com.ibm.cic.agent.internal.core.history.impl.OfferingInfoImpl;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryStore {
	
	private static final Logger log = Logger.getLogger(HistoryStore.class, AgentActivator.getDefault());
	private Agent agent;

	private HistoryIndex historyIndex = null;
	/**
	 * Histories that got a new activity since the last updateHistories call; a history used by two
	 * activities is added, and later processed, twice.
	 */
	private List dirtiedHistory = new ArrayList();
	private List listeners = new ArrayList();

	public HistoryStore(Agent agent) {
		this.agent = agent;
		loadHistoryIndex();
		
	}

	/**
	 * When the storage location doesn't exist yet, the index starts empty rather than failing.
	 */
	private void loadHistoryIndex() {
		File histIndex = getHistoryIndexFile();
		historyIndex = new HistoryIndex(histIndex);
		if (histIndex.exists()) {
			historyIndex.load();
		}

	}

	/**
	 * A profile missing from the index gets a new entry; it is put into the index by
	 * updateHistories, through addProfileInfo.
	 */
	public IProfileInfo getProfileInfo(Profile profile) {
		ProfileIdentity profileId = new ProfileIdentity(profile);
		IProfileInfo profileInfo = historyIndex.getProfileInfo(profileId);
		if (profileInfo == null) {
			profileInfo = historyIndex.createProfileInfo(profile);
		}
		return profileInfo;
	}

	public Iterator getAllProfileInfos() {
		return historyIndex.getAllProfileInfos();
	}

	private File getHistoryIndexFile() {
		return agent.getHistoryStorage();
	}
	
	/**
	 * Builds the path of index.xml under the history storage location, for example
	 * "<storage>/index.xml".
	 */
	public String getAllHistoryFiles() {
		return new StringBuffer(getHistoryIndexFile().getAbsolutePath()).append(File.separator).append("index.xml").toString(); //$NON-NLS-1$
	}

	/**
	 * Each create method catches any Throwable, logs it and returns null, so callers must check
	 * for a null activity.
	 */
	public IActivity createInstallActivity(IOfferingOrFix offeringToInstall, IFeature[] features, Profile profile) {
		try{
			return createActivity(0, new IOfferingOrFix[] { offeringToInstall }, features, profile);
		} catch(Throwable th){
			
			log.error(th.toString(), th);
			th.printStackTrace();
		}
		
		return null;
	}

	public IActivity createUninstallActivity(IOfferingOrFix offeringToInstall, IFeature[] features, Profile profile) {
		try{
			return createActivity(1, new IOfferingOrFix[] { offeringToInstall }, features, profile);
		}catch(Throwable th){
			log.error(th.toString(), th);
			th.printStackTrace();
		}
		
		return null;
	}

	public IActivity createUpdateActivity(IOfferingOrFix fromOffering, IOfferingOrFix toOffering, IFeature[] features, Profile profile) {
		try{
			// The update activity records both the old and the new offering, and the feature list
			// is attached to each of them.
			return createActivity(3, new IOfferingOrFix[] { fromOffering, toOffering }, features, profile);
		}catch(Throwable th){
			
			log.error(th.toString(), th);
			th.printStackTrace();
		}
		return null;
	}

	public IActivity createRollbackActivity(IOffering toOffering, Profile profile) {
		try{
			return createActivity(2, new IOfferingOrFix[] { toOffering }, null, profile);
		}catch(Throwable th){
			log.error(th.toString(), th);
			th.printStackTrace();
		}
		return null;
	}

	/**
	 * Every offering gets its own OfferingInfoImpl, and every feature is wrapped anew for each
	 * offering, so no feature element is shared between two parents.
	 */
	private IActivity createActivity(int activityType, IOfferingOrFix[] offerings, IFeature[] features, Profile profile) {
		IProfileInfo profileInfo = getProfileInfo(profile);
		IHistory history = profileInfo.getHistory();

		IActivity activity = history.createActivity(activityType);
		for (int i = 0; i < offerings.length; i++) {
			IOfferingInfo oInfo = new OfferingInfoImpl(offerings[i]);
			activity.addOffering(oInfo);
			if (features != null) {
				for (int j = 0; j < features.length; j++) {
					IFeatureInfo fInfo = new FeatureInfoImpl(features[j]);
					oInfo.addFeature(fInfo);
				}
			}
		}
		// Start time is the current clock formatted as ISO 8601; the activity is already part of
		// the history tree, but nothing is written until updateHistories.
		String startTime = LogUtil.toISO8601(System.currentTimeMillis());
		activity.setStartTime(startTime);
		dirtiedHistory.add(history);
		return activity;
	}

	public void updateHistories() {
		for (Iterator iter = dirtiedHistory.iterator(); iter.hasNext();) {
			IHistory history = (IHistory) iter.next();
			IProfileInfo pInfo = history.getProfileInfo();
			ProfileIdentity profileId = pInfo.getProfileIdentity();
			
			// Registering the profile info here makes profiles created by getProfileInfo part of
			// the saved index.
			historyIndex.addProfileInfo(profileId, pInfo);
			try {
				//notify the listeners
				for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
					IHistoryListener l = (IHistoryListener) iterator.next();
					// Listeners run before commit because commit clears the history's new-activity
					// list that they are given.
					l.historyUpdated(history.getNewActivities());
				}				
				history.commit();
				if (historyIndex.isDirty())
					historyIndex.save(getHistoryIndexFile());
			} catch (Throwable th) {
				log.error(th.toString(), th);
				th.printStackTrace();
			}				
		}
		dirtiedHistory.clear();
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

}
