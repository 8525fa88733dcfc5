/*
 * Holds one profile's install history as an in-memory XML tree whose children are activities. The
 * tree is read from the profile's history file on construction, or started empty when the file is
 * absent or fails to parse. createActivity appends activities to the tree. endActivity records an
 * activity as new and tells this history's listeners. commit rewrites the whole file and forgets
 * the new activities.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.core.history.IHistory;
import com.ibm.cic.agent.internal.core.history.IHistoryListener;
import com.ibm.cic.agent.internal.core.history.IProfileInfo;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryImpl implements IHistory {
    private IXMLElement rootElement = null;
    private final IProfileInfo profileInfo;
    private final HistoryParser historyParser = new HistoryParser(AgentActivator.getDefault()
            .getContext());
    List listeners = new ArrayList();
    /**
     * Activities passed to endActivity since the last successful commit.
     */
    List newActivities = new ArrayList();

    private static final Logger log = Logger.getLogger(Agent.class, AgentActivator.getDefault());

    public HistoryImpl(IProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
        load();
    }

    public void addListener(IHistoryListener listener) {
        listeners.add(listener);
    }

    /**
     * Writes the whole tree, not just the new activities, after the XML declaration and a
     * stylesheet instruction pointing to history.xsl. That stylesheet is refreshed in the same
     * directory on every commit. The writer is UTF-8, matching the declared encoding.
     */
    public void commit() throws FileNotFoundException {
        File file = new File(profileInfo.getHistoryFilePath());
        File parentDir = file.getParentFile();
        if (!parentDir.exists())
            parentDir.mkdirs();

        HistoryUtil.createXSLFile(parentDir, "history.xsl"); //$NON-NLS-1$
        PrintWriter writer = new PrintWriter(Encodings.UTF8.writer(new File(profileInfo
                .getHistoryFilePath())));
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"); //$NON-NLS-1$
        writer.println("<?xml-stylesheet type=\"text/xsl\" href=\"history.xsl\"?>"); //$NON-NLS-1$
        rootElement.save(writer);
        writer.close();
        // Cleared only after the write succeeds, so an exception from opening the file keeps the
        // new activities for the next commit.
        newActivities.clear();
    }

    /**
     * The activity is linked back to this history and appended as the last child of the root.
     */
    public IActivity createActivity(int activityType) {
        IActivity activity = new ActivityImpl(activityType);
        activity.setHistory(this);
        rootElement.addChild(activity);
        return activity;
    }

    public Iterator getActivities() {
        return rootElement.getChildren();
    }

    public Iterator getAllListeners() {
        return listeners.iterator();
    }

    /**
     * A parse failure is logged and replaced by an empty root, so a damaged file is overwritten by
     * the next commit.
     */
    private void load() {
        File historyFile = new File(getHistoryFilePath());
        if (historyFile.exists()) {
            try {
                rootElement = historyParser.parse(historyFile, HistoryModel.getRootRule());
            } catch (Exception e) {
                log.error(e);
                rootElement = new XMLElement("install-history"); //$NON-NLS-1$
            }
        } else
            rootElement = new XMLElement("install-history"); //$NON-NLS-1$

        if (rootElement != null) {
            // Parsed activities get the same history link that createActivity sets on new ones.
            Iterator iterator = rootElement.getChildren();
            while (iterator.hasNext()) {
                IActivity activity = (IActivity) iterator.next();
                activity.setHistory(this);
            }
        }
    }

    /**
     * Each listener is called once per ended activity, with a one-element array.
     */
    public void endActivity(IActivity activity) {
        newActivities.add(activity);
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            IHistoryListener listener = (IHistoryListener) iterator.next();
            listener.historyUpdated(new IActivity[] { activity });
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

    public String getHistoryFilePath() {
        return profileInfo.getHistoryFilePath();
    }
}
