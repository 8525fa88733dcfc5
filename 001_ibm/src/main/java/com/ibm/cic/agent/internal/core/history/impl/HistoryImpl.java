/*
 * Holds one profile's install history as an in-memory XML tree rooted at "install-history" and
 * writes it to a single file. The constructor loads the file, or starts an empty tree when the
 * file is missing or fails to parse. createActivity appends activities to the tree. endActivity
 * records finished activities and notifies this history's own listeners. commit rewrites the whole
 * file, along with the localized stylesheet next to it, and then clears the list of new
 * activities.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.internal.core.history.HistoryException;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.core.history.IHistory;
import com.ibm.cic.agent.internal.core.history.IHistoryListener;
import com.ibm.cic.agent.internal.core.history.IProfileInfo;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryImpl implements IHistory {

	private IXMLElement rootElement = null;
	private String historyFilePath = null;
	private IProfileInfo profileInfo;
	private HistoryParser historyParser = new HistoryParser(AgentActivator.getDefault().getContext());
	private static final Logger log = Logger.getLogger(Agent.class, AgentActivator.getDefault());
	/**
	 * Listeners of this history alone; endActivity notifies them with one activity at a time,
	 * separate from HistoryStore's listeners.
	 */
	List listeners = new ArrayList();
	/**
	 * Activities ended since the last successful commit; HistoryStore reads them through
	 * getNewActivities before committing.
	 */
	List newActivities = new ArrayList();

	public HistoryImpl(IProfileInfo profileInfo, String filePath) {
		this.profileInfo = profileInfo;
		historyFilePath = filePath;
		load();
	}

	public void addListener(IHistoryListener listener) {
		listeners.add(listener);
	}

	/**
	 * Writes the complete tree every time, not just the new activities, so the file always mirrors
	 * the whole in-memory history.
	 */
	public void commit() throws HistoryException {
		try {
			File file = new File(historyFilePath);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			// The stylesheet is regenerated next to the history file because the processing
			// instruction below refers to it by the relative name "history.xsl".
			HistoryUtil.createXSLFile(parent, "history.xsl"); //$NON-NLS-1$
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(historyFilePath), "UTF-8")); //$NON-NLS-1$
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"); //$NON-NLS-1$
			writer.println("<?xml-stylesheet type=\"text/xsl\" href=\"history.xsl\"?>"); //$NON-NLS-1$
			rootElement.save(writer);
			writer.close();
			newActivities.clear();
		} catch (Exception ex) {
			log.error(ex);
			// Only the message is carried over into the HistoryException; the full exception is in
			// the log.
			throw new HistoryException(ex.getMessage());
		}

	}

	public IActivity createActivity(int activityType) {
		IActivity activity = new ActivityImpl(activityType);
		activity.setHistory(this);
		// The activity becomes part of the tree immediately, so it is saved by the next commit
		// even if endActivity is never called.
		rootElement.addChild(activity);
		return activity;
	}

	public Iterator getActivities() {
		return rootElement.getChildren();
	}

	public Iterator getAllListeners() {
		return listeners.iterator();
	}

	private void load() {
		File histFile = new File(historyFilePath);
		if (histFile.exists()) {
			try {
				// Parsed children become the root's children; the loop below casts each of them to
				// IActivity and links it back to this history.
				rootElement = historyParser.parse(histFile, HistoryModel.getRootRule());
			} catch (Exception ex) {
				log.error(ex);
				rootElement = new XMLElement("install-history"); //$NON-NLS-1$
			}
		} else {
			rootElement = new XMLElement("install-history"); //$NON-NLS-1$
		}
		if (rootElement != null) {
			for (Iterator iter = rootElement.getChildren(); iter.hasNext();) {
				IActivity child = (IActivity) iter.next();
				child.setHistory(this);
			}
		}
	}
	
	/**
	 * Records the activity for the next commit's listener batch and notifies this history's
	 * listeners right away.
	 */
	public void endActivity(IActivity activity){
		newActivities.add(activity);
		//notify listeners
		for(Iterator iter = listeners.iterator(); iter.hasNext();){
			IHistoryListener l = (IHistoryListener)iter.next();
			l.historyUpdated(new IActivity[] {activity});
		}
	}

	public IProfileInfo getProfileInfo() {
		return profileInfo;
	}

	public boolean removeListener(IHistoryListener listener) {
		return listeners.remove(listener);
	}

	public void removeAllListeners() {
		listeners.clear();		
	}

	public IActivity[] getNewActivities() {
		return (IActivity[]) newActivities.toArray(new IActivity[newActivities.size()]);
	}
	
	public String getHistoryFile() {
		return historyFilePath;
	}

}
